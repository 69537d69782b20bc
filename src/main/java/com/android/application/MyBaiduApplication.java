/*
 * Holds one map manager on the application object, so every page that reaches it shares the same
 * instance; pages create it lazily.
 */
package com.android.application;

import android.app.Application;

import com.baidu.mapapi.BMapManager;

/**
 * 保存百度地图管理器，各页面共用
 */
public class MyBaiduApplication extends Application {

	public BMapManager mBMapMan = null;
}
