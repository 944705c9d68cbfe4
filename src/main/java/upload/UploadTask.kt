/*
 * One upload's controls (start and cancel) together with its state: progress, result and cache
 * key.
 */
package upload

/** One attachment's upload. */
interface UploadTask {
    fun getImagePath(): String?
    fun getProgress(): Float
    fun getPath(): String
    fun isUploading(): Boolean
    fun getResult(): String
    fun getCacheKey(): String
    fun cancel()
    fun start()
}
