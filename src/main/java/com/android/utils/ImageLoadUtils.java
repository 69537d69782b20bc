/*
 * Keeps a local disk cache of remote images under the image cache directory and returns the path
 * of the cached copy for a URL, downloading it when absent. loadImage stores the URL, default
 * resource id and cache path in fields that loadImageFromRemote and isCacheExists then read. Those
 * fields must therefore be set by loadImage first, and one instance should serve one load at a
 * time. Before each download the cache is pruned by age until it holds under 500 files and under
 * 20 whole megabytes.
 */
package com.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.android.common.Constants;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageLoadUtils {
	
	private static final String TAG = "ImageLoadUtils";
	
	private static final int MILLIS_OF_DAY = 24 * 60 * 60 * 1000;
	
	private static final int BYTES_OF_MB = 1024 * 1024;
	private static final int CACHE_RETAINED_DAYS = 10;
	private static final int MAX_CACHE_COUNT = 500;
	private static final int MAX_CACHE_SPACE = 20;
	
	private Context mContext = null;
	private String mCacheFile = null;
	private String mRemoteUrl = null;
	private int mDefaultId = -1;
	/**
	 * Set false in the constructor when the SD card storage path is missing, in which case nothing
	 * is cached and loadImage returns "".
	 */
	private boolean mSdCardAvailed = true;
	
	public ImageLoadUtils(Context context) {
		mContext = context;
		File sdCard = new File(Constants.SDCARD_STORAGE_PATH);
		if (!sdCard.exists()) {
			mSdCardAvailed = false;
		} else {
			File cacheDir = new File(Constants.IMAGE_CACHE_PATH);
			if (!cacheDir.exists()) {
				FileUtils.createParentPath(Constants.IMAGE_CACHE_PATH);
			}
		}
	}
	
	public String loadImage(String url, int resId) {
		mRemoteUrl = url;
		mDefaultId = resId;
		mCacheFile = "";
		
		if (StringUtils.isNotBlank(mRemoteUrl) && mSdCardAvailed) {
			// Prepare local cache for this image
			mCacheFile = String.format("%s/%s", Constants.IMAGE_CACHE_PATH, parseFile(url) + "_");

			if (!isCacheExists()) {
				// Load this image from remote
				if(!loadImageFromRemote()) {
					// load image failed!
					mCacheFile = "";
				}
			}
		}
		return mCacheFile;
	}
	
	/**
	 * 从远程加载图片，加载成功后本地化
	 */
	public boolean loadImageFromRemote() {		
		
		boolean ret = false;
		// Skips the download, returning false, when the cache folder is missing or still over a
		// limit after pruning.
		if (mSdCardAvailed && checkChcheSpace()) {
			try {
				ret = FileUtils.downloadRemoteIcon(mRemoteUrl, mCacheFile);
			} catch (Exception e) {
				Log.e(TAG, "downloadRemoteIcon failed! exception = " + e.toString());
			}
		}

		return ret;
	}
	
	private Drawable loadImageFromDefault() {
		BitmapDrawable bd = null;
		try {
			Bitmap bm = FileUtils.scaleBitmapFromResource(mContext.getResources(), mDefaultId);
			bd = new BitmapDrawable(bm);
		} catch (Exception e) {
			Log.e(TAG, "loadImageFromDefault failed!");
		}

		return bd;
	}
	
	private boolean isCacheExists() {
		
		boolean ret = false;
		
		File cacheFile = new File(mCacheFile);
		if (cacheFile.exists()) {
			ret = true;
		}
		
		return ret;
	} 
	
	private boolean checkChcheSpace() {
		boolean ret = true;
		
		File folder = new File(Constants.IMAGE_CACHE_PATH);
		
		if (folder == null || !folder.exists()) {
			ret = false;
		} else {
			if (getFolderFiles(folder) >= MAX_CACHE_COUNT
					|| getFolderLength(folder) >= MAX_CACHE_SPACE) {
				cleanCacheByDate(folder, CACHE_RETAINED_DAYS);
				
				// still over the limit after cleaning
				if (getFolderFiles(folder) >= MAX_CACHE_COUNT
						|| getFolderLength(folder) >= MAX_CACHE_SPACE) {
					ret = false;
				} 
			}
		}
		
		return ret;
	}
	
	private long getFolderLength(File folder) {
		long length = 0;
		
		File[] files = folder.listFiles();
		for (File f : files) {
			length += f.length();
		}
		
		if (length != 0) {
			// Integer division gives whole megabytes, so 20.9 MB counts as 20 and already hits the
			// 20 MB limit, while 19.99 MB counts as 19.
			length = length / BYTES_OF_MB;
		}
		return length;
	}
	
	private int getFolderFiles(File folder) {
		File[] files = folder.listFiles();
		return files.length;
	}
	
	private void cleanCacheByDate(File folder, int retainedDays) {
		
		File[] files = folder.listFiles();
		long currentTime = System.currentTimeMillis();
		
		for (File f : files) {
			// All the file old than ${retainedDays} will be deleted
			int diffDays = (int) ((currentTime - f.lastModified()) / MILLIS_OF_DAY);
			if (diffDays > retainedDays) {
				f.delete();
			}
		}
		
		if ((getFolderFiles(folder) >= MAX_CACHE_COUNT && retainedDays > 0)
				|| (getFolderLength(folder) >= MAX_CACHE_SPACE && retainedDays > 0)) {
			// Each recursion lowers the age limit by one day while the folder is still over either
			// limit, stopping at 0. The final pass removes every file at least one whole day old,
			// so newer files can keep the folder over the limit.
			cleanCacheByDate(folder, retainedDays - 1);
		}
	}

	private void saveImage(byte[] buf) {

		BufferedOutputStream stream = null;
		try {
			File file = new File(mCacheFile);
			FileOutputStream fstream = new FileOutputStream(file);
			stream = new BufferedOutputStream(fstream);
			stream.write(buf);
		} catch (Exception e) {
			Log.e(TAG, "saveImage failed!");
		} finally {
			if (stream != null) {
				try {stream.close();} catch (IOException ex) {}
				stream = null;
			}
		}
	}
	
	private String parseFile(String url) {
		String fileName = "";
		if (!StringUtils.isBlank(url)) {
			int index = url.lastIndexOf("/");
			if (index >= 0) {
				fileName = url.substring(index + 1);
			}
		}
		return fileName;
	}
}
