/*
 * Pairs a reply's result code and message with its PastSurvey list. The setter stores the caller's
 * list as given, so later changes to that list show through getPastSurveys.
 */
package com.brarirel.model;

import java.util.List;

/**
 * Reply of getPastEvaluations. Fields stay null until set.
 */
public class WSPastSurveyResponse {
	private String resultCode;
	private String resultMessage;
	private List<PastSurvey> pastSurveys;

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

	public List<PastSurvey> getPastSurveys() {
		return pastSurveys;
	}

	public void setPastSurveys(List<PastSurvey> pastSurveys) {
		this.pastSurveys = pastSurveys;
	}

}
