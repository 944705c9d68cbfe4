/*
 * One shared instance becomes the default uncaught-exception handler when init runs. init must
 * come first with a Context, because the log file is found through it. Until then a crash only
 * reaches the catch, is logged, and is passed on.
 */
package com;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/** Writes an uncaught exception's stack trace to files/crash.log, then hands it to the previous handler. */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler previous;
    private Context context;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
        // The check stops a second init from storing this handler as its own previous one, which
        // would make it call itself endlessly.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The FileWriter's true argument appends, so earlier crashes stay in the file.
        try (PrintWriter out = new PrintWriter(new FileWriter(new File(context.getFilesDir(), "crash.log"), true))) {
            out.println(System.currentTimeMillis() + " " + thread.getName());
            ex.printStackTrace(out);
        } catch (Exception e) {
            Log.d(GlobeSetting.TAG, e.toString());
        }
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
