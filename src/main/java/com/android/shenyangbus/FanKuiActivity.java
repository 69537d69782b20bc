/*
 * Collects a contact field and a feedback text, and sends them to a server on a worker thread
 * while the user sees a progress dialog. The send path runs from sendFanKui, which checks the
 * input and fills in a default contact, through a SEND_FANKUI message to myHandler, which starts a
 * SendFanKuiThread. That thread calls RemoteUtils.sendFanKui and posts a success or failure
 * message back, and the handler then swaps the progress dialog for a result dialog. The lianxi and
 * content fields are written on the UI thread and read later by the worker. MobclickAgent is told
 * of each resume and pause.
 */
package com.android.shenyangbus;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.utils.RemoteUtils;
import com.umeng.analytics.MobclickAgent;

public class FanKuiActivity extends Activity {
	
	private Context mContext;
	
	private EditText mLianxi;
	private EditText mContent;
	
	private ImageButton mSend;
	private ImageButton mBack;
	
	private ShowAlertDialog mShowDialog;
	
	private String lianxi = null;
	private String content = null;
	
	private SendFanKuiThread mThread;
	/**
	 * Message codes for myHandler: SEND_FANKUI starts the worker, and the other two carry its
	 * outcome back to the UI thread.
	 */
	private static final int SEND_FANKUI = 1;
	private static final int SEND_FANKUI_SUCC = 2;
	private static final int SEND_FANKUI_FAIL = 3;
	
	/**
	 * One listener serves both top-bar buttons and branches on the view id.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.top_view_right:
				sendFanKui();
				break;
			case R.id.top_view_left:
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there; the
	 * worker touches the dialogs only by posting messages here.
	 */
	private Handler myHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case SEND_FANKUI:
				// Each send gets a fresh thread, and the field keeps only the latest one.
				mThread = new SendFanKuiThread();
				mThread.start();
				break;
			case SEND_FANKUI_SUCC:
				mShowDialog.dismissProgressDlg();
				mShowDialog.showAlertDialog("感谢您的反馈!");
				break;
			case SEND_FANKUI_FAIL:
				mShowDialog.dismissProgressDlg();
				mShowDialog.showAlertDialog("发送失败，请稍候重试");
				break;
			}
		}
	};
	
	private TextView.OnEditorActionListener mOnEditorAction = new TextView.OnEditorActionListener() {	
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_SEND) {
				sendFanKui();
			}
			// Returning false lets the editor go on with its default handling of the action.
			return false;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This has to come before setContentView, because the window's features are fixed once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fankui_view);
		mContext = FanKuiActivity.this;
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	private void initView(){
		
		mShowDialog = new ShowAlertDialog(mContext);

		mLianxi = (EditText)findViewById(R.id.fankui_lianxifangshi_edit);
		mContent = (EditText)findViewById(R.id.fankui_content_edit);
		// Only the content field sends on the keyboard's send action; the contact field does not.
		mContent.setOnEditorActionListener(mOnEditorAction);
		
		mBack = (ImageButton)findViewById(R.id.top_view_left);
		mBack.setVisibility(View.VISIBLE);
		mBack.setOnClickListener(mOnClickListener);
		
		mSend = (ImageButton)findViewById(R.id.top_view_right);
		mSend.setBackgroundResource(R.drawable.send_btn_click);
		mSend.setVisibility(View.VISIBLE);
		mSend.setOnClickListener(mOnClickListener);
	}
	
	private void sendFanKui(){
		lianxi = mLianxi.getText().toString();
		content = mContent.getText().toString();
		// Empty content, e.g. "", only shows an alert, and nothing is sent.
		if (content.equals("")) {
			// 如果用户没输入反馈内容
			mShowDialog.showAlertDialog("请您输入反馈内容!");
		} else {
			// 如果用户没填写联系信息
			if (lianxi.equals("")) {
				lianxi = "匿名";
			}
			// The progress dialog is shown before the message is queued, so the SUCC or FAIL
			// handler always has a dialog to dismiss.
			mShowDialog.showProgressDlg("正在查询，请稍候......");
			myHandler.sendMessage(myHandler.obtainMessage(SEND_FANKUI));
		}
	}
	
	private class SendFanKuiThread extends Thread {
		private boolean mInterrupted = false;

		/**
		 * 发送反馈信息给服务器
		 */
		private Boolean send() {
			// The result stays true unless sendFanKui throws; any exception turns it to false.
			Boolean ret = true;
			try {
				RemoteUtils mRemote = new RemoteUtils();
				mRemote.sendFanKui(mContext, lianxi, content, "1.6");
			} catch (Exception e) {
				e.printStackTrace();
				ret = false;
			}
			return ret;
		}

		@Override
		public void run() {
			// The flag is read once, before sending, so interrupt() stops only a thread that has
			// not reached this point.
			if (!mInterrupted) {
				// Failure is the default message, and it is replaced only when send() reports
				// success.
				Message msg = myHandler.obtainMessage(SEND_FANKUI_FAIL);
				if (send()) {
					msg = myHandler.obtainMessage(SEND_FANKUI_SUCC);
				}
				myHandler.sendMessage(msg);
			}
		}

		@Override
		public void interrupt() {
			// Only the flag is set, and Thread.interrupt is not called, so the thread's own
			// interrupt status stays unchanged.
			mInterrupted = true;
		}
	}
}
