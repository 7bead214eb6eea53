/*
 * Holds the reply to an evaluation: a result code and message, a survey id, whether mil was won,
 * the mil amount and its display text. All fields are boxed types left null until set, so a caller
 * unboxing getWinMil or getMil into boolean or long must check for null first or it gets a
 * NullPointerException.
 */
package com.brarirel.model;

public class EvaluateResponse {
	private String resultCode;
	private String resultMessage;
	private Long surveyId;
	private Boolean winMil;
	private Long mil;
	private String milText;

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

	public Long getSurveyId() {
		return surveyId;
	}

	public void setSurveyId(Long surveyId) {
		this.surveyId = surveyId;
	}

	public Boolean getWinMil() {
		return winMil;
	}

	public void setWinMil(Boolean winMil) {
		this.winMil = winMil;
	}

	public Long getMil() {
		return mil;
	}

	public void setMil(Long mil) {
		this.mil = mil;
	}

	public String getMilText() {
		return milText;
	}

	public void setMilText(String milText) {
		this.milText = milText;
	}
}
