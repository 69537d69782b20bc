/*
 * Builds query strings for a set of remote endpoints, fetches each response as text through
 * GetJsonUtils, and passes any non-blank text to a matching Json*ParserImpl to produce an entity.
 * Each public request method creates its own StringBuffer and fills it with successive setParams
 * calls, where only the last call passes isEnd true, and then sends one request. No state is kept
 * between calls apart from the constant keys. A blank response becomes null in the read methods
 * and false in the two Boolean send methods, and sendFanKui throws an exception for it. Exceptions
 * from the request or the parsers reach the caller.
 */
package com.android.utils;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.android.entity.LocNewsEntity;
import com.android.entity.LocNewsListEntity;
import com.android.entity.PinglunListEntity;
import com.android.entity.PushMessageEntity;
import com.android.entity.SYbusEntity;
import com.android.entity.SearchStationListEntity;
import com.android.entity.SplashEntity;
import com.android.entity.StationBusLineListEntity;
import com.android.json.JsonBbsParserImpl;
import com.android.json.JsonBbsResultParserImpl;
import com.android.json.JsonHuiFuParserImpl;
import com.android.json.JsonLocNewsInfoParserImpl;
import com.android.json.JsonLocNewsParserImpl;
import com.android.json.JsonNewsParserImpl;
import com.android.json.JsonPushMessageParserImpl;
import com.android.json.JsonSYBusParserImpl;
import com.android.json.JsonSplashParserImpl;
import com.android.json.JsonStationBusLineParserImpl;
import com.android.json.JsonStationNameListParserImpl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 网络调用
 */
public class RemoteUtils {

	private final static String TAG = "RemoteUtils";
	/**
	 * Charset that URLEncoder uses for every parameter value; keys are appended as they are,
	 * without encoding.
	 */
	private final static String REQUEST_ENCODING_UTF_8 = "UTF-8";
	private final static String EQUALS = "=";
	private final static String AND = "&";

	/** 启动画面 */
	public SplashEntity getSplash(Context context) throws Exception {
		// The splash request sends no parameters, so the buffer stays empty.
		StringBuffer params = new StringBuffer();
		String strResult = new GetJsonUtils().getRemoteJson("http://api.example/mobile/splash.php",params);
		Log.i(TAG, "JSON:" + strResult);
		SplashEntity splashEntity = null;
		// A blank response skips the parser and yields null, the same outcome as a parser
		// returning null.
		if(StringUtils.isBlank(strResult)){
			splashEntity = null;
		}else {		
			JsonSplashParserImpl parser = new JsonSplashParserImpl();
			parser.setJson(strResult);
			splashEntity = parser.parse();
		}
		return splashEntity;
	}
	
	// 查询现有站名列表
	private final static String STATION = "station";
	public SearchStationListEntity getStationList(Context context, String mKeyWords)
			throws Exception {
		StringBuffer params = new StringBuffer();
		// Only one parameter, so isEnd is true and no trailing & is added; for example, keyword "a
		// b" gives station=a+b.
		setParams(params, STATION, mKeyWords, true);
		String strResult = new GetJsonUtils().getRemoteJson(
				"http://api.example/sybus/selectname.php", params);
		Log.i(TAG, "JSON:" + strResult);
		SearchStationListEntity stationListEntity = null;
		if (StringUtils.isBlank(strResult)) {
			stationListEntity = null;
		} else {
			// Removes every occurrence of this three-character sequence from the response before
			// logging and parsing; getStationName and sendFanKui strip it the same way.
			strResult = strResult.replace("\ufffd\ufffd\ufffd", "");
			Log.i(TAG, "JSON2:" + strResult);
			JsonStationNameListParserImpl parser = new JsonStationNameListParserImpl();
			parser.setJson(strResult);
			stationListEntity = parser.parse();
		}
		return stationListEntity;
	}

