/*
 * Uploads a local file, named by the location string, to an HTTP URL on the shared ThreadPool and
 * passes the server reply to an OnTransmissionListener. Callers set the listener, call init, then
 * execute. action then runs onStart for the request, at most one outcome callback and onFinish,
 * which clears all fields so the handler must be set up again before reuse.
 */
package com.android.shenyangbus.upload;

import android.util.Log;

import com.android.utils.GetJsonUtils;

import java.util.Map;

public class UploadFileHandlerImpl extends TransmissionHandlerBase {
	private String mHttpUrl = null;
	private String mLocName = null;
	private Map<String, String> mHttpHeader = null;
	private OnTransmissionListener mListener = null;
	private UploadFileHandlerImpl mUploadFileHandler = null;
	private static final String TAG = "UploadFileHandlerImpl";
	private int mPercent = 0;
	private int mTotalSum = 0;
	private String mStrResponse = null;

	private static final boolean LOG = false;

	/**
	 * loc is passed unchanged to GetJsonUtils; the header map is kept by reference and cleared by
	 * onFinish.
	 */
	public void init(String url, String loc, Map<String, String> header) {
		mHttpUrl = url;
		mLocName = loc;
		mHttpHeader = header;
		mUploadFileHandler = this;
	}

	public void execute() {
		try {
			ThreadPool.getInstance().execute(mUploadFileHandler);
		} catch (Throwable e) {
			onError(-2,
					"execute transmission action failed!");
		}
	}

	@Override
	protected int onStart() {
		int iRet = -1;

		// upload local file to http url
		if ((mHttpUrl != null) && (mHttpUrl.length() > 0)) {
			try {
				GetJsonUtils getUsonUtils = new GetJsonUtils();
				mStrResponse = getUsonUtils.getRemoteJson(mHttpUrl,
						mHttpHeader, mLocName);
			} catch (Exception e) {
				if (!isCancel()) {
					Log.e(TAG, "getRemoteJson failed!");
				}
			}
		}

		setDone(true);
		if (mStrResponse != null) {
			iRet = 0;
			// mTotalSum is only ever set to 0 in this class, so this passes 0, which is not above
			// mPercent's 0, and no progress is reported.
			onPercent(mTotalSum);
		} else {
			if (getError() == null) {
				Log.e(TAG, "error unknow");
			}
		}

		return iRet;
	}

	protected boolean onPercent(int percent) {
		// Reports only values above the last one sent.
		if (percent > mPercent) {
			mPercent = percent;

			if (mListener != null) {
				mListener.onProgress(percent);
			}
		}

		return true;
	}

	@Override
	protected int onDone() {
		int iRet = 0;

		if (mListener != null) {
			mListener.onCompleted(mStrResponse);
		}

		return iRet;
	}

	@Override
	protected int onCancel() {
		int iRet = 0;

		// Sets the flag action reads after onStart to choose onCancel over onDone or onError.
		setCancel(true);

		return iRet;
	}

	@Override
	protected int onError(int errno, String error) {
		int iRet = 0;

		if (mListener != null) {
			mListener.onFailed(errno, error);
		}

		return iRet;
	}

	@Override
	protected int onFinish() {
		int iRet = 0;

		if (mHttpHeader != null) {
			// Clears the caller's map, since init stored it without copying.
			mHttpHeader.clear();
		}

		mHttpUrl = null;
		mLocName = null;
		mHttpHeader = null;
		mListener = null;
		mUploadFileHandler = null;
		mStrResponse = null;
		mPercent = 0;
		mTotalSum = 0;

		return iRet;
	}

	public void setOnTransmissionListener(OnTransmissionListener l) {
		mListener = l;
	}
}
