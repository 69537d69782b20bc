/*
 * Single unit of work that ThreadPool runs on a worker thread.
 */
package com.android.shenyangbus.upload;

public interface IThreadHandler {
	public void action() throws Throwable;
}