	// 查询站名的公交路线
	public StationBusLineListEntity getStationName(Context context,
			String mKeyWords) throws Exception {
		StringBuffer params = new StringBuffer();
		setParams(params, STATION, mKeyWords, true);
		String strResult = new GetJsonUtils().getRemoteJson(
				"http://api.example/sybus/selectstation.php", params);
		// Returns early on a blank response instead of keeping a null variable as the other read
		// methods do; the caller still gets null.
		if (StringUtils.isBlank(strResult)) {
			return null;
		}
		strResult = strResult.replace("\ufffd\ufffd\ufffd", "");
		Log.i(TAG, "获取的公交车次信息:" + strResult);
		JsonStationBusLineParserImpl parser = new JsonStationBusLineParserImpl();
		parser.setJson(strResult);
		StationBusLineListEntity busLineList = parser.parse();
		return busLineList;
	}
	
	// 反馈
	private final static String NICK = "nick";//昵称
	private final static String SYSTEM ="system";//系统版本
	private final static String VERSION ="version";//软件版本
	private final static String TEXT = "text";//留言内容
	public void sendFanKui(Context context,String nick,String content,String version) throws Exception {
		StringBuffer params = new StringBuffer();
		// Parameters go in the order nick, system, version, text, and only text ends the string,
		// e.g. nick=Tom&system=1&version=2.0&text=hi. A blank nick or version is sent as 0 by
		// setParams.
		setParams(params, NICK, nick, false);
		setParams(params, SYSTEM, "1", false);//安卓
		setParams(params, VERSION, version, false);//当前版本
		setParams(params, TEXT, content, true);
		
		String strResult = new GetJsonUtils().getRemoteJson(
				"http://api.example/mobile/sendfankui.php", params);
		if (StringUtils.isBlank(strResult)) {
			// Unlike the read methods, a blank reply is reported as an exception. A non-blank
			// reply is only logged and never parsed, so any text counts as success.
			throw new Exception("反馈发送失败");
		}
		strResult = strResult.replace("\ufffd\ufffd\ufffd", "");
		Log.i(TAG, "获取的反馈信息:" + strResult);
	}
	

	// 获取新闻列表
	private final static String PAGE = "page";
	public PinglunListEntity getNewsList(Context context, int page)
			throws Exception {
		StringBuffer params = new StringBuffer();
		// The page number is sent as decimal text, so page 0 gives page=0.
		setParams(params, PAGE, String.valueOf(page), true);
		PinglunListEntity entity = new PinglunListEntity();
		String strResult = new GetJsonUtils().getRemoteJson(
				"http://api.example/mobile/newslist.php", params);
		if (StringUtils.isBlank(strResult)) {
			entity = null;
		} else {
			JsonNewsParserImpl pinglunParser = new JsonNewsParserImpl();
			pinglunParser.setJson(strResult);
			entity = pinglunParser.parse();
		}
		return entity;
	}

	// 获取BBS列表
	public PinglunListEntity getBbsList(Context context, int page)
			throws Exception {
		StringBuffer params = new StringBuffer();
		// Sends the same page parameter as getNewsList but to the BBS endpoint, and parses the
		// reply with JsonBbsParserImpl into the same PinglunListEntity type.
		setParams(params, PAGE, String.valueOf(page), true);
		PinglunListEntity entity = new PinglunListEntity();
		String strResult = new GetJsonUtils().getRemoteJson(
				"http://api.example/mobile/bbslist.php", params);
		if (StringUtils.isBlank(strResult)) {
			entity = null;
		} else {
			JsonBbsParserImpl pinglunParser = new JsonBbsParserImpl();
			pinglunParser.setJson(strResult);
			entity = pinglunParser.parse();
		}
		return entity;
	}

	// 获取通知信息
	private final static String ID = "id";
	private final static String BIAOSHI = "biaoshi";
	public PushMessageEntity getPushMessage(Context context, int page,
			int biaoshi, String id) throws Exception {
		StringBuffer params = new StringBuffer();
		setParams(params, ID, id, false);
		// The biaoshi argument is not read here; the request always carries biaoshi=2, with id
		// first and page last.
		setParams(params, BIAOSHI, "2", false);
		setParams(params, PAGE, String.valueOf(page), true);

		String strResult = new GetJsonUtils().getRemoteJson(
				"http://api.example/mobile/pushmessage.php", params);
		Log.i(TAG, "获取的信息:" + strResult);
		PushMessageEntity pushMessageEntity = null;
		if (StringUtils.isBlank(strResult)) {
			pushMessageEntity = null;
		} else {
			JsonPushMessageParserImpl pushMessageParser = new JsonPushMessageParserImpl();
			pushMessageParser.setJson(strResult);
			pushMessageEntity = pushMessageParser.parse();
		}
		return pushMessageEntity;
	}

