/*
 * Callbacks the upload handlers use to report progress, the server reply or a failure.
 */
package com.android.shenyangbus.upload;

public interface OnTransmissionListener {
	public void onStarted(int sum);

	public void onProgress(int percent);

	public void onCompleted(String strResponse);

	public void onFailed(int errno, String err);

}
