package cn.prilatec.tourguide.apistub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the tour-guide API server (ROOT + /api/...), for runs and tests here.
 * Keeps accounts, SMS codes, groups, tourists, sent notices, photos and releases in memory and
 * computes every answer from them.
 * Listens on 127.0.0.1 only. Command line: ApiStubServer port [versionCode size apkFile change...]
 */
public class ApiStubServer implements HttpHandler {

	public static class User {
		public String id, phone, password, name = "", gender = "", email = "", checked = "0", photo = "";
		/** 认证申请时提交的全部参数 */
		public Map<String, String> apply;
	}

	public static class Group {
		public String id, accountId, clientGroupId, name, setoffDate, setoffTime, gatherLocation, status, carNumber, driverPhone;
	}

	public static class Tourist {
		public String id, groupId, clientGroupTouristId, name, phone, gender, idNumber, memo, isLeader;
	}

	/** 一条"发出"的短信: kind = register / forgotten (验证码) 或 notify (集合通知) */
	public static class Sms {
		public String phone, kind, code, text, senderPhone;
	}

	public static class Release {
		public int versionCode;
		public String size;
		public List<String> changes;
		public byte[] apk;
	}

	/** 按手机号 */
	public final Map<String, User> users = new LinkedHashMap<String, User>();
	/** 按服务器团次id */
	public final Map<String, Group> groups = new LinkedHashMap<String, Group>();
	/** 按服务器游客id (tourist_id) */
	public final Map<String, Tourist> tourists = new LinkedHashMap<String, Tourist>();
	/** 手机号 -> 最近一次的验证码 */
	public final Map<String, String> codes = new LinkedHashMap<String, String>();
	public final List<Sms> messages = new ArrayList<Sms>();
	/** 文件名 -> 图片内容, 由 GET /image/文件名 取回 */
	public final Map<String, byte[]> images = new LinkedHashMap<String, byte[]>();
	public final List<Release> releases = new ArrayList<Release>();

	private int nextUserId = 1, nextGroupId = 1, nextTouristId = 100001, nextImage = 1;
	private final ObjectMapper mapper = new ObjectMapper();
	private final Random random = new Random();
	private HttpServer server;
	private String baseUrl;

	public static ApiStubServer start(int port) throws IOException {
		ApiStubServer stub = new ApiStubServer();
		stub.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		stub.server.createContext("/", stub);
		stub.server.start();
		stub.baseUrl = "http://127.0.0.1:" + stub.server.getAddress().getPort();
		return stub;
	}

	public void stop() {
		server.stop(0);
	}

	/** 例如 http://127.0.0.1:8080 , 作为 guide.api.root */
	public String getBaseUrl() {
		return baseUrl;
	}

	public synchronized Release addRelease(int versionCode, String size, List<String> changes, byte[] apk) {
		Release release = new Release();
		release.versionCode = versionCode;
		release.size = size;
		release.changes = changes;
		release.apk = apk;
		releases.add(release);
		return release;
	}

	public static String token(String phone) {
		return md5(md5("pug").substring(5, 25) + phone).substring(8, 24);
	}

