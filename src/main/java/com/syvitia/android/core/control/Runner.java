package com.syvitia.android.core.control;

import com.syvitia.android.core.control.baseInterface.ThreadExecutor;
import com.syvitia.android.core.model.BaseModel;
import com.syvitia.android.core.net.WgSubscriber;

import java.util.concurrent.Callable;

/** Runs a request on the worker threads and hands its reply to the subscriber on the main thread. */
public class Runner {
    private final ThreadExecutor mExecutor;
    private final UIThread mUiThread;

    public Runner(MainTaskExecutor executor, UIThread uiThread) {
        mExecutor = executor;
        mUiThread = uiThread;
    }

    public <T> void execute(final Callable<BaseModel<T>> request, final WgSubscriber<T> subscriber) {
        mExecutor.execute(() -> {
            try {
                BaseModel<T> reply = request.call();
                mUiThread.post(() -> subscriber.onNext(reply));
            } catch (Exception e) {
                mUiThread.post(() -> subscriber.onError(e));
            }
        });
    }
}
