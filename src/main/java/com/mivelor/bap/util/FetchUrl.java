package com.mivelor.bap.util;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Fetches a URL with an HTTP GET. Must run off the UI thread.
 */
public class FetchUrl {
	private static final String DEBUG_TAG = "FetchUrl";

	public FetchUrl(Context context) {
	}

	/**
	 * Returns the body text, or "" when the fetch fails.
	 */
	public String doFetch(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try (InputStream in = conn.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			Log.e(DEBUG_TAG, "doFetch: " + e.getMessage());
			return "";
		}
	}
}
