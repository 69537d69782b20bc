/*
 * Template for a transfer run as an IThreadHandler. action resets the state flags and calls
 * onStart. It then calls at most one of onCancel, onDone or onError, calls onFinish, and clears
 * the flags again. Subclasses report the outcome through onStart's return value, with 0 meaning
 * success, and through setDone, setCancel and setError, which action reads after onStart returns.
 */
package com.android.shenyangbus.upload;

public abstract class TransmissionHandlerBase implements IThreadHandler {
	private boolean mRunning = false;
	private boolean mDone = false;
	private boolean mCancel = false;

	private int mErrno = 0;
	private String mError = null;

	private static final String TAG = "TransmissionHandlerBase";

	@Override
	public void action() throws Throwable {
		// Stays -1 if onStart throws, so an exception in onStart reaches onError with errno -1
		// unless the run was cancelled.
		int iStatus = -1;

		setRunning(true);
		setDone(false);
		setCancel(false);

		try {
			iStatus = onStart();
		} catch (Exception e) {
		}

		// Cancellation wins over the status: if the flag was set while onStart ran, neither onDone
		// nor onError is called.
		if (isCancel()) {
			try {
				onCancel();
			} catch (Exception e) {
			}
		} else {
			if (iStatus == 0) {
				// A 0 status alone is not enough; onStart must also call setDone(true), otherwise
				// no outcome callback runs.
				if (isDone()) {
					try {
						onDone();
					} catch (Exception e) {
					}
				}
			} else {
				try {
					// The status code, not mErrno, is passed as errno, together with whatever
					// message setError left.
					onError(iStatus, getError());
				} catch (Exception e) {
				}
			}
		}

		// onFinish is called outside any try, so an exception from it leaves action with the flags
		// below still set.
		onFinish();

		setCancel(false);
		setDone(false);
		setRunning(false);
	}

	protected abstract int onStart();

	protected abstract int onDone();

	protected abstract int onError(int errno, String err);

	protected abstract int onCancel();

	protected abstract int onFinish();

	public final int getErrno() {
		return mErrno;
	}

	protected final void setErrno(int e) {
		mErrno = e;
	}

	public final String getError() {
		return mError;
	}

	protected final void setError(String s) {
		mError = s;
	}

	public final boolean isRunning() {
		return mRunning;
	}

	public final void setRunning(boolean b) {
		mRunning = b;
	}

	protected final boolean isDone() {
		return mDone;
	}

	protected final void setDone(boolean b) {
		mDone = b;
	}

	public final boolean isCancel() {
		return mCancel;
	}

	public final void setCancel(boolean b) {
		mCancel = b;
	}

}
