/*
 * Calls WS directly, as the screens do, against the stub service reset before each test. It checks
 * the rules the screen tests lean on: a wrong PIN is refused with a message, a good login's
 * session id works until logout and then gets "01", and a member made by createMember can log in
 * with its PIN.
 */
package com.brarirel.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import com.brarirel.model.WsResponse;
import com.brarirel.stubservice.FeedbackService;
import com.brarirel.util.ProjectPreferences;
import com.brarirel.util.StringUtil;
import com.brarirel.util.Util;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The stub service's rules that every job leans on, through WS as the screens call it.
 */
@RunWith(RobolectricTestRunner.class)
public class WSServiceTest {

	private final WS ws = new WS();
	private Context ctx;

	@Before
	public void setUp() {
		FeedbackService.startShared().reset();
		ctx = RuntimeEnvironment.getApplication();
		ProjectPreferences.SavePreferencesString(ctx, Util.LANGUAGE, "EN");
	}

	private JSONObject login(String memberId, String pin) throws Exception {
		// Both helpers send fixed transport fields: language EN, device ANDROID, API 35, model
		// robolectric and app version 1.0.
		return new JSONObject(ws.login(ctx, memberId, pin, "EN", "ANDROID", "35", "robolectric", "1.0"));
	}

	private String flightsCode(String sessionId) {
		return ws.getMemberFlights(ctx, sessionId, "EN", "ANDROID", "35", "robolectric", "1.0").getResultCode();
	}

	@Test
	public void wrongPinIsRefusedAndTheRightOneOpensASession() throws Exception {
		JSONObject refused = login("TK123456789", "9999");
		// Only "00" means success; a refusal must also carry a non-empty resultMessage.
		assertNotEquals("00", refused.getString("resultCode"));
		assertFalse(StringUtil.isEmpty(refused.getString("resultMessage")));

		JSONObject ok = login("TK123456789", "1234");
		assertEquals("00", ok.getString("resultCode"));
		assertEquals("00", flightsCode(ok.getString("sessionId")));
	}

	@Test
	public void callAfterLogoutGets01() throws Exception {
		String sessionId = login("TK987654321", "4321").getString("sessionId");
		assertEquals("00", ws.logout(ctx, sessionId, "EN", "ANDROID", "35", "robolectric", "1.0").get("resultCode"));
		// After logout the same session id gets "01" instead of "00".
		assertEquals("01", flightsCode(sessionId));
	}

	@Test
	public void memberCreatedWithCreateMemberLogsIn() throws Exception {
		// memberId is only "TK"; the service gives the full number, which getTkNo returns and the
		// login uses.
		JSONObject datas = new JSONObject().put("memberId", "TK").put("gender", "F").put("name", "Zeynep")
				.put("surname", "Kaya").put("pinNumber", "246810").put("securityQuestion", "Favourite colour?")
				.put("securityAnswer", "Blue").put("emailAddress", "zeynep@example.com");
		WsResponse created = ws.createMember(ctx, "ANDROID", "35", "robolectric", "1.0", datas.toString());
		assertEquals("00", created.getResultCode());

		JSONObject ok = login(created.getTkNo(), "246810");
		assertEquals("00", ok.getString("resultCode"));
		// MEMBER_DETAILS in the login answer is JSON text of its own, so it is parsed again to
		// read the name.
		assertEquals("Zeynep", new JSONObject(ok.getString(Util.MEMBER_DETAILS)).getString("D_OUT_NAME"));
	}
}
