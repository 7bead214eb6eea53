package com.brarirel.activity;

import android.content.Context;

import com.brarirel.util.ProjectPreferences;
import com.brarirel.util.StringUtil;
import com.brarirel.util.Util;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the push registration id to the feedback service, at R.string.host +
 * R.string.ws_reg_url, as most calls of WS do (a JSON body through StringUtil.post, values
 * in plain text). Request keys:
 *   regId      - the push registration id
 *   memberId   - "TK" + the member number kept under Util.MEMBER_ID (kept only when the member
 *                ticked Remember me), or "" when none is kept
 *   lang       - the stored language (Util.LANGUAGE), e.g. "EN" or "TR"
 *   device, api, model, appVersion - the device fields stored by Splash
 * Reply: resultCode ("00" when registered) and resultMessage.
 */
public final class ServerUtilities {

	/**
	 * Returns true when the service answered resultCode "00".
	 */
	public static boolean register(final Context context, final String regId) {
		String memberId = ProjectPreferences.LoadPreferencesString(context, Util.MEMBER_ID);
		try {
			JSONObject json = new JSONObject();
			json.put("regId", regId);
			json.put("memberId", StringUtil.isEmpty(memberId) ? "" : "TK" + memberId);
			json.put("lang", ProjectPreferences.LoadPreferencesString(context, Util.LANGUAGE));
			json.put("device", ProjectPreferences.LoadPreferencesString(context, "DEVICE"));
			json.put("api", ProjectPreferences.LoadPreferencesString(context, "API"));
			json.put("model", ProjectPreferences.LoadPreferencesString(context, "MODEL"));
			json.put("appVersion", ProjectPreferences.LoadPreferencesString(context, "VERSION"));

			String url = context.getString(R.string.host) + context.getString(R.string.ws_reg_url);
			InputStream io = StringUtil.post(context, url, json.toString());
			if (io != null) {
				JSONObject jsonObject = new JSONObject(StringUtil.convertStreamToString(io));
				return "00".equals(jsonObject.getString("resultCode"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
}
