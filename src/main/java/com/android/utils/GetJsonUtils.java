/*
 * Wraps Apache HttpClient to send one request per call and return the response body, in four
 * overloads: a multipart POST with text fields and an optional file, a JSON POST, a form POST with
 * custom headers, and a GET with a query string. Each overload builds a fresh DefaultHttpClient
 * with 20-second connect and read timeouts, builds the request in one try block, and executes it
 * in a second only if building succeeded. It then shuts the connection manager down before
 * returning. Bodies are read as UTF-8 line by line and joined without line breaks, and only status
 * 200 yields a body.
 */
package com.android.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class GetJsonUtils {
	
	private static final String TAG = "GetJsonUtils";

	/**
	 * Returns the body of a 200 response. It returns null if building the request failed, the
	 * status was not 200 or the body was empty, and "" if executing or reading threw.
	 */
	public String getRemoteJson(String url, Map<String,String> header, String locFile) {
		
		String ret = null;
		
		MultipartEntity mpEntity = new MultipartEntity();
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpUriRequest request = null;
		try {
			HttpParams params = httpClient.getParams(); 
			//设置连接超时和 Socket
			params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			HttpConnectionParams.setConnectionTimeout(params, 20 * 1000); 
			HttpConnectionParams.setSoTimeout(params, 20 * 1000);

			HttpPost httpPost = new HttpPost(url);
			if (header != null) {
				Set<String> setKey = header.keySet(); 
			    Iterator<String> itKey = setKey.iterator(); 
			    while (itKey.hasNext()) { 
			    	String key = itKey.next(); 
			    	// The key "pic" is skipped because that part name is used for the file part
			    	// below.
			    	if (!key.equals("pic")) {
			    		mpEntity.addPart(key, new StringBody(header.get(key), Charset.forName("UTF-8")));
			    	}
			    } 
			}
			
			// The multipart entity is attached only when locFile is not blank, and the file goes
			// under the part name "pic".
			if (!StringUtils.isBlank(locFile)) {
				File file = new File(locFile);
				mpEntity.addPart("pic", new FileBody(file));
				httpPost.setEntity(mpEntity);
			}
			request = httpPost;
		} catch (Exception ex) {
			Log.e(TAG, "getRemoteJson faile|httpPost ex = " + ex.toString());
		}
		
		if (request != null) {
			try {
				HttpResponse response = httpClient.execute(request);
				if (response != null) {
					int statusCode =response
							.getStatusLine().getStatusCode();
					if (statusCode == HttpStatus.SC_OK) {
		    			InputStream in = response.getEntity().getContent();
		    			BufferedReader data = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		    			StringBuffer sb = new StringBuffer();  
		    			String sl = ""; 
		    			// readLine strips line terminators, so the lines "{" and "}" come back
		    			// joined as "{}".
		    			while ((sl = data.readLine()) != null) { 
		    				sb.append(sl); 
		    			}
		    			if (sb.length() == 0) {
		    				ret = null;
		    			} else {
		    				ret = sb.toString();
		    			}
					}
				}
			} catch (Exception e) {
				// Marks a transport or read failure with "" so callers can tell it apart from the
				// null of a non-200 or empty response.
				ret = "";
				Log.e(TAG, "getRemoteJson failed|response");
			}
		}
		
		if (httpClient != null) {
			// Closes the connections opened by this call's own client, which is not reused across
			// calls.
			httpClient.getConnectionManager().shutdown();
		}
		return ret;
	}
	
	/**
	 * Posts the JSON object's text as a UTF-8 body and parses the 200 response into a JSONObject.
	 * Any failure returns null, including a non-200 status or a body that is not a JSON object,
	 * and a null object throws in the first try so nothing is sent.
	 */
	public JSONObject getRemoteJson(String url, JSONObject object) {
		
		JSONObject ret = null;
		
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpUriRequest request = null;
		try {
			HttpParams params = httpClient.getParams(); 
			//设置连接超时和 Socket
			HttpConnectionParams.setConnectionTimeout(params, 20 * 1000); 
			HttpConnectionParams.setSoTimeout(params, 20 * 1000);

			HttpPost httpPost = new HttpPost(url);
			StringEntity se = new StringEntity(object.toString(), "UTF-8"); 		
			httpPost.setEntity(se);
			request = httpPost;
		} catch (Exception ex) {
			Log.e(TAG, "getRemoteJson faile|httpPost ex = " + ex.toString());
		}
		
		if (request != null) {
			try {
				HttpResponse response = httpClient.execute(request);
				if (response != null) {
					int statusCode =response
							.getStatusLine().getStatusCode();
					if (statusCode == HttpStatus.SC_OK) {
		    			HttpEntity responseEntity = response.getEntity();
		    			InputStream in = responseEntity.getContent();
		    			BufferedReader data = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		    			StringBuffer sb = new StringBuffer();  
		    			String sl = ""; 
		    			while ((sl = data.readLine()) != null) { 
		    				sb.append(sl); 
		    			}
		    			if (sb.length() >= 0) {
		    				// The JSONObject constructor throws on an empty or non-object body,
		    				// and the catch below turns that into a null result.
		    				ret = new JSONObject(sb.toString());
		    			}
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "getRemoteJson failed|response");
			}
		}
		if (httpClient != null) {
			httpClient.getConnectionManager().shutdown();
		}
		
		return ret;
	}
	
	/**
	 * Follows the multipart overload's return convention: the body on 200, null when the request
	 * can't be built or the response is non-200 or empty, and "" on an exception while executing
	 * or reading.
	 */
	public String getRemoteJson(String url, Map<String,String> header, UrlEncodedFormEntity formEntity) {
		String ret = null;
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpUriRequest request = null;
		try {
			HttpParams params = httpClient.getParams(); 
			//设置连接超时和 Socket
			HttpConnectionParams.setConnectionTimeout(params, 20 * 1000); 
			HttpConnectionParams.setSoTimeout(params, 20 * 1000);

			HttpPost httpPost = new HttpPost(url);
			
			if (header != null) {
				Set<String> setKey = header.keySet(); 
			    Iterator<String> itKey = setKey.iterator(); 
			    while (itKey.hasNext()) { 
			    	String key = itKey.next(); 
			    	// setHeader replaces any earlier header of the same name, so each map key
			    	// yields exactly one request header.
			    	httpPost.setHeader(key, header.get(key));
			    } 
			}
			
			// With a null formEntity the POST is sent with no body.
			if (formEntity != null) {
				httpPost.setEntity(formEntity);
			}
			
			request = httpPost;
		} catch (Exception e) {
			Log.e(TAG, "getRemoteJson faile|httpPost");
		}
		
		if (request != null) {
			try {
				HttpResponse response = httpClient.execute(request);
				if (response != null) {
					int statusCode =response
							.getStatusLine().getStatusCode();
					if (statusCode == HttpStatus.SC_OK) {
		    			HttpEntity responseEntity = response.getEntity();
		    			InputStream in = responseEntity.getContent();
		    			BufferedReader data = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		    			StringBuffer sb = new StringBuffer();  
		    			String sl = ""; 
		    			while ((sl = data.readLine()) != null) { 
		    				sb.append(sl); 
		    			}
		    			if (sb.length() == 0) {
		    				ret = null;
		    			} else {
		    				ret = sb.toString();
		    			}
					}
				}
			} catch (Exception e) {
				ret = "";
				Log.e(TAG, "getRemoteJson failed|response");
			}
		}
		
		if (httpClient != null) {
			httpClient.getConnectionManager().shutdown();
		}

		return ret;
	}

	/**
	 * Sends a GET and returns the body with the same null and "" conventions as the POST
	 * overloads.
	 */
	public String getRemoteJson(String strUrl, StringBuffer params) throws Exception	{
		String ret = null;
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpUriRequest request = null;
		try {
			HttpParams param = httpClient.getParams(); 
			//设置连接超时和 Socket
			HttpConnectionParams.setConnectionTimeout(param, 20 * 1000); 
			HttpConnectionParams.setSoTimeout(param, 20 * 1000);
			String fullUrl = strUrl;
			if (params != null && params.toString().length() > 0) {
				fullUrl = strUrl + "?" + params.toString();
			}
			// HttpGet parses the string with URI.create, which throws on characters illegal in a
			// URI. That is caught below and logged, and the method returns null without sending
			// anything.
			HttpGet httpGet = new HttpGet(fullUrl);
			request = httpGet;
		} catch (Exception e) {
			Log.e(TAG, "getRemoteJson faile|httpGet");
		}
		
		if (request != null) {
			try {
				HttpResponse response = httpClient.execute(request);
				if (response != null) {
					int statusCode =response
							.getStatusLine().getStatusCode();
					if (statusCode == HttpStatus.SC_OK) {
		    			HttpEntity responseEntity = response.getEntity();
		    			InputStream in = responseEntity.getContent();
		    			BufferedReader data = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		    			StringBuffer sb = new StringBuffer();  
		    			String sl = ""; 
		    			while ((sl = data.readLine()) != null) { 
		    				sb.append(sl); 
		    			}
		    			if (sb.length() == 0) {
		    				ret = null;
		    			} else {
		    				ret = sb.toString();
		    			}
					}
				}
			} catch (Exception e) {
				ret = "";
				Log.e(TAG, "getRemoteJson failed|response");
			}
		}
		
		if (httpClient != null) {
			httpClient.getConnectionManager().shutdown();
		}

		return ret;
	}
}
