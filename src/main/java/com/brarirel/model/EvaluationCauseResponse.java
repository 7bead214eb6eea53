/*
 * Carries the reply to the cause request: a result code, a message, the list of causes and whether
 * free text is allowed. SurveyDetailActivity reads "00" as success and "01" as a timeout, and
 * treats a null freeFormat as false.
 */
package com.brarirel.model;

import java.util.List;

/**
 * Reply of getEvaluationCause. Fields stay null until set.
 */
public class EvaluationCauseResponse {
	private String resultCode;
	private String resultMessage;
	private List<EvaluationCause> causes;
	private Boolean freeFormat;

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultMessage() {
		return resultMessage;
	}

	public void setResultMessage(String resultMessage) {
		this.resultMessage = resultMessage;
	}

	public List<EvaluationCause> getCauses() {
		return causes;
	}

	public void setCauses(List<EvaluationCause> causes) {
		this.causes = causes;
	}

	public Boolean getFreeFormat() {
		return freeFormat;
	}

	public void setFreeFormat(Boolean freeFormat) {
		this.freeFormat = freeFormat;
	}

}
