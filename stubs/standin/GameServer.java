package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the game's servers, which are not rebuilt here: a small HTTP server on localhost
 * that answers the app's bootstrap (getServer with the server set and base addresses, the server
 * status, the event and notice list, the version) and its push registrations, and serves the web
 * pages the app opens. It answers from what the host set (service, maintenance, update, version,
 * events, notices) and keeps what it was sent (push registrations, requests). The app finds it
 * through url.getServer.master of gems.properties.
 */
public class GameServer {

	private final String serviceId;
	private HttpServer server;
	private String base;
	private String maintenanceMsg = null;
	private boolean update = false;
	private int version = 0;
	private final JSONArray events = new JSONArray();
	private final JSONArray notices = new JSONArray();
	private final Map<String, String> registrations = new HashMap<String, String>();
	private final List<String> requests = new ArrayList<String>();

	public GameServer(String serviceId) {
		this.serviceId = serviceId;
	}

	/**
	 * Starts on the port of the given address, such as url.getServer.master (0: a free port), and
	 * returns its base address.
	 */
	public String start(String address) throws IOException {
		int port = URI.create(address).getPort();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		return base;
	}

	public void stop() {
		server.stop(0);
	}

	/** Maintenance with its message, or none with null. */
	public synchronized void setMaintenance(String msg) {
		maintenanceMsg = msg;
	}

	public synchronized void setUpdate(boolean required) {
		update = required;
	}

	/** The version code of the newest client. */
	public synchronized void setVersion(int versionCode) {
		version = versionCode;
	}

	/** An event page with its title, and the link a tap on it opens. */
	public synchronized void addEvent(String title, String link) {
		events.put(item(events.length() + 1, "event", title, link));
	}

	public synchronized void addNotice(String title) {
		notices.put(item(100 + notices.length() + 1, "notice", title, ""));
	}

	/** The registration id that the app sent for a session. */
	public synchronized String registration(String session) {
		return registrations.get(session);
	}

	/** Each request as its path and form. */
	public synchronized List<String> requests() {
		return new ArrayList<String>(requests);
	}

	private JSONObject item(int sn, String type, String title, String link) {
		JSONObject item = new JSONObject();
		put(item, "sn", sn);
		put(item, "lang", "EN");
		put(item, "billing", "google");
		put(item, "notice_type", type);
		put(item, "priority", sn);
		put(item, "url", base + "page/" + type + sn + "?title=" + title.replace(' ', '+'));
		put(item, "link", link);
		return item;
	}

	private void answer(HttpExchange exchange) throws IOException {
		Map<String, String> form = GemCoinApiServer.readForm(exchange.getRequestBody());
		String path = exchange.getRequestURI().getPath().substring(1);
		String body;
		String type = "application/json; charset=UTF-8";
		synchronized (this) {
			requests.add(path + " " + form);
			JSONObject json = handle(path, form);
			if (json != null) {
				body = json.toString();
			} else {
				String query = exchange.getRequestURI().getQuery();
				body = "<html><body><h1>" + path + "</h1><p>" + (query == null ? "" : query) + "</p></body></html>";
				type = "text/html; charset=UTF-8";
			}
		}
		byte[] bytes = body.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private JSONObject handle(String path, Map<String, String> form) {
		JSONObject json = new JSONObject();
		if (path.equals("getServer.php")) {
			if (!serviceId.equals(form.get("service_id")) || form.get("version") == null) {
				put(json, "error", -1);
				return json;
			}
			put(json, "error", 0);
			put(json, "server_set", "live");
			put(json, "base_url_master", base);
			put(json, "base_url_game", base + "game/");
			put(json, "base_url_cheat", base + "cheat/");
		} else if (path.equals("getServerStat.php")) {
			put(json, "maintenance", maintenanceMsg == null ? 0 : 1);
			put(json, "msg", maintenanceMsg == null ? "" : maintenanceMsg);
			put(json, "update", update ? 1 : 0);
		} else if (path.equals("getNoticeList.php")) {
			put(json, "event", events);
			put(json, "notice", notices);
		} else if (path.equals("getVersion.php")) {
			put(json, "version", version);
		} else if (path.equals("gcm/update.php") || path.equals("gcm/delete.php")) {
			String session = form.get("session");
			if (session == null || session.length() == 0) {
				put(json, "error", -1);
				return json;
			}
			if (path.equals("gcm/update.php")) {
				registrations.put(session, form.get("regid"));
			} else {
				registrations.remove(session);
			}
			put(json, "error", 0);
		} else {
			return null;
		}
		return json;
	}

	private static void put(JSONObject json, String key, Object value) {
		try {
			json.put(key, value);
		} catch (Exception e) {
			throw new IllegalArgumentException(key, e);
		}
	}
}
