package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the GemStore shop server: a small HTTP server on localhost. It answers the SDK's
 * requests (com.minolor.gemstore.sdk.api.GemStoreApi: the form field data, Camellia-encrypted
 * with the key and block mode it shares with the SDK through the settings gemstore.cipher.key and
 * gemstore.cipher.mode) and the two calls of the GemStore app's stand-in (login and purchase, plain
 * form posts to the path store), from what it keeps: members and their friends, logins and access
 * tokens, each game's products and version, purchases, and the messages sent. It is a store: a
 * purchase stays unpaid unless a test's own call (pay) says otherwise, and the check that the user
 * owns the game (getAppReceipt) is always refused. The SDK finds it through gemstore.api.url.
 */
public class GemStoreShopServer {

	static class Member {
		String account;
		String nickName;
		String uniqueKey = UUID.randomUUID().toString();
		String validToken = "";
		final List<String> friends = new ArrayList<String>();
		final Set<String> games = new HashSet<String>();
	}

	static class Product {
		String packageKey;
		String productKey;
		String subject;
		int price;
		boolean managed;
		String regDate;
	}

	static class Purchase {
		String account;
		String packageKey;
		Product product;
		String iapIndex;
		String transactionID = UUID.randomUUID().toString();
		String developerPayload;
		String status = "TRSC0010";
		String regDate;
	}

	private static final Map<String, String> STATUS_TEXT = new HashMap<String, String>();
	static {
		STATUS_TEXT.put("TRSC0010", "waiting for payment");
		STATUS_TEXT.put("TRSC0030", "paid");
		STATUS_TEXT.put("TRSC0040", "closed unpaid");
	}

	private final String key;
	private final String mode;
	private final Map<String, Member> members = new LinkedHashMap<String, Member>();
	private final Map<String, String[]> accessTokens = new HashMap<String, String[]>();
	private final List<Product> products = new ArrayList<Product>();
	private final Map<String, String[]> versions = new HashMap<String, String[]>();
	private final List<Purchase> purchases = new ArrayList<Purchase>();
	private final List<JSONObject> messages = new ArrayList<JSONObject>();
	private final List<String> requests = new ArrayList<String>();
	private HttpServer server;
	private String address;

	/** The Camellia key and block mode (such as ECB or CBC) that the SDK is set to as well. */
	public GemStoreShopServer(String key, String mode) {
		this.key = key;
		this.mode = mode;
	}

	/** Starts on a free port of this machine and returns the address the SDK is to use. */
	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		server.start();
		address = "http://127.0.0.1:" + server.getAddress().getPort();
		return address;
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized void addMember(String account, String nickName) {
		Member member = new Member();
		member.account = account;
		member.nickName = nickName;
		members.put(account, member);
	}

	public synchronized void addFriends(String account, String friendAccount) {
		members.get(account).friends.add(friendAccount);
		members.get(friendAccount).friends.add(account);
	}

	public synchronized void addProduct(String packageKey, String productKey, String subject, int price, boolean managed) {
		Product product = new Product();
		product.packageKey = packageKey;
		product.productKey = productKey;
		product.subject = subject;
		product.price = price;
		product.managed = managed;
		product.regDate = now();
		products.add(product);
	}

	public synchronized void setAppVersion(String packageKey, String version, String versionName) {
		versions.put(packageKey, new String[] { version, versionName });
	}

	/** The payment of a purchase is made: only a test's own call does this. */
	public synchronized void pay(String transactionID) {
		for (Purchase purchase : purchases) {
			if (purchase.transactionID.equals(transactionID)) {
				purchase.status = "TRSC0030";
			}
		}
	}

	/** The messages sent: from (unique key), listener, text and type. */
	public synchronized List<JSONObject> messages() {
		return new ArrayList<JSONObject>(messages);
	}

	/** The SDK's requests received, each as its path and method. */
	public synchronized List<String> requests() {
		return new ArrayList<String>(requests);
	}

	public synchronized boolean isMember(String account) {
		return members.containsKey(account);
	}

