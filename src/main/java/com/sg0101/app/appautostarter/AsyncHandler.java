/*
 * Starts one shared background thread when the class loads and queues each posted Runnable on that
 * thread's looper, so tasks run one after another in the order they were posted.
 */
package com.sg0101.app.appautostarter;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Runs posted work off the main thread, in order, on one background thread.
 */
public class AsyncHandler {

	private static final HandlerThread sHandlerThread = new HandlerThread("AsyncHandler");
	private static final Handler sHandler;

	static {
		sHandlerThread.start();
		sHandler = new Handler(sHandlerThread.getLooper());
	}

	public static void post(Runnable r) {
		sHandler.post(r);
	}
}
