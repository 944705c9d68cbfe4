/*
 * Runs one image upload on a background thread and reports its outcome to an UploadListener. Each
 * start submits a job that builds a fresh Uploader, sends the file at imagePath with the session
 * cookie, user agent and extra fields, and receives its callbacks. The callbacks write the
 * volatile fields that the getters read and then forward the event to the listener.
 */
package upload.image

import android.content.Context
import android.util.Log
import com.syvitia.tsh.IGGTSHybrid
import java.util.HashMap
import java.util.concurrent.Future
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import tsh.support.net.Uploader
import tsh.support.util.Md5Hasher
import tsh.support.util.SessionCookies
import tsh.support.util.UserAgentBuilder
import upload.UploadListener
import upload.UploadTask
import upload.image.model.ImageItem

class UploadImageTask(val context: Context, val image: ImageItem,
                      val listener: UploadListener) : UploadTask
{
    companion object {
        var TAG = UploadImageTask::class.java.simpleName
    }

    // Each task owns its own pool of three threads, which end once idle for a minute; every start
    // call queues another upload and replaces the future kept for cancel.
    private val executor = ThreadPoolExecutor(3, 3, 60L, TimeUnit.SECONDS, LinkedBlockingQueue<Runnable>())
        .apply { allowCoreThreadTimeOut(true) }
    // Goes true only once the queued job actually runs, and false in either callback, so it reads
    // false while a start is still waiting in the queue.
    @Volatile private var uploading = false
    @Volatile private var progress: Float = 0f
    @Volatile private var failed: Boolean = false
    // Both this and future are replaced on every start, so cancel reaches only the most recent
    // upload.
    @Volatile private var uploader: Uploader? = null
    @Volatile private var future: Future<*>? = null
    // Hashed once at construction from image.path, not imagePath.
    private val md5 = Md5Hasher().hash(image.path)

    @Volatile private var result = ""

    override fun getImagePath(): String? = image.imagePath

    override fun getProgress(): Float = progress
    override fun getPath(): String = image.path
    override fun isUploading(): Boolean = uploading
    override fun getResult(): String = result

    // Adds this instance's hashCode, so two tasks for the same path can yield different keys.
    override fun getCacheKey(): String = md5 + hashCode()

    // cancel(true) interrupts the worker if it is running. Exceptions from either call are
    // dropped.
    override fun cancel() {
        try {
            future?.cancel(true)
            uploader?.cancel()
        } catch (e: Exception) {
        }
    }

    override fun start() {
        future = executor.submit(Runnable {
            // Set before onStart, so the listener already sees isUploading as true.
            uploading = true
            listener.onStart(this, 0f)
            uploader = Uploader()
            uploader!!.setUrl(image.url)
            uploader!!.setFileName(image.fileName)
            val extra = HashMap<String, String>()
            // Sends image.path as a form field beside the file read from imagePath.
            extra["img0"] = image.path

            uploader!!.upload(image.imagePath, SessionCookies.loadCookie(context, SessionCookies.sessionKey, ""), extra,
                image.getType(), UserAgentBuilder.build(context,
                IGGTSHybrid.sharedInstance().version.userAgentCommentVersionName),
                object : Uploader.Callback {
                    override fun onFinished(url: String) {
                        Log.i(TAG, "upload onFinished($url)")
                        // Stored before notifying, so getResult returns the URL inside the
                        // listener's onFinished.
                        result = url
                        uploading = false
                        failed = false
                        listener.onFinished(this@UploadImageTask, url)
                    }

                    override fun onFailure(e: Exception) {
                        Log.i(TAG, "upload onFailure")
                        // Progress keeps its last value after a failure.
                        uploading = false
                        failed = true
                        listener.onFailure(this@UploadImageTask, e)
                    }

                    override fun onProgress(percent: Float) {
                        Log.i(TAG, "progress:$percent")
                        progress = percent
                        listener.onProgress(this@UploadImageTask, percent)
                    }
                })
        })
    }

}
