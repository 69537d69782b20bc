/*
 * Stand-in for the app's own server (api.example, bbs-server.example, help.example): a small HTTP
 * server on 127.0.0.1:80 (tests reach it through -Djdk.net.hosts.file) answering every URL the app
 * calls in the JSON shapes that com.android.json reads. Seeded from stubs/data/server.json (news,
 * posts, replies, local news, weather, splash, pictures) and, for stops, from stubs/data/lines.json,
 * the file the map SDK stand-in reads; it keeps in memory the posts, replies, feedback and uploaded
 * pictures it receives. Pictures are small PNGs made here, sent with a Content-Length.
 */
package com.android.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppServer implements HttpHandler {

	static final int PAGE_SIZE = 10, LOC_PAGE_SIZE = 5;
	static final String OK = "ok", ERROR = "error";
	static final String[] NEWS_KEYS = {"id", "title", "pic", "content", "huifucount", "time"};
	static final String[] POST_KEYS = {"id", "nickname", "pic", "content", "huifucount", "time", "busline"};
	static final String[] REPLY_KEYS = {"nickname", "content", "time"};

	/** What the server holds and received, for tests: posts (newest first), replies
	 * (biaoshi 1 news / 2 post, id, nickname, content…) and feedback (nick, system, version, text). */
	public static List<Map<String, String>> posts, replies, feedback;

	private static HttpServer sServer;

	private final JSONObject mSeed;
	private final List<Map<String, String>> mNews;
	private final Map<String, byte[]> mPics = new HashMap<>();
	/** stop name -> its lines, in the order of lines.json */
	private final Map<String, List<String>> mStops = new LinkedHashMap<>();

	/** Starts the server once per JVM; later calls (from any Robolectric sandbox) reuse it. */
	@SuppressWarnings("unchecked")
	public static synchronized void start() throws Exception {
		Class<?> home = home();
		if (home != AppServer.class) {
			// a sandbox's copy of this class: the one on the JVM's class path runs the server
			home.getMethod("start").invoke(null);
			posts = (List<Map<String, String>>) home.getField("posts").get(null);
			replies = (List<Map<String, String>>) home.getField("replies").get(null);
			feedback = (List<Map<String, String>>) home.getField("feedback").get(null);
			return;
		}
		if (sServer != null) {
			return;
		}
		AppServer app = new AppServer();
		try {
			sServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 0);
		} catch (BindException e) {
			return; // another instance already serves port 80
		}
		sServer.createContext("/", app);
		sServer.start();
	}

	/** Stops the server; the next start() begins again from the seed. The lock is let go before
	 * the wait for the dispatcher, which may be inside handle() waiting for that lock. */
	public static void stop() throws Exception {
		Class<?> home = home();
		if (home != AppServer.class) {
			home.getMethod("stop").invoke(null);
			return;
		}
		HttpServer server;
		synchronized (AppServer.class) {
			server = sServer;
			sServer = null;
		}
		if (server != null) {
			server.stop(0);
		}
	}

	private static Class<?> home() {
		try {
			return Class.forName(AppServer.class.getName(), true, ClassLoader.getSystemClassLoader());
		} catch (ClassNotFoundException e) {
			return AppServer.class;
		}
	}

	AppServer() throws IOException, JSONException {
		mSeed = new JSONObject(resource("/server.json"));
		mNews = maps(mSeed.getJSONArray("news"));
		posts = maps(mSeed.getJSONArray("posts"));
		replies = maps(mSeed.getJSONArray("replies"));
		feedback = new ArrayList<>();
		JSONObject pictures = mSeed.getJSONObject("pictures");
		for (Iterator<String> it = pictures.keys(); it.hasNext();) {
			String name = it.next();
			String[] spec = pictures.getString(name).split("[x ]");
			mPics.put(name, png(Integer.parseInt(spec[0]), Integer.parseInt(spec[1]), Integer.parseInt(spec[2], 16)));
		}
		JSONObject data = new JSONObject(resource("/lines.json"));
		JSONArray stops = data.getJSONArray("stops"), lines = data.getJSONArray("lines");
		for (int i = 0; i < stops.length(); i++) {
			mStops.put(stops.getJSONObject(i).getString("name"), new ArrayList<String>());
		}
		for (int i = 0; i < lines.length(); i++) {
			JSONArray at = lines.getJSONObject(i).getJSONArray("stops");
			for (int j = 0; j < at.length(); j++) {
				mStops.get(at.getString(j)).add(lines.getJSONObject(i).getString("name"));
			}
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/pic/") && mPics.containsKey(path.substring(5))) {
				String name = path.substring(5);
				send(ex, name.endsWith(".png") ? "image/png" : "image/jpeg", mPics.get(name));
			} else if (path.equals("/mobile/help/androidhelp.html")) {
				send(ex, "text/html; charset=utf-8", HELP.getBytes(StandardCharsets.UTF_8));
			} else {
				JSONObject reply;
				synchronized (AppServer.class) {
					reply = answer(path, params(ex));
				}
				if (reply == null) {
					ex.sendResponseHeaders(404, -1);
				} else {
					send(ex, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
				}
			}
		} catch (Exception e) {
			ex.sendResponseHeaders(500, -1);
		}
		ex.close();
	}

	private JSONObject answer(String path, Map<String, String> p) throws JSONException {
		String id = p.get("id"), biaoshi = p.get("biaoshi");
		switch (path) {
		case "/mobile/splash.php":
			return obj("result", OK, "data", mSeed.getJSONObject("splash"));
		case "/mobile/sybus.php": {
			JSONObject w = mSeed.getJSONObject("weather");
			return info(page(mNews, 1, NEWS_KEYS, 1)
					.put("totalweather", obj("weatherinfo", obj("weather", w.get("weather"), "temp1", w.get("temp1"), "temp2", w.get("temp2"))))
					.put("cureweather", obj("weatherinfo", obj("temp", w.get("temp")))));
		}
		case "/mobile/newslist.php":
			return info(page(mNews, number(p.get("page")), NEWS_KEYS, 1));
		case "/mobile/bbslist.php":
			return info(page(posts, number(p.get("page")), POST_KEYS, 2));
		case "/mobile/locnews.php":
			return locnews(p.get("type"), p.get("url"));
		case "/mobile/huifulist.php":
			return find(biaoshi, id) == null ? error() : info(page(repliesOf(biaoshi, id), number(p.get("page")), REPLY_KEYS, 0));
		case "/mobile/pushmessage.php": {
			Map<String, String> post = find("2", id);
			return post == null ? error() : info(page(repliesOf("2", id), number(p.get("page")), REPLY_KEYS, 0)
					.put("bbs", item(post, POST_KEYS, "2")));
		}
		case "/mobile/sendhuifu.php":
			if (find(biaoshi, id) == null || blank(p.get("content"))) {
				return error();
			}
			p.put("time", now());
			replies.add(p);
			return info(obj("result", OK));
		case "/mobile/sendbbs.php":
			if (p.containsKey("line")) {
				p.put("busline", p.remove("line")); // the photo upload names the line "line"
			}
			if (blank(p.get("content"))) {
				return error();
			}
			int newId = 0;
			for (Map<String, String> post : posts) {
				newId = Math.max(newId, Integer.parseInt(post.get("id")) + 1);
			}
			p.put("id", String.valueOf(newId));
			p.put("time", now());
			byte[] pic = p.containsKey("pic") ? p.remove("pic").getBytes(StandardCharsets.ISO_8859_1) : null;
			if (pic != null && pic.length > 0) {
				mPics.put("bbs" + newId + ".jpg", pic);
				p.put("pic", "http://bbs-server.example/pic/bbs" + newId + ".jpg");
			} else {
				p.put("pic", "");
			}
			p.putIfAbsent("busline", "");
			posts.add(0, p);
			return info(obj("result", OK));
		case "/mobile/sendfankui.php":
			feedback.add(p);
			return info(obj("result", OK));
		case "/sybus/selectname.php": {
			List<Object> data = new ArrayList<>();
			for (Map.Entry<String, List<String>> stop : mStops.entrySet()) {
				if (!blank(p.get("station")) && stop.getKey().contains(p.get("station"))) {
					data.add(obj("station", stop.getKey(), "id", String.join(";", stop.getValue())));
				}
			}
			return info(obj("result", data.isEmpty() ? ERROR : OK, "data", new JSONArray(data)));
		}
		case "/sybus/selectstation.php": {
			List<String> lines = mStops.get(p.get("station"));
			if (lines == null) {
				return error();
			}
			List<Object> data = new ArrayList<>();
			for (String line : lines) {
				data.add(obj("linename", line));
			}
			return info(obj("result", OK, "data", new JSONArray(data)));
		}
		default:
			return null;
		}
	}

	/** type=list: a page from the cursor "url" (an offset; the app sends "0" for none) with the
	 * next cursor; type=info: pictures and paragraphs of the item whose link is "url". Here
	 * "result" sits at the top level. */
	private JSONObject locnews(String type, String url) throws JSONException {
		JSONArray all = mSeed.getJSONArray("locnews");
		if ("info".equals(type)) {
			for (int i = 0; i < all.length(); i++) {
				JSONObject item = all.getJSONObject(i);
				if (item.getString("link").equals(url)) {
					return obj("result", OK, "info", obj("pic", item.get("pic"), "content", item.get("content")));
				}
			}
		} else if ("list".equals(type) && url != null && url.matches("\\d+")) {
			int from = Math.min(Integer.parseInt(url), all.length()), to = Math.min(from + LOC_PAGE_SIZE, all.length());
			JSONArray links = new JSONArray(), titles = new JSONArray();
			for (int i = from; i < to; i++) {
				links.put(all.getJSONObject(i).getString("link"));
				titles.put(all.getJSONObject(i).getString("title"));
			}
			return obj("result", OK, "info", obj("data", obj("link", links, "content", titles, "next", String.valueOf(to))));
		}
		return obj("result", ERROR, "info", new JSONObject());
	}

	/** The list fields inside "info": result, page, total (all items), pagecount (items here), data. */
	private JSONObject page(List<Map<String, String>> all, int page, String[] keys, int biaoshi) throws JSONException {
		JSONArray data = new JSONArray();
		for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < all.size() && i < page * PAGE_SIZE; i++) {
			data.put(item(all.get(i), keys, String.valueOf(biaoshi)));
		}
		return obj("result", OK, "page", page, "total", all.size(), "pagecount", data.length(), "data", data);
	}

	private JSONObject item(Map<String, String> m, String[] keys, String biaoshi) throws JSONException {
		JSONObject o = new JSONObject();
		for (String k : keys) {
			o.put(k, k.equals("huifucount") ? String.valueOf(repliesOf(biaoshi, m.get("id")).size()) : m.get(k));
		}
		return o;
	}

	private Map<String, String> find(String biaoshi, String id) {
		for (Map<String, String> m : "1".equals(biaoshi) ? mNews : "2".equals(biaoshi) ? posts : new ArrayList<Map<String, String>>()) {
			if (m.get("id").equals(id)) {
				return m;
			}
		}
		return null;
	}

	private List<Map<String, String>> repliesOf(String biaoshi, String id) {
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, String> r : replies) {
			if (r.get("biaoshi").equals(biaoshi) && r.get("id").equals(id)) {
				list.add(r);
			}
		}
		return list;
	}

	/** GET query or multipart form fields (a file part's bytes kept as an ISO-8859-1 string). */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new LinkedHashMap<>();
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				String[] kv = pair.split("=", 2);
				p.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		}
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
			String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
			for (String part : body.split(Pattern.quote(boundary))) {
				int head = part.indexOf("\r\n\r\n");
				if (head < 0 || !part.endsWith("\r\n")) {
					continue;
				}
				String headers = part.substring(0, head), value = part.substring(head + 4, part.length() - 2);
				String name = headers.replaceAll("(?s).*?[; ]name=\"([^\"]*)\".*", "$1");
				p.put(name, headers.contains("filename=") ? value
						: new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
		return p;
	}

	private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static JSONObject obj(Object... kv) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	private static JSONObject info(JSONObject inner) throws JSONException {
		return obj("info", inner);
	}

	private static JSONObject error() throws JSONException {
		return info(obj("result", ERROR));
	}

	private static List<Map<String, String>> maps(JSONArray array) throws JSONException {
		List<Map<String, String>> list = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			Map<String, String> m = new LinkedHashMap<>();
			for (Iterator<String> it = o.keys(); it.hasNext();) {
				String k = it.next();
				m.put(k, o.getString(k));
			}
			list.add(m);
		}
		return list;
	}

	private static int number(String s) {
		return s != null && s.matches("\\d+") ? Integer.parseInt(s) : 1;
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	private static String resource(String name) throws IOException {
		try (InputStream in = AppServer.class.getResourceAsStream(name)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** A w x h PNG of one colour. */
	static byte[] png(int w, int h, int rgb) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
			byte[] row = new byte[w * 3 + 1];
			for (int x = 0; x < w; x++) {
				row[1 + x * 3] = (byte) (rgb >> 16);
				row[2 + x * 3] = (byte) (rgb >> 8);
				row[3 + x * 3] = (byte) rgb;
			}
			for (int y = 0; y < h; y++) {
				z.write(row);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] {8, 2, 0, 0, 0}).array());
		chunk(out, "IDAT", raw.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(t);
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	private static final String HELP = "<html><head><meta charset=\"utf-8\"><title>帮助中心</title></head><body>"
			+ "<h3>帮助中心</h3><p>线路、站点和换乘方案可在前三个标签页查询；“咱沈阳”里有公交资讯和乘客说。</p>"
			+ "<p>意见和建议：</p><textarea id=\"fankui\" rows=\"4\" cols=\"30\"></textarea><br/>"
			+ "<button id=\"send\" onclick=\"sendfeedback.sendMessage(document.getElementById('fankui').value)\">提交反馈</button>"
			+ "</body></html>";
}
