/*
 * Shows one bus news item in a WebView. The activity reads a serialized entity from its launching
 * intent, wraps the title and body in inline-styled HTML with a grey divider between them, and
 * loads that page from a string. Resume and pause are reported to the analytics agent.
 */
package com.android.shenyangbus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.entity.PinglunEntity;
import com.umeng.analytics.MobclickAgent;

public class BusNewsActivity extends Activity {
	private Context mContext = null;
	private TextView mTitle = null;
	private ImageButton mBack = null;
	private WebView mWebView = null;

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, because window features cannot be requested once
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.busnews_view);
		mContext = this;
		initView();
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

	/**
	 * Expects the intent to carry a PinglunEntity under "busNews"; without it, entity is null and
	 * reading entity.title throws. The back button only finishes the activity.
	 */
	private void initView() {
		mTitle = (TextView) findViewById(R.id.top_view_title);
		mTitle.setText("公交动态");
		mBack = (ImageButton) findViewById(R.id.top_view_left);
		mBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mBack.setVisibility(View.VISIBLE);
		Intent mIntent = this.getIntent();
		PinglunEntity entity = (PinglunEntity) mIntent
				.getSerializableExtra("busNews");

		// 服务器的标题和正文先转义再拼入页面
		String title = "<div style=\'font-size: 20px;padding: 8px;color: rgb(45,45,45)\'>"
				+ TextUtils.htmlEncode(entity.title) + "</div>";
		// The .hr1 class turns the divider div into a 1px, full-width grey bar.
		String css = "<style type=\'text/css\'> "
				+ ".hr1 {"
				+ "background-color: #CCCCCC;"
				+ "width: 100%;"
				+ "height: 1px;} "
				+ "</style>";
		String line = "<div class='hr1'></div>";
		String content = "<div style=\'"
				+ "text-align: left;"
				+ "line-height:20px;"
				+ "font-size: 15px;"
				+ "margin:15px 10px 10px 10px;"
				+ "letter-spacing:1pt;"
				+ "color: rgb(80,80,80);" + "\'>" + TextUtils.htmlEncode(entity.content) + "</div>";
		String textHtml = "<html>" + css + "<body>" + title + line
				+ content + "</body></html>";
		mWebView = (WebView) findViewById(R.id.busnews_webview);
		WebSettings mwebset = mWebView.getSettings();
		mwebset.setJavaScriptEnabled(true);
		mwebset.setDefaultTextEncodingName("utf-8");
		// With a null base URL the page loads as about:blank; declaring utf-8 here and as the
		// default encoding keeps non-ASCII text decoded correctly.
		mWebView.loadDataWithBaseURL(null, textHtml, "text/html", "utf-8", null);
	}
}
