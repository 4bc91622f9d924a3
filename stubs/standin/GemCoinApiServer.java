package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the GemCoin (WalletPay) API server: a small HTTP server on localhost that answers
 * the form posts of com.minolor.gemcoincore from what it keeps (accounts, login keys, balances,
 * payments, top-ups) and checks each request's signature with the service code and shop key it
 * was given. Nothing is paid here: a balance starts at 0, a voucher is refused and a top-up stays
 * unpaid, unless a test's own call (addVoucher, credit, completeTopup) says otherwise.
 * The app finds it through the system property gemcoin.api.url (see ApiUrls).
 */
public class GemCoinApiServer {

	static class Account {
		String email;
		String passwordHash;
		String cn;
		String loginKey;
		long balance;
		final List<JSONObject> history = new ArrayList<JSONObject>();
	}

	private static final List<String> PATHS = Arrays.asList("requestIp.php", "login.php", "checkLoginValid.php",
			"checkEmail.php", "addMember.php", "balance.php", "topupMethodNew.php", "topup.php", "payment.php",
			"cashHistory.php", "transactionNo.php", "topupResult.php");

	private final String svcCd;
	private final String shopKey;
	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private final Map<String, String> emailCodes = new HashMap<String, String>();
	private final Map<String, Long> vouchers = new HashMap<String, Long>();
	private final Map<String, String> topupOwners = new HashMap<String, String>();
	private final Map<String, Long> paidTopups = new HashMap<String, Long>();
	private final JSONArray topupMethods = new JSONArray();
	private final Random random = new Random();
	private HttpServer server;
	private int lastNo = 0;

	public GemCoinApiServer(String svcCd, String shopKey) {
		this.svcCd = svcCd;
		this.shopKey = shopKey;
	}

	/** Starts on a free port of this machine and returns the base address the app is to use. */
	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	/** A top-up method of the list the server offers; amounts as "face,real|face,real". */
	public synchronized void addTopupMethod(String code, String name, String groupCode, int codeCount, String useYn, String amtList) {
		JSONObject method = new JSONObject();
		put(method, "code", code);
		put(method, "name", name);
		put(method, "groupCode", groupCode);
		put(method, "groupName", groupCode);
		put(method, "codeCount", codeCount);
		put(method, "extKey1", "key1-" + code);
		put(method, "extKey2", "key2-" + code);
		put(method, "extSvcCd", svcCd);
		put(method, "useYn", useYn);
		put(method, "amtList", amtList);
		topupMethods.put(method);
	}

	/** A voucher that a top-up can redeem once. */
	public synchronized void addVoucher(String code, long amount) {
		vouchers.put(code, amount);
	}

	public synchronized void credit(String email, long amount) {
		Account account = accounts.get(email);
		account.balance += amount;
		record(account, "2", "credit", amount, "");
	}

	/** Marks a top-up started with a transaction number as paid. */
	public synchronized void completeTopup(String trNo, long amount) {
		paidTopups.put(trNo, amount);
		credit(topupOwners.get(trNo), amount);
	}

	/** The verification code mailed to an address. */
	public synchronized String mailedCode(String email) {
		return emailCodes.get(email);
	}

	public synchronized long balance(String email) {
		return accounts.get(email).balance;
	}

	public synchronized boolean hasAccount(String email) {
		return accounts.containsKey(email);
	}

