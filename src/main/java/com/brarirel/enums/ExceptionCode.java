/*
 * Maps each outcome to a two-character code string returned by getCode.
 */
package com.brarirel.enums;

public enum ExceptionCode {

	SUCCESS("00"), TIMEOUT("01"), EXCEPTION("02");

	private String code;

	private ExceptionCode(String val) {
		code = val;
	}

	public String getCode() {
		return code;
	}
}
