package com.syvitia.android.util;

import android.os.Handler;
import android.os.Looper;

/**
 * A repeating task on the main thread: connected() runs it at once, and each notifyTaskFinish()
 * schedules the next run one interval later, until destroyTask().
 */
public class PollingTask {

    public interface OnTaskListener {
        void executeTask(PollingTask pollingTask);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mRun = new Runnable() {
        @Override
        public void run() {
            if (mListener != null) {
                mListener.executeTask(PollingTask.this);
            }
        }
    };
    private OnTaskListener mListener;
    private long mIntervalMs;

    /** Stops any earlier schedule and sets the interval, in seconds. */
    public PollingTask createTask(int seconds) {
        destroyTask();
        mIntervalMs = seconds * 1000L;
        return this;
    }

    public void connected() {
        mHandler.removeCallbacks(mRun);
        mHandler.post(mRun);
    }

    public void setOnTaskListener(OnTaskListener listener) {
        mListener = listener;
    }

    public void notifyTaskFinish() {
        mHandler.removeCallbacks(mRun);
        mHandler.postDelayed(mRun, mIntervalMs);
    }

    public void destroyTask() {
        mHandler.removeCallbacks(mRun);
    }
}
