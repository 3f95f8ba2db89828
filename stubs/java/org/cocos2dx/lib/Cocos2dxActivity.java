/*
 * Stand-in for the Cocos2d-x engine's activity (outside code, not served here). The renderer is
 * not rebuilt: the activity only runs what is handed to runOnGLThread on the engine's GL thread,
 * one thread of its own, in the order given.
 */
package org.cocos2dx.lib;

import android.app.Activity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Cocos2dxActivity extends Activity {
    private static final ExecutorService sGLThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "GLThread");
            thread.setDaemon(true);
            return thread;
        }
    });

    public void runOnGLThread(Runnable runnable) {
        sGLThread.execute(runnable);
    }
}
