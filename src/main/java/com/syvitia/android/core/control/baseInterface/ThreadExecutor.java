package com.syvitia.android.core.control.baseInterface;

/** Runs work off the main thread. */
public interface ThreadExecutor {
    void execute(Runnable runnable);
}
