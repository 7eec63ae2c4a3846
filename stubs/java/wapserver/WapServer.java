/*
 * Stand-in for the game's wap payment server, on this machine at the port of the plug-in's
 * wap.properties. Every request carries p=, the hex AES text of its parameters under the shared
 * key. The store page records an order (app id, device id, discount, sandbox) and names it;
 * method=1 lists that app and device's orders, one a line; method=2 deletes the listed ids.
 * Start: java stubs/java/wapserver/WapServer.java [path of wap.properties]
 */
package wapserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class WapServer {
	private static final String SETTINGS = "src/main/resources/com/norvolio/wapplugin/http/wap.properties";
	private static final Map<Integer, Map<String, String>> orders = new LinkedHashMap<>();
	private static HttpServer server;
	private static String key;
	private static int lastOrder;

	public static void main(String[] args) throws IOException {
		Properties settings = new Properties();
		try (InputStream in = new FileInputStream(args.length > 0 ? args[0] : SETTINGS)) {
			settings.load(in);
		}
		key = settings.getProperty("key");
		int port = Integer.parseInt(settings.getProperty("port"));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", WapServer::handle);
		server.start();
		System.out.println("wap server listening on port " + port);
	}

	public static void stop() {
		server.stop(0);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String answer;
		try {
			answer = answer(exchange.getRequestURI().getPath(), params(exchange.getRequestURI().getRawQuery()));
		} catch (Exception e) {
			status = 400;
			answer = "bad request";
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static synchronized String answer(String path, Map<String, String> params) {
		String method = params.get("method");
		if ("1".equals(method)) {
			StringBuilder list = new StringBuilder();
			for (Map.Entry<Integer, Map<String, String>> order : orders.entrySet()) {
				Map<String, String> o = order.getValue();
				if (o.get("appId").equals(params.get("appId")) && o.get("deviceId").equals(params.get("deviceId"))) {
					list.append("orderId=").append(order.getKey()).append("&discount=").append(o.get("discount"))
							.append("&sandbox=").append(o.get("sandbox")).append('\n');
				}
			}
			return list.toString();
		}
		if ("2".equals(method)) {
			int deleted = 0;
			for (String id : params.get("orderId").split(",")) {
				if (orders.remove(Integer.valueOf(id.trim())) != null) {
					deleted++;
				}
			}
			return "deleted " + deleted;
		}
		if (!path.endsWith("/store") || params.get("appId") == null || params.get("deviceId") == null) {
			throw new IllegalArgumentException(path);
		}
		orders.put(++lastOrder, params);
		return "<html><body>Order " + lastOrder + " placed for app " + params.get("appId") + ", device "
				+ params.get("deviceId") + ", discount " + params.get("discount") + ".</body></html>";
	}

	/** Decrypts p= of the query and splits the parameters. */
	private static Map<String, String> params(String query) throws Exception {
		String hex = query.substring(query.indexOf("p=") + 2);
		byte[] encrypted = new byte[hex.length() / 2];
		for (int i = 0; i < encrypted.length; i++) {
			encrypted[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		byte[] raw = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(raw, 0, 16, "AES"));
		Map<String, String> params = new HashMap<>();
		for (String pair : new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			params.put(pair.substring(0, eq), pair.substring(eq + 1));
		}
		return params;
	}
}
