package com.melvonex.game.android.stub;

import com.android.pepe.base.utils.AESCrypt;
import com.android.pepe.base.utils.MD5Utils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 替身（stand-in），不是真正的 SDK 服务器：真正的登录、游戏和计费服务器拿不到，这里用
 * com.sun.net.httpserver 写一个简单的替身，绑定 127.0.0.1（默认端口 0），由测试和 example 在进程内启动。
 * 用户、会话、验证码、资料和订单都只放在内存里，每个回答都由当前状态和请求算出，没有写死的回复。
 * /sys、/user、/order：请求体是 AESCrypt 加密的 {"info","param"}，回复是加密的 {"info":{"result","errorinfo"},"data"}，
 * 用户由 info.session 确定。/api/*：表单（头像为 multipart），回复明文 {"result","description","data"}，
 * 用户由登录时设置的 cookie "sid" 确定。
 * 短信和邮件验证码只打印到 System.out，测试可用 lastCode(to) 读取。
 * 新版本（/sys/forced）和订单是否已付款只能由调用者设置：默认没有更新，也没有任何订单已付款。
 */
public class SdkServer {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final Charset ISO = Charset.forName("ISO-8859-1");
	private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
	private static final String GAME_NAME = "示例游戏";
	/** 支付方式：payid, 类型名, channelid, 渠道名, /order/third 给出的字段 */
	private static final String[][] CHANNELS = {
			{ "1", "支付宝", "11", "支付宝客户端", "client" },
			{ "2", "微信", "21", "微信支付", "nowpay" },
			{ "3", "网页支付", "31", "网页支付", "url" } };

	private static class User {
		String uid, username, password;
		String mail = "", pendingMail = "", phone = "", nickname = "", birth = "", idcard = "", headpic = "";
		String gameid = "0";
		int mailState, sex, avatarVersion;
		byte[] avatar;
		boolean resetAllowed;
	}

	private static class Order {
		String orderid, uid, amount, serverid, extra, payname, kind, createTime;
		String status = "6";
	}

	/** 业务错误：code 为 info.result / result，消息为 errorinfo / description */
	private static class Fail extends Exception {
		final int code;

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	private final int port;
	private HttpServer server;
	private String base;
	private final Map<String, User> users = new LinkedHashMap<String, User>(); // username -> user
	private final Map<String, User> sessions = new HashMap<String, User>();
	private final Map<String, User> resets = new HashMap<String, User>(); // cookie "rid" -> 找回密码的用户
	private final Map<String, String> codes = new HashMap<String, String>(); // 有效的验证码
	private final Map<String, String> lastCodes = new HashMap<String, String>(); // 最后发出的验证码
	private final Map<String, String> codeTypes = new HashMap<String, String>(); // 手机号 -> 短信验证码的用途
	private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	private final Random random = new Random();
	private int nextUid = 10001;
	private int nextOrder = 1;
	private String lastOrderId;
	private String newestVersion;
	private boolean forced;
	private String updateUrl = "";
	private String note; // 本次请求成功时的提示

	public SdkServer() {
		this(0);
	}

	public SdkServer(int port) {
		this.port = port;
	}

	/** 启动并返回基地址 "http://127.0.0.1:端口" */
	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		return base;
	}

	public void stop() {
		server.stop(0);
	}

	public String url() {
		return base;
	}

	/** 设置最新版本：请求的 ver_no 不同时 is_update=1，forced 时 is_forced=1 */
	public synchronized void setNewestVersion(String ver, boolean forced, String url) {
		this.newestVersion = ver;
		this.forced = forced;
		this.updateUrl = url;
	}

	/** 把订单标成已付款（status 7） */
	public synchronized void markPaid(String orderid) {
		Order o = orders.get(orderid);
		if (o == null) throw new IllegalArgumentException("no order " + orderid);
		o.status = "7";
	}

	/** 把订单标成支付失败（status 3） */
	public synchronized void markFailed(String orderid) {
		Order o = orders.get(orderid);
		if (o == null) throw new IllegalArgumentException("no order " + orderid);
		o.status = "3";
	}

