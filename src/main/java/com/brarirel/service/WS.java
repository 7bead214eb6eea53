/*
 * Wraps each remote call the app makes as one method. Each method builds a JSON request from its
 * arguments, the device details and usually the language stored in ProjectPreferences, then posts
 * it with StringUtil.post. The address is the host string resource joined with that endpoint's
 * string resource. The JSON reply is then mapped onto model objects or collections. The methods
 * share no state and can be called in any order; the session-based ones take a sessionId from the
 * caller. Login, logout, member creation and the two reset and one question call run their values
 * through StringUtil.cryptText, the rest send them as given, and parse failures are printed and
 * leave a partly filled or empty result.
 */
package com.brarirel.service;

import android.content.Context;

import com.brarirel.activity.R;
import com.brarirel.model.Advertising;
import com.brarirel.model.Airport;
import com.brarirel.model.EvaluateResponse;
import com.brarirel.model.EvaluationCause;
import com.brarirel.model.EvaluationCauseResponse;
import com.brarirel.model.FfProgram;
import com.brarirel.model.Flight;
import com.brarirel.model.GeneralObject;
import com.brarirel.model.PastSurvey;
import com.brarirel.model.Service;
import com.brarirel.model.WSFlightResponse;
import com.brarirel.model.WSPastSurveyResponse;
import com.brarirel.model.WSServiceResponse;
import com.brarirel.model.WsResponse;
import com.brarirel.util.ProjectPreferences;
import com.brarirel.util.StringUtil;
import com.brarirel.util.Util;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields, so one instance can serve every call. Each method starts from fresh locals and
 * hands back a new result object, map or list, so nothing carries over between calls.
 */
public class WS {
	
