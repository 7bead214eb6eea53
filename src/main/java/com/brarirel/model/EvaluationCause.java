package com.brarirel.model;

/**
 * A reason the member may give for a rating.
 */
public class EvaluationCause {
	private String code;
	private String cause;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCause() {
		return cause;
	}

	public void setCause(String cause) {
		this.cause = cause;
	}

}
