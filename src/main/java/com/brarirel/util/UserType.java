/*
 * Four type codes; fromValue throws IllegalArgumentException for unknown names.
 */
package com.brarirel.util;

public enum UserType {
	EC, EP, CC, CP;

	public String value() {
		return name();
	}

	public static UserType fromValue(String v) {
		return valueOf(v);
	}
}