	public static void main(String[] args) throws Exception {
		ApiStubServer stub = start(Integer.parseInt(args[0]));
		if (args.length >= 4) {
			stub.addRelease(Integer.parseInt(args[1]), args[2], Arrays.asList(args).subList(4, args.length),
					Files.readAllBytes(new File(args[3]).toPath()));
		}
		System.out.println("tour-guide API stand-in at " + stub.getBaseUrl());
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = readAll(ex.getRequestBody());
			if (path.startsWith("/image/") && images.containsKey(path.substring(7))) {
				send(ex, "image/jpeg", images.get(path.substring(7)));
				return;
			}
			if (path.startsWith("/download/")) {
				for (Release release : releases) {
					if (path.equals("/download/" + release.versionCode + ".apk")) {
						send(ex, "application/vnd.android.package-archive", release.apk);
						return;
					}
				}
			}
			if (!path.startsWith("/api/")) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			Map<String, String> p = new LinkedHashMap<String, String>();
			Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				parseMultipart(body, type, p, files);
			} else {
				parseForm(new String(body, "UTF-8"), p);
			}
			ObjectNode answer = answer(path.substring(5), p, files);
			if (answer == null) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			System.out.println(path + " " + p + " -> " + answer);
			send(ex, "application/json; charset=UTF-8", mapper.writeValueAsBytes(answer));
		} catch (Exception e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	private ObjectNode answer(String api, Map<String, String> p, Map<String, byte[]> files) throws Exception {
		String phone = get(p, "phone");
		User user = users.get(phone);
		if (api.equals("check")) {
			return check();
		} else if (api.equals("group")) {
			return group(p);
		} else if (api.equals("tourist")) {
			return tourist(p);
		} else if (api.equals("group_delete")) {
			return groupDelete(p);
		} else if (api.equals("apply")) {
			if (p.containsKey("token") && !tokenOk(p)) {
				return result("0", "token校验失败");
			}
			if (user == null) {
				return result("0", "该手机号未注册");
			}
			user.apply = new LinkedHashMap<String, String>(p);
			user.apply.remove("token");
			if (p.containsKey("name")) user.name = p.get("name");
			if (p.containsKey("gender")) user.gender = p.get("gender");
			if (p.containsKey("email")) user.email = p.get("email");
			// 这里没有人工审核, 直接通过
			user.checked = "1";
			return result("1", "请求认证成功");
		}
		if (!Arrays.asList("login", "register", "getSalt", "getForgottenSalt", "forgotten", "updatePassword",
				"uploadPhoto", "getGroupsAndTourists", "updateGroupStatus", "sendMessages").contains(api)) {
			return null;
		}
		if (!tokenOk(p)) {
			return result("0", "token校验失败");
		}
		if (api.equals("register")) {
			if (user != null) {
				return result("0", "该手机号已注册");
			}
			user = new User();
			user.id = String.valueOf(nextUserId++);
			user.phone = phone;
			user.password = get(p, "password");
			users.put(phone, user);
			return result("1", "注册成功").put("id", user.id);
		} else if (api.equals("getSalt") || api.equals("getForgottenSalt")) {
			boolean register = api.equals("getSalt");
			if (register && user != null) {
				return result("0", "该手机号已注册");
			}
			if (!register && user == null) {
				return result("0", "该手机号未注册");
			}
			String code = String.valueOf(1000 + random.nextInt(9000));
			codes.put(phone, code);
			Sms sms = new Sms();
			sms.phone = phone;
			sms.kind = register ? "register" : "forgotten";
			sms.code = code;
			sms.text = "您的验证码是" + code + "【旅者团行】";
			messages.add(sms);
			System.out.println("SMS to " + phone + ": " + sms.text);
			return result("1", "验证码已发送").put("salt", code);
		}
		if (user == null) {
			return result("0", api.equals("login") ? "手机号或密码错误" : "该手机号未注册");
		}
		if (api.equals("login")) {
			if (!user.password.equals(get(p, "password"))) {
				return result("0", "手机号或密码错误");
			}
			return result("1", "登录成功").put("id", user.id).put("name", user.name).put("checked", user.checked)
					.put("photo", user.photo);
		} else if (api.equals("forgotten")) {
			user.password = get(p, "password");
			return result("1", "重置密码成功");
		} else if (api.equals("updatePassword")) {
			if (!user.password.equals(get(p, "old_password"))) {
				return result("0", "原密码错误");
			}
			user.password = get(p, "new_password");
			return result("1", "修改密码成功");
		} else if (api.equals("uploadPhoto")) {
			if (!files.containsKey("photo")) {
				return result("0", "上传失败！");
			}
			String name = user.id + "_" + (nextImage++) + ".jpg";
			images.put(name, files.get("photo"));
			user.photo = "/image/" + name;
			return result("1", "上传成功").put("photo", user.photo);
		} else if (api.equals("getGroupsAndTourists")) {
			ObjectNode answer = result("1", "获取成功");
			ArrayNode groupArray = answer.putArray("groups");
			ArrayNode touristArray = answer.putArray("tourists");
			for (Group g : groups.values()) {
				if (!g.accountId.equals(user.id)) {
					continue;
				}
				groupArray.addObject().put("id", g.id).put("name", g.name).put("setoff_date", g.setoffDate)
						.put("setoff_time", g.setoffTime).put("gather_location", g.gatherLocation).put("status", g.status)
						.put("account_id", g.accountId).put("car_number", g.carNumber).put("driver_phone", g.driverPhone);
				for (Tourist t : tourists.values()) {
					if (t.groupId.equals(g.id)) {
						touristArray.addObject().put("group_id", t.groupId).put("tourist_id", t.id)
								.put("is_leader", t.isLeader).put("name", t.name).put("phone", t.phone)
								.put("gender", t.gender).put("ID_number", t.idNumber).put("memo", t.memo);
					}
				}
			}
			return answer;
		} else if (api.equals("updateGroupStatus")) {
			Group g = groups.get(get(p, "group_id"));
			if (g == null || !g.accountId.equals(user.id)) {
				return result("0", "未找到团次");
			}
			g.status = get(p, "status");
			return result("1", "更新成功");
		} else {
			return sendMessages(p, user);
		}
	}

	private ObjectNode check() {
		Release latest = null;
		for (Release release : releases) {
			if (latest == null || release.versionCode > latest.versionCode) {
				latest = release;
			}
		}
		ObjectNode answer = mapper.createObjectNode();
		answer.put("version", latest == null ? 0 : latest.versionCode);
		answer.put("size", latest == null ? "0" : latest.size);
		answer.put("download", latest == null ? "" : baseUrl + "/download/" + latest.versionCode + ".apk");
		ArrayNode content = answer.putArray("content");
		if (latest != null) {
			for (String change : latest.changes) {
				content.addObject().put("content", change);
			}
		}
		return answer;
	}

	private ObjectNode group(Map<String, String> p) throws IOException {
		String accountId = get(p, "id");
		boolean known = false;
		for (User u : users.values()) {
			known |= u.id.equals(accountId);
		}
		if (!known) {
			return result("0", "用户不存在");
		}
		ObjectNode answer = result("1", "上传成功");
		ArrayNode ids = answer.putArray("group");
		for (JsonNode n : mapper.readTree(get(p, "groups"))) {
			Group g = null;
			for (Group old : groups.values()) {
				if (old.accountId.equals(accountId) && old.clientGroupId.equals(text(n, "group_id"))
						&& old.name.equals(text(n, "name")) && old.setoffDate.equals(text(n, "setoff_date"))) {
					g = old;
				}
			}
			if (g == null) {
				g = new Group();
				g.id = String.valueOf(nextGroupId++);
				g.accountId = accountId;
				g.clientGroupId = text(n, "group_id");
				g.name = text(n, "name");
				g.setoffDate = text(n, "setoff_date");
				g.setoffTime = text(n, "setoff_time");
				g.gatherLocation = text(n, "gather_location");
				g.status = text(n, "status");
				g.carNumber = text(n, "car_number");
				g.driverPhone = text(n, "driver_phone");
				groups.put(g.id, g);
			}
			ids.addObject().put("group_id", g.clientGroupId).put("server_id", g.id);
		}
		return answer;
	}

	private ObjectNode tourist(Map<String, String> p) throws IOException {
		ObjectNode answer = result("1", "上传成功");
		ArrayNode ids = answer.putArray("tourists");
		for (JsonNode n : mapper.readTree(get(p, "tourists"))) {
			String groupId = text(n, "group_id");
			if (!groups.containsKey(groupId)) {
				continue; // 团次还没同步, 不回送, 客户端以后重发
			}
			Tourist t = null;
			for (Tourist old : tourists.values()) {
				if (old.groupId.equals(groupId) && old.clientGroupTouristId.equals(text(n, "group_tourist_id"))) {
					t = old;
				}
			}
			if (t == null) {
				t = new Tourist();
				t.id = String.valueOf(nextTouristId++);
				t.groupId = groupId;
				t.clientGroupTouristId = text(n, "group_tourist_id");
				tourists.put(t.id, t);
			}
			t.name = text(n, "name");
			t.phone = text(n, "phone");
			t.gender = text(n, "gender");
			t.idNumber = text(n, "ID_number");
			t.memo = text(n, "memo");
			t.isLeader = n.path("is_leader").asBoolean() ? "1" : "0";
			ids.add(t.clientGroupTouristId);
		}
		return answer;
	}

	private ObjectNode groupDelete(Map<String, String> p) {
		int deleted = 0;
		for (Iterator<Group> it = groups.values().iterator(); it.hasNext();) {
			Group g = it.next();
			if (g.accountId.equals(get(p, "account_id")) && g.name.equals(get(p, "name"))
					&& g.setoffDate.equals(get(p, "setoff_date"))) {
				it.remove();
				deleted++;
				for (Iterator<Tourist> ti = tourists.values().iterator(); ti.hasNext();) {
					if (ti.next().groupId.equals(g.id)) {
						ti.remove();
					}
				}
			}
		}
		return deleted > 0 ? result("1", "删除成功") : result("0", "未找到团次");
	}

	private ObjectNode sendMessages(Map<String, String> p, User user) throws Exception {
		// datetime = 出发日期 + 两个空格 + 集合时间
		String[] datetime = get(p, "datetime").trim().split("\\s+");
		String date = datetime[0];
		String time = datetime.length > 1 ? datetime[1] : "";
		String week = "";
		try {
			Calendar cal = Calendar.getInstance();
			cal.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
			week = new String[] {"周日", "周一", "周二", "周三", "周四", "周五", "周六"}[cal.get(Calendar.DAY_OF_WEEK) - 1];
		} catch (Exception e) {
			e.printStackTrace();
		}
		String text = "感谢您参加此次" + get(p, "name") + "行程，旅者团行提醒您，请于" + date + "日," + week + "," + time + "于"
				+ get(p, "gather_location") + "集合，更多信息，您可以联系本次导游：" + user.name + "," + user.phone
				+ "。祝您旅途愉快！【旅者团行】";
		int sent = 0;
		for (JsonNode n : mapper.readTree(get(p, "phone_data"))) {
			if (n.asText().length() == 0) {
				continue;
			}
			Sms sms = new Sms();
			sms.phone = n.asText();
			sms.kind = "notify";
			sms.code = "";
			sms.text = text;
			sms.senderPhone = user.phone;
			messages.add(sms);
			sent++;
			System.out.println("SMS to " + sms.phone + ": " + text);
		}
		return sent > 0 ? result("1", "短信已发送") : result("0", "没有可发送的手机号");
	}

	private boolean tokenOk(Map<String, String> p) {
		return token(get(p, "phone")).equalsIgnoreCase(get(p, "token"));
	}

	private ObjectNode result(String flag, String content) {
		return mapper.createObjectNode().put("flag", flag).put("content", content);
	}

	private static String get(Map<String, String> p, String key) {
		return p.containsKey(key) ? p.get(key) : "";
	}

	/** 客户端可能写出 JSON null, 存为 "" */
	private static String text(JsonNode n, String key) {
		return n.hasNonNull(key) ? n.get(key).asText() : "";
	}

	private static String md5(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static void parseForm(String body, Map<String, String> p) throws IOException {
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	/** multipart/form-data: 文本部分放进 p, 带 filename 的部分放进 files */
	private static void parseMultipart(byte[] body, String type, Map<String, String> p, Map<String, byte[]> files)
			throws IOException {
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
		String all = new String(body, "ISO-8859-1");
		int start = all.indexOf(boundary);
		while (start >= 0) {
			int next = all.indexOf("\r\n" + boundary, start + boundary.length());
			if (next < 0) {
				break;
			}
			String part = all.substring(start + boundary.length() + 2, next);
			int headerEnd = part.indexOf("\r\n\r\n");
			String headers = part.substring(0, headerEnd);
			byte[] data = part.substring(headerEnd + 4).getBytes("ISO-8859-1");
			String name = attribute(headers, "name");
			if (attribute(headers, "filename") != null) {
				files.put(name, data);
			} else if (name != null) {
				p.put(name, new String(data, "UTF-8"));
			}
			start = next + 2;
		}
	}

	private static String attribute(String headers, String key) {
		int i = headers.indexOf(" " + key + "=\"");
		if (i < 0) {
			i = headers.indexOf(";" + key + "=\"");
		}
		if (i < 0) {
			return null;
		}
		int from = i + key.length() + 3;
		return headers.substring(from, headers.indexOf('"', from));
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}
}