	/**
	 * Returns the reply body as raw text for the caller to parse, or null when the post gave back
	 * no stream. Unlike the other methods it reads no resultCode itself, so success and failure
	 * codes are left to the caller.
	 */
	public String login(Context ctx, String memberId, String password, String lang, 
			String device, String api, String model, String appVersion) {
		InputStream io = null;
		String jsonStr = null;
		JSONObject json = null;

		try {
			// json is assigned before any put. If a put throws, the partly built object is still
			// sent, because the null check below only fails when the constructor itself did not
			// return.
			json = new JSONObject();
			json.put("member_id", StringUtil.cryptText(ctx, memberId));
			json.put("pin_number", StringUtil.cryptText(ctx, password));
			// The language sent is the value stored under Util.LANGUAGE in ProjectPreferences,
			// read at call time and encrypted like the other fields; most methods below take their
			// language the same way.
			json.put("lang", StringUtil.cryptText(ctx,  ProjectPreferences.LoadPreferencesString(ctx, Util.LANGUAGE)));
			json.put("device", StringUtil.cryptText(ctx,  device));
			json.put("api",  StringUtil.cryptText(ctx,  api));
			json.put("model",  StringUtil.cryptText(ctx,  model));
			json.put("appVersion",  StringUtil.cryptText(ctx,  appVersion));
	
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (json != null) {
		
			// The address is plain concatenation of two string resources, so one of them must
			// supply the separator between host and endpoint path.
			String url = ctx.getString(R.string.host)+ctx.getString(R.string.ws_login);
			String reqJson = json.toString();
			
			// A null stream is the only transport failure checked here; it leads to a null return
			// rather than an exception.
			io = StringUtil.post(ctx, url, reqJson);

			if (io != null) {

				jsonStr = StringUtil.convertStreamToString(io);

			} else {
				jsonStr = null;
			}
	
		} else {
			jsonStr = null;
		}

		return jsonStr;
	}
	
	/**
	 * Returns a map holding resultCode and resultMessage from the reply. It returns null when no
	 * stream came back, when the trimmed body does not parse, or when either key is missing.
	 */
	public HashMap<String, String> logout(Context ctx, String sessionId, String lang, 
			String device, String api, String model, String appVersion) {
		InputStream io = null;
		String jsonStr = null;
		JSONObject json = null;
		HashMap<String, String> resMap = new HashMap<String, String>();
		
		try {
			json = new JSONObject();
			json.put("sessionId", StringUtil.cryptText(ctx, sessionId));
			json.put("lang", StringUtil.cryptText(ctx,  ProjectPreferences.LoadPreferencesString(ctx, Util.LANGUAGE)));
			json.put("device", StringUtil.cryptText(ctx,  device));
			json.put("api",  StringUtil.cryptText(ctx,  api));
			json.put("model",  StringUtil.cryptText(ctx,  model));
			json.put("appVersion",  StringUtil.cryptText(ctx,  appVersion));
	
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (json != null) {
		
			String url =  ctx.getString(R.string.host)+ctx.getString(R.string.ws_logout);
			String reqJson = json.toString();
			
			io = StringUtil.post(ctx, url, reqJson);

			if (io != null) {

				// Example for the trimming below: a body of {"resultCode":"0"}xyz keeps only
				// {"resultCode":"0"}. A body with no closing brace becomes the empty string, the
				// parse then throws and the map is nulled.
				jsonStr = StringUtil.convertStreamToString(io);
				
				// cut off anything after the closing brace of the response object
				jsonStr =  jsonStr.substring(0, jsonStr.lastIndexOf("}")+1);
				
				JSONObject jsonResp;
				
				try {
					jsonResp = new JSONObject(jsonStr);
					// get(...).toString() turns any JSON value into text, so a numeric resultCode
					// of 0 is stored as "0". A missing key throws JSONException, and the catch
					// replaces the whole map with null rather than keeping a half-filled one.
					resMap.put("resultCode", jsonResp.get("resultCode").toString());
					resMap.put("resultMessage", jsonResp.get("resultMessage").toString());
				} catch (JSONException e) {
					e.printStackTrace();
					resMap = null;
				}
				
			} else {
				resMap  = null;
			}
	
		} else {
			resMap  = null;
		}

		return resMap;
	}
	
	/**
	 * Fetches the member's flights for the session and returns a WSFlightResponse that is never
	 * null. If no stream came back, or parsing failed before the setters ran, the fresh object is
	 * returned with nothing set.
	 */
	public WSFlightResponse getMemberFlights(Context ctx, String sessionId, String lang, 
			String device, String api, String model, String appVersion) {
		InputStream io = null;
		String jsonStr = null;
		JSONObject json = null;
		WSFlightResponse result = new WSFlightResponse();
		ArrayList<Flight> flightList = new ArrayList<Flight>();

		try {
			json = new JSONObject();
			// Unlike login and logout, these values go out as plain text without cryptText.
			json.put("sessionId", sessionId);
			json.put("lang", ProjectPreferences.LoadPreferencesString(ctx, Util.LANGUAGE));
			json.put("device", device);
			json.put("api", api);
			json.put("model", model);
			json.put("appVersion", appVersion);

			String url = ctx.getString(R.string.host)+ctx.getString(R.string.ws_get_member_flights);
			String reqJson = json.toString();
			
			io = StringUtil.post(ctx, url, reqJson);


			if (io != null) {

				jsonStr = StringUtil.convertStreamToString(io);
				JSONObject jsonObject = new JSONObject(jsonStr);
				
				// get throws JSONException when flightDetails is absent, so that case goes to the
				// outer catch and no flights or codes are set. A present array is read element by
				// element.
				if(jsonObject.get("flightDetails") != null) {
					JSONArray jsonArray = jsonObject.getJSONArray("flightDetails");
					int len = jsonArray.length();
					for (int i = 0; i < len; i++) {
						JSONObject jObj = jsonArray.getJSONObject(i);
						
						Flight flight = new Flight();
						
						// Each field is read with getString, which throws when a key is missing.
						// One incomplete element therefore ends the loop, and since setFlights is
						// reached only after the loop, every flight gathered so far is dropped.
						flight.setActivityDate(jObj.getString("activityDate"));
						flight.setActivityTime(jObj.getString("activityTime"));
						flight.setDestination(jObj.getString("destination"));
						flight.setFlightNumber(jObj.getString("flightNumber"));
						flight.setFlyerId(jObj.getString("flyerId"));
						flight.setOrigin(jObj.getString("origin"));
	
						flightList.add(flight);
					}
				}
				
				// Flights are stored before resultCode and resultMessage. A reply with a valid
				// array but no resultCode therefore returns the flights without any codes.
				result.setFlights(flightList);
				result.setResultCode(jsonObject.getString("resultCode"));
				result.setResultMessage(jsonObject.getString("resultMessage"));

			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Starts from the caller's JSON text in datas and adds the encrypted device fields, language
	 * and a guid. Fields already in datas are sent as they are, without cryptText. The result
	 * carries resultCode, resultMessage and tkNo when the reply parses; invalid datas makes the
	 * constructor throw, so nothing is sent and an empty WsResponse is returned.
	 */
	public WsResponse createMember(Context ctx, String device, String api, 
			String model, String appVersion, String datas) {
		InputStream io = null;
		String jsonStr = null;
		JSONObject json = null;
		WsResponse result = new WsResponse();
		// A new random UUID is drawn on every call, so repeating the same registration sends a
		// different guid each time.
		UUID guid = UUID.randomUUID();


		try {
			// Keys in datas named lang, device, api, model, appVersion or guid are overwritten by
			// the puts below, because put replaces an existing mapping.
			json = new JSONObject(datas);
			json.put("lang", StringUtil.cryptText(ctx, ProjectPreferences.LoadPreferencesString(ctx, Util.LANGUAGE)));
			json.put("device", StringUtil.cryptText(ctx, device));
			json.put("api", StringUtil.cryptText(ctx, api));
			json.put("model", StringUtil.cryptText(ctx, model));
			json.put("appVersion", StringUtil.cryptText(ctx, appVersion));
			json.put("guid", StringUtil.cryptText(ctx, guid.toString()));

			String url = ctx.getString(R.string.host)+ctx.getString(R.string.ws_create_Member);
			// quoted "null" values are blanked out before sending
			String reqJson = json.toString().replaceAll("\"null\"", "\"\"");

			// Example of the blanking above: {"city":"null"} goes out as {"city":""}. A bare JSON
			// null and a string such as "nullx" do not match the quoted pattern and are left
			// unchanged.
			io = StringUtil.post(ctx, url, reqJson);

			if (io != null) {

				jsonStr = StringUtil.convertStreamToString(io);
				
				JSONObject jsonObject = new JSONObject(jsonStr);
				
				result.setResultCode(jsonObject.getString("resultCode"));
				result.setResultMessage(jsonObject.getString("resultMessage"));
				// tkNo is read last. If it is missing, getString throws after resultCode and
				// resultMessage were already set, so the caller gets codes with no tkNo.
				result.setTkNo(jsonObject.getString("tkNo"));
			
			} 
	
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * Works like createMember but in plain text. It merges the caller's JSON in datas with the
	 * device fields, language and sessionId and reads back resultCode and resultMessage; it adds
	 * no guid and does not blank "null" strings.
	 */
	public WsResponse updateMember(Context ctx, String sessionId, String device, String api, 
			String model, String appVersion, String datas) {
		InputStream io = null;
		String jsonStr = null;
		JSONObject json = null;
		WsResponse result = new WsResponse();

		try {
			json = new JSONObject(datas);
			json.put("lang", ProjectPreferences.LoadPreferencesString(ctx, Util.LANGUAGE));
			json.put("device", device);
			json.put("api", api);
			json.put("model", model);
			json.put("appVersion", appVersion);
			// sessionId is put last, so it replaces any sessionId key carried in datas.
			json.put("sessionId", sessionId);

			String url = ctx.getString(R.string.host)+ctx.getString(R.string.ws_update_Member);
			String reqJson = json.toString();
			
			io = StringUtil.post(ctx, url, reqJson);

			if (io != null) {

				jsonStr = StringUtil.convertStreamToString(io);
				
				JSONObject jsonObject = new JSONObject(jsonStr);
				
				result.setResultCode(jsonObject.getString("resultCode"));
				result.setResultMessage(jsonObject.getString("resultMessage"));
			
			} 
	
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}
	
	// Get Services
	
	public WSServiceResponse getServices(Context ctx, String sessionId, String lang,
			String device, String api, String model, String appVersion, String flightNumber,
			String activityDate, String destination, String origin) {
		// Asks for the services of one flight, identified by flight number, date, origin and
		// destination. resultCode and resultMessage are set before the services array is read, so
		// a failure in the loop leaves the codes set and no service list at all.
		InputStream io = null;
		String jsonStr = null;
		JSONObject json = null;
		WSServiceResponse result = new WSServiceResponse();
		List<Service> serviceList = new ArrayList<Service>();


		try {
			json = new JSONObject();
			json.put("sessionId", sessionId);
			json.put("lang", ProjectPreferences.LoadPreferencesString(ctx, Util.LANGUAGE));
			json.put("device", device);
			json.put("api", api);
			json.put("model", model);
			json.put("appVersion", appVersion);
			json.put("flightNumber", flightNumber);
			json.put("activityDate", activityDate);
			json.put("destination", destination);
			json.put("origin", origin);

			String url = ctx.getString(R.string.host)+ctx.getString(R.string.ws_get_services);
			String reqJson = json.toString();
			
			io = StringUtil.post(ctx, url, reqJson);

			if (io != null) {

				jsonStr = StringUtil.convertStreamToString(io);
				
				JSONObject jsonObject = new JSONObject(jsonStr);
				
				result.setResultCode(jsonObject.getString("resultCode"));
				result.setResultMessage(jsonObject.getString("resultMessage"));
				
				// getJSONArray throws when services is missing or is not an array, and in that
				// case setServices is never reached.
				JSONArray jsonArray = jsonObject.getJSONArray("services");
				int len = jsonArray.length();
				for (int i = 0; i < len; i++) {
					JSONObject jObj = jsonArray.getJSONObject(i);
					
					Service service = new Service();
							
					service.setCode(jObj.getString("code"));
					// evaluable, last and multiple are required. getBoolean also accepts the
					// strings "true" and "false" regardless of case, and any other value throws
					// and ends parsing for every service.
					service.setEvaluable(jObj.getBoolean("evaluable"));
					service.setLast(jObj.getBoolean("last"));
					service.setMultiple(jObj.getBoolean("multiple"));
					service.setName(jObj.getString("name"));
					try{
					// positive is optional and three-valued. A missing key makes get throw and a
					// JSON null makes getBoolean throw; both land in the catch below, which stores
					// null. Real true or false become the matching Boolean.
					service.setPositive(jObj.get("positive") != null ? Boolean.valueOf(jObj.getBoolean("positive")) : null);
					}catch (Exception e) {
						service.setPositive(null);
						e.printStackTrace();
					}
					
					try{
					// The two share flags follow the same rule: a missing key, a null or an
					// unreadable value becomes null instead of failing the whole service.
					service.setFacebookShare(jObj.getBoolean("facebookShare"));
					}catch (Exception e) {
						service.setFacebookShare(null);
						e.printStackTrace();
					}
					try{
					service.setTwitterShare(jObj.getBoolean("twitterShare"));
					}catch (Exception e) {
						service.setTwitterShare(null);
						e.printStackTrace();
					}
					// surveyId is required. getLong also accepts a numeric string, but a missing
					// or non-numeric value throws and drops every service read so far.
					service.setSurveyId(jObj.getLong("surveyId"));					
					
					serviceList.add(service);
				}
				
				result.setServices(serviceList);
				
			} 
	
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}
	
	// Get Airport
	public ArrayList<Airport> getAirports(Context ctx, String sessionId, String lang,
			String device, String api, String model, String appVersion){
		// Returns the airports as a bare list with no result code. The list is empty when no
		// stream came back. Each airport is added as soon as its four fields are read, so a
		// failing element leaves the list holding the airports before it.
		InputStream io = null;
		String jsonStr = null;
		JSONObject json = null;
		ArrayList<Airport> result = new ArrayList<Airport>();


		try {
			json = new JSONObject();
			json.put("sessionId", sessionId);
			json.put("lang", ProjectPreferences.LoadPreferencesString(ctx, Util.LANGUAGE));
			json.put("device", device);
			json.put("api", api);
			json.put("model", model);
			json.put("appVersion", appVersion);

			String url = ctx.getString(R.string.host)+ctx.getString(R.string.ws_get_airports_by_lang);
			String reqJson = json.toString();
			
			io = StringUtil.post(ctx, url, reqJson);

			if (io != null) {

				jsonStr = StringUtil.convertStreamToString(io);
				
				JSONObject jsonObject = new JSONObject(jsonStr);
				
				JSONArray jsonArray = jsonObject.getJSONArray("airports");
				int len = jsonArray.length();
				for (int i = 0; i < len; i++) {
					JSONObject jObj = jsonArray.getJSONObject(i);
					
					Airport airport = new Airport();
						
					airport.setCode(jObj.getString("code"));
					airport.setName(jObj.getString("name"));
					airport.setCityName(jObj.getString("cityName"));
					airport.setAirportCode(jObj.getString("airportCode"));
					
					result.add(airport);
				}
				
			} 
	
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;		
	}
	
	// Evaluate Survey
	public EvaluateResponse evaluateSurvey(Context ctx, String sessionId, String lang,
			String device, String api, String model, String appVersion, String memberType,
			String flightNumber, String destination, String origin, String activityDate, String serviceCode,
			Boolean positive, Boolean twitterShare, Boolean facebookShare, Boolean freeFlight, String memberName) {
		// Posts one evaluation of a service on a flight and returns an EvaluateResponse. When the
		// reply parses fully, it carries mil, winMil, milText and surveyId along with the result
		// code and message.
		InputStream io = null;
		String jsonStr = null;
		JSONObject json = null;
		EvaluateResponse result = new EvaluateResponse();


		try {
			json = new JSONObject();
			json.put("sessionId", sessionId);
			json.put("lang", ProjectPreferences.LoadPreferencesString(ctx, Util.LANGUAGE));
			json.put("device", device);
			json.put("api", api);
			json.put("model", model);
			json.put("appVersion", appVersion);
			json.put("memberName", memberName);
			json.put("memberType", memberType);
			json.put("flightNumber", flightNumber);
			json.put("destination", destination);
			json.put("origin", origin);
			json.put("activityDate", activityDate);
			json.put("serviceCode", serviceCode);
			// JSONObject.put with a null value removes the key, so a null positive, twitterShare,
			// facebookShare or freeFlight, or any other null argument here, is left out of the
			// request rather than sent as null.
			json.put("positive", positive);
			json.put("twitterShare", twitterShare);
			json.put("facebookShare", facebookShare);
			json.put("freeFlight", freeFlight);

			String url = ctx.getString(R.string.host)+ctx.getString(R.string.ws_evaluate_survey);
			String reqJson = json.toString();
			
			io = StringUtil.post(ctx, url, reqJson);

			if (io != null) {

				jsonStr = StringUtil.convertStreamToString(io);
				
				JSONObject jsonObject = new JSONObject(jsonStr);
				
				// mil is read first, so a reply without it leaves even resultCode unset. A miss
				// further down keeps the values already stored, so for example a reply lacking
				// milText still carries surveyId and winMil.
				result.setMil(jsonObject.getLong("mil"));
				result.setResultCode(jsonObject.getString("resultCode"));
				result.setResultMessage(jsonObject.getString("resultMessage"));
				result.setSurveyId(jsonObject.getLong("surveyId"));
				result.setWinMil(jsonObject.getBoolean("winMil"));
				result.setMilText(jsonObject.getString("milText"));
			} 
	
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;		
	}
	
	// Get Free Flight
	public WSFlightResponse getFreeFlights(Context ctx, String sessionId, String lang,
			String destination, String origin, String activityDate, String device, String api, String model, String appVersion) {
		// Looks up flights for an origin, destination and date and returns them in a
		// WSFlightResponse. Unlike getMemberFlights it reads the array under flights and sets no
		// flyerId on the Flight objects.
		InputStream io = null;
		String jsonStr = null;
		JSONObject json = null;
		WSFlightResponse result = new WSFlightResponse();
		List<Flight> flightList = new ArrayList<Flight>();

		try {
			json = new JSONObject();
			json.put("sessionId", sessionId);
			json.put("lang", ProjectPreferences.LoadPreferencesString(ctx, Util.LANGUAGE));
			json.put("device", device);
			json.put("api", api);
			json.put("model", model);
			json.put("appVersion", appVersion);
			json.put("destination", destination);
			json.put("origin", origin);
			json.put("activityDate", activityDate);

			String url = ctx.getString(R.string.host)+ctx.getString(R.string.ws_free_flight);
			String reqJson = json.toString();
			
			io = StringUtil.post(ctx, url, reqJson);

			if (io != null) {

				jsonStr = StringUtil.convertStreamToString(io);
				
				JSONObject jsonObject = new JSONObject(jsonStr);
				
				// The flights array is read before resultCode. A reply without the array therefore
				// returns a response with no code at all, and an element missing any of its five
				// fields drops the whole list the same way.
				JSONArray jsonArray = jsonObject.getJSONArray("flights");
				
				int len = jsonArray.length();
				
				for (int i = 0; i < len; i++) {
					JSONObject jObj = jsonArray.getJSONObject(i);
					
					Flight flight = new Flight();
							
					flight.setActivityDate(jObj.getString("activityDate"));
					flight.setActivityTime(jObj.getString("activityTime"));
					flight.setDestination(jObj.getString("destination"));
					flight.setFlightNumber(jObj.getString("flightNumber"));					
					flight.setOrigin(jObj.getString("origin"));
					
					flightList.add(flight);
				}
				
				result.setFlights(flightList);
				result.setResultCode(jsonObject.getString("resultCode"));
				result.setResultMessage(jsonObject.getString("resultMessage"));
			} 
	
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;		
	}
	

//	Advertising
	public Advertising getAdvertising(Context ctx, String device, String api, String model, String appVersion){
		// Sends only the device details, with no session or language, and copies image,
		// advertising and resultCode from the reply. If no stream came back, an empty Advertising
		// is returned.
		Advertising result = new Advertising();
		InputStream io = null;
		String jsonStr = null;
		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put("device", device);
			json.put("api", api);
			json.put("model", model);
			json.put("appVersion", appVersion);

			String url = ctx.getString(R.string.host)+ctx.getString(R.string.ws_advertising);
			String reqJson = json.toString();

			io = StringUtil.post(ctx, url, reqJson);
			if (io != null) {
				jsonStr = StringUtil.convertStreamToString(io);
				
				JSONObject jsonObject = new JSONObject(jsonStr);
				
				// Parsing either yields an object or throws into the catch, so the fields below
				// are read whenever the reply is valid JSON. A missing image key stops before
				// advertising and resultCode are set.
				if(jsonObject != null){
					result.setImage(jsonObject.getString("image"));
					result.setAdvertising(jsonObject.getString("advertising"));
					result.setResultCode(jsonObject.getString("resultCode"));
				}
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
		}
//	Get Evaluation Cause
	public EvaluationCauseResponse getEvaluationCause(Context ctx, String sessionId, String lang,
			String serviceCode, Boolean positive, String device, String api, String model, String appVersion, String destination,
			String origin, String memberType) {
		// Fetches the list of causes, each a code and a text, for the given serviceCode and
		// positive flag on the given route and memberType. It returns them with resultCode,
		// resultMessage and freeFormat.
		InputStream io = null;
		String jsonStr = null;
		JSONObject json = null;
		EvaluationCauseResponse result = new EvaluationCauseResponse();
		List<EvaluationCause> causeList = new ArrayList<EvaluationCause>();


		try {
			json = new JSONObject();
			json.put("device", device);
			json.put("api", api);
			json.put("model", model);
			json.put("appVersion", appVersion);
			
			
			json.put("sessionId", sessionId);
			json.put("lang", ProjectPreferences.LoadPreferencesString(ctx, Util.LANGUAGE));
			json.put("serviceCode", serviceCode);
			// A null positive is dropped by put, so in that case the request carries no positive
			// key at all.
			json.put("positive", positive);
			json.put("destination", destination);
			json.put("origin", origin);
			json.put("memberType", memberType);

			String url = ctx.getString(R.string.host)+ctx.getString(R.string.ws_get_evaluation_cause);
			String reqJson = json.toString();
			
			io = StringUtil.post(ctx, url, reqJson);

			if (io != null) {

				jsonStr = StringUtil.convertStreamToString(io);
				
				JSONObject jsonObject = new JSONObject(jsonStr);
				
				JSONArray jsonArray = jsonObject.getJSONArray("causes");
				int len = jsonArray.length();
				for (int i = 0; i < len; i++) {
					JSONObject jObj = jsonArray.getJSONObject(i);
					
					EvaluationCause cause = new EvaluationCause();
							
					// Each cause needs both cause and code. A missing one throws before setCauses,
					// leaving the response with no causes, codes or freeFormat.
					cause.setCause(jObj.getString("cause"));
					cause.setCode(jObj.getString("code"));
					
					causeList.add(cause);
				}
				
				// The causes list is stored before the codes, the reverse of getServices. A reply
				// with causes but no resultCode still hands back the list, and freeFormat, read
				// last, is required for nothing else to be lost.
				result.setCauses(causeList);
				result.setResultCode(jsonObject.getString("resultCode"));
				result.setResultMessage(jsonObject.getString("resultMessage"));
				result.setFreeFormat(jsonObject.getBoolean("freeFormat"));
				
			} 
	
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}
	// Update Survey Detail
	public WsResponse sendSurveyDetail(Context ctx, String sessionId, String lang, String id,
			String evaluationCauses, String device, String api, String model, String appVersion){
		// Sends id and evaluationCauses as the plain strings the caller built, along with the
		// session and device fields, and reads back resultCode and resultMessage. An empty
		// WsResponse comes back when no stream arrives or the reply does not parse.
		InputStream io = null;
		String jsonStr = null;
		JSONObject json = null;
		WsResponse result = new WsResponse();
		try {
			json = new JSONObject();
			json.put("device", device);
			json.put("api", api);
			json.put("model", model);
			json.put("appVersion", appVersion);
			
			json.put("sessionId", sessionId);
			json.put("lang", ProjectPreferences.LoadPreferencesString(ctx, Util.LANGUAGE));
			json.put("id", id);
			json.put("evaluationCauses", evaluationCauses);

			String url = ctx.getString(R.string.host)+ctx.getString(R.string.ws_send_survey_detail);
			String reqJson = json.toString();

			io = StringUtil.post(ctx, url, reqJson);
			if (io != null) {
				jsonStr = StringUtil.convertStreamToString(io);
				
				JSONObject jsonObject = new JSONObject(jsonStr);
				if(jsonObject != null){
					
					result.setResultCode(jsonObject.getString("resultCode"));
					result.setResultMessage(jsonObject.getString("resultMessage"));
					}
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	
	}
	
	// Get Past Flights
	
		public WSFlightResponse getPastFlights(Context ctx, String sessionId, String lang, 
				String device, String api, String model, String appVersion) {
			// Returns past flights, adding flightDate and flightTime to the six fields
			// getMemberFlights reads. The array key is pastFlight; all eight fields of every
			// element are required, or the whole list and the codes are dropped.
			InputStream io = null;
			String jsonStr = null;
			JSONObject json = null;
			WSFlightResponse result = new WSFlightResponse();
			ArrayList<Flight> flightList = new ArrayList<Flight>();

			try {
				json = new JSONObject();
				json.put("sessionId", sessionId);
				json.put("lang", ProjectPreferences.LoadPreferencesString(ctx, Util.LANGUAGE));
				json.put("device", device);
				json.put("api", api);
				json.put("model", model);
				json.put("appVersion", appVersion);

				String url = ctx.getString(R.string.host)+ctx.getString(R.string.ws_get_past_flights);
				String reqJson = json.toString();
				
				io = StringUtil.post(ctx, url, reqJson);


				if (io != null) {

					jsonStr = StringUtil.convertStreamToString(io);
					
					JSONObject jsonObject = new JSONObject(jsonStr);
					
					JSONArray jsonArray = jsonObject.getJSONArray("pastFlight");
					
					int len = jsonArray.length();
					for (int i = 0; i < len; i++) {
						JSONObject jObj = jsonArray.getJSONObject(i);
						
						Flight flight = new Flight();
						
						flight.setActivityDate(jObj.getString("activityDate"));
						flight.setActivityTime(jObj.getString("activityTime"));
						flight.setDestination(jObj.getString("destination"));
						flight.setFlightNumber(jObj.getString("flightNumber"));
						flight.setFlyerId(jObj.getString("flyerId"));
						flight.setOrigin(jObj.getString("origin"));
						flight.setFlightDate(jObj.getString("flightDate"));
						flight.setFlightTime(jObj.getString("flightTime"));
	
						flightList.add(flight);
					}
					
					result.setFlights(flightList);
					result.setResultCode(jsonObject.getString("resultCode"));
					result.setResultMessage(jsonObject.getString("resultMessage"));
				}
				else {
					// Returning here gives the same empty response as falling through to the end,
					// with no flights and no codes.
					return result;
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return result;
		}
		
		// Get Past Evaluations
		public WSPastSurveyResponse getPastEvaluations(Context ctx, String sessionId, String lang, 
				String device, String api, String model, String appVersion, String flightNumber,
				String activityDate, String activityTime) {
			// Lists earlier evaluations for one flight, narrowed by flight number, date and time.
			// The result holds PastSurvey objects plus resultCode and resultMessage, and the list
			// is stored only after every element parsed.
			InputStream io = null;
			String jsonStr = null;
			JSONObject json = null;
			WSPastSurveyResponse result = new WSPastSurveyResponse();
			ArrayList<PastSurvey> pastSurveyList = new ArrayList<PastSurvey>();

			try {
				json = new JSONObject();
				json.put("sessionId", sessionId);
				json.put("lang", ProjectPreferences.LoadPreferencesString(ctx, Util.LANGUAGE));
				json.put("device", device);
				json.put("api", api);
				json.put("model", model);
				json.put("appVersion", appVersion);
				json.put("flightNumber", flightNumber);
				json.put("activityDate", activityDate);
				json.put("activityTime", activityTime);
				

				String url = ctx.getString(R.string.host)+ctx.getString(R.string.ws_get_past_evaluations);
				String reqJson = json.toString();
				
				io = StringUtil.post(ctx, url, reqJson);


				if (io != null) {

					jsonStr = StringUtil.convertStreamToString(io);
					
					JSONObject jsonObject = new JSONObject(jsonStr);
					
					JSONArray jsonArray = jsonObject.getJSONArray("pastSurveys");
					
					int len = jsonArray.length();
					for (int i = 0; i < len; i++) {
						JSONObject jObj = jsonArray.getJSONObject(i);
						
						PastSurvey survey = new PastSurvey();
						
						survey.setActivityDate(jObj.getString("activityDate"));
						survey.setDestination(jObj.getString("destination"));
						survey.setEvaluateDate(jObj.getString("evaluateDate"));
						survey.setEvaluationCauses(jObj.getString("evaluationCauses"));
						// All fifteen fields are required here, including the booleans that
						// getServices treats as optional. An element lacking, say, facebookShare
						// throws and discards the whole list.
						survey.setFacebookShare(jObj.getBoolean("facebookShare"));
						survey.setFlightNumber(jObj.getString("flightNumber"));
						survey.setFreeFlight(jObj.getBoolean("freeFlight"));
						survey.setMemberType(jObj.getString("memberType"));
						// mil is read as a string here, while evaluateSurvey reads it as a long.
						// getString turns a number such as 250 into "250".
						survey.setMil(jObj.getString("mil"));
						survey.setOrigin(jObj.getString("origin"));
						survey.setPositive(jObj.getBoolean("positive"));
						survey.setServiceCode(jObj.getString("serviceCode"));
						survey.setTkNo(jObj.getString("tkNo"));
						survey.setTwitterShare(jObj.getBoolean("twitterShare"));
						survey.setWinMil(jObj.getBoolean("winMil"));
						
						pastSurveyList.add(survey);
					}
					
					result.setPastSurveys(pastSurveyList);
					result.setResultCode(jsonObject.getString("resultCode"));
					result.setResultMessage(jsonObject.getString("resultMessage"));
				}
				else {
					return result;
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return result;
		}
		
		// Reset Pin with Email
		public WsResponse resetPinWithEmail(Context ctx, String lang, String device, String api, String model, String appVersion,
				String memberId, String email) {
			// Posts the encrypted memberId and email, with the device fields and language, to the
			// reset-with-email endpoint. Only resultCode and resultMessage are read from the
			// reply.
			InputStream io = null;
			String jsonStr = null;
			JSONObject json = null;
			WsResponse result = new WsResponse();
			try {
				json = new JSONObject();
				
				// The member number goes under memberId here, while login sends its member
				// argument under member_id and getMemberSQ sends its memberId argument under tkno,
				// so each key must match its own endpoint.
				json.put("memberId", StringUtil.cryptText(ctx, memberId));
				json.put("lang", StringUtil.cryptText(ctx, ProjectPreferences.LoadPreferencesString(ctx,Util.LANGUAGE)));
				json.put("device", StringUtil.cryptText(ctx, device));
				json.put("api", StringUtil.cryptText(ctx, api));
				json.put("model", StringUtil.cryptText(ctx, model));
				json.put("appVersion", StringUtil.cryptText(ctx, appVersion));
				json.put("email", StringUtil.cryptText(ctx, email));

				String url = ctx.getString(R.string.host)+ctx.getString(R.string.ws_reset_pin_with_email);
				String reqJson = json.toString();
				
				io = StringUtil.post(ctx, url, reqJson);
				if (io != null) {
					jsonStr = StringUtil.convertStreamToString(io);
					JSONObject jsonObject = new JSONObject(jsonStr);
					
					result.setResultCode(jsonObject.getString("resultCode"));	
					result.setResultMessage(jsonObject.getString("resultMessage"));
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}
		
		// Get Member Security Question
				public WsResponse getMemberSQ(Context ctx,  String lang, String device, String api, String model, String appVersion,
						String memberId) {
					// Every field is encrypted. Besides the result code and message it reads
					// question, which is required and set last, so a reply without it still
					// carries both codes.
					InputStream io = null;
					String jsonStr = null;
					JSONObject json = null;
					WsResponse result = new WsResponse();
					try {
						json = new JSONObject();
						
						json.put("tkno", StringUtil.cryptText(ctx, memberId));
						json.put("lang", StringUtil.cryptText(ctx,ProjectPreferences.LoadPreferencesString(ctx, Util.LANGUAGE)));
						json.put("device", StringUtil.cryptText(ctx,device));
						json.put("api", StringUtil.cryptText(ctx,api));
						json.put("model", StringUtil.cryptText(ctx,model));
						json.put("appVersion", StringUtil.cryptText(ctx,appVersion));

						String url = ctx.getString(R.string.host)+ctx.getString(R.string.ws_get_member_security_question);
						String reqJson = json.toString();
						
						io = StringUtil.post(ctx, url, reqJson);
						if (io != null) {
							jsonStr = StringUtil.convertStreamToString(io);
							JSONObject jsonObject = new JSONObject(jsonStr);
							
							result.setResultCode(jsonObject.getString("resultCode"));	
							result.setResultMessage(jsonObject.getString("resultMessage"));
							result.setQuestion(jsonObject.getString("question"));
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return result;
				}
				
		// Reset Pin with Security Question
		public WsResponse resetPinWithSQ(Context ctx, String lang, String device, String api, String model, String appVersion,
				String memberId, String securityAnswer) {
			// Same request shape as resetPinWithEmail, with securityAnswer in place of email. All
			// fields are encrypted and the same two reply fields are read.
			InputStream io = null;
			String jsonStr = null;
			JSONObject json = null;
			WsResponse result = new WsResponse();
			try {
				json = new JSONObject();
				
				json.put("memberId", StringUtil.cryptText(ctx, memberId));
				json.put("lang", StringUtil.cryptText(ctx, ProjectPreferences.LoadPreferencesString(ctx,Util.LANGUAGE)));
				json.put("device", StringUtil.cryptText(ctx, device));
				json.put("api", StringUtil.cryptText(ctx, api));
				json.put("model", StringUtil.cryptText(ctx, model));
				json.put("appVersion", StringUtil.cryptText(ctx, appVersion));
				json.put("securityAnswer", StringUtil.cryptText(ctx, securityAnswer));

				String url = ctx.getString(R.string.host)+ctx.getString(R.string.ws_reset_pin_with_security_question);
				String reqJson = json.toString();
				
				io = StringUtil.post(ctx, url, reqJson);
				if (io != null) {
					jsonStr = StringUtil.convertStreamToString(io);
					JSONObject jsonObject = new JSONObject(jsonStr);
					
					result.setResultCode(jsonObject.getString("resultCode"));	
					result.setResultMessage(jsonObject.getString("resultMessage"));
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}
		
		// Update Survey Share
				public WsResponse updateSurveyShare(Context ctx, String sessionId, String device, String api, 
						String model, String appVersion, String id, String share) {
					// Sends the survey id and the share string in plain text, with the session,
					// language and device fields. It returns resultCode and resultMessage, or an
					// empty WsResponse when no stream or no parsable reply arrives.
					InputStream io = null;
					String jsonStr = null;
					JSONObject json = null;
					WsResponse result = new WsResponse();

					try {
						json = new JSONObject();
						
						json.put("id", id);
						json.put("sessionId", sessionId);
						json.put("share", share);
						json.put("lang", ProjectPreferences.LoadPreferencesString(ctx, Util.LANGUAGE));
						json.put("device", device);
						json.put("api", api);
						json.put("model", model);
						json.put("appVersion", appVersion);

						String url = ctx.getString(R.string.host)+ctx.getString(R.string.ws_update_survey_share);
						String reqJson = json.toString();
						
						io = StringUtil.post(ctx, url, reqJson);

						if (io != null) {

							jsonStr = StringUtil.convertStreamToString(io);
							
							JSONObject jsonObject = new JSONObject(jsonStr);
							
							result.setResultCode(jsonObject.getString("resultCode"));
							result.setResultMessage(jsonObject.getString("resultMessage"));
						
						} 
				
					} catch (JSONException e) {
						e.printStackTrace();
					}

					return result;
				}
				

				// Get City List by Country
				public List<GeneralObject> getCityListByCountry(Context ctx,  String lang, String device, String api, 
						String model, String appVersion, String country) {
					// Returns a country's cities as code and name pairs, with no result code.
					// Items are added one by one, so a failing element leaves the cities before
					// it, and the list is empty when no stream came back.
					InputStream io = null;
					String jsonStr = null;
					JSONObject json = null;
					List<GeneralObject> list = new ArrayList<GeneralObject>();
					
					try {
						json = new JSONObject();
						
						json.put("country", country);
						json.put("lang", ProjectPreferences.LoadPreferencesString(ctx, Util.LANGUAGE));
						json.put("device", device);
						json.put("api", api);
						json.put("model", model);
						json.put("appVersion", appVersion);

						String url = ctx.getString(R.string.host)+ctx.getString(R.string.ws_get_citylist_by_country);
						String reqJson = json.toString();
						
						io = StringUtil.post(ctx, url, reqJson);

						if (io != null) {

							jsonStr = StringUtil.convertStreamToString(io);
							
							JSONObject jsonObject = new JSONObject(jsonStr);
							
							JSONArray jsonCityList = jsonObject.getJSONArray("cityList");
							// getJSONArray throws rather than returning null when cityList is
							// missing, so that case ends in the catch with an empty list.
							if (jsonCityList != null ) {
								for(int i=0; i<jsonCityList.length();i++) {
									JSONObject jo = jsonCityList.getJSONObject(i);
									GeneralObject item = new GeneralObject();
									item.setCode(jo.getString("code"));
									item.setName(jo.getString("name"));
									list.add(item);
								}
							}
							
						} 
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					return list;
				}
				
				// Get District List by City
				public List<GeneralObject> getDistrictListByCity(Context ctx, String lang, String device, String api, 
						String model, String appVersion, String city) {
					// Same flow as getCityListByCountry: cityCode is sent in the request and the
					// list is read from districtList, with the same partial-list behaviour on a
					// bad element.
					InputStream io = null;
					String jsonStr = null;
					JSONObject json = null;
					List<GeneralObject> list = new ArrayList<GeneralObject>();
					
					try {
						json = new JSONObject();
						
						json.put("cityCode", city);
						json.put("lang", ProjectPreferences.LoadPreferencesString(ctx, Util.LANGUAGE));
						json.put("device", device);
						json.put("api", api);
						json.put("model", model);
						json.put("appVersion", appVersion);

						String url = ctx.getString(R.string.host)+ctx.getString(R.string.ws_get_districtlist_by_city);
						String reqJson = json.toString();
						
						io = StringUtil.post(ctx, url, reqJson);

						if (io != null) {

							jsonStr = StringUtil.convertStreamToString(io);
							
							JSONObject jsonObject = new JSONObject(jsonStr);
							
							JSONArray jsonDistrictList = jsonObject.getJSONArray("districtList");
							if (jsonDistrictList != null ) {
								for(int i=0; i<jsonDistrictList.length();i++) {
									JSONObject jo = jsonDistrictList.getJSONObject(i);
									GeneralObject item = new GeneralObject();
									item.setCode(jo.getString("code"));
									item.setName(jo.getString("name"));
									list.add(item);
								}
							}
							
						} 
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					return list;
				}
				
				// Get Dropdown List
				public Map<String,Object> getDropdownList(Context ctx,  String lang, String device, String api, 
						String model, String appVersion){
					// Fetches fifteen code and name lists in one reply and returns a map from each
					// reply key to its list of GeneralObject. It returns null if reading the reply
					// runs out of memory.
					InputStream io = null;
					String jsonStr = null;
					JSONObject json = null;
					Map<String,Object> ret = new HashMap<String,Object>();
					List<GeneralObject> industryList   = new ArrayList<GeneralObject>();
					List<GeneralObject> jobList        = new ArrayList<GeneralObject>();
					List<GeneralObject> mealList       = new ArrayList<GeneralObject>();
					List<GeneralObject> hobbiesList    = new ArrayList<GeneralObject>();
					List<GeneralObject> musicList      = new ArrayList<GeneralObject>();
					List<GeneralObject> cityList       = new ArrayList<GeneralObject>();
					List<GeneralObject> countryList    = new ArrayList<GeneralObject>();
					List<GeneralObject> countryCodeList= new ArrayList<GeneralObject>();
					List<GeneralObject> tcList         = new ArrayList<GeneralObject>();
					List<GeneralObject> langList       = new ArrayList<GeneralObject>();
					List<GeneralObject> seatList       = new ArrayList<GeneralObject>();
					List<GeneralObject> maritalStatusList = new ArrayList<GeneralObject>();
					List<GeneralObject> titleList      = new ArrayList<GeneralObject>();
					List<GeneralObject> academicTitleList = new ArrayList<GeneralObject>();
					List<GeneralObject> addressList = new ArrayList<GeneralObject>();
					
					try {
						json = new JSONObject();
						
						// Here the lang argument is sent as passed, not the stored preference, so
						// the caller chooses the language of the lists.
						json.put("lang", lang);
						json.put("device", device);
						json.put("api", api);
						json.put("model", model);
						json.put("appVersion", appVersion);

						String url = ctx.getString(R.string.host)+ctx.getString(R.string.ws_get_dropdown_list);
						String reqJson = json.toString();
						
						io = StringUtil.post(ctx, url, reqJson);

						if (io != null) {
							// Reading the whole body into one string is where the OutOfMemoryError
							// is caught first, and there it returns null. One raised later while
							// parsing is caught at the end, and the lists gathered so far are
							// returned.
							try{
							jsonStr = StringUtil.convertStreamToString(io);
							}catch(OutOfMemoryError e){
								e.printStackTrace();
								return null;
							}
							JSONObject jsonObject = new JSONObject(jsonStr);
							
							// Lists are parsed in this fixed order, and each is put into the map
							// only after its loop completes. A missing key or bad element throws
							// out of the whole block, so the map holds only the lists before it: a
							// reply without mealList gives a map with just industryList and
							// jobList.
							JSONArray jsonIndustryList = jsonObject.getJSONArray("industryList");
							if (jsonIndustryList != null ) {
								for(int i=0; i<jsonIndustryList.length();i++) {
									JSONObject jo = jsonIndustryList.getJSONObject(i);
									GeneralObject item = new GeneralObject();
									item.setCode(jo.getString("code"));
									item.setName(jo.getString("name"));
									industryList.add(item);
								}
								ret.put("industryList", industryList);
							}
							
							JSONArray jsonJobList = jsonObject.getJSONArray("jobList");
							if (jsonJobList != null ) {
								for(int i=0; i<jsonJobList.length();i++) {
									JSONObject jo = jsonJobList.getJSONObject(i);
									GeneralObject item = new GeneralObject();
									item.setCode(jo.getString("code"));
									item.setName(jo.getString("name"));
									jobList.add(item);
								}
								ret.put("jobList", jobList);
							}
							
							JSONArray jsonMealList = jsonObject.getJSONArray("mealList");
							if (jsonMealList != null ) {
								for(int i=0; i<jsonMealList.length();i++) {
									JSONObject jo = jsonMealList.getJSONObject(i);
									GeneralObject item = new GeneralObject();
									item.setCode(jo.getString("code"));
									item.setName(jo.getString("name"));
									mealList.add(item);
								}
								ret.put("mealList", mealList);
							}
							
							JSONArray jsonHobbyList = jsonObject.getJSONArray("hobbyList");
							if (jsonHobbyList != null ) {
								for(int i=0; i<jsonHobbyList.length();i++) {
									JSONObject jo = jsonHobbyList.getJSONObject(i);
									GeneralObject item = new GeneralObject();
									item.setCode(jo.getString("code"));
									item.setName(jo.getString("name"));
									hobbiesList.add(item);
								}
								// The map key is hobbyList, matching the reply key, so callers
								// must look it up by that name rather than by the local list's
								// name.
								ret.put("hobbyList", hobbiesList);
							}
							
							JSONArray jsonMusicList = jsonObject.getJSONArray("musicList");
							if (jsonMusicList != null ) {
								for(int i=0; i<jsonMusicList.length();i++) {
									JSONObject jo = jsonMusicList.getJSONObject(i);
									GeneralObject item = new GeneralObject();
									item.setCode(jo.getString("code"));
									item.setName(jo.getString("name"));
									musicList.add(item);
								}
								ret.put("musicList", musicList);
							}
							
							JSONArray jsonCityList = jsonObject.getJSONArray("cityList");
							if (jsonCityList != null ) {
								for(int i=0; i<jsonCityList.length();i++) {
									JSONObject jo = jsonCityList.getJSONObject(i);
									GeneralObject item = new GeneralObject();
									item.setCode(jo.getString("code"));
									item.setName(jo.getString("name"));
									cityList.add(item);
								}
								ret.put("cityList", cityList);
							}
							
							JSONArray jsonCountryList = jsonObject.getJSONArray("countryList");
							if (jsonCountryList != null ) {
								for(int i=0; i<jsonCountryList.length();i++) {
									JSONObject jo = jsonCountryList.getJSONObject(i);
									GeneralObject item = new GeneralObject();
									item.setCode(jo.getString("code"));
									item.setName(jo.getString("name"));
									countryList.add(item);
								}
								ret.put("countryList", countryList);
							}
							
							JSONArray jsonCountryCodeList = jsonObject.getJSONArray("countryCodeList");
							if (jsonCountryCodeList != null ) {
								for(int i=0; i<jsonCountryCodeList.length();i++) {
									JSONObject jo = jsonCountryCodeList.getJSONObject(i);
									GeneralObject item = new GeneralObject();
									item.setCode(jo.getString("code"));
									item.setName(jo.getString("name"));
									// countryCodeList is the only list whose items also need
									// region. An element without region throws like a missing code
									// or name and drops this list and every later one.
									item.setRegion(jo.getString("region"));
									countryCodeList.add(item);
								}
								ret.put("countryCodeList", countryCodeList);
							}
							
							JSONArray jsonTcList = jsonObject.getJSONArray("tcList");
							if (jsonTcList != null ) {
								for(int i=0; i<jsonTcList.length();i++) {
									JSONObject jo = jsonTcList.getJSONObject(i);
									GeneralObject item = new GeneralObject();
									item.setCode(jo.getString("code"));
									item.setName(jo.getString("name"));
									tcList.add(item);
								}
								ret.put("tcList", tcList);
							}
							
							JSONArray jsonLangList = jsonObject.getJSONArray("langList");
							if (jsonLangList != null ) {
								for(int i=0; i<jsonLangList.length();i++) {
									JSONObject jo = jsonLangList.getJSONObject(i);
									GeneralObject item = new GeneralObject();
									item.setCode(jo.getString("code"));
									item.setName(jo.getString("name"));
									langList.add(item);
								}
								ret.put("langList", langList);
							}
							
							JSONArray jsonSeatList = jsonObject.getJSONArray("seatList");
							if (jsonSeatList != null ) {
								for(int i=0; i<jsonSeatList.length();i++) {
									JSONObject jo = jsonSeatList.getJSONObject(i);
									GeneralObject item = new GeneralObject();
									item.setCode(jo.getString("code"));
									item.setName(jo.getString("name"));
									seatList.add(item);
								}
								ret.put("seatList", seatList);
							}
							
							JSONArray jsonMaritalStatusList = jsonObject.getJSONArray("maritalStatusList");
							if (jsonMaritalStatusList != null ) {
								for(int i=0; i<jsonMaritalStatusList.length();i++) {
									JSONObject jo = jsonMaritalStatusList.getJSONObject(i);
									GeneralObject item = new GeneralObject();
									item.setCode(jo.getString("code"));
									item.setName(jo.getString("name"));
									maritalStatusList.add(item);
								}
								ret.put("maritalStatusList", maritalStatusList);
							}
							
							JSONArray jsonTitleList = jsonObject.getJSONArray("titleList");
							if (jsonTitleList != null ) {
								for(int i=0; i<jsonTitleList.length();i++) {
									JSONObject jo = jsonTitleList.getJSONObject(i);
									GeneralObject item = new GeneralObject();
									item.setCode(jo.getString("code"));
									item.setName(jo.getString("name"));
									titleList.add(item);
								}
								ret.put("titleList", titleList);
							}
							
							JSONArray jsonAcademicTitleList = jsonObject.getJSONArray("academicTitleList");
							if (jsonAcademicTitleList != null ) {
								for(int i=0; i<jsonAcademicTitleList.length();i++) {
									JSONObject jo = jsonAcademicTitleList.getJSONObject(i);
									GeneralObject item = new GeneralObject();
									item.setCode(jo.getString("code"));
									item.setName(jo.getString("name"));
									academicTitleList.add(item);
								}
								ret.put("academicTitleList", academicTitleList);
							}
							
							JSONArray jsonAddressList = jsonObject.getJSONArray("addressList");
							if (jsonAddressList != null ) {
								for(int i=0; i<jsonAddressList.length();i++) {
									JSONObject jo = jsonAddressList.getJSONObject(i);
									GeneralObject item = new GeneralObject();
									item.setCode(jo.getString("code"));
									item.setName(jo.getString("name"));
									addressList.add(item);
								}
								ret.put("addressList", addressList);
							}
							
						} 
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
					
					return ret;
				
				}
				
				/**
				 * Same contract as getDropdownList for two lists. Returns null when reading runs
				 * out of memory. Otherwise returns a map with "ffPrograms" once that list parsed
				 * and "ffProgramsDetail" once that one parsed too.
				 */
				public Map<String,Object> getFfPrograms(Context ctx, String lang, String device, String api, 
						String model, String appVersion){
					InputStream io = null;
					String jsonStr = null;
					JSONObject json = null;
					Map<String,Object> ret = new HashMap<String,Object>();
					List<GeneralObject> ffPrograms     = new ArrayList<GeneralObject>();
					List<FfProgram>    ffProgramsDetail = new ArrayList<FfProgram>();
					
					try {
						json = new JSONObject();
						// Uses the stored language preference, unlike getDropdownList, which sends
						// its lang argument as passed.
						json.put("lang", ProjectPreferences.LoadPreferencesString(ctx, Util.LANGUAGE));
						json.put("device", device);
						json.put("api", api);
						json.put("model", model);
						json.put("appVersion", appVersion);

						String url = ctx.getString(R.string.host)+ctx.getString(R.string.ws_get_ff_programs);
						String reqJson = json.toString();
						
						io = StringUtil.post(ctx, url, reqJson);

						if (io != null) {
							try{
								jsonStr = StringUtil.convertStreamToString(io);
							}catch(OutOfMemoryError e){
								e.printStackTrace();
								return null;
							}
							
							JSONObject jsonObject = new JSONObject(jsonStr);
							
							JSONArray jsonFfProgramsList = jsonObject.getJSONArray("ffPrograms");
							if (jsonFfProgramsList != null ) {
								for(int i=0; i<jsonFfProgramsList.length();i++) {
									JSONObject jo = jsonFfProgramsList.getJSONObject(i);
									GeneralObject item = new GeneralObject();
									item.setCode(jo.getString("code"));
									item.setName(jo.getString("name"));
									ffPrograms.add(item);
								}
								ret.put("ffPrograms", ffPrograms);
							}
							
							JSONArray jsonFfProgramsDetailList = jsonObject.getJSONArray("ffProgramsDetail");
							if (jsonFfProgramsDetailList != null ) {
								for(int i=0; i<jsonFfProgramsDetailList.length();i++) {
									JSONObject jo = jsonFfProgramsDetailList.getJSONObject(i);
									FfProgram item = new FfProgram();
									item.setCode(jo.getString("code"));
									item.setName(jo.getString("name"));
									// Each detail item needs code, name and ffpProgramsCode. A
									// missing ffpProgramsCode throws after ffPrograms was already
									// put, so the map then holds ffPrograms alone.
									item.setFfpProgramsCode(jo.getString("ffpProgramsCode"));
									ffProgramsDetail.add(item);
								}
								ret.put("ffProgramsDetail", ffProgramsDetail);
							}
							
						} 
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
					
					return ret;
				
				}
}
