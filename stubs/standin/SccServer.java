package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for LINE's SCC statistics server: a small HTTP server on localhost that takes the
 * session's posts (R, A, P and the referrers), answers 200 (or the status set) and keeps what it received. The app
 * finds it through the system property line.scc.url (see LGLogin).
 */
public class SccServer {

	/** One post as it arrived. */
	public static class Post {
		public final String path;
		public final String query;
		public final String terminalId;
		public final String channelId;
		public final String body;

		Post(String path, String query, String terminalId, String channelId, String body) {
			this.path = path;
			this.query = query;
			this.terminalId = terminalId;
			this.channelId = channelId;
			this.body = body;
		}
	}

	private final List<Post> received = new ArrayList<Post>();
	private HttpServer server;
	private volatile int status = 200;

	/** Starts on a free port of this machine and returns the address the app is to use. */
	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Post post = new Post(exchange.getRequestURI().getPath(), exchange.getRequestURI().getQuery(),
						exchange.getRequestHeaders().getFirst("X-LGSCC-TerminalId"), exchange.getRequestHeaders().getFirst("X-LGSCC-ChannelId"),
						read(exchange.getRequestBody()));
				synchronized (SccServer.this) {
					received.add(post);
				}
				exchange.sendResponseHeaders(status, -1);
				exchange.close();
			}
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** The status that every post is answered with from now on, such as 503 while it is down. */
	public void answerWith(int status) {
		this.status = status;
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized List<Post> received() {
		return new ArrayList<Post>(received);
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toString("UTF-8");
	}
}
