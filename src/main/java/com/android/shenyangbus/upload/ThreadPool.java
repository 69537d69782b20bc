/*
 * Runs IThreadHandler work on a shared executor of one to six threads, reached through a lazily
 * created instance. execute wraps each handler in a Runnable that logs any Throwable instead of
 * letting it escape. shutdown stops the executor and drops the instance, so the next getInstance
 * builds a fresh pool.
 */
package com.android.shenyangbus.upload;

import android.util.Log;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPool {
	private ThreadPoolExecutor mPool = null;
	private static ThreadPool mInstance = null;
	private static final String TAG = "ThreadPool";
	private static final int MIN_POOL_SIZE = 1;
	private static final int MAX_POOL_SIZE = 6;

	public ThreadPool() {
		try {
			// A SynchronousQueue holds no tasks, so each submission needs a free or new thread;
			// threads above the single core one exit after 60 idle seconds.
			mPool = new ThreadPoolExecutor(MIN_POOL_SIZE, MAX_POOL_SIZE, 60,
					TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
			// Once all six threads are busy, CallerRunsPolicy runs a seventh task on the thread
			// that called execute, so execute can block for a whole upload.
			mPool.setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());
		} catch (Exception e) {
		}
	}

	public static ThreadPool getInstance() {
		if (mInstance == null) {
			mInstance = new ThreadPool();
		}

		return mInstance;
	}

	public void shutdown() {
		try {
			mPool.shutdown();
			mPool = null;
		} catch (Exception e) {
		}

		mInstance = null;
	}

	public boolean execute(final IThreadHandler handler) {
		boolean ret = false;
		Runnable runnable = new Runnable() {
			public void run() {
				try {
					handler.action();
					mPool.remove(this);
				} catch (Throwable e) {
					Log.e(TAG, "execute failed!");
				}
			}
		};

		try {
			mPool.execute(runnable);
			ret = true;
		} catch (Exception e) {
		}

		// True once the executor accepted or ran the task; false if submission threw, for example
		// when mPool is null.
		return ret;
	}
}
