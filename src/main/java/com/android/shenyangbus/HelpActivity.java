/*
 * Shows a help page in a WebView with JavaScript on, and exposes a JsObj to the page's script so
 * that the page can submit feedback. The page calls sendMessage with the text. Empty text brings
 * up an alert, and any other text is stored and queued as a SEND_FANKUI message on JsObj's own
 * Handler. The handler shows a progress dialog and starts a worker. The worker sends the text
 * under the saved nickname, or a default one when that is empty, through RemoteUtils and posts
 * success or failure back so that the result dialog appears.
 */
package com.android.shenyangbus;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.preference.DefaultPreference;
import com.android.utils.RemoteUtils;

public class HelpActivity extends Activity{
	
	private Context mContext;
	
	private TextView mTitle;
	private ImageButton mBack;
	
	private WebView mWebView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help_view);
		mContext = HelpActivity.this;
		initView();
	}

	private void initView(){
		mTitle = (TextView)findViewById(R.id.top_view_title);
		mTitle.setText("帮助中心");
		mBack = (ImageButton)findViewById(R.id.top_view_left);
		mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mBack.setVisibility(View.VISIBLE);
		
		mWebView = (WebView)findViewById(R.id.help_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		JsObj mJsObj = new JsObj(mContext);
		// Page script reaches mJsObj under the name "sendfeedback", and only its
		// @JavascriptInterface methods are callable from there.
		mWebView.addJavascriptInterface(mJsObj, "sendfeedback");
		mWebView.loadUrl("http://help.example/mobile/help/androidhelp.html");
	}
	
	// 供帮助页面的 JavaScript 调用的反馈接口
	class JsObj {
		private Context con;
		/**
		 * These codes have the same meanings as the activity's codes, but they are handled by
		 * JsObj's own handler.
		 */
		private static final int SEND_FANKUI = 1;
		private static final int SEND_FANKUI_SUCC = 2;
		private static final int SEND_FANKUI_FAIL = 3;

		private ShowAlertDialog mShowDialog = null;

		/**
		 * The bridge thread writes this in sendMessage, and the worker reads it later.
		 */
		private String content;
		private SendFanKuiThread mThread = null;

		public JsObj(Context con) {
			this.con = con;
			mShowDialog = new ShowAlertDialog(con);
		}

		@JavascriptInterface
		public void sendMessage(String value) {
			System.out.println("接收到的value:" + value);
			if (value.equals("")) {
				// 页面脚本在其自己的线程上调用，提示框交给界面线程弹出
				myHandler.post(new Runnable() {
					public void run() {
						mShowDialog.showAlertDialog("反馈内容不能为空");
					}
				});
			} else {
				// Content is stored before the message is queued, so the worker started from the
				// handler sees the new text.
				content = value;
				myHandler.sendMessage(myHandler.obtainMessage(SEND_FANKUI));
			}
		}

		/**
		 * The field is set while JsObj is constructed in initView on the main thread, so messages
		 * are handled on the UI thread.
		 */
		private Handler myHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case SEND_FANKUI:
					// Unlike the activity, this class shows the progress dialog here, once the
					// message reaches the UI thread.
					mShowDialog.showProgressDlg("正在发送反馈内容......");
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

		private class SendFanKuiThread extends Thread {
			private boolean mInterrupted = false;

			/**
			 * 发送反馈信息给服务器
			 */
			private Boolean send() {
				Boolean ret = true;
				try {
					// The saved nickname takes the place of a contact field; mContext and con are
					// the same activity, passed in at construction.
					String mNickname = DefaultPreference.loadNickname(mContext);
					if (mNickname.equals("")) mNickname = "匿名用户";
					System.out.println("发送时候:" + content + " and :" + mNickname);
					RemoteUtils mRemote = new RemoteUtils();
					mRemote.sendFanKui(con, mNickname, content, "1.6");
				} catch (Exception e) {
					e.printStackTrace();
					ret = false;
				}
				return ret;
			}

			@Override
			public void run() {
				// As in the activity, the flag is checked only once before the send, and failure
				// stays the default unless send() returns true.
				if (!mInterrupted) {
					Message msg = myHandler.obtainMessage(SEND_FANKUI_FAIL);
					if (send()) {
						msg = myHandler.obtainMessage(SEND_FANKUI_SUCC);
					}
					myHandler.sendMessage(msg);
				}
			}

			@Override
			public void interrupt() {
				mInterrupted = true;
			}
		}
	}
}
