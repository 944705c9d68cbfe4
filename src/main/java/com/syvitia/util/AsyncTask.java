package com.syvitia.util;

/**
 * The SDK's background task: Android's AsyncTask under the SDK's own name. Work runs on the executor
 * given to executeOnExecutor, and onPostExecute on the main thread.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
