/*
 * Describes one service entry with its code and name, flags for multiple, last and evaluable, the
 * linked survey id, the rating outcome and share flags. It is a mutable bean whose only non-null
 * default is the survey id.
 */
package com.brarirel.model;

public class Service {
	private String code;
	private String name;
	private Boolean multiple;
	private Boolean last;
	private Boolean evaluable;
	/**
	 * Starts at -1 instead of null, so getSurveyId returns -1 until setSurveyId is called; passing
	 * null to the setter replaces it with null, so callers cannot rely on -1 alone as the unset
	 * marker.
	 */
	private Long surveyId = -1L;
	/**
	 * Unlike surveyId, these Boolean flags have no default and read as null until set.
	 */
	private Boolean positive;
	private Boolean facebookShare;
	private Boolean twitterShare;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Boolean getMultiple() {
		return multiple;
	}

	public void setMultiple(Boolean multiple) {
		this.multiple = multiple;
	}

	public Boolean getLast() {
		return last;
	}

	public void setLast(Boolean last) {
		this.last = last;
	}

	public Boolean getEvaluable() {
		return evaluable;
	}

	public void setEvaluable(Boolean evaluable) {
		this.evaluable = evaluable;
	}

	public Long getSurveyId() {
		return surveyId;
	}

	public void setSurveyId(Long surveyId) {
		this.surveyId = surveyId;
	}

	public Boolean getPositive() {
		return positive;
	}

	public void setPositive(Boolean positive) {
		this.positive = positive;
	}

	public Boolean getFacebookShare() {
		return facebookShare;
	}

	public void setFacebookShare(Boolean facebookShare) {
		this.facebookShare = facebookShare;
	}

	public Boolean getTwitterShare() {
		return twitterShare;
	}

	public void setTwitterShare(Boolean twitterShare) {
		this.twitterShare = twitterShare;
	}

}