	private void answer(HttpExchange exchange) throws IOException {
		byte[] reply;
		try {
			Map<String, String> form = GemCoinApiServer.readForm(exchange.getRequestBody());
			String path = exchange.getRequestURI().getPath();
			synchronized (this) {
				reply = (path.endsWith("/store") ? store(form) : sdk(path, new JSONObject(decrypt(form.get("data"))))).toString()
						.getBytes("UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = error(-1, "bad request").toString().getBytes("UTF-8");
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, reply.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply);
		out.close();
	}

	private String decrypt(String data) throws Exception {
		byte[] bytes = Base64.getDecoder().decode(data);
		Cipher cipher = Cipher.getInstance("Camellia/" + mode + "/PKCS5Padding", new BouncyCastleProvider());
		SecretKeySpec secret = new SecretKeySpec(key.getBytes("UTF-8"), "Camellia");
		int ivLength = mode.equals("ECB") ? 0 : 16;
		if (ivLength == 0) {
			cipher.init(Cipher.DECRYPT_MODE, secret);
		} else {
			cipher.init(Cipher.DECRYPT_MODE, secret, new IvParameterSpec(Arrays.copyOf(bytes, ivLength)));
		}
		return new String(cipher.doFinal(bytes, ivLength, bytes.length - ivLength), "UTF-8");
	}

	/** The GemStore app's own calls: a member logs in for a game, or starts a purchase. */
	private JSONObject store(Map<String, String> form) throws Exception {
		if ("login".equals(form.get("method"))) {
			Member member = members.get(form.get("account"));
			if (member == null) {
				return new JSONObject().put("error", "no such member");
			}
			member.validToken = UUID.randomUUID().toString();
			return new JSONObject().put("validToken", member.validToken).put("accessToken", issue(member, form.get("packageName")))
					.put("uniqueKey", member.uniqueKey);
		}
		String[] token = accessTokens.get(form.get("accessToken"));
		Product product = token == null ? null : product(token[1], form.get("productKey"));
		if (product == null) {
			return new JSONObject().put("error", "no such product or login");
		}
		Purchase purchase = new Purchase();
		purchase.account = token[0];
		purchase.packageKey = token[1];
		purchase.product = product;
		purchase.iapIndex = Integer.toString(purchases.size() + 1);
		purchase.developerPayload = form.get("developerPayload");
		purchase.regDate = now();
		purchases.add(purchase);
		return new JSONObject().put("transactionID", purchase.transactionID);
	}

	private String issue(Member member, String packageKey) {
		String token = UUID.randomUUID().toString();
		accessTokens.put(token, new String[] { member.account, packageKey });
		member.games.add(packageKey);
		return token;
	}

	private Product product(String packageKey, String productKey) {
		for (Product product : products) {
			if (product.packageKey.equals(packageKey) && product.productKey.equals(productKey)) {
				return product;
			}
		}
		return null;
	}

	/** A request of the SDK: one method of class Sdk, with its parameters. */
	private JSONObject sdk(String path, JSONObject request) throws Exception {
		JSONObject api = request.getJSONArray("API").getJSONObject(0);
		String method = api.getString("Method");
		JSONObject param = api.getJSONArray("Param").optJSONObject(0);
		param = param == null ? new JSONObject() : param;
		requests.add(path + " " + method);
		String packageKey = request.getString("packageKey");
		String accessToken = request.optString("accessToken");
		String[] token = accessTokens.get(accessToken);
		Member me = token != null && token[1].equals(packageKey) ? members.get(token[0]) : null;
		JSONArray rows = new JSONArray();
		if (method.equals("requestGemStoreInstallUrl")) {
			return ok(method, rows.put(new JSONObject().put("urlType", "apk").put("url", address + "/download/gemstore.apk")));
		} else if (method.equals("getAppVersionInfo")) {
			String[] version = versions.get(param.getString("packageKey"));
			if (version == null) {
				return error(-2, "the app is not registered");
			}
			return ok(method, rows.put(new JSONObject().put("version", version[0]).put("versionName", version[1])));
		} else if (method.equals("getInAppItemList")) {
			for (Product product : products) {
				if (product.packageKey.equals(param.getString("packageKey"))) {
					rows.put(new JSONObject().put("productKey", product.productKey).put("productTypeCode", typeCode(product))
							.put("productTypeText", product.managed ? "managed" : "consumable").put("subject", product.subject)
							.put("explanation", product.subject).put("basePrice", Integer.toString(product.price))
							.put("regDate", product.regDate).put("billingPeriodTypeCode", "").put("billingPeriodTypeText", "")
							.put("apkName", packageKey).put("apkIconImageUrl", "").put("companyName", ""));
				}
			}
			return ok(method, rows);
		} else if (method.equals("getLogin")) {
			for (Member member : members.values()) {
				if (member.validToken.length() > 0 && member.validToken.equals(request.optString("validToken"))) {
					return ok(method, rows.put(new JSONObject().put("accessToken", issue(member, packageKey)).put("uniqueKey", member.uniqueKey)));
				}
			}
			return error(-3, "the GemStore login is not valid");
		} else if (method.equals("isValidAccessToken")) {
			int state = accessToken.length() == 0 ? -4 : me == null ? -61 : 1;
			return ok(method, rows.put(new JSONObject().put("return", state).put("message", state == 1 ? "valid" : "not valid")));
		}
		if (me == null) {
			return error(-3, "the access token is not valid");
		}
		if (method.equals("unRegister")) {
			members.remove(me.account);
			for (java.util.Iterator<String[]> owners = accessTokens.values().iterator(); owners.hasNext();) {
				if (owners.next()[0].equals(me.account)) {
					owners.remove();
				}
			}
			return ok(method, rows);
		} else if (method.equals("getMemberProfile")) {
			return ok(method, rows.put(new JSONObject().put("nickName", me.nickName).put("imagePath", address + "/profile/" + me.uniqueKey)));
		} else if (method.equals("getAppReceipt")) {
			// the ownership (licence) check: always refused here
			return ok(method, rows.put(new JSONObject().put("isPurchased", "N")), "signature", "");
		} else if (method.equals("getMyReceiptList")) {
			return receipts(me, packageKey, param);
		} else if (method.equals("getFriendList") || method.equals("getInviteFriendList")) {
			for (String account : me.friends) {
				Member friend = members.get(account);
				boolean plays = friend.games.contains(packageKey);
				if (method.equals("getFriendList") || !plays) {
					rows.put(new JSONObject().put("profileImagePath", address + "/profile/" + friend.uniqueKey).put("nickName", friend.nickName)
							.put("uniqueKey", friend.uniqueKey).put("sexCode", "").put("sexCodeName", "").put("age", "")
							.put("isUsed", plays ? "Y" : "N"));
				}
			}
			return ok(method, rows);
		} else if (method.equals("sendMessage")) {
			for (String account : me.friends) {
				if (members.get(account).uniqueKey.equals(param.optString("listener"))) {
					messages.add(new JSONObject(param.toString()).put("from", me.uniqueKey));
					return ok(method, rows);
				}
			}
			return error(-2, "the listener is not a friend");
		} else if (method.equals("forceTransactionClose")) {
			for (Purchase purchase : purchases) {
				if (purchase.account.equals(me.account) && purchase.iapIndex.equals(param.optString("iapIndex"))
						&& purchase.status.equals("TRSC0010")) {
					purchase.status = "TRSC0040";
					return ok(method, rows.put(receipt(purchase, 0)), "signature", "");
				}
			}
			return error(-2, "no open transaction");
		}
		return error(-1, "unknown method " + method);
	}

	/** The user's purchases of the game: paid (isBuyConfirm Y) or open (N), paged by row number. */
	private JSONObject receipts(Member me, String packageKey, JSONObject param) throws Exception {
		JSONArray rows = new JSONArray();
		int total = 0;
		int after = Integer.parseInt(param.optString("lastRowNum", "0"));
		String wanted = param.optString("isBuyConfirm").equals("Y") ? "TRSC0030" : "TRSC0010";
		for (Purchase purchase : purchases) {
			if (purchase.account.equals(me.account) && purchase.packageKey.equals(packageKey) && purchase.status.equals(wanted)
					&& (!param.optString("isManagedOnly").equals("Y") || purchase.product.managed)
					&& (param.optString("transactionID").length() == 0 || param.optString("transactionID").equals(purchase.transactionID))) {
				total++;
				if (total > after && rows.length() < Integer.parseInt(param.optString("pageSize", "100"))) {
					rows.put(receipt(purchase, total));
				}
			}
		}
		return ok("getMyReceiptList", rows, "totalCount", total);
	}

	private static JSONObject receipt(Purchase purchase, int rowNum) throws Exception {
		return new JSONObject().put("regDate", purchase.regDate).put("iapIndex", purchase.iapIndex)
				.put("productKey", purchase.product.productKey).put("productTypeCode", typeCode(purchase.product))
				.put("productTypeText", purchase.product.managed ? "managed" : "consumable").put("subject", purchase.product.subject)
				.put("transactionID", purchase.transactionID).put("transactionStatusCode", purchase.status)
				.put("transactionStatusText", STATUS_TEXT.get(purchase.status)).put("billingPeriodType", "")
				.put("billingPeriodTypeText", "").put("billingStartDateString", "").put("billingEndDateString", "")
				.put("developerPayload", purchase.developerPayload).put("rowNum", Integer.toString(rowNum));
	}

	private static String typeCode(Product product) {
		return product.managed ? "PDTP0010" : "PDTP0020";
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	/** {return: 1, message, result: [{Sdk.method: {totalCount, row}}]} */
	private static JSONObject ok(String method, JSONArray rows) throws Exception {
		return ok(method, rows, "totalCount", rows.length());
	}

	/** The same, with one more value (or another totalCount) beside the rows. */
	private static JSONObject ok(String method, JSONArray rows, String name, Object value) throws Exception {
		JSONObject result = new JSONObject().put("totalCount", rows.length()).put(name, value).put("row", rows);
		return new JSONObject().put("return", "1").put("message", "success")
				.put("result", new JSONArray().put(new JSONObject().put("Sdk." + method, result)));
	}

	private static JSONObject error(int code, String message) {
		try {
			return new JSONObject().put("return", Integer.toString(code)).put("message", message).put("result", new JSONArray());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
