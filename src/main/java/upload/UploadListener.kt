package upload

/** Hears an UploadTask on its worker thread; progress is in percent. */
interface UploadListener {
    fun onStart(task: UploadTask, progress: Float)
    fun onProgress(task: UploadTask, progress: Float)
    fun onFinished(task: UploadTask, url: String)
    fun onFailure(task: UploadTask, e: Exception)
}
