package com.brarirel.util;

import android.content.Context;
import android.util.Base64;

import com.brarirel.activity.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.X509Certificate;

public class StringUtil {

	/**
	 * True for null, "" and text of blanks only.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * Posts the JSON text to url with basic authentication and returns the reply body, or null
	 * when nothing could be posted or read (no connection, or a reply other than 2xx).
	 */
	public static InputStream post(Context ctx, String url, String json) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			conn.setRequestProperty("Accept", "application/json");
			String auth = ctx.getString(R.string.basic_auth_username) + ":" + ctx.getString(R.string.basic_auth_password);
			conn.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(auth.getBytes("UTF-8"), Base64.NO_WRAP));

			byte[] body = json.getBytes("UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream os = conn.getOutputStream();
			os.write(body);
			os.flush();
			os.close();

			// getInputStream throws for an error status, which ends in the catch below.
			return conn.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Reads the whole stream as UTF-8 text, one "\n" after each line, and closes it.
	 */
	public static String convertStreamToString(InputStream is) {
		StringBuilder sb = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line).append("\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Encrypts text with the public key of the certificate in R.string.ssl_cert
	 * (RSA/ECB/PKCS1Padding, see ProjectPreferences.encrypt) and returns it as Base64 text without
	 * line breaks. Empty text, or any failure, gives "".
	 */
	public static String cryptText(Context ctx, String text) {
		if (isEmpty(text)) {
			return "";
		}
		try {
			X509Certificate cert = ProjectPreferences.getCert(ctx);
			byte[] data = ProjectPreferences.encrypt(cert.getPublicKey(), text);
			return Base64.encodeToString(data, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
