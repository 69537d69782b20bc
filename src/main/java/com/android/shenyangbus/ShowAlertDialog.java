/*
 * Wraps one reusable progress dialog and builds a fresh alert on each call, all tied to the
 * Context given at construction.
 */
package com.android.shenyangbus;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 各页面共用的进度框和提示框
 */
public class ShowAlertDialog {

	private Context mContext = null;
	private ProgressDialog mProgressDlg = null;

	public ShowAlertDialog(Context context) {
		mContext = context;
	}

	// 显示进度框
	public void showProgressDlg(String message) {
		// The progress dialog is made on first use and reused afterwards, so later calls only
		// change its message and show it.
		if (mProgressDlg == null) {
			mProgressDlg = new ProgressDialog(mContext);
		}
		mProgressDlg.setMessage(message);
		mProgressDlg.show();
	}

	// 关闭进度框
	public void dismissProgressDlg() {
		// Does nothing when no dialog has been made or it is already hidden.
		if (mProgressDlg != null && mProgressDlg.isShowing()) {
			mProgressDlg.dismiss();
		}
	}

	// 显示提示框
	public void showAlertDialog(String message) {
		// Each call builds a new alert, so repeated calls stack separate dialogs.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("提示");
		builder.setMessage(message);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
