/*
 * Static helpers for images and files: they download an image over HTTP into a file or a byte
 * array through GetDataUtils, decode files, streams and resources into bitmaps shrunk toward a
 * pixel budget, and rewrite image files smaller in place. Each scaled decode runs twice: a
 * bounds-only pass fills the options with the image size, computeSampleSize turns that size and
 * the budget into a sample size, and a second pass decodes the reduced bitmap. The remaining
 * methods write, copy and delete files and folders, build a time-stamped name and find the
 * external storage path. No state is kept between calls.
 */
package com.android.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtils {
	
	private static final String TAG = "FileUtils";
	
	/*
	 * Download icon from remote web and save it into the given file
	 */
	public static boolean downloadRemoteIcon(String url, String icon) throws Exception {
		boolean ret = false;
		GetDataUtils httpData = new GetDataUtils();
		
		// The GetDataUtils instance keeps its connection open after this call, which is why it is
		// shut down near the end whatever the outcome.
		InputStream is = httpData.getHttpInputStream(url);
		FileOutputStream fileOutput = null;
		// A target that cannot be opened counts as failure; the stream and client are closed below.
		try { fileOutput = new FileOutputStream(icon); } catch(Exception e) { }
		
		// Fails without reading when the stream or target file is missing or no positive
		// Content-Length was received, since success is judged by matching that length.
		if(is == null || fileOutput == null || httpData.getContentLength() <= 0) {
			ret = false;
		}else {			
			int receiveSum = 0;
			int totalSum = httpData.getContentLength();
			boolean bContinue = true;
			byte[] buffer = new byte[10240]; // 10KB
			// Reads 10KB chunks until the byte count reaches the declared length, a read or write
			// fails, or the stream ends. For a 25000-byte body arriving in full chunks, the count
			// goes 10240, 20480, 25000 and the loop stops after the third.
			while(bContinue) {
				boolean bReadSucceed = false;
				boolean bWriteSucceed = false;
				int readLength = -2;
				
				try {
					readLength = is.read(buffer);
					bReadSucceed = true;
				} catch(Exception e) {
					Log.e(TAG, "read data from input stream failed!");
				}
				
				if(bReadSucceed && readLength >= 0) {
					receiveSum += readLength;
					
					try {
						fileOutput.write(buffer, 0, readLength);
						bWriteSucceed = true;
					} catch(Exception e) {
						Log.e(TAG, "write data into output stream failed!");
					}					
				}
				
				// The empty branch keeps the loop running; every other case stops it.
				if((bWriteSucceed && (totalSum >= 0) && (receiveSum < totalSum))) { // support content-length!
							
				}else if((readLength == -1)) {
					bContinue = false;
				}else {
					bContinue = false;
				}
			}
			
			// verify if it download succeed
			if(totalSum == receiveSum) {
				ret = true;
			}
		}
		
		// close stream and delete file if download failed!
		if(fileOutput != null) { try { fileOutput.flush(); fileOutput.close(); } catch(Exception e) { } }
		if(is != null) { try { is.close(); } catch(Exception e2) { }  }
		if(httpData != null) {  try { httpData.shutdown(); } catch(Exception e3) { } }		
		// A partial or failed download is removed so no truncated file stays at the target path.
		if(!ret) {
			File file = new File(icon);
			if(file.exists()) {
				file.delete();
			}
		}
			
		return ret;
	}
	
	/*
	 * Download icon from remote web and return its bytes
	 */
	public static byte[] downloadRemoteIcon(String url) throws Exception {
		byte[] data = null;
		GetDataUtils httpData = new GetDataUtils();
		// Gets null when the server answers with anything but status 200 or the request fails;
		// getHttpBytes shuts its client down itself.
		data = httpData.getHttpBytes(url);		
		return data;
	}
	
	public static byte[] getBytesFromInputStream(InputStream is) throws IOException {
		byte[] bytes = null;
		
		// A null stream yields null rather than an empty array; the stream is read one byte at a
		// time to its end and is not closed here.
		if(is != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			while(true) {
				int data = is.read();
				if(data == -1) {
					break;
				}
				baos.write(data);
			}
			
			bytes = baos.toByteArray();
		} // end if is != null
		
		return bytes;
	}
	
	public static byte[] getBytesFromDrawable(Drawable d) throws IOException {
		// The drawable must be a BitmapDrawable or the cast throws ClassCastException; its bitmap
		// is re-encoded as PNG.
		BitmapDrawable bd = (BitmapDrawable)d;
		Bitmap bm = bd.getBitmap();
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, os);
		byte bytes[] = os.toByteArray();
		return bytes;
	}
	
	
	/*
	 * Scale bitmap by image file
	 */
	public static Bitmap scaleBitmapFromFile(String file) {
		// 220 x 165 gives a budget of 36300 pixels for the sample-size computation.
		final int TARGET_WIDTH = 220;
		final int TARGET_HEIGHT = 165;
		return FileUtils.scaleBitmapFromFile(file, TARGET_WIDTH, TARGET_HEIGHT);
	}
	
	/*
	 * Scale bitmap by image file
	 */
	public static Bitmap scaleBitmapFromFile(String file, int width, int height) {
		Bitmap b = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// Bounds-only decode: fills outWidth and outHeight without allocating pixels.
		BitmapFactory.decodeFile(file, opts);
		
		int target_dimen = width * height;
		// Example: a 2000 x 1500 file against 36300 pixels gives an initial size of 10, which
		// computeSampleSize rounds to 16.
		opts.inSampleSize = FileUtils.computeSampleSize(opts, -1, width * height);
		opts.inJustDecodeBounds = false;
		opts.inDither = false;
		opts.inPurgeable = true;
		// Scratch buffer sized to the next whole 1024 bytes above the budget, e.g. 36300 gives 36
		// x 1024 = 36864 bytes.
		opts.inTempStorage = new byte[((target_dimen / 1024) + 1) * 1024];
		// RGB_565 stores two bytes per pixel and has no alpha.
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		
		File f = new File(file);
		FileInputStream fs = null;
		// Any failure opening or decoding gives null; the stream is closed in every case.
		try {
			fs = new FileInputStream(f);
			if(fs != null) {
				b = BitmapFactory.decodeFileDescriptor(fs.getFD(), null, opts);
			}
		} catch(Exception e) {
			b = null;
		} finally {
			if(fs != null) {
				try {
					fs.close();
				} catch(IOException e) {
					
				}
			} // end fs != null
		}
		
		return b;
	}
	
	/*
	 * Scale bitmap by image stream
	 */
	public static Bitmap scaleBitmapFromStream(InputStream is) {
		final int TARGET_WIDTH = 220;
		final int TARGET_HEIGHT = 165;
		return FileUtils.scaleBitmapFromStream(is, TARGET_WIDTH, TARGET_HEIGHT);
	}

	/*
	 * Scale bitmap by image stream
	 */
	public static Bitmap scaleBitmapFromStream(InputStream is, int width, int height) {
		Bitmap b = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		Rect r = new Rect();
		// The bounds pass consumes the stream, so the stream is read into memory first and both
		// decodes below read that copy from its start.
		ByteArrayInputStream bis = null;
		try {
			bis = new ByteArrayInputStream(FileUtils.getBytesFromInputStream(is));
		} catch(Exception e) {
			// A read failure returns null, and so does a null stream, since
			// getBytesFromInputStream then returns null and the ByteArrayInputStream constructor
			// throws on it.
			return null;
		}
		BitmapFactory.decodeStream(bis, r, opts);
		
		int target_dimen = width * height;
		opts.inSampleSize = FileUtils.computeSampleSize(opts, -1, width * height);
		opts.inJustDecodeBounds = false;
		opts.inDither = false;
		opts.inPurgeable = true;
		opts.inTempStorage = new byte[((target_dimen / 1024) + 1) * 1024];
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		
		// Rewinds to position 0 so the full decode sees the same bytes as the bounds pass.
		bis.reset();
		b = BitmapFactory.decodeStream(bis, r, opts);
		return b;
	}
	
	/*
	 * Scale bitmap by image resource
	 */
	public static Bitmap scaleBitmapFromResource(Resources res, int resId) {
		final int TARGET_WIDTH = 220;
		final int TARGET_HEIGHT = 165;
		return FileUtils.scaleBitmapFromResource(res, resId, TARGET_WIDTH, TARGET_HEIGHT);
	}
	
	/*
	 * Scale bitmap by image resource
	 */
	public static Bitmap scaleBitmapFromResource(Resources res, int resId, int width, int height) {
		Bitmap b = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// Bounds-only pass; only the sizes it writes into opts are used.
		b = BitmapFactory.decodeResource(res, resId, opts);
		
		int target_dimen = width * height;
		
		opts.inSampleSize = FileUtils.computeSampleSize(opts, -1, width * height);
		opts.inJustDecodeBounds = false;
		opts.inDither = false;
		opts.inPurgeable = true;
		opts.inTempStorage = new byte[((target_dimen / 1024) + 1) * 1024];
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		
		b = BitmapFactory.decodeResource(res, resId, opts);
		return b;
	}
	
	/*
	 * Scale image file by a special width and height
	 * 
	 * @param file, the path of image file
	 * @param width, the target width
	 * @param height, the target height
	 */	
	public static boolean scaleImageFileByDimen(String file, int width, int height) {
		// Stays true only when the scaled image has been written back; an undecodable file or a
		// write error gives false.
		boolean bReturn = true;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		
		Bitmap source = BitmapFactory.decodeFile(file, opts);
		int target_dimen = width * height;
		opts.inSampleSize = FileUtils.computeSampleSize(opts, -1, target_dimen);
		opts.inJustDecodeBounds = false;
		opts.inDither = false;
		opts.inPurgeable = true;
		opts.inPreferredConfig = Bitmap.Config.RGB_565;

		source = BitmapFactory.decodeFile(file, opts);
		// A file that cannot be decoded is left as it is.
		if(source == null) {
			return false;
		}
		// The decoded bitmap is held in memory, so the original can be removed before the JPEG
		// replaces it at the same path, whatever its previous format.
		File f = new File(file); // save into orig folder
		if(f.exists()) {
			f.delete();
		}

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(f);
			if(source.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
				fos.flush();
			}
			fos.close();
			
			source.recycle();	
		} catch(FileNotFoundException e) {
			Log.e(TAG, "scaleImageFileByDimen failed exception = " + e.toString());
			bReturn = false;
		} catch(IOException e1) {
			Log.e(TAG, "scaleImageFileByDimen failed exception = " + e1.toString());
			bReturn = false;
		}
		
		return bReturn;
	}
	
	/*
	 * Recursively (Scale down the size of image file by a sampleSize)
	 */
	public static boolean scaleImageFileBySize(String file) {
		// Defaults to JPEG output.
		return FileUtils.scaleImageFileBySize(file, "JPG");
	}
	
	/*
	 * Recursively (Scale down the size of image file by a sampleSize)
	 */
	public static boolean scaleImageFileBySize(String file, String format) {
		boolean bRet = false;
		File f = new File(file);
		// Files at or under 204800 bytes are left alone; a missing file has length 0 and also
		// returns true.
		if(f.length() <= (200 * 1024)) { // 200KB
			bRet = true;
		}else {
			// scale down to one quarter size per time
			final int SAMPLE_SIZE = 2;
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Sample size 2 halves width and height, so each pass keeps about a quarter of the
			// pixels.
			opts.inSampleSize = SAMPLE_SIZE;
			Bitmap source = BitmapFactory.decodeFile(file, opts);
			// A file that cannot be decoded is left as it is.
			if(source == null) {
				return bRet;
			}
			File f1 = new File(file); // save into orig folder
			if(f1.exists()) {
				f1.delete();
			}
			
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(f1);
				// Only "PNG", in any letter case, selects PNG; every other format string writes
				// JPEG.
				final Bitmap.CompressFormat fmt = (format.equalsIgnoreCase("PNG") ? 
						Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG);
				if (source.compress(fmt, 100, fos)) {
					fos.flush();
				}
				fos.close();

				source.recycle();			
			} catch (FileNotFoundException e) {
				Log.e(TAG, "scaleImage failed exception = " + e.toString());
				return bRet;
			} catch (IOException e1) {
				Log.e(TAG, "scaleImage failed exception = " + e1.toString());
				return bRet;
			}
			
			// Recurses on the rewritten file until it fits the size limit; any pass that cannot
			// decode or write returns false.
			bRet = scaleImageFileBySize(file, format);
		}
		return bRet;
	}
	
	/**
	 * Rounds the initial estimate up to a power of two when it is at most 8 (3 becomes 4),
	 * otherwise up to a multiple of 8 (10 becomes 16).
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);

		int roundedSize;
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (((initialSize) + 7) / 8) * 8;
		}

		return roundedSize;
	}

	/**
	 * -1 in either limit means no limit. lowerBound is the smallest factor bringing the pixel
	 * count under maxNumOfPixels, e.g. sqrt(800 x 600 / 36300) is about 3.64, giving 4; upperBound
	 * is the largest factor keeping both sides at least minSideLength, or 128 without that limit.
	 */
	public static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;

		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
				.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math
				.floor(w / minSideLength), Math.floor(h / minSideLength));

		if (upperBound < lowerBound) {
			// return the larger one when there is no overlapping zone.
			return lowerBound;
		}

		// With only a pixel limit the lower bound is returned; whenever a side limit is given and
		// the bounds overlap, the upper bound is returned.
		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}
	
	public static String getSdCardPath() {
		// Returns an empty string unless external storage is mounted; otherwise the path ends with
		// a slash so a file name can be appended directly.
		boolean exist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		String path = "";
		if(exist) {
			path = Environment.getExternalStorageDirectory().getPath();
			if(!path.endsWith("/")) {
				path += "/";
			}
		}		
		return path;
	}
	
	public static boolean writeFile(String fullname, String content) {
		boolean ret = false;
		BufferedWriter bw = null;
		try {
			// create the parent folder and replace an existing file
			File file = new File(fullname);
			if(!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			
			if(file.exists()) {
				file.delete();
			}
			file.createNewFile();
			
			// FileWriter encodes with the platform default charset; a failed close after a
			// successful write still returns true.
			bw = new BufferedWriter(new FileWriter(file));
			bw.write(content);
			ret = true;
		} catch(IOException e) {
			Log.e(TAG, "writeFile failed!");
			ret = false;
		} finally {
			if(bw != null) {
				try { bw.close(); } catch(IOException e) { }
			}
		}
		
		return ret;
	}
	
	public static void deleteFile(String fullname) {
		File file = new File(fullname);
		if(file.exists()) {
			file.delete();
		}
	}
	
	public static boolean copyFile(String srcName, String destName) {
		// Returns false on any exception while opening, reading or writing; the destination is
		// created or overwritten.
		boolean ret = true;
		FileInputStream fis = null;
		FileOutputStream fos = null;
		
		try {
			fis = new FileInputStream(srcName);
			fos = new FileOutputStream(destName);
			byte [] buffer = new byte[1024];
			int c  = 0;
			// Copies 1KB at a time until read returns -1 at end of file.
			while((c = fis.read(buffer)) > 0) {
				fos.write(buffer, 0, c);
			}
		}catch (Exception e) {
			ret = false;
			Log.e(TAG, e.toString());
		} finally {
			try {
				if(fis != null) {
					fis.close();
				}
				
				if(fos != null) {
					fos.flush();
					fos.close();
				}
			}catch (Exception e) {
				
			}
		}
		
		
		return ret;
	}
	
	public static String createFileName() {
		// The name is the literal IMG, an underscore, then date and time to the second in the
		// default time zone; two calls in the same second give the same name.
		Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date);
	}
	
    /**
     * Creates the folder of the path together with any missing parent folders.
     * @param path
     * @return true if the path exists or was created
     */
    public static boolean createParentPath(String path) {
    	boolean ret = true;    	
        File file = new File(path);
        if (!file.exists()) {            
            // Climbs to the first existing ancestor, then creates each missing folder on the way
            // back down; a failure at any level returns false.
            if (!createParentPath(file.getParent())) {  	
            	ret = false;
            }else {
	            ret = file.mkdir(); 		           
            }
        }
        
        return ret;
    }
	
    /**
     * Deletes depth-first, since File.delete removes a folder only when it is empty; the first
     * failure stops the walk and returns false, leaving the remaining entries. A plain file is
     * deleted directly.
     */
    public static boolean deleteDir(File dir) {
    	boolean ret = true;
    	if(dir.isDirectory()) {
    		File [] fileLists = dir.listFiles();
    		for(int i = 0; i < fileLists.length; ++i) {
    			ret = FileUtils.deleteDir(fileLists[i]);
    			if(!ret) {
    				break;
    			}
    		}
    	}
    	
    	// delete the folder
    	if(ret) {
    		ret = dir.delete();
    	}
    	    	
    	return ret;
    }
}
