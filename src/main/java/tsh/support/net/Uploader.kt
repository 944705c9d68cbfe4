/*
 * Builds a multipart/form-data request by hand and streams it over HttpURLConnection. The extra
 * form fields and the file part's header are assembled first, then the file is copied in 8 KB
 * chunks, and the closing boundary follows. upload blocks until the reply arrives, and the
 * connection it opens is kept in a volatile field so that cancel, called from another thread, can
 * disconnect it. Every outcome goes to the Callback: onFinished with the reply's data.url, or
 * onFailure with any exception, including a null url or image path.
 */
package tsh.support.net

import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

/** Sends one file as a multipart/form-data POST, reporting how much of it has gone out. */
class Uploader {
    interface Callback {
        fun onFinished(url: String)
        fun onFailure(e: Exception)
        fun onProgress(percent: Float)
    }

    private var url: String? = null
    private var fileName: String? = null
    @Volatile private var connection: HttpURLConnection? = null

    fun setUrl(url: String?) {
        this.url = url
    }

    fun setFileName(fileName: String?) {
        this.fileName = fileName
    }

    fun cancel() {
        connection?.disconnect()
    }

    /** Posts the extra fields and the file (part "file"); the reply's data.url is where the server keeps it. */
    fun upload(imagePath: String?, cookie: String, extra: HashMap<String, String>, type: String, userAgent: String, cb: Callback) {
        try {
            val file = File(imagePath ?: throw IOException("no image"))
            val boundary = "TSHybrid" + System.nanoTime()
            val head = StringBuilder()
            for ((name, value) in extra) {
                head.append("--$boundary\r\nContent-Disposition: form-data; name=\"$name\"\r\n\r\n$value\r\n")
            }
            head.append("--$boundary\r\nContent-Disposition: form-data; name=\"file\"; filename=\"${fileName ?: file.name}\"\r\n")
                .append("Content-Type: $type\r\n\r\n")
            val headBytes = head.toString().toByteArray()
            val tail = "\r\n--$boundary--\r\n".toByteArray()
            val total = file.length()
            val c = URL(url).openConnection() as HttpURLConnection
            connection = c
            c.requestMethod = "POST"
            c.doOutput = true
            // The exact body length, header plus file plus tail, is known in advance, so the body
            // is streamed without being buffered. The bytes written must add up to this count.
            c.setFixedLengthStreamingMode(headBytes.size + total + tail.size)
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
            c.setRequestProperty("User-Agent", userAgent)
            if (cookie.isNotEmpty()) c.setRequestProperty("Cookie", cookie)
            c.outputStream.use { out ->
                out.write(headBytes)
                file.inputStream().use { input ->
                    val buffer = ByteArray(8192)
                    var sent = 0L
                    while (true) {
                        val n = input.read(buffer)
                        if (n < 0) break
                        out.write(buffer, 0, n)
                        sent += n
                        // Progress is the share of file bytes sent, and the header and tail are
                        // not counted. For example, 4096 of 8192 bytes gives 50.0, and an empty
                        // file never reports progress.
                        cb.onProgress(100f * sent / total)
                    }
                }
                out.write(tail)
            }
            val code = c.responseCode
            // For codes of 400 and above the body is read from the error stream, and it is kept
            // for the failure message. A missing body on a 200 reply ends in onFailure through the
            // !! check.
            val body = (if (code < 400) c.inputStream else c.errorStream)?.bufferedReader()?.use { it.readText() }
            if (code != HttpURLConnection.HTTP_OK) throw IOException("upload refused: HTTP $code $body")
            cb.onFinished(JSONObject(body!!).getJSONObject("data").getString("url"))
        } catch (e: Exception) {
            cb.onFailure(e)
        } finally {
            connection?.disconnect()
        }
    }
}