	// 获取评论列表
	public PinglunListEntity getHuiFuList(Context context, int page,
			int biaoshi, String id) throws Exception {
		Log.i(TAG, "参数:" + page + "标识:" + biaoshi);
		StringBuffer params = new StringBuffer();
		setParams(params, ID, id, false);
		// Here biaoshi comes from the argument. The order is id, biaoshi, page, and a null or
		// blank id is sent as 0.
		setParams(params, BIAOSHI, String.valueOf(biaoshi), false);
		setParams(params, PAGE, String.valueOf(page), true);
		PinglunListEntity pinglunListEntity = new PinglunListEntity();
		String strResult = new GetJsonUtils().getRemoteJson(
				"http://api.example/mobile/huifulist.php", params);
		Log.i(TAG, "获取的信息:" + strResult);
		if (StringUtils.isBlank(strResult)) {
			pinglunListEntity = null;
		} else {
			JsonHuiFuParserImpl pinglunParser = new JsonHuiFuParserImpl();
			pinglunParser.setJson(strResult);
			pinglunListEntity = pinglunParser.parse();
		}
		return pinglunListEntity;
	}
	private final static String NICKNAME = "nickname";
	private final static String TOKEN = "token";
	// 发送评论
	public Boolean sendHuifu(Context context, int biaoshi, String id,
			String nickname, String content) throws Exception {
		// Starts as true but is always overwritten: false on a blank response, otherwise whatever
		// JsonBbsResultParserImpl returns.
		Boolean bo = true;
		StringBuffer params = new StringBuffer();
		setParams(params, ID, id, false);
		setParams(params, BIAOSHI, String.valueOf(biaoshi), false);
		setParams(params, NICKNAME, nickname, false);
		setParams(params, SYSTEM, "1", false);
		// The version is the fixed text 1.6 here, not a caller value as in sendFanKui.
		setParams(params, VERSION, "1.6", false);
		// The token pair is added only when JPush returns a non-blank id, so six or seven pairs
		// are sent in total, counting content.
		String token = JPushInterface.getUdid(context);
		if (StringUtils.isNotBlank(token)) {
			setParams(params, TOKEN, token, false);
		}
		
		// content must stay the last call because it is the one with isEnd true. A setParams call
		// placed after it would be joined to it without an &.
		setParams(params, CONTENT, content, true);
		String strResult = new GetJsonUtils().getRemoteJson(
				"http://api.example/mobile/sendhuifu.php", params);
		Log.i(TAG, "获取的信息:" + strResult);
		if (StringUtils.isBlank(strResult)) {
			bo = false;
		} else {
			JsonBbsResultParserImpl bbsResultParser = new JsonBbsResultParserImpl();
			bbsResultParser.setJson(strResult);
			bo = bbsResultParser.parse();
		}
		return bo;
	}
	private final static String CONTENT = "content";
	private final static String BUSLINE = "busline";
	// 发送BBS提问信息
	public Boolean sendBbs(Context context, String nickname, String content,
			String busline) throws Exception {
		Boolean bo = true;
		StringBuffer params = new StringBuffer();
		// Builds the same pairs as sendHuifu, except that busline takes the place of id and
		// biaoshi, so five or six pairs are sent depending on the token.
		setParams(params, BUSLINE, busline, false);
		setParams(params, NICKNAME, nickname, false);
		setParams(params, SYSTEM, "1", false);
		setParams(params, VERSION, "1.6", false);
		String token = JPushInterface.getUdid(context);
		if (StringUtils.isNotBlank(token)) {
			setParams(params, TOKEN, token, false);
		}
		setParams(params, CONTENT, content, true);
		String strResult = new GetJsonUtils().getRemoteJson(
				"http://api.example/mobile/sendbbs.php", params);
		Log.i(TAG, "获取的信息:" + strResult);
		if (StringUtils.isBlank(strResult)) {
			bo = false;
		} else {
			JsonBbsResultParserImpl bbsResultParser = new JsonBbsResultParserImpl();
			bbsResultParser.setJson(strResult);
			bo = bbsResultParser.parse();
		}
		return bo;
	}
	
