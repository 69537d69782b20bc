/*
 * Posts the fields of any object as a GB2312 URL-encoded form to an HTTP URL on the shared
 * ThreadPool and hands the reply string to an OnTransmissionListener. Callers call
 * setOnTransmissionListener and init, then execute. The pool runs the inherited action, which
 * calls onStart for the request, then onDone or onError to notify the listener. onFinish then
 * clears every field, so before another execute a handler must be given init and a listener again.
 */
package com.android.shenyangbus.upload;

import android.util.Log;

import com.android.utils.GetJsonUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class UploadEntityHandlerImpl<T> extends TransmissionHandlerBase {
	private static final String TAG = "UploadEntityHandlerImpl";
	private String mHttpUrl = null;
	private T mDataEntity = null;
	private Map<String, String> mHttpHeader = null;
	private OnTransmissionListener mListener = null;
	/**
	 * Self-reference set by init and cleared by onFinish; execute submits it to the pool.
	 */
	private UploadEntityHandlerImpl mUploadEntityHandler = null;
	private int mPercent = 0;
	/**
	 * Running total of form value lengths built in onStart; progress reporting does not use it.
	 */
	private int mTotalSum = 0;
	private String mStrResponse = null;

	private static final boolean LOG = false;

	/**
	 * The header map is kept by reference and emptied by onFinish, so the caller's map is cleared
	 * once the upload ends.
	 */
	public void init(String url, T entity, Map<String, String> header) {
		mHttpUrl = url;
		mDataEntity = entity;
		mHttpHeader = header;
		mUploadEntityHandler = this;
	}

	public void execute() {
		try {
			// Any Throwable from submission is reported to the listener as errno -2.
			ThreadPool.getInstance().execute(mUploadEntityHandler);
		} catch (Throwable e) {
			try {
				onError(-2,
						"execute transmission action failed!");
			} catch (Throwable e1) {
				onError(-2,
						"execute transmission action failed!");
			}
		}
	}

	@Override
	protected int onStart() {
		int iRet = -1;
		List<NameValuePair> params = null;
		UrlEncodedFormEntity formEntiry = null;
		String fieldName = null;
		String fieldValue = null;

		try {
			// build upload data
			params = new ArrayList<NameValuePair>();
			Class<?> c = mDataEntity.getClass();
			// getDeclaredFields returns every field the entity's own class declares, static ones
			// included, but none inherited from superclasses.
			Field[] fields = c.getDeclaredFields();
			for (Field field : fields) {
				field.setAccessible(true);

				// Field.toString gives modifiers, type and fully qualified name, e.g. "public
				// java.lang.String com.x.Stop.name"; cutting after the last dot leaves "name".
				fieldName = field.toString();
				fieldName = fieldName.substring(fieldName.lastIndexOf('.') + 1);

				// Concatenation turns a null value into the text "null" and an int 12 into "12".
				fieldValue = field.get(mDataEntity) + "";

				params.add(new BasicNameValuePair(fieldName, fieldValue));

				mTotalSum = mTotalSum + fieldValue.length();

				fieldName = null;
				fieldValue = null;
			}
			// If reflection or encoding throws, formEntiry stays null and the request below is
			// skipped, so onStart returns -1.
			formEntiry = new UrlEncodedFormEntity(params, "GB2312");
		} catch (Exception e) {
			Log.e(TAG, "build upload params failed!");
		}

		// upload data entity to http url
		if ((mHttpUrl != null) && (mHttpUrl.length() > 0)
				&& (formEntiry != null)) {
			try {
				GetJsonUtils getUsonUtils = new GetJsonUtils();
				mStrResponse = getUsonUtils.getRemoteJson(mHttpUrl,
						mHttpHeader, formEntiry);
			} catch (Exception e) {
				if (!isCancel()) {
					Log.e(TAG, "getRemoteJson failed!");
				}
				// The exception text becomes the message that action passes to onError.
				setError(e.toString());
			}
		}

		// Set even on failure; action calls onDone only when the return value is also 0.
		setDone(true);
		if (mStrResponse != null) {
			iRet = 0;
			// Progress is reported once, after the response arrives, as 100 percent.
			onPercent(100);
		} else {
			if (getError() == null) {
				Log.e(TAG, "error unknow");
			}
		}

		return iRet;
	}

	protected boolean onPercent(int percent) {
		// Only increases are reported; mPercent starts at 0, so the single call with 100 notifies
		// once per run.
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

		// Sets the flag action checks after onStart returns; action resets it at the start and end
		// of each run.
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
			// Empties the map passed to init, which is the caller's own object.
			mHttpHeader.clear();
		}

		mHttpUrl = null;
		mDataEntity = null;
		mHttpHeader = null;
		// The listener is dropped only after onDone or onError has used it, so it must be set
		// again before the next run.
		mListener = null;
		mUploadEntityHandler = null;
		mStrResponse = null;
		mPercent = 0;
		mTotalSum = 0;

		return iRet;
	}

	public void setOnTransmissionListener(OnTransmissionListener l) {
		mListener = l;
	}
}
