/*
 * Wraps one HTTP GET with 20-second connect and read timeouts, keeping the client, request and
 * response in fields so a later shutdown call can release the connection. getHttpInputStream
 * returns the open body stream and records the Content-Length header, so callers read the stream,
 * check getContentLength and then call shutdown; getHttpBytes reads the whole body and shuts down
 * by itself. Only status 200 yields data.
 */
package com.android.utils;

import android.util.Log;

import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class GetDataUtils {
	private static final String TAG = "GetDataUtils";
	
	/**
	 * Stays 0 when the header is missing, the status is not 200 or the request fails; only
	 * getHttpInputStream resets and sets it.
	 */
	private int mContentLength = 0;
	private DefaultHttpClient mHttpClient = null;
	private HttpGet mHttpGet = null;
	private HttpResponse mResponse = null;
	
	public byte[] getHttpBytes(String url) throws Exception {
		byte[] data = null;
		InputStream is = null;		
		
		mHttpClient = new DefaultHttpClient();
		HttpParams httpParameters = mHttpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 20 * 1000);
		HttpConnectionParams.setSoTimeout(httpParameters, 20 * 1000);
		try {
			mHttpGet = new HttpGet(url);
			mResponse = mHttpClient.execute(mHttpGet);
			if(mResponse != null && mResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = mResponse.getEntity();
				is = entity.getContent();					
			}			
		} catch(Exception e1) {
			is = null;
			Log.e(TAG, "getHttpInputStream failed|execute");
		}
		
		// The body is read fully before shutdown below releases the connection.
		if(is != null) {
			data = FileUtils.getBytesFromInputStream(is);
		}
		
		shutdown();
		
		return data;
	}
	
	public InputStream getHttpInputStream(String url) {		
		InputStream is = null;
		
		mContentLength = 0;
		mHttpClient = new DefaultHttpClient();
		HttpParams httpParameters = mHttpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 20 * 1000);
		HttpConnectionParams.setSoTimeout(httpParameters, 20 * 1000);
		try {			
			mHttpGet = new HttpGet(url);
			mResponse = mHttpClient.execute(mHttpGet);
			if(mResponse != null && mResponse.getStatusLine().getStatusCode() == 200) {
				Header[] h0 = mResponse.getHeaders("Content-Length");
				if(h0 != null) {					
					for(int i = 0; i < h0.length; ++i) {
						String name = (h0[i] != null && h0[i].getName() != null ? h0[i].getName() : "");
						String value = (h0[i] != null && h0[i].getValue() != null ? h0[i].getValue() : "");
						if(name.equalsIgnoreCase("Content-Length")) {
							// A non-numeric value throws, which the outer catch turns into a null
							// stream; setting i to the length ends the loop at the first match.
							mContentLength = Integer.parseInt(value, 10);							
							i = h0.length;
						}
					}
				}
				
				HttpEntity entity = mResponse.getEntity();
				if(entity != null) {
					is = entity.getContent();
				}					
			}
			
		} catch(Exception ex) {
			is = null;
			Log.e(TAG, "getHttpInputStream failed|mHttpGet exception = " + ex.toString());
		}				
		
		return is;
	}
	
	public int getContentLength() {
		return mContentLength;
	}
	
	public void shutdown() {
		// Releases the connection manager and drops the request and response.
		shutdown(mHttpClient);
		mHttpGet = null;
		mResponse = null;
	}
	
	public void shutdown(DefaultHttpClient h) {
		if(h != null) {
			try {
				// Exceptions from shutting down are ignored.
				h.getConnectionManager().shutdown();
			} catch(Exception e2) {
			}		
		}
	}
}