	// 获取新闻资讯列表
	private final static String URL = "url";
	private final static String TYPE = "type";
	public LocNewsListEntity getLocNews(Context context, String type,String url) throws Exception {
		StringBuffer params = new StringBuffer();
		// type comes from the caller here; getLocNewsInfo uses the same endpoint with type fixed
		// to info.
		setParams(params, TYPE, type, false);
		setParams(params, URL, url, true);
		String strResult = new GetJsonUtils().getRemoteJson("http://api.example/mobile/locnews.php", params);
		Log.i(TAG, "获取的信息:" + strResult);
		LocNewsListEntity LocNewsListEntity = null;
		if (StringUtils.isBlank(strResult)) {
			LocNewsListEntity = null;
		} else {
			JsonLocNewsParserImpl LocNewsParser = new JsonLocNewsParserImpl();
			LocNewsParser.setJson(strResult);
			LocNewsListEntity = LocNewsParser.parse();
		}
		return LocNewsListEntity;
	}
	
	// 获取实用公交列表
	public SYbusEntity getSYbus(Context context) throws Exception {
		StringBuffer params = new StringBuffer();
		// Sends no parameters, like getSplash.
		String strResult = new GetJsonUtils().getRemoteJson("http://api.example/mobile/sybus.php", params);
		Log.i(TAG, "获取的信息:" + strResult);
		SYbusEntity SYbusEntity = null;
		if (StringUtils.isBlank(strResult)) {
			SYbusEntity = null;
		} else {
			JsonSYBusParserImpl SYbusParser = new JsonSYBusParserImpl();
			SYbusParser.setJson(strResult);
			SYbusEntity = SYbusParser.parse();
		}
		return SYbusEntity;
	}

	// 获取新闻详细信息
	public LocNewsEntity getLocNewsInfo(Context context, String url) throws Exception {
		StringBuffer params = new StringBuffer();
		// Same endpoint as getLocNews, but sends type=info with the url and parses the reply with
		// JsonLocNewsInfoParserImpl into one LocNewsEntity rather than a list.
		setParams(params, TYPE, "info", false);
		setParams(params, URL, url, true);
		String strResult = new GetJsonUtils().getRemoteJson("http://api.example/mobile/locnews.php", params);
		Log.i(TAG, "获取的信息:" + strResult);
		LocNewsEntity LocNewsEntity = null;
		if (StringUtils.isBlank(strResult)) {
			LocNewsEntity = null;
		} else {
			JsonLocNewsInfoParserImpl LocNewsParser = new JsonLocNewsInfoParserImpl();
			LocNewsParser.setJson(strResult);
			LocNewsEntity = LocNewsParser.parse();
		}
		return LocNewsEntity;
	}

	
	/**
	 * Appends one key=value pair to params and encodes only the value. For example,
	 * ("page","3",false) on an empty buffer gives page=3&, and a following ("station","x y",true)
	 * gives page=3&station=x+y.
	 */
	public void setParams(StringBuffer params, String key, String value,boolean isEnd) throws UnsupportedEncodingException {	
		params.append(key).append(EQUALS);
		// Null or blank values are replaced with 0, so no key is ever sent with an empty value;
		// ("nick",null,false) appends nick=0&.
		if (StringUtils.isBlank(value)) {
			value = "0";
		}
		// UTF-8 form encoding turns spaces into + and each non-ASCII character into its %XX byte
		// sequence.
		params.append(URLEncoder.encode(value, REQUEST_ENCODING_UTF_8));
		// Callers pass true only for the final pair; passing false there would leave a trailing &,
		// and passing true earlier would join two pairs without a separator.
		if (!isEnd) {
			params.append(AND);
		}
	}

}
