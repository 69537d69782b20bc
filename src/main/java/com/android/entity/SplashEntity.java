/*
 * Holds the splash image id, its remote address and its local cached path.
 */
package com.android.entity;

/**
 * 启动画面: id、图片地址和本地缓存路径
 */
public class SplashEntity {

	public String id;
	public String url;
	public String url_location;
}
