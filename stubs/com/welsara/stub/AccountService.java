package com.welsara.stub;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the maker's account and pay server (/app/server/pay/*.php, not to be had): users by
 * openid with ids from 6000000, the device that logged in last, a VIP end that only setVipUntil sets,
 * prices and merchant settings from account.txt in the data folder. No payment ever completes.
 */
public class AccountService {
	static final String PATH = "/app/server/pay/";
	static final Map<String, User> users = new ConcurrentHashMap<>();
	/** Open (unpaid) orders: order number -> user id. */
	static final Map<String, Integer> orders = new ConcurrentHashMap<>();
	static final AtomicInteger nextId = new AtomicInteger(6000000);
	static final SecureRandom random = new SecureRandom();
	static final Properties config = new Properties();

	static class User {
		final int id;
		String device;
		long vipUntil;

		User(int id) {
			this.id = id;
		}
	}

	/** Adds the pay server's pages to the stand-in, with no users and no orders yet. */
	static void register(StubServer stub) throws IOException {
		users.clear();
		orders.clear();
		nextId.set(6000000);
		try (Reader in = new InputStreamReader(new FileInputStream(new File(stub.dataDir, "account.txt")), StandardCharsets.UTF_8)) {
			config.load(in);
		}
		stub.server.createContext(PATH + "login_server.php", e -> StubServer.reply(e, login(StubServer.form(e))));
		stub.server.createContext(PATH + "fee_list.php", e -> StubServer.reply(e, feeList()));
		stub.server.createContext(PATH + "wxpay_order.php", e -> StubServer.reply(e, wxOrder(StubServer.form(e))));
		stub.server.createContext(PATH + "pay_query.php", e -> StubServer.reply(e, payQuery(StubServer.form(e))));
		stub.server.createContext(PATH + "user_cancel.php", e -> StubServer.reply(e, cancel(StubServer.form(e))));
		stub.server.createContext(PATH + "alipay_config.php", e -> StubServer.reply(e, alipayConfig(StubServer.form(e))));
	}

	/** Grants VIP up to the time in seconds (0 takes it away); the user is made when new. */
	public static void setVipUntil(String openid, long seconds) {
		users.computeIfAbsent(openid, k -> new User(nextId.getAndIncrement())).vipUntil = seconds;
	}

	/**
	 * cmd 100 logs in (or makes) the user on the device; with a live VIP the reply also holds
	 * v1a/v1c and v2a/v2c, with v1 == v1a*1509 + v1c and v2 == v2a*1005 + v2c (the app's checks).
	 * cmd 101 answers "exit" when another device of the user logged in since.
	 */
	static String login(Map<String, String> form) {
		String openid = form.getOrDefault("openid", "");
		String device = form.getOrDefault("deviceid", "");
		if (openid.isEmpty()) return "{\"status\":0,\"desc\":\"no openid\"}";
		if ("101".equals(form.get("cmd"))) {
			User user = users.get(openid);
			if (user == null) return "{\"status\":0,\"desc\":\"no user\"}";
			return device.equals(user.device) ? "{\"status\":1,\"desc\":\"online\"}" : "{\"status\":0,\"desc\":\"exit\"}";
		}
		if (!"100".equals(form.get("cmd"))) return "{\"status\":0,\"desc\":\"bad cmd\"}";
		User user = users.computeIfAbsent(openid, k -> new User(nextId.getAndIncrement()));
		user.device = device;
		String reply = "{\"status\":1,\"uId\":" + user.id + ",\"desc\":" + user.vipUntil;
		if (user.vipUntil * 1000 > System.currentTimeMillis()) {
			long v1 = Long.parseLong(form.getOrDefault("v1", "0")), v2 = Long.parseLong(form.getOrDefault("v2", "0"));
			reply += ",\"v1a\":" + v1 / 1509 + ",\"v1c\":" + v1 % 1509 + ",\"v2a\":" + v2 / 1005 + ",\"v2c\":" + v2 % 1005;
		}
		return reply + "}";
	}

	static String feeList() {
		return "{\"month_1\":" + config.getProperty("month_1") + ",\"month_3\":" + config.getProperty("month_3")
				+ ",\"month_6\":" + config.getProperty("month_6") + ",\"month_12\":" + config.getProperty("month_12") + "}";
	}

	/** The user of id uid (and openid, when given), or null. */
	static User user(Map<String, String> form) {
		String uid = form.getOrDefault("uid", ""), openid = form.get("openid");
		for (Map.Entry<String, User> e : users.entrySet()) {
			if (String.valueOf(e.getValue().id).equals(uid) && (openid == null || openid.equals(e.getKey()))) return e.getValue();
		}
		return null;
	}

	/** A WeChat app-pay order, signed as WeChat's app pay asks (MD5 of the sorted fields and key). */
	static String wxOrder(Map<String, String> form) {
		User user = user(form);
		if (user == null) return "{\"status\":0,\"desc\":\"no user\"}";
		String prepayid = "wx" + System.currentTimeMillis() + random.nextInt(1000);
		orders.put(prepayid, user.id);
		String fields = "appid=" + config.getProperty("wx_appid") + "&noncestr=" + new BigInteger(64, random).toString(16)
				+ "&package=Sign=WXPay&partnerid=" + config.getProperty("wx_partnerid") + "&prepayid=" + prepayid
				+ "&timestamp=" + System.currentTimeMillis() / 1000;
		StringBuilder json = new StringBuilder("{");
		for (String field : fields.split("&")) {
			String[] kv = field.split("=", 2);
			json.append('"').append(kv[0]).append("\":\"").append(kv[1]).append("\",");
		}
		return json.append("\"sign\":\"").append(md5(fields + "&key=" + config.getProperty("wx_key"))).append("\"}").toString();
	}

	/** Orders are never paid: the user's open order answers unpaid. */
	static String payQuery(Map<String, String> form) {
		User user = user(form);
		if (user == null) return "{\"status\":0,\"desc\":\"no user\"}";
		return orders.containsValue(user.id) ? "{\"status\":0,\"desc\":\"unpaid\"}" : "{\"status\":0,\"desc\":\"no order\"}";
	}

	/** The Alipay order settings for the user (the app adds the amount); empty for an unknown user. */
	static String alipayConfig(Map<String, String> form) {
		User user = user(form);
		if (user == null) return "";
		String tradeNo = user.id + "" + System.currentTimeMillis();
		orders.put(tradeNo, user.id);
		return "app_id=" + config.getProperty("alipay_app_id") + "&method=alipay.trade.app.pay&charset=utf-8&out_trade_no=" + tradeNo;
	}

	/** Removes the user of uid and openid: status 100; else status 0. */
	static String cancel(Map<String, String> form) {
		User user = form.containsKey("openid") ? user(form) : null;
		if (user == null) return "{\"status\":0}";
		users.remove(form.get("openid"));
		orders.values().removeIf(id -> id == user.id);
		return "{\"status\":100}";
	}

	static String md5(String text) {
		try {
			return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