	/** 最后一次发给该手机号或邮箱的验证码，没有时为 null */
	public synchronized String lastCode(String to) {
		return lastCodes.get(to);
	}

	/** 最近一次 /order/submit 生成的订单号，没有时为 null */
	public synchronized String lastOrderId() {
		return lastOrderId;
	}

	private synchronized void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			note = "";
			if (path.startsWith("/api/")) {
				JSONObject reply = new JSONObject();
				try {
					Map<String, String> form = new HashMap<String, String>();
					byte[] file = parseForm(ex.getRequestHeaders().getFirst("Content-Type"), body, form);
					reply.put("data", api(path, form, file, sessions.get(cookie(ex, "sid"))));
					reply.put("result", 0).put("description", note);
				} catch (Fail f) {
					reply.put("result", f.code).put("description", f.getMessage()).put("data", new JSONObject());
				}
				send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(UTF8));
			} else if (path.startsWith("/sys/") || path.startsWith("/user/") || path.startsWith("/order/")) {
				JSONObject data;
				int result = 0;
				try {
					JSONObject req;
					try {
						req = new JSONObject(new AESCrypt().decrypt(new String(body, UTF8).trim()));
					} catch (Exception e) {
						throw new Fail(500, "请求无法解析");
					}
					JSONObject info = req.optJSONObject("info");
					JSONObject param = req.optJSONObject("param");
					data = call(ex, path, param == null ? new JSONObject() : param,
							sessions.get(info == null ? "" : info.optString("session")));
				} catch (Fail f) {
					result = f.code;
					note = f.getMessage();
					data = new JSONObject();
				}
				JSONObject reply = new JSONObject();
				reply.put("info", new JSONObject().put("result", result).put("errorinfo", note));
				reply.put("data", data);
				send(ex, 200, "text/plain; charset=utf-8", new AESCrypt().encrypt(reply.toString()).getBytes(UTF8));
			} else {
				get(ex, path);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF8));
		}
	}

	/** /sys、/user、/order 的各个接口 */
	private JSONObject call(HttpExchange ex, String path, JSONObject p, User caller) throws Exception {
		JSONObject d = new JSONObject();
		if (path.equals("/sys/forced")) {
			boolean update = newestVersion != null && !newestVersion.equals(p.optString("ver_no"));
			d.put("is_update", update ? 1 : 0).put("is_forced", update && forced ? 1 : 0).put("url", update ? updateUrl : "");
		} else if (path.equals("/user/assign")) {
			String name;
			do {
				name = "u" + (100000 + random.nextInt(900000));
			} while (users.containsKey(name));
			d.put("username", name).put("password", randomText(8, "abcdefghijkmnpqrstuvwxyz23456789"));
		} else if (path.equals("/user/register") || path.equals("/user/registerassign")) {
			String name = p.optString("username").trim();
			String pwd = p.optString("password");
			if (name.length() == 0 || pwd.length() == 0) throw fail("账号和密码不能为空");
			if (users.containsKey(name)) throw fail("该账号已被注册");
			User u = new User();
			u.uid = String.valueOf(nextUid++);
			u.username = name;
			u.password = pwd;
			users.put(name, u);
			d.put("uid", u.uid);
			note = "注册成功";
		} else if (path.equals("/user/login")) {
			User u = users.get(p.optString("username"));
			if (u == null) throw fail("账号不存在");
			// 客户端发 MD5Utils.md5(pwd, time) = md5(md5(md5(pwd)) + time)，这里持有 md5(pwd)
			String expect = MD5Utils.md5(MD5Utils.md5(u.password) + p.optString("timestamp"));
			if (!expect.equals(p.optString("password"))) throw fail("密码错误");
			String sid = randomText(32, "0123456789abcdef");
			sessions.put(sid, u);
			ex.getResponseHeaders().add("Set-Cookie", "sid=" + sid + "; Path=/");
			d = profile(u).put("session", sid);
			note = "登录成功";
		} else if (path.equals("/user/bindinfo")) {
			User u = find(p.optString("username"));
			if (u.phone.length() == 0 && u.mail.length() == 0) throw fail("该账号未绑定手机或邮箱");
			d.put("mobile", u.phone).put("email", u.mail).put("username", u.username);
		} else if (path.equals("/user/resetpass1")) {
			String mail = p.optString("mail").trim();
			User u = byMail(mail);
			if (u == null) throw fail("该邮箱未绑定账号");
			String rid = randomText(32, "0123456789abcdef");
			resets.put(rid, u);
			ex.getResponseHeaders().add("Set-Cookie", "rid=" + rid + "; Path=/");
			sendCode(mail);
			note = "验证码已发送到邮箱";
		} else if (path.equals("/user/resetpass2")) {
			User u = resets.get(cookie(ex, "rid"));
			if (u == null) throw fail("请先获取验证码");
			checkCode(u.mail, p.optString("seccode"));
			u.resetAllowed = true;
			note = "验证成功";
		} else if (path.equals("/user/resetpass3")) {
			User u = find(p.optString("username"));
			if (!u.resetAllowed) throw fail("请先验证绑定的手机或邮箱");
			if (p.optString("password").length() == 0) throw fail("密码不能为空");
			u.password = p.optString("password");
			u.resetAllowed = false;
			note = "设置成功";
		} else if (path.equals("/user/changepass")) {
			User u = login(caller);
			if (!u.password.equals(p.optString("oldpass"))) throw fail("原密码错误");
			if (p.optString("newpass").length() == 0) throw fail("新密码不能为空");
			u.password = p.optString("newpass");
			note = "修改成功";
		} else if (path.equals("/user/mailbind1")) {
			User u = login(caller);
			String mail = p.optString("mail").trim();
			if (mail.indexOf('@') <= 0) throw fail("邮箱格式不正确");
			for (User o : users.values()) {
				if (o != u && mail.equals(o.mail)) throw fail("该邮箱已被其他账号绑定");
			}
			u.pendingMail = mail;
			sendCode(mail);
			note = "验证码已发送到邮箱";
		} else if (path.equals("/user/mailbind2")) {
			User u = login(caller);
			checkCode(u.pendingMail, p.optString("seccode"));
			u.mail = u.pendingMail;
			u.mailState = 1;
			note = "绑定成功";
		} else if (path.equals("/order/payment")) {
			User u = login(caller);
			u.gameid = p.optString("gameid", "0");
			JSONArray list = new JSONArray();
			for (String[] c : CHANNELS) {
				JSONObject sub = new JSONObject().put("id", c[2]).put("name", c[3]).put("icon", base + "/icon/" + c[2] + ".png");
				list.put(new JSONObject().put("id", c[0]).put("name", c[1]).put("sub", new JSONArray().put(sub)));
			}
			d.put("gameid", u.gameid).put("gamename", b64(GAME_NAME)).put("account", b64(u.username))
					.put("email", u.mail).put("list", list);
		} else if (path.equals("/order/add")) {
			User u = login(caller);
			String[] c = channel(p.optString("payid"), p.optString("channelid"));
			d.put("gameid", u.gameid).put("payid", c[0]).put("channelid", c[2]).put("captchaurl", "").put("email", u.mail);
		} else if (path.equals("/order/submit")) {
			User u = login(caller);
			String[] c = channel(p.optString("payid"), p.optString("channelid"));
			String amount = p.optString("amount").trim();
			try {
				if (!(Double.parseDouble(amount) > 0)) throw fail("金额不正确");
			} catch (NumberFormatException e) {
				throw fail("金额不正确");
			}
			Date now = new Date();
			Order o = new Order();
			o.orderid = new SimpleDateFormat("yyyyMMddHHmmss").format(now) + String.format("%04d", nextOrder++);
			o.uid = u.uid;
			o.amount = amount;
			o.serverid = p.optString("serverid");
			o.extra = p.optString("gameextend");
			o.payname = c[3];
			o.kind = c[4];
			o.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now);
			orders.put(o.orderid, o);
			lastOrderId = o.orderid;
			d.put("orderid", o.orderid);
		} else if (path.equals("/order/third")) {
			Order o = order(login(caller), p.optString("orderid"));
			String client = "", nowpay = "", url = "";
			if (o.kind.equals("client")) {
				// 支付宝客户端：订单信息 + 空格 + 签名
				String info = "out_trade_no=\"" + o.orderid + "\"&subject=\"" + GAME_NAME + "\"&total_fee=\"" + o.amount + "\"";
				client = info + " " + MD5Utils.md5(info);
			} else if (o.kind.equals("nowpay")) {
				String info = "mhtOrderNo=" + o.orderid + "&mhtOrderAmt=" + Math.round(Double.parseDouble(o.amount) * 100)
						+ "&mhtOrderName=" + GAME_NAME;
				nowpay = info + "&mhtSignature=" + MD5Utils.md5(info);
			} else {
				url = base + "/h5pay?orderid=" + o.orderid;
			}
			d.put("client", client).put("nowpay", nowpay).put("url", url);
		} else if (path.equals("/order/result")) {
			Order o = order(login(caller), p.optString("orderid"));
			d.put("ordernumber", o.orderid).put("amount", o.amount).put("payname", o.payname)
					.put("success", "7".equals(o.status) ? "1" : "0").put("status", o.status);
		} else if (path.equals("/order/history")) {
			User u = login(caller);
			String status = p.optString("status");
			List<Order> mine = new ArrayList<Order>();
			for (Order o : orders.values()) {
				if (o.uid.equals(u.uid) && (status.length() == 0 || status.equals("0") || status.equals(o.status))) {
					mine.add(0, o); // 新的在前
				}
			}
			int start = Math.max(0, p.optInt("startid"));
			int count = p.optInt("count", 10);
			JSONArray list = new JSONArray();
			for (int i = start; i < mine.size() && i < start + count; i++) {
				Order o = mine.get(i);
				list.put(new JSONObject().put("order_number", o.orderid).put("amount", o.amount).put("payname", o.payname)
						.put("status", o.status).put("gamename", GAME_NAME).put("create_time", o.createTime));
			}
			d.put("list", list);
		} else {
			throw new Fail(404, "未知接口 " + path);
		}
		return d;
	}

	/** /api/* 的各个接口，u 为 cookie 对应的用户（可能为 null） */
	private JSONObject api(String path, Map<String, String> f, byte[] file, User u) throws Exception {
		JSONObject d = new JSONObject();
		String mobile = value(f, "mobile");
		if (path.equals("/api/send-captcha")) {
			String to = value(f, "to");
			String type = value(f, "type");
			if (to.length() == 0) throw fail("手机号不能为空");
			if (type.equals("phone_pwd_back")) {
				if (byPhone(to) == null) throw fail("该手机号未绑定账号");
			} else if (type.equals("phone_change_check")) {
				if (!to.equals(login(u).phone)) throw fail("该手机号不是当前绑定的手机号");
			} else if (type.equals("phone_bind") || type.equals("phone_change_bind")) {
				User me = login(u);
				User o = byPhone(to);
				if (o != null && o != me) throw fail("该手机号已被其他账号绑定");
			} else {
				throw fail("未知的验证码类型");
			}
			sendCode(to);
			codeTypes.put(to, type);
			note = "验证码已发送";
		} else if (path.equals("/api/phone-bind")) {
			User me = login(u);
			User o = byPhone(mobile);
			if (o != null && o != me) throw fail("该手机号已被其他账号绑定");
			if (!value(f, "type").equals(codeTypes.get(mobile))) throw fail("验证码用途不符");
			checkCode(mobile, value(f, "captcha"));
			me.phone = mobile;
			note = "绑定成功";
		} else if (path.equals("/api/phone-change-check")) {
			if (!mobile.equals(login(u).phone)) throw fail("该手机号不是当前绑定的手机号");
			checkCode(mobile, value(f, "captcha"));
			note = "验证成功";
		} else if (path.equals("/api/check-pwd-captcha")) {
			User o = byPhone(mobile);
			if (o == null) throw fail("该手机号未绑定账号");
			checkCode(mobile, value(f, "captcha"));
			o.resetAllowed = true;
			d.put("get_pwd_token", randomText(32, "0123456789abcdef"));
			note = "验证成功";
		} else if (path.equals("/api/change-info")) {
			User me = login(u);
			String type = value(f, "type");
			String v = value(f, "value").trim();
			if (type.equals("avatar")) {
				if (file == null || file.length == 0) throw fail("没有收到头像文件");
				me.avatar = file;
				me.headpic = base + "/avatar/" + me.uid + ".jpg?v=" + (++me.avatarVersion);
			} else if (type.equals("truename")) {
				if (v.length() == 0) throw fail("姓名不能为空");
				me.nickname = v;
			} else if (type.equals("sex")) {
				if (!v.equals("1") && !v.equals("2")) throw fail("性别不正确");
				me.sex = Integer.parseInt(v);
			} else if (type.equals("birth")) {
				if (!v.matches("-?\\d+")) throw fail("生日不正确");
				me.birth = v;
			} else if (type.equals("idcard")) {
				if (!v.matches("\\d{15}|\\d{17}[\\dXx]")) throw fail("身份证号不正确");
				me.idcard = v;
			} else {
				throw fail("未知的修改类型");
			}
			d = profile(me);
			note = "修改成功";
		} else {
			throw new Fail(404, "未知接口 " + path);
		}
		return d;
	}

	/** GET：头像、支付图标和 H5 支付页 */
	private void get(HttpExchange ex, String path) throws IOException {
		if (path.startsWith("/avatar/")) {
			for (User u : users.values()) {
				if (path.equals("/avatar/" + u.uid + ".jpg") && u.avatar != null) {
					send(ex, 200, "image/jpeg", u.avatar);
					return;
				}
			}
		} else if (path.startsWith("/icon/")) {
			for (int i = 0; i < CHANNELS.length; i++) {
				if (path.equals("/icon/" + CHANNELS[i][2] + ".png")) {
					send(ex, 200, "image/png", icon(0x1677ff + i * 0x305020));
					return;
				}
			}
		} else if (path.startsWith("/h5pay")) {
			Map<String, String> q = new HashMap<String, String>();
			if (ex.getRequestURI().getRawQuery() != null) {
				decode(ex.getRequestURI().getRawQuery(), "UTF-8", q);
			}
			Order o = orders.get(value(q, "orderid"));
			if (o != null) {
				boolean paid = "7".equals(o.status);
				StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>网页支付</title></head><body>");
				html.append("<p>订单号：").append(o.orderid).append("</p><p>金额：").append(o.amount).append(" 元</p><p>")
						.append(paid ? "已支付" : "等待支付").append("</p>");
				// 只在 /h5pay 本页给出链接；AlipayActivity 看 url 里的 success / fail / wait
				if (path.equals("/h5pay")) {
					String q2 = "?orderid=" + o.orderid;
					if (paid) {
						html.append("<a href=\"").append(base).append("/h5pay/success").append(q2).append("\">完成</a>");
					} else {
						html.append("<a href=\"").append(base).append("/h5pay/wait").append(q2).append("\">我已支付</a> ");
						html.append("<a href=\"").append(base).append("/h5pay/fail").append(q2).append("\">取消支付</a>");
					}
				}
				send(ex, 200, "text/html; charset=utf-8", html.append("</body></html>").toString().getBytes(UTF8));
				return;
			}
		}
		send(ex, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(UTF8));
	}

	private User login(User u) throws Fail {
		if (u == null) throw new Fail(2, "请先登录");
		return u;
	}

	/** 按账号名、绑定的手机号或邮箱找用户 */
	private User find(String name) throws Fail {
		User u = users.get(name);
		if (u == null && name.length() > 0) {
			u = byPhone(name);
		}
		if (u == null) {
			u = byMail(name);
		}
		if (u == null) throw fail("账号不存在");
		return u;
	}

	private User byPhone(String phone) {
		for (User u : users.values()) {
			if (phone.length() > 0 && phone.equals(u.phone)) {
				return u;
			}
		}
		return null;
	}

	private User byMail(String mail) {
		for (User u : users.values()) {
			if (mail.length() > 0 && mail.equals(u.mail)) {
				return u;
			}
		}
		return null;
	}

	private Order order(User u, String orderid) throws Fail {
		Order o = orders.get(orderid);
		if (o == null || !o.uid.equals(u.uid)) throw fail("订单不存在");
		return o;
	}

	private String[] channel(String payid, String channelid) throws Fail {
		for (String[] c : CHANNELS) {
			if (c[0].equals(payid) && c[2].equals(channelid)) {
				return c;
			}
		}
		throw fail("支付方式不存在");
	}

	private JSONObject profile(User u) throws Exception {
		return new JSONObject().put("uid", u.uid).put("username", u.username).put("mail", u.mail)
				.put("mail_state", String.valueOf(u.mailState)).put("headpic", u.headpic).put("nickname", u.nickname)
				.put("sex", u.sex).put("birth", u.birth).put("phone", u.phone).put("idcard", u.idcard);
	}

	private void sendCode(String to) {
		String code = String.valueOf(100000 + random.nextInt(900000));
		codes.put(to, code);
		lastCodes.put(to, code);
		System.out.println("[SdkServer] code " + code + " -> " + to);
	}

	private void checkCode(String to, String code) throws Fail {
		String held = codes.get(to);
		if (held == null) throw fail("请先获取验证码");
		if (!held.equals(code.trim())) throw fail("验证码错误");
		codes.remove(to);
	}

	private static Fail fail(String msg) {
		return new Fail(1, msg);
	}

	private String randomText(int n, String chars) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		return sb.toString();
	}

	private static String b64(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(UTF8));
	}

	private static String value(Map<String, String> m, String key) {
		String v = m.get(key);
		return v == null ? "" : v;
	}

	private static String cookie(HttpExchange ex, String name) {
		List<String> headers = ex.getRequestHeaders().get("Cookie");
		if (headers != null) {
			for (String h : headers) {
				for (String c : h.split(";")) {
					c = c.trim();
					if (c.startsWith(name + "=")) {
						return c.substring(name.length() + 1);
					}
				}
			}
		}
		return "";
	}

	/** 解析表单，填入 form；multipart 时返回文件部分的字节 */
	private static byte[] parseForm(String type, byte[] body, Map<String, String> form) throws IOException {
		type = type == null ? "" : type;
		Matcher cs = Pattern.compile("charset=([^;\\s]+)").matcher(type);
		String charset = cs.find() ? cs.group(1) : "UTF-8";
		if (!type.startsWith("multipart/")) {
			decode(new String(body, ISO), charset, form);
			return null;
		}
		String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
		byte[] delim = ("--" + boundary).getBytes(ISO);
		byte[] file = null;
		int at = indexOf(body, delim, 0);
		while (at >= 0) {
			int start = at + delim.length + 2;
			int next = indexOf(body, delim, start);
			int head = indexOf(body, "\r\n\r\n".getBytes(ISO), start);
			if (next < 0 || head < 0 || head > next) {
				break;
			}
			String h = new String(body, start, head - start, UTF8);
			byte[] value = Arrays.copyOfRange(body, head + 4, next - 2);
			Matcher m = NAME.matcher(h);
			if (h.contains("filename=")) {
				file = value;
			} else if (m.find()) {
				form.put(m.group(1), new String(value, charset));
			}
			at = next;
		}
		return file;
	}

	private static void decode(String text, String charset, Map<String, String> form) throws IOException {
		for (String pair : text.split("&")) {
			if (pair.length() > 0) {
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq);
				String v = eq < 0 ? "" : pair.substring(eq + 1);
				form.put(URLDecoder.decode(k, charset), URLDecoder.decode(v, charset));
			}
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] icon(int rgb) throws IOException {
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 48; x++) {
			for (int y = 0; y < 48; y++) {
				img.setRGB(x, y, rgb & 0xffffff);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
