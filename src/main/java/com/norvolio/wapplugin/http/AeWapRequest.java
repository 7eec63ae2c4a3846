/*
 * Loads the settings once per instance, choosing the sandbox or the live base URL. The order,
 * receipt and store URLs are built by appending a path and a p query parameter to that base.
 * wapRequest fetches such a URL with a plain GET.
 */
package com.norvolio.wapplugin.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

/**
 * The wap server's URLs and key, from wap.properties beside this class, and the request itself.
 */
public class AeWapRequest {
	private String	baseUrl;
	private String	key;

	public AeWapRequest(boolean isSandbox) {
		Properties settings = new Properties();
		try (InputStream in = AeWapRequest.class.getResourceAsStream("wap.properties")) {
			settings.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("wap.properties can not be read", e);
		}
		baseUrl = settings.getProperty(isSandbox ? "sandbox.url" : "live.url");
		key = settings.getProperty("key");
	}

	public String getAeGetProperties() {
		return baseUrl + "order?p=";
	}

	public String getAeGetPropertiesReceipt() {
		return baseUrl + "receipt?p=";
	}

	public String getAeStoreUrl() {
		return baseUrl + "store?p=";
	}

	public String getKeyStore() {
		return key;
	}

	/**
	 * GETs the URL and returns the body.
	 */
	public String wapRequest(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Ten-second limits for connecting and for each read, so a silent server ends in an
		// exception rather than a hang.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try (InputStream in = conn.getInputStream()) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			// The body is decoded as UTF-8 whatever charset the response declares.
			return body.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
