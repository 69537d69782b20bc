/*
 * Static storage paths, computed once when the class loads: the external storage root, plus two
 * folders under it for cached images and camera photos.
 */
package com.android.common;

import android.os.Environment;

public class Constants {

	// 存储根目录(SD卡)
	public static final String SDCARD_STORAGE_PATH = Environment.getExternalStorageDirectory().getPath();
	// 图片缓存目录
	public static final String IMAGE_CACHE_PATH = SDCARD_STORAGE_PATH + "/shenyangbus/cache";
	// 拍照图片目录
	public static final String IMAGE_CAMERA_PATH = SDCARD_STORAGE_PATH + "/shenyangbus/camera";
}
