/*
 * Stand-in for the game's global high-score server (http://scores.example/heli_server/index.php),
 * which is not available. It is not the real server: a plain single-file program on the JDK's own
 * HTTP server that keeps the scores it is sent in memory and answers the ranked table as XML.
 *
 * Start: java stubs/ScoreServer.java PORT
 * The game reaches it as its HTTP proxy: -Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT
 *
 * Request: GET ...?id=ID&name=NAME[&coins=N][&need_upd=1]. It keeps the best coins per id and the
 * latest name (need_upd=1 is a rename). Reply (text/xml): the top ten as <r t="rec" .../> rows, and,
 * when the player ranks below them, a <r t="line"/> row and the player's own row. It cannot know a
 * player's country, so country_code is empty and the game shows its default flag.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {
	static final int TOP = 10;
	static final Map<String, String> names = new LinkedHashMap<String, String>();
	static final Map<String, Integer> coins = new HashMap<String, Integer>();

	public static void main(String[] args) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/heli_server/index.php", ScoreServer::answer);
		server.start();
		System.out.println("score server stand-in on port " + args[0]);
	}

	static synchronized void answer(HttpExchange ex) throws java.io.IOException {
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		String id = q.get("id");
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<table>\n");
		if (id != null) {
			names.put(id, q.containsKey("name") ? q.get("name") : names.getOrDefault(id, ""));
			int sent = q.containsKey("coins") ? Integer.parseInt(q.get("coins")) : 0;
			coins.put(id, Math.max(sent, coins.getOrDefault(id, 0)));
		}
		List<String> ranked = new ArrayList<String>(names.keySet());
		ranked.sort((a, b) -> coins.get(b) - coins.get(a));
		for (int i = 0; i < ranked.size() && i < TOP; i++) row(xml, ranked, i);
		int own = ranked.indexOf(id);
		if (own > TOP) xml.append("<r t=\"line\"/>\n");
		if (own >= TOP) row(xml, ranked, own);
		byte[] body = xml.append("</table>\n").toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static void row(StringBuilder xml, List<String> ranked, int i) {
		String r = ranked.get(i);
		xml.append("<r t=\"rec\" index=\"").append(i + 1).append("\" country_code=\"\" id=\"").append(escape(r))
			.append("\" name=\"").append(escape(names.get(r))).append("\" coins=\"").append(coins.get(r)).append("\"/>\n");
	}

	static Map<String, String> query(String raw) throws java.io.UnsupportedEncodingException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw == null) return q;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return q;
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
