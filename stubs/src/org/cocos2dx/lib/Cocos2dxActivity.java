/*
 * Stand-in for the Cocos2d-x engine's activity (org.cocos2dx.lib.Cocos2dxActivity). The engine itself,
 * its GL surface and renderer are not here: this keeps the members the game's Java side calls. The
 * engine's GL thread is one worker thread; runOnGLThread queues work on it, as the engine does.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class Cocos2dxActivity extends Activity {

    private static Context sContext;
    private static final ExecutorService GL_THREAD = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "GLThread");
        t.setDaemon(true);
        return t;
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        sContext = this;
        super.onCreate(savedInstanceState);
    }

    public static Context getContext() {
        return sContext;
    }

    public void runOnGLThread(Runnable runnable) {
        GL_THREAD.execute(runnable);
    }

    /** For a run: waits until what was queued on the GL thread so far has run. */
    public static void awaitGLThread() throws Exception {
        GL_THREAD.submit(() -> { }).get(10, TimeUnit.SECONDS);
    }
}
