package com.brarirel.model;

/**
 * Reply of the calls that return only codes, plus the new member's tkNo or the security question.
 */
public class WsResponse {
	private String resultCode;
	private String resultMessage;
	private String tkNo;
	private String question;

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

	public String getTkNo() {
		return tkNo;
	}

	public void setTkNo(String tkNo) {
		this.tkNo = tkNo;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

}
