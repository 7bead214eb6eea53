/*
 * Keeps shared application state in public static fields that are not final: the selected Flight,
 * fixed string values, a free-flight flag and flight details. Any code can reassign these fields,
 * and every later reader sees the change.
 */
package com.brarirel.util;

import com.brarirel.model.Flight;

public class Util {
	/**
	 * Stays null until some code assigns it, so readers must check for null.
	 */
	public static Flight SELECTED_FLIGHT;
	public static String ICON_URL = "http://www.airline.example/documents/images/image/icon_white.png";
	public static String LANGUAGE = "language";
	public static String MEMBER_ID = "member_id";
	public static String PIN_CODE = "pin_code";
	public static String REMEMBER_ME = "remember_me";
	public static String FACEBOOK_SHARE = "shareFacebook";
	public static String TWITTER_SHARE = "shareTwitter";
	public static String LOCAL_FACEBOOK_SHARE = "localShareFacebook";
	public static String LOCAL_TWITTER_SHARE = "localShareTwitter";
	public static String FREE_FLIGHT = "freeFlight";
	public static String SESSION_ID = "sessionId";
	public static String RESULT_MESSAGE = "resultMessage";
	public static String RESULT_CODE = "resultCode";
	public static String MEMBER_DETAILS = "memberDetails";
	public static String D_OUT_SURNAME = "D_OUT_SURNAME";
	public static String D_OUT_NAME = "D_OUT_NAME";
	public static String D_OUT_CARD_NAME = "D_OUT_CARD_NAME";
	public static String D_OUT_STATUS_CODE = "D_OUT_STATUS_CODE";
	/**
	 * Boxed and reassignable; it starts as false.
	 */
	public static Boolean IS_FREE_FLIGHT = false;
	public static String DEVICE = "ANDROID";
	/**
	 * These flight detail fields start as empty strings, not null, until they are assigned.
	 */
	public static String FLIGHT_NUMBER = "";
	public static String ACTIVITY_DATE = "";
	public static String DESTINATION = "";
	public static String ORIGIN = "";
}
