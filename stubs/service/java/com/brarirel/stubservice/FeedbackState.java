package com.brarirel.stubservice;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stand-in service's state and rules: the seed data of stubs/service/data.json, plus the
 * sessions, ratings, new members, PINs, push registrations, mails and tweets made since. Every reply is
 * built from this state and the request. Result codes: "00" done, "01" unknown, logged-out or
 * expired session, "02" refused (with a message in the request's language, TR or EN).
 */
final class FeedbackState {

	private static final long SESSION_IDLE_MS = 30 * 60 * 1000L;

	/** Parts of a reply that WS reads before or besides the codes, so that refusals and "01" parse too. */
	private static final JSONObject SHAPES = json("""
			{"ws_get_member_flights": {"flightDetails": []}, "ws_create_Member": {"tkNo": ""},
			 "ws_get_services": {"services": []}, "ws_get_airports_by_lang": {"airports": []},
			 "ws_evaluate_survey": {"mil": 0, "surveyId": 0, "winMil": false, "milText": ""},
			 "ws_free_flight": {"flights": []}, "ws_advertising": {"image": "", "advertising": "00"},
			 "ws_get_evaluation_cause": {"causes": [], "freeFormat": false},
			 "ws_get_past_flights": {"pastFlight": []}, "ws_get_past_evaluations": {"pastSurveys": []},
			 "ws_get_member_security_question": {"question": ""},
			 "ws_get_citylist_by_country": {"cityList": []}, "ws_get_districtlist_by_city": {"districtList": []}}
			""");

	/** Request fields of createMember/updateMember and the memberDetails keys (as the screens read them) they set. */
	private static final String[][] FIELDS = {
		{"gender", "D_OUT_SEX"}, {"academic_title", "D_OUT_ACADEMIC_TITLE"}, {"name", "D_OUT_NAME"},
		{"middleName", "D_OUT_MIDDLE_NAME"}, {"surname", "D_OUT_SURNAME"},
		{"corrspondanceLanguage", "D_OUT_COMMUNICATION_LANG"}, {"nationality", "D_OUT_NATIONALITY"},
		{"identityCardNo", "D_OUT_IDENTITY_CARD_NO"}, {"addressPreferance", "D_OUT_PRIMARY_ADDRESS_TYPE"},
		{"address", "D_OUT_PRIMARY_ADDRESS"}, {"zipCode", "D_OUT_PRIMARY_ZIP_CODE"}, {"country", "D_OUT_PRIMARY_COUNTRY"},
		{"city", "D_OUT_PRIMARY_CITY"}, {"district_code", "D_OUT_PRIMARY_DISTRICT"}, {"telCountry", "telCountryCode"},
		{"telArea", "telAreaCode"}, {"tel", "tel"}, {"mobileTelCountry", "gsmCountryCode"}, {"mobileTelArea", "gsmAreaCode"},
		{"mobileTel", "gsm"}, {"wantSms", "D_OUT_WANT_SMS"}, {"emailAddress", "D_OUT_PRIMARY_EMAIL_ADDR"},
		{"seatPreferanceCode", "D_OUT_SEAT_PREF"}, {"mealPreferanceCode", "D_OUT_ MEAL_PREF"},
		{"hobbyCode1", "D_OUT_HOBBY1"}, {"hobbyCode2", "D_OUT_HOBBY2"}, {"hobbyCode3", "D_OUT_HOBBY3"},
		{"musicPreferanceCode1", "D_OUT_MUSIC_PREF1"}, {"musicPreferanceCode2", "D_OUT_MUSIC_PREF2"},
		{"musicPreferanceCode3", "D_OUT_MUSIC_PREF3"}, {"isMarried", "D_OUT_IS_MARRIED"},
		{"jobTitleCode", "D_OUT_JOB_TITLE_CODE"}, {"industryCode", "D_OUT_JOB_INDUSTRY_CODE"}};
	private static final String NOT_KEPT = " lang device api model appVersion guid sessionId pinNumber securityAnswer ";

	/** Messages: key, English, Turkish. */
	private static final String[][] MESSAGES = {
		{"ok", "Done.", "İşlem tamamlandı."},
		{"loginWrong", "Your member number or PIN is wrong.", "Üye numaranız veya PIN kodunuz hatalı."},
		{"welcome", "Welcome, %s.", "Hoş geldiniz, %s."},
		{"firstLogin", "Welcome, %1$s! You have won %2$d miles for your first login.", "Hoş geldiniz, %1$s! İlk girişiniz için %2$d mil kazandınız."},
		{"session", "Your session has expired. Please log in again.", "Oturumunuzun süresi doldu. Lütfen yeniden giriş yapın."},
		{"logout", "You have logged out.", "Çıkış yaptınız."},
		{"missing", "Please fill in: %s.", "Lütfen doldurun: %s."},
		{"pinBad", "A PIN is at least 4 digits.", "PIN kodu en az 4 rakamdan oluşur."},
		{"emailBad", "Please enter a valid e-mail address.", "Lütfen geçerli bir e-posta adresi girin."},
		{"numberBad", "A member number is TK and 9 digits.", "Üye numarası TK ve 9 rakamdan oluşur."},
		{"numberTaken", "Member number %s is already taken, please choose another number.", "%s üye numarası kullanımda, lütfen başka bir numara seçin."},
		{"created", "Welcome! Your membership has been created.", "Hoş geldiniz! Üyeliğiniz oluşturuldu."},
		{"updated", "Your details have been updated. Please log in again.", "Bilgileriniz güncellendi. Lütfen yeniden giriş yapın."},
		{"unknownMember", "No member was found with this number.", "Bu numaraya kayıtlı üye bulunamadı."},
		{"emailWrong", "This e-mail address is not the member's.", "Bu e-posta adresi üyeye ait değil."},
		{"answerWrong", "The answer to the security question is wrong.", "Güvenlik sorusunun cevabı hatalı."},
		{"pinSent", "Your new PIN has been sent to %s.", "Yeni PIN kodunuz %s adresine gönderildi."},
		{"pinMail", "Dear %1$s,\nyour new PIN is %2$s.\nIf you did not ask for it, please call us.",
			"Sayın %1$s,\nyeni PIN kodunuz: %2$s.\nBu talebi siz yapmadıysanız lütfen bizi arayın."},
		{"unknownService", "This service cannot be rated.", "Bu hizmet değerlendirilemez."},
		{"unknownFlight", "This flight was not found.", "Bu uçuş bulunamadı."},
		{"alreadyRated", "You have already rated this service on this flight.", "Bu uçuştaki bu hizmeti zaten değerlendirdiniz."},
		{"rated", "Thank you for your feedback.", "Geri bildiriminiz için teşekkür ederiz."},
		{"milText", "Thank you! You have won %1$d miles for rating flight %2$s.", "Teşekkürler! %2$s uçuşunu değerlendirdiğiniz için %1$d mil kazandınız."},
		{"unknownSurvey", "This rating was not found.", "Bu değerlendirme bulunamadı."},
		{"noCause", "Please choose at least one reason.", "Lütfen en az bir neden seçin."},
		{"detailSaved", "Thank you, your reasons have been saved.", "Teşekkürler, nedenleriniz kaydedildi."},
		{"shareBad", "Unknown share.", "Bilinmeyen paylaşım."},
		{"shared", "Your share has been recorded.", "Paylaşımınız kaydedildi."},
		{"registered", "Registered.", "Kaydedildi."}};

	private final JSONObject data;
	private final Map<String, JSONObject> members = new LinkedHashMap<String, JSONObject>();
	private final Map<String, String> sessions = new LinkedHashMap<String, String>();
	private final Map<String, Long> sessionSeen = new HashMap<String, Long>();
	private final List<JSONObject> surveys = new ArrayList<JSONObject>();
	private final JSONObject registrations = new JSONObject();
	private final JSONArray mails = new JSONArray();
	private final JSONArray tweets = new JSONArray();
	private final Random random = new Random();
	private long nextMemberNo;
	private long nextSurveyId;

	FeedbackState(JSONObject data) throws JSONException {
		this.data = data;
		JSONArray list = data.getJSONArray("members");
		for (int i = 0; i < list.length(); i++) {
			JSONObject m = list.getJSONObject(i);
			members.put(tkNo(m), m);
		}
		nextMemberNo = data.getLong("nextMemberNo");
		nextSurveyId = data.getLong("nextSurveyId");
	}

	JSONObject call(String name, JSONObject q) throws JSONException {
		String lang = "TR".equalsIgnoreCase(q.optString("lang").trim()) ? "TR" : "EN";
		JSONObject r = answer(name, q, lang);
		JSONObject shape = SHAPES.optJSONObject(name);
		if (shape != null) {
			for (Iterator<String> it = shape.keys(); it.hasNext();) {
				String k = it.next();
				if (!r.has(k)) {
					r.put(k, shape.get(k));
				}
			}
		}
		return r;
	}

	private JSONObject answer(String name, JSONObject q, String lang) throws JSONException {
		switch (name) {
		case "ws_login":
			return login(q, lang);
		case "ws_create_Member":
			return createMember(q, lang);
		case "ws_advertising":
			JSONObject ad = data.getJSONObject("advertising");
			return reply("00", msg(lang, "ok")).put("advertising", ad.optBoolean("active") ? "01" : "00")
					.put("image", ad.optString("image"));
		case "ws_reset_pin_with_email":
			return resetPin(q.optString("memberId"), false, q.optString("email"), lang);
		case "ws_reset_pin_with_security_question":
			return resetPin(q.optString("memberId"), true, q.optString("securityAnswer"), lang);
		case "ws_get_member_security_question":
			JSONObject asked = members.get(q.optString("tkno").trim());
			return asked == null ? reply("02", msg(lang, "unknownMember"))
					: reply("00", msg(lang, "ok")).put("question", asked.optString("question"));
		case "ws_get_citylist_by_country":
			return reply("00", msg(lang, "ok")).put("cityList",
					local(data.getJSONObject("cities").optJSONArray(q.optString("country")), lang));
		case "ws_get_districtlist_by_city":
			return reply("00", msg(lang, "ok")).put("districtList",
					local(data.getJSONObject("districts").optJSONArray(q.optString("cityCode")), lang));
		case "ws_get_dropdown_list":
			JSONObject lists = data.getJSONObject("dropdowns");
			JSONObject all = reply("00", msg(lang, "ok"));
			for (Iterator<String> it = lists.keys(); it.hasNext();) {
				String k = it.next();
				all.put(k, local(lists.getJSONArray(k), lang));
			}
			return all;
		case "ws_get_ff_programs":
			return reply("00", msg(lang, "ok")).put("ffPrograms", local(data.getJSONArray("ffPrograms"), lang))
					.put("ffProgramsDetail", local(data.getJSONArray("ffProgramsDetail"), lang));
		case "ws_reg_url":
			return register(q, lang);
		}
		String sessionId = q.optString("sessionId");
		JSONObject m = sessionMember(sessionId);
		if (m == null) {
			return reply("01", msg(lang, "session"));
		}
		switch (name) {
		case "ws_logout":
			sessions.remove(sessionId);
			sessionSeen.remove(sessionId);
			return reply("00", msg(lang, "logout"));
		case "ws_get_member_flights":
			JSONArray flights = new JSONArray();
			JSONArray own = m.getJSONArray("flights");
			for (int i = 0; i < own.length(); i++) {
				flights.put(copy(own.getJSONObject(i)));
			}
			return reply("00", msg(lang, "ok")).put("flightDetails", flights);
		case "ws_update_Member":
			return updateMember(m, q, lang);
		case "ws_get_services":
			return services(m, q, lang);
		case "ws_get_airports_by_lang":
			return reply("00", msg(lang, "ok")).put("airports", local(data.getJSONArray("airports"), lang));
		case "ws_evaluate_survey":
			return evaluate(m, q, lang);
		case "ws_free_flight":
			return freeFlights(q, lang);
		case "ws_get_evaluation_cause":
			if (!q.has("positive")) {
				return reply("02", msg(lang, "missing", "positive"));
			}
			JSONObject reasons = reasons(q.optString("serviceCode"), q.getBoolean("positive"));
			return reply("00", msg(lang, "ok")).put("causes", local(reasons.optJSONArray("causes"), lang))
					.put("freeFormat", reasons.optBoolean("freeFormat"));
		case "ws_send_survey_detail":
			return surveyDetail(m, q, lang);
		case "ws_update_survey_share":
			JSONObject shared = survey(m, q.optString("id"));
			String share = q.optString("share");
			if (shared == null) {
				return reply("02", msg(lang, "unknownSurvey"));
			} else if (!share.equals("F") && !share.equals("T")) {
				return reply("02", msg(lang, "shareBad"));
			}
			shared.put(share.equals("F") ? "facebookShare" : "twitterShare", true);
			return reply("00", msg(lang, "shared"));
		case "ws_get_past_flights":
			return pastFlights(m, lang);
		case "ws_get_past_evaluations":
			return pastEvaluations(m, q, lang);
		}
		throw new IllegalArgumentException("no rule for " + name);
	}

	private JSONObject login(JSONObject q, String lang) throws JSONException {
		JSONObject m = members.get(q.optString("member_id").trim());
		if (m == null || !m.getString("pin").equals(q.optString("pin_number"))) {
			return reply("02", msg(lang, "loginWrong"));
		}
		String sessionId = UUID.randomUUID().toString();
		sessions.put(sessionId, tkNo(m));
		sessionSeen.put(sessionId, System.currentTimeMillis());
		JSONObject details = m.getJSONObject("details");
		boolean first = !m.optBoolean("loggedInBefore");
		int miles = data.getInt("milesForFirstLogin");
		m.put("loggedInBefore", true);
		if (first) {
			m.put("miles", m.optLong("miles") + miles);
		}
		return reply("00", first ? msg(lang, "firstLogin", details.optString("D_OUT_NAME"), miles)
				: msg(lang, "welcome", details.optString("D_OUT_NAME")))
				.put("sessionId", sessionId).put("memberDetails", copy(details))
				.put("shareFacebook", m.optBoolean("shareFacebook")).put("shareTwitter", m.optBoolean("shareTwitter"))
				.put("freeFlight", m.optBoolean("freeFlight")).put("winMil", first);
	}

	private JSONObject sessionMember(String sessionId) {
		String tkNo = sessions.get(sessionId);
		if (tkNo == null) {
			return null;
		}
		long now = System.currentTimeMillis();
		if (now - sessionSeen.get(sessionId) > SESSION_IDLE_MS) {
			sessions.remove(sessionId);
			sessionSeen.remove(sessionId);
			return null;
		}
		sessionSeen.put(sessionId, now);
		return members.get(tkNo);
	}

	private JSONObject createMember(JSONObject q, String lang) throws JSONException {
		String refused = check(q, true, lang);
		if (refused != null) {
			return reply("02", refused);
		}
		String no = q.optString("memberId").trim();
		if (no.isEmpty() || no.equals("TK")) {
			do {
				no = "TK" + nextMemberNo++;
			} while (members.containsKey(no));
		} else if (!no.matches("TK\\d{9}")) {
			return reply("02", msg(lang, "numberBad"));
		} else if (members.containsKey(no)) {
			return reply("02", msg(lang, "numberTaken", no));
		}
		// the SMS answer comes as true/false and is kept as the T/F of the member details and update
		if (q.optString("wantSms").matches("true|false")) {
			q.put("wantSms", q.getBoolean("wantSms") ? "T" : "F");
		}
		JSONObject m = copy(data.getJSONObject("newMember"));
		m.getJSONObject("details").put("D_OUT_FFID", no);
		apply(m, q);
		members.put(no, m);
		return reply("00", msg(lang, "created")).put("tkNo", no);
	}

	private JSONObject updateMember(JSONObject m, JSONObject q, String lang) throws JSONException {
		String refused = check(q, false, lang);
		if (refused != null) {
			return reply("02", refused);
		}
		apply(m, q);
		return reply("00", msg(lang, "updated"));
	}

	/** A refusal message, or null. A new member needs every field; an update may leave out all but the names and e-mail. */
	private String check(JSONObject q, boolean create, String lang) {
		StringBuilder missing = new StringBuilder();
		for (String k : new String[] {"name", "surname", "emailAddress", "pinNumber", "securityQuestion", "securityAnswer"}) {
			boolean needed = create || (q.has(k) && k.matches("name|surname|emailAddress"));
			if (needed && q.optString(k).trim().isEmpty()) {
				missing.append(missing.length() > 0 ? ", " : "").append(k);
			}
		}
		if (missing.length() > 0) {
			return msg(lang, "missing", missing);
		} else if (!q.optString("emailAddress").isEmpty() && !q.optString("emailAddress").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return msg(lang, "emailBad");
		} else if (!q.optString("pinNumber").isEmpty() && !q.optString("pinNumber").matches("\\d{4,}")) {
			return msg(lang, "pinBad");
		}
		return null;
	}

	/** Sets the member's details, PIN and question from the request's filled fields, and keeps the rest of it as "profile". */
	private void apply(JSONObject m, JSONObject q) throws JSONException {
		JSONObject d = m.getJSONObject("details");
		for (String[] f : FIELDS) {
			if (!q.optString(f[0]).isEmpty()) {
				d.put(f[1], q.optString(f[0]));
			}
		}
		if (!q.optString("gender").isEmpty()) {
			d.put("D_OUT_TITLE", q.optString("gender").equals("M") ? "MR" : "MS");
		}
		String birth = date(q, "dateOfBirth");
		if (birth != null) {
			d.put("D_OUT_BIRTH_DATE", birth);
		}
		String wedding = date(q, "weddingAnniversary");
		if (wedding != null) {
			d.put("D_OUT_WEDDING_DATE", wedding);
		}
		if (q.has("favoriteCities")) {
			String[] cities = q.optString("favoriteCities").split(",");
			for (int i = 1; i <= 3; i++) {
				d.remove("D_OUT_ PRIMARY_CITY" + i);
				if (i <= cities.length && !cities[i - 1].trim().isEmpty()) {
					d.put("D_OUT_ PRIMARY_CITY" + i, cities[i - 1].trim());
				}
			}
		}
		String[][] secrets = {{"pinNumber", "pin"}, {"securityQuestion", "question"}, {"securityAnswer", "answer"}};
		for (String[] s : secrets) {
			if (!q.optString(s[0]).isEmpty()) {
				m.put(s[1], q.optString(s[0]));
			}
		}
		JSONObject profile = m.optJSONObject("profile") != null ? m.getJSONObject("profile") : new JSONObject();
		for (Iterator<String> it = q.keys(); it.hasNext();) {
			String k = it.next();
			if (!NOT_KEPT.contains(" " + k + " ")) {
				profile.put(k, q.get(k));
			}
		}
		m.put("profile", profile);
	}

	/** "dd.MM.yyyy" from the request's <prefix>Day, Month and Year, or null when one is empty. */
	private static String date(JSONObject q, String prefix) {
		String day = q.optString(prefix + "Day"), month = q.optString(prefix + "Month"), year = q.optString(prefix + "Year");
		if (day.isEmpty() || month.isEmpty() || year.isEmpty()) {
			return null;
		}
		return pad(day) + "." + pad(month) + "." + year;
	}

	private JSONObject resetPin(String no, boolean byAnswer, String given, String lang) throws JSONException {
		JSONObject m = members.get(no.trim());
		if (m == null) {
			return reply("02", msg(lang, "unknownMember"));
		}
		JSONObject d = m.getJSONObject("details");
		String email = d.optString("D_OUT_PRIMARY_EMAIL_ADDR");
		String expected = byAnswer ? m.optString("answer") : email;
		if (expected.trim().isEmpty() || !expected.trim().equalsIgnoreCase(given.trim())) {
			return reply("02", msg(lang, byAnswer ? "answerWrong" : "emailWrong"));
		}
		String pin = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
		m.put("pin", pin);
		String text = msg(lang, "pinMail", d.optString("D_OUT_NAME") + " " + d.optString("D_OUT_SURNAME"), pin);
		mails.put(new JSONObject().put("to", email).put("tkNo", no.trim()).put("text", text));
		System.out.println("FeedbackService would send this mail to " + email + ":\n" + text);
		return reply("00", msg(lang, "pinSent", email));
	}

	private JSONObject register(JSONObject q, String lang) throws JSONException {
		String regId = q.optString("regId");
		if (regId.isEmpty()) {
			return reply("02", msg(lang, "missing", "regId"));
		}
		JSONObject device = copy(q).put("regId", regId).put("registered", now());
		JSONObject m = sessionMember(q.optString("sessionId"));
		if (m == null) {
			m = members.get(q.optString("memberId").trim());
		}
		if (m != null) {
			device.put("tkNo", tkNo(m));
		}
		registrations.put(regId, device);
		return reply("00", msg(lang, "registered"));
	}

	private JSONObject services(JSONObject m, JSONObject q, String lang) throws JSONException {
		String flight = flightKey(q.optString("flightNumber"), q.optString("activityDate"));
		JSONArray all = data.getJSONArray("services");
		JSONArray list = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject s = all.getJSONObject(i);
			JSONObject rated = rating(m, flight, s.getString("code"));
			JSONObject o = new JSONObject().put("code", s.getString("code")).put("name", local(s.get("name"), lang))
					.put("last", s.getBoolean("last")).put("multiple", s.getBoolean("multiple"))
					.put("evaluable", rated == null).put("surveyId", rated == null ? 0 : rated.getLong("id"))
					.put("facebookShare", rated != null && rated.getBoolean("facebookShare"))
					.put("twitterShare", rated != null && rated.getBoolean("twitterShare"));
			if (rated != null) {
				o.put("positive", rated.getBoolean("positive"));
			}
			list.put(o);
		}
		return reply("00", msg(lang, "ok")).put("services", list);
	}

	private JSONObject evaluate(JSONObject m, JSONObject q, String lang) throws JSONException {
		String code = q.optString("serviceCode");
		JSONObject service = service(code);
		String number = q.optString("flightNumber");
		String date = normDate(q.optString("activityDate"));
		JSONObject own = find(m.getJSONArray("flights"), number, date);
		JSONObject flight = own != null ? own : find(data.getJSONArray("timetable"), number, date);
		String key = flightKey(number, date);
		if (service == null || !service.getBoolean("last")) {
			return reply("02", msg(lang, "unknownService"));
		} else if (!q.has("positive")) {
			return reply("02", msg(lang, "missing", "positive"));
		} else if (flight == null) {
			return reply("02", msg(lang, "unknownFlight"));
		} else if (rating(m, key, code) != null) {
			return reply("02", msg(lang, "alreadyRated"));
		}
		boolean first = own != null && rating(m, key, null) == null;
		int mil = first ? data.getInt("milesForRating") : 0;
		JSONObject s = new JSONObject().put("id", nextSurveyId++).put("tkNo", tkNo(m)).put("flight", key)
				.put("flightNumber", number).put("activityDate", date).put("activityTime", flight.optString("activityTime"))
				.put("origin", flight.optString("origin")).put("destination", flight.optString("destination"))
				.put("flyerId", own != null ? own.optString("flyerId", tkNo(m)) : tkNo(m))
				.put("serviceCode", code).put("positive", q.getBoolean("positive")).put("memberType", q.optString("memberType"))
				.put("freeFlight", own == null).put("facebookShare", q.optBoolean("facebookShare"))
				.put("twitterShare", q.optBoolean("twitterShare")).put("mil", mil).put("winMil", first)
				.put("evaluateDate", now()).put("causes", new JSONArray()).put("freeText", "");
		surveys.add(s);
		if (first) {
			m.put("miles", m.optLong("miles") + mil);
		}
		return reply("00", msg(lang, "rated")).put("surveyId", s.getLong("id")).put("mil", mil).put("winMil", first)
				.put("milText", first ? msg(lang, "milText", mil, number) : "");
	}

	private JSONObject freeFlights(JSONObject q, String lang) throws JSONException {
		String date = normDate(q.optString("activityDate"));
		String from = airport(q.optString("origin")), to = airport(q.optString("destination"));
		JSONArray timetable = data.getJSONArray("timetable");
		JSONArray list = new JSONArray();
		for (int i = 0; i < timetable.length(); i++) {
			JSONObject f = timetable.getJSONObject(i);
			if (f.getString("origin").equals(from) && f.getString("destination").equals(to) && f.getString("activityDate").equals(date)) {
				list.put(copy(f));
			}
		}
		return reply("00", msg(lang, "ok")).put("flights", list);
	}

	/** Keeps the chosen reasons: items that are cause codes of the rating's service and rating, the rest as free text. */
	private JSONObject surveyDetail(JSONObject m, JSONObject q, String lang) throws JSONException {
		JSONObject s = survey(m, q.optString("id"));
		if (s == null) {
			return reply("02", msg(lang, "unknownSurvey"));
		}
		JSONArray known = reasons(s.getString("serviceCode"), s.getBoolean("positive")).optJSONArray("causes");
		String text = q.optString("evaluationCauses").trim();
		List<String> items = new ArrayList<String>();
		if (text.startsWith("[")) {
			JSONArray a = new JSONArray(text);
			for (int i = 0; i < a.length(); i++) {
				items.add(a.optString(i));
			}
		} else {
			for (String item : text.split(",")) {
				items.add(item);
			}
		}
		JSONArray causes = new JSONArray();
		StringBuilder free = new StringBuilder();
		for (String item : items) {
			String t = item.trim();
			if (cause(known, t) != null) {
				causes.put(t);
			} else if (!t.isEmpty()) {
				free.append(free.length() > 0 ? ", " : "").append(t);
			}
		}
		if (causes.length() == 0 && free.length() == 0) {
			return reply("02", msg(lang, "noCause"));
		}
		s.put("causes", causes).put("freeText", free.toString());
		return reply("00", msg(lang, "detailSaved"));
	}

	private JSONObject pastFlights(JSONObject m, String lang) throws JSONException {
		Map<String, JSONObject> flights = new LinkedHashMap<String, JSONObject>();
		for (JSONObject s : surveys) {
			if (s.getString("tkNo").equals(tkNo(m)) && !flights.containsKey(s.getString("flight"))) {
				flights.put(s.getString("flight"), new JSONObject().put("activityDate", s.getString("activityDate"))
						.put("activityTime", s.getString("activityTime")).put("destination", s.getString("destination"))
						.put("flightNumber", s.getString("flightNumber")).put("flyerId", s.getString("flyerId"))
						.put("origin", s.getString("origin")).put("flightDate", s.getString("activityDate"))
						.put("flightTime", s.getString("activityTime")));
			}
		}
		return reply("00", msg(lang, "ok")).put("pastFlight", new JSONArray(flights.values()));
	}

	/** The ratings of one of the member's flights; serviceCode carries the service's name, which the screen shows. */
	private JSONObject pastEvaluations(JSONObject m, JSONObject q, String lang) throws JSONException {
		String flight = flightKey(q.optString("flightNumber"), q.optString("activityDate"));
		JSONArray list = new JSONArray();
		for (JSONObject s : surveys) {
			if (!s.getString("tkNo").equals(tkNo(m)) || !s.getString("flight").equals(flight)) {
				continue;
			}
			JSONArray known = reasons(s.getString("serviceCode"), s.getBoolean("positive")).optJSONArray("causes");
			StringBuilder why = new StringBuilder();
			JSONArray causes = s.getJSONArray("causes");
			for (int i = 0; i < causes.length(); i++) {
				why.append(why.length() > 0 ? ", " : "").append(local(cause(known, causes.getString(i)).get("cause"), lang));
			}
			if (!s.getString("freeText").isEmpty()) {
				why.append(why.length() > 0 ? ", " : "").append(s.getString("freeText"));
			}
			list.put(new JSONObject().put("activityDate", s.getString("activityDate") + " " + s.getString("activityTime"))
					.put("destination", s.getString("destination")).put("evaluateDate", s.getString("evaluateDate"))
					.put("evaluationCauses", why.toString()).put("facebookShare", s.getBoolean("facebookShare"))
					.put("flightNumber", s.getString("flightNumber")).put("freeFlight", s.getBoolean("freeFlight"))
					.put("memberType", s.getString("memberType")).put("mil", String.valueOf(s.getInt("mil")))
					.put("origin", s.getString("origin")).put("positive", s.getBoolean("positive"))
					.put("serviceCode", local(service(s.getString("serviceCode")).get("name"), lang))
					.put("tkNo", s.getString("tkNo")).put("twitterShare", s.getBoolean("twitterShare"))
					.put("winMil", s.getBoolean("winMil")));
		}
		return reply("00", msg(lang, "ok")).put("pastSurveys", list);
	}

	/** Keeps a tweet that the Twitter stand-in took and returns it as the status JSON twitter4j reads back. */
	JSONObject tweet(String text, String token) throws JSONException {
		String time = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date());
		// Every token is accepted and kept unchecked, unlike Twitter, which refuses an access
		// token it does not know with an authorization error.
		tweets.put(new JSONObject().put("text", text).put("token", token).put("time", time));
		System.out.println("FeedbackService took this tweet with access token " + token + ":\n" + text);
		// The user id is read from the digits before the first dash of the access token, or 0 when
		// the token has no such prefix. Twitter's user access tokens do start with the account's
		// numeric id and a dash, so real tokens give the real id here. The screen_name, though, is
		// made up as "member" plus that id, unlike Twitter, which returns the account's own
		// handle.
		long user = token.matches("\\d+-.*") ? Long.parseLong(token.substring(0, token.indexOf('-'))) : 0;
		// The status id is the running count of tweets this stub has kept (1, 2, 3 ...), unlike
		// Twitter's large unique status ids. Any text is taken as well. Twitter refuses a status
		// over its length limit, or one that repeats the account's last status, but this stub
		// refuses neither.
		return new JSONObject().put("id", tweets.length()).put("text", text).put("created_at", time)
				.put("user", new JSONObject().put("id", user).put("screen_name", "member" + user).put("created_at", time));
	}

	/** Everything the service holds now, for tests and tries. */
	JSONObject dump() throws JSONException {
		return new JSONObject().put("members", new JSONArray(members.values())).put("sessions", new JSONObject(sessions))
				.put("surveys", new JSONArray(surveys)).put("registrations", registrations).put("mails", mails)
				.put("tweets", tweets);
	}

	// ---- look-ups

	private JSONObject service(String code) throws JSONException {
		JSONArray all = data.getJSONArray("services");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("code").equals(code)) {
				return all.getJSONObject(i);
			}
		}
		return null;
	}

	/** The reasons of a service and rating: {freeFormat, causes}, empty when the data gives none. */
	private JSONObject reasons(String serviceCode, boolean positive) throws JSONException {
		JSONObject forService = data.getJSONObject("reasons").optJSONObject(serviceCode);
		JSONObject set = forService == null ? null : forService.optJSONObject(positive ? "good" : "bad");
		return set != null ? set : new JSONObject().put("causes", new JSONArray()).put("freeFormat", false);
	}

	private static JSONObject cause(JSONArray known, String code) throws JSONException {
		for (int i = 0; known != null && i < known.length(); i++) {
			if (known.getJSONObject(i).getString("code").equals(code)) {
				return known.getJSONObject(i);
			}
		}
		return null;
	}

	/** The member's rating of a service (any service when code is null) on a flight. */
	private JSONObject rating(JSONObject m, String flight, String code) throws JSONException {
		for (JSONObject s : surveys) {
			if (s.getString("tkNo").equals(tkNo(m)) && s.getString("flight").equals(flight)
					&& (code == null || s.getString("serviceCode").equals(code))) {
				return s;
			}
		}
		return null;
	}

	private JSONObject survey(JSONObject m, String id) throws JSONException {
		for (JSONObject s : surveys) {
			if (s.getString("tkNo").equals(tkNo(m)) && String.valueOf(s.getLong("id")).equals(id.trim())) {
				return s;
			}
		}
		return null;
	}

	private static JSONObject find(JSONArray flights, String number, String date) throws JSONException {
		for (int i = 0; i < flights.length(); i++) {
			JSONObject f = flights.getJSONObject(i);
			if (f.getString("flightNumber").equals(number) && f.getString("activityDate").equals(date)) {
				return f;
			}
		}
		return null;
	}

	/** The airport's code, also when given its airportCode. */
	private String airport(String code) throws JSONException {
		JSONArray all = data.getJSONArray("airports");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("airportCode").equalsIgnoreCase(code.trim())) {
				return all.getJSONObject(i).getString("code");
			}
		}
		return code.trim().toUpperCase(Locale.ROOT);
	}

	// ---- helpers

	private static String tkNo(JSONObject m) throws JSONException {
		return m.getJSONObject("details").getString("D_OUT_FFID");
	}

	private static String flightKey(String number, String date) {
		return number.trim() + "|" + normDate(date);
	}

	/** "dd-MM-yyyy" from the date at the start of the text (d-M-yyyy, dd.MM.yyyy, yyyy-MM-dd ..., any time after it ignored). */
	static String normDate(String text) {
		Matcher d = Pattern.compile("(\\d{1,4})\\D(\\d{1,2})\\D(\\d{1,4})").matcher(text);
		if (!d.find()) {
			return text.trim();
		}
		boolean yearFirst = d.group(1).length() == 4;
		return pad(yearFirst ? d.group(3) : d.group(1)) + "-" + pad(d.group(2)) + "-" + (yearFirst ? d.group(1) : d.group(3));
	}

	private static String pad(String n) {
		return n.length() == 1 ? "0" + n : n;
	}

	private static String now() {
		return new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.ROOT).format(new Date());
	}

	private static JSONObject reply(String code, String message) throws JSONException {
		return new JSONObject().put("resultCode", code).put("resultMessage", message);
	}

	private static String msg(String lang, String key, Object... args) {
		for (String[] m : MESSAGES) {
			if (m[0].equals(key)) {
				return String.format(Locale.ROOT, lang.equals("TR") ? m[2] : m[1], args);
			}
		}
		throw new IllegalArgumentException("no message " + key);
	}

	/** A name in the request's language: {EN, TR} objects become one text, in lists too. */
	private static Object local(Object value, String lang) throws JSONException {
		if (value == null) {
			return new JSONArray();
		} else if (value instanceof JSONArray) {
			JSONArray a = (JSONArray) value, out = new JSONArray();
			for (int i = 0; i < a.length(); i++) {
				out.put(local(a.get(i), lang));
			}
			return out;
		} else if (value instanceof JSONObject && ((JSONObject) value).has("EN")) {
			JSONObject o = (JSONObject) value;
			return o.optString(lang, o.optString("EN"));
		} else if (value instanceof JSONObject) {
			JSONObject o = (JSONObject) value, out = new JSONObject();
			for (Iterator<String> it = o.keys(); it.hasNext();) {
				String k = it.next();
				out.put(k, local(o.get(k), lang));
			}
			return out;
		}
		return value;
	}

	private static JSONObject copy(JSONObject o) throws JSONException {
		return new JSONObject(o.toString());
	}

	private static JSONObject json(String text) {
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
