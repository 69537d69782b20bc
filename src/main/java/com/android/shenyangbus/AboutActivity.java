/*
 * Shows an about page with the installed version and contact text, and opens help or feedback from
 * two buttons. Only onCreate builds the view; pause and resume just report to the analytics agent.
 */
package com.android.shenyangbus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

/**
 * 关于: 版本、联系方式，进入使用帮助和意见反馈
 */
public class AboutActivity extends Activity {

	private Context mContext = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_other_view);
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

	private void initView() {
		TextView title = (TextView) findViewById(R.id.top_view_title);
		title.setText("关于");
		TextView version = (TextView) findViewById(R.id.about_version);
		try {
			// The version is read from the installed package info; if the lookup throws, the text
			// keeps whatever the layout set.
			version.setText("当前版本:" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// 本应用的包总能找到
		}
		TextView callus = (TextView) findViewById(R.id.about_callus_content);
		callus.setText(R.string.callus);
		findViewById(R.id.about_start_bg).setOnClickListener(mOnClickListener);
		findViewById(R.id.about_fankui_btn).setOnClickListener(mOnClickListener);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the two views registered in initView use this listener, so one of the two cases
			// always sets a target class before startActivity.
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.about_start_bg:            // 使用帮助
				intent.setClass(mContext, HelpActivity.class);
				break;
			case R.id.about_fankui_btn:          // 意见反馈
				intent.setClass(mContext, FanKuiActivity.class);
				break;
			}
			startActivity(intent);
		}
	};
}