	private void answer(HttpExchange exchange) throws IOException {
		Map<String, String> form = readForm(exchange.getRequestBody());
		String path = exchange.getRequestURI().getPath().substring(1);
		String ip = exchange.getRemoteAddress().getAddress().getHostAddress();
		JSONObject result;
		synchronized (this) {
			result = handle(path, form, ip);
		}
		byte[] body;
		int status = 200;
		if (result == null) {
			status = 404;
			body = "not found".getBytes("UTF-8");
		} else {
			JSONObject json = new JSONObject();
			put(json, "result", result);
			body = json.toString().getBytes("UTF-8");
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private JSONObject handle(String path, Map<String, String> form, String ip) {
		if (!PATHS.contains(path)) {
			return null;
		}
		String email = form.get("email");
		Account account = email == null ? null : accounts.get(email);
		if (path.equals("requestIp.php")) {
			return ok("ip", ip);
		}
		if (path.equals("topupMethodNew.php")) {
			if (!signed(form, md5(shopKey + svcCd))) {
				return badKey();
			}
			return ok("data", topupMethods);
		}
		if (path.equals("checkEmail.php")) {
			if (!svcCd.equals(form.get("svcCd")) || email == null || !email.contains("@")) {
				return error("E201", "Check the e-mail address.", "Periksa alamat e-mail.");
			}
			if (account != null) {
				return error("E202", "This e-mail is already registered.", "E-mail ini sudah terdaftar.");
			}
			String code = String.format("%06d", random.nextInt(1000000));
			emailCodes.put(email, code);
			return ok("message", "A verification code was sent to " + email + ".", "Kode verifikasi dikirim ke " + email + ".");
		}
		if (path.equals("addMember.php")) {
			String password = form.get("password");
			if (password == null || !signed(form, md5(svcCd + email + form.get("ip") + md5(password) + form.get("reqDate")))) {
				return badKey();
			}
			if (account != null) {
				return error("E202", "This e-mail is already registered.", "E-mail ini sudah terdaftar.");
			}
			if ("Y".equals(form.get("emailCheck"))
					&& (emailCodes.get(email) == null || !emailCodes.get(email).equals(form.get("emailKey")))) {
				return error("E203", "The verification code is wrong.", "Kode verifikasi salah.");
			}
			account = new Account();
			account.email = email;
			account.passwordHash = sha256(password);
			account.cn = String.valueOf(1000 + accounts.size());
			accounts.put(email, account);
			emailCodes.remove(email);
			JSONObject result = ok("cn", account.cn);
			put(result, "email", email);
			return result;
		}
		if (path.equals("login.php")) {
			if (!signed(form, md5(svcCd + email + form.get("ip") + form.get("password") + form.get("reqDate")))) {
				return badKey();
			}
			if (account == null || !account.passwordHash.equals(form.get("password"))) {
				return error("E101", "The e-mail or the password is wrong.", "E-mail atau kata sandi salah.");
			}
			account.loginKey = UUID.randomUUID().toString();
			JSONObject result = ok("loginKey", account.loginKey);
			put(result, "cn", account.cn);
			put(result, "name", email.substring(0, email.indexOf('@')));
			put(result, "email", email);
			put(result, "status", "1");
			return result;
		}
		if (path.equals("checkLoginValid.php")) {
			String loginKey = form.get("loginKey");
			if (!signed(form, md5(svcCd + email + form.get("ip") + loginKey + form.get("reqDate")))) {
				return badKey();
			}
			return loggedIn(account, loginKey) ? ok("email", email) : loginExpired();
		}
		// the pay calls sign with the shop key
		if (!signed(form, md5(shopKey + email + svcCd)) && !path.equals("payment.php")) {
			return badKey();
		}
		if (account == null) {
			return error("E104", "Unknown account.", "Akun tidak dikenal.");
		}
		if (path.equals("balance.php")) {
			return balanceOf(account);
		}
		if (path.equals("topupResult.php")) {
			String trNo = form.get("tranNo");
			if (!email.equals(topupOwners.get(trNo))) {
				return error("E302", "Unknown transaction.", "Transaksi tidak dikenal.");
			}
			JSONObject result = balanceOf(account);
			put(result, "status", paidTopups.containsKey(trNo) ? 1 : 0);
			put(result, "topupCash", String.valueOf(paidTopups.containsKey(trNo) ? paidTopups.get(trNo) : 0));
			return result;
		}
		if (path.equals("cashHistory.php")) {
			return history(account, form);
		}
		if (!loggedIn(account, form.get("loginKey"))) {
			return loginExpired();
		}
		if (path.equals("transactionNo.php")) {
			String trNo = "TR" + (++lastNo);
			topupOwners.put(trNo, email);
			return ok("trNo", trNo);
		}
		if (path.equals("topup.php")) {
			StringBuilder code = new StringBuilder();
			for (int i = 1; i <= 5; i++) {
				if (form.get("code" + i) != null) {
					code.append(form.get("code" + i));
				}
			}
			Long amount = vouchers.remove(code.toString());
			if (amount == null) {
				return error("E301", "The voucher code is not valid.", "Kode voucher tidak berlaku.");
			}
			account.balance += amount;
			record(account, "2", form.get("chargeMethod"), amount, "");
			JSONObject result = balanceOf(account);
			put(result, "topupCash", String.valueOf(amount));
			return result;
		}
		if (path.equals("payment.php")) {
			String count = form.get("TOTAL-COUNT");
			String total = form.get("TOTAL-PRICE");
			if (!signed(form.get("A-KEY"), sha256(shopKey + count + total + svcCd)) || !svcCd.equals(form.get("SHOP-ID"))) {
				return badKey();
			}
			long price = Long.parseLong(total);
			if (account.balance < price) {
				return error("E401", "The balance is not enough.", "Saldo tidak cukup.");
			}
			account.balance -= price;
			record(account, "1", form.get("P1-NAME"), price, form.get("SHOP-TRNO"));
			return balanceOf(account);
		}
		return badKey();
	}

	private JSONObject history(Account account, Map<String, String> form) {
		String useDiv = form.get("useDiv");
		String start = form.get("startDate");
		String end = form.get("endDate");
		JSONArray data = new JSONArray();
		for (JSONObject item : account.history) {
			String day = item.optString("cashDat").substring(0, 8);
			if ((useDiv == null || useDiv.equals(item.optString("cashUseDiv")))
					&& (start == null || day.compareTo(start) >= 0) && (end == null || day.compareTo(end) <= 0)) {
				data.put(item);
			}
		}
		JSONObject result = balanceOf(account);
		put(result, "totalCount", String.valueOf(data.length()));
		put(result, "data", data);
		return result;
	}

	private void record(Account account, String useDiv, String info, long amount, String shopTrNo) {
		JSONObject item = new JSONObject();
		put(item, "trNo", "H" + (++lastNo));
		put(item, "cashTypeCd", useDiv.equals("1") ? "USE" : "CHARGE");
		put(item, "info", info);
		put(item, "cashDat", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()));
		put(item, "cashUseDiv", useDiv);
		put(item, "cashAmt", String.valueOf(amount));
		put(item, "shopNm", svcCd);
		put(item, "shopTrNo", shopTrNo);
		account.history.add(item);
	}

	private boolean loggedIn(Account account, String loginKey) {
		return account != null && account.loginKey != null && account.loginKey.equals(loginKey);
	}

	private JSONObject balanceOf(Account account) {
		JSONObject result = ok("email", account.email);
		put(result, "balance", String.valueOf(account.balance));
		return result;
	}

	private boolean signed(Map<String, String> form, String key) {
		return svcCd.equals(form.get("svcCd")) && signed(form.get("key"), key);
	}

	private boolean signed(String given, String key) {
		return given != null && given.equals(key);
	}

	private JSONObject badKey() {
		return error("E900", "The request signature is wrong.", "Tanda tangan permintaan salah.");
	}

	private JSONObject loginExpired() {
		return error("E103", "Your login has expired. Please log in again.", "Login Anda telah berakhir. Silakan login lagi.");
	}

	private static JSONObject ok(String key, Object value) {
		return ok(key, value, "OK");
	}

	private static JSONObject ok(String key, Object value, String msgEng) {
		return ok(key, value, msgEng, "OK");
	}

	private static JSONObject ok(String key, Object value, String msgEng, String msgInd) {
		JSONObject result = error("S000", msgEng, msgInd);
		put(result, key, value);
		return result;
	}

	private static JSONObject error(String code, String msgEng, String msgInd) {
		JSONObject result = new JSONObject();
		put(result, "resultCode", code);
		put(result, "resultMsgEng", msgEng);
		put(result, "resultMsgInd", msgInd);
		return result;
	}

	private static void put(JSONObject json, String key, Object value) {
		try {
			json.put(key, value);
		} catch (Exception e) {
			throw new IllegalArgumentException(key, e);
		}
	}

	static Map<String, String> readForm(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			bytes.write(buffer, 0, n);
		}
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : bytes.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	static String md5(String text) {
		return hex("MD5", text);
	}

	static String sha256(String text) {
		return hex("SHA-256", text);
	}

	private static String hex(String algorithm, String text) {
		try {
			byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
