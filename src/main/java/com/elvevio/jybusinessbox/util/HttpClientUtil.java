/*
 * Blocking HTTP helpers, meant for background threads. Every request goes through open, which
 * percent-encodes the URL and sets timeouts, and then through read, which turns any non-200 status
 * into an IOException and returns the body as UTF-8 text. getResult and toMap parse such bodies
 * with one shared Gson.
 */
package com.elvevio.jybusinessbox.util;

import com.elvevio.jybusinessbox.model.AppResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpClientUtil {
	private static final Gson gson = new Gson();

	/** GET 请求,返回内容 */
	public static String sendRequest(String url) throws IOException {
		return read(open(url));
	}

	/** 表单 POST 请求,返回内容 */
	public static String sendPostRequest(String url, Map<String, String> params) throws IOException {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			// Null values are left out, and the first kept pair gets no leading "&". In iteration
			// order, {a=1, b=null, c=x y} gives a=1&c=x+y, since URLEncoder writes a space as "+".
			if (param.getValue() != null) {
				form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
		}
		HttpURLConnection conn = open(url);
		// Both must be set before getOutputStream, because that call opens the connection.
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		return read(conn);
	}

	public static Map<String, Object> toMap(String json) {
		// Gson turns JSON numbers in an Object map into Double, so 7 comes back as 7.0.
		return gson.fromJson(json, new TypeToken<Map<String, Object>>() {}.getType());
	}

	public static AppResult getResult(String url) throws IOException {
		return gson.fromJson(sendRequest(url), AppResult.class);
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(quote(url)).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		return conn;
	}

	private static String read(HttpURLConnection conn) throws IOException {
		// getResponseCode sends the request if it has not gone out yet, so connection errors
		// surface here as well.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + conn.getResponseCode() + ": " + conn.getURL());
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			body.write(buffer, 0, n);
		}
		in.close();
		return body.toString("UTF-8");
	}

	/** 把网址里不能直接出现的字符(中文、空格等)转成 %XX */
	private static String quote(String url) throws IOException {
		StringBuilder quoted = new StringBuilder();
		for (byte b : url.getBytes("UTF-8")) {
			// Bytes are signed, so every byte of a non-ASCII character is negative and gets
			// encoded, as do space and control bytes. "%" and other printable ASCII pass through
			// unchanged, so input that is already encoded, like "%26", survives.
			if (b > ' ' && b < 127) {
				quoted.append((char) b);
			} else {
				// b & 0xff maps the byte to 0..255: "中" becomes %E4%B8%AD and a space becomes %20.
				quoted.append(String.format("%%%02X", b & 0xff));
			}
		}
		return quoted.toString();
	}
}
