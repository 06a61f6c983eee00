/*
 * Builds a form-encoded POST body from name/value pairs, sends it with HttpURLConnection and reads
 * the whole reply into a string decoded as UTF-8. An IOException at any step, whether connecting,
 * writing or reading, prints its stack trace and gives null.
 */
package com.galvolin.temperaturemonitor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Talks to the web database behind the announcements.
 */
public class MyDatabase {
	/**
	 * Posts the params form-encoded to url and returns the response body, or null when the request
	 * fails.
	 */
	protected static String getHttpPost(List<NameValuePair> params, String url) {
		try {
			StringBuilder body = new StringBuilder();
			// Each name and value is URL-encoded and pairs are joined with '&', so [a→1, b→"x y"]
			// becomes a=1&b=x+y. An empty list sends an empty body.
			for (NameValuePair param : params) {
				if (body.length() > 0) body.append('&');
				body.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream output = connection.getOutputStream();
			output.write(body.toString().getBytes("UTF-8"));
			output.close();
			InputStream input = connection.getInputStream();
			ByteArrayOutputStream response = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// read returns -1 only at end of stream, so the reply is copied in chunks of up to
			// 4096 bytes until it is complete.
			for (int len; (len = input.read(buffer)) != -1; ) response.write(buffer, 0, len);
			input.close();
			return response.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
