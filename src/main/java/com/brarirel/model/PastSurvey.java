/*
 * Describes one earlier survey: the flight it belongs to (number, origin, destination, activity
 * date), the service code and evaluation causes, and the outcome flags for positive rating, mil
 * win, social shares and free flight. It is a plain mutable bean, and nothing here validates or
 * converts the values.
 */
package com.brarirel.model;

public class PastSurvey {
	private String tkNo;
	private String flightNumber;
	/**
	 * Kept as a raw string; no date parsing or format check happens in this class, so any text a
	 * setter receives is returned unchanged.
	 */
	private String activityDate;
	private String destination;
	private String origin;
	private String serviceCode;
	private String evaluationCauses;
	/**
	 * All Boolean flags here are boxed and start as null, so a caller must tell "not set" apart
	 * from false before unboxing them.
	 */
	private Boolean positive;
	private String memberType;
	private Boolean winMil;
	private Boolean facebookShare;
	private Boolean twitterShare;
	private Boolean freeFlight;
	/**
	 * The evaluation date is a separate raw string from activityDate; the two are never compared
	 * or converted here.
	 */
	private String evaluateDate;
	/**
	 * Stored as a String here, while EvaluateResponse holds mil as a Long, so moving a value
	 * between the two needs an explicit conversion.
	 */
	private String mil;

	public String getTkNo() {
		return tkNo;
	}

	public void setTkNo(String tkNo) {
		this.tkNo = tkNo;
	}

	public String getFlightNumber() {
		return flightNumber;
	}

	public void setFlightNumber(String flightNumber) {
		this.flightNumber = flightNumber;
	}

	public String getActivityDate() {
		return activityDate;
	}

	public void setActivityDate(String activityDate) {
		this.activityDate = activityDate;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public String getOrigin() {
		return origin;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}

	public String getServiceCode() {
		return serviceCode;
	}

	public void setServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
	}

	public String getEvaluationCauses() {
		return evaluationCauses;
	}

	public void setEvaluationCauses(String evaluationCauses) {
		this.evaluationCauses = evaluationCauses;
	}

	public Boolean getPositive() {
		return positive;
	}

	public void setPositive(Boolean positive) {
		this.positive = positive;
	}

	public String getMemberType() {
		return memberType;
	}

	public void setMemberType(String memberType) {
		this.memberType = memberType;
	}

	public Boolean getWinMil() {
		return winMil;
	}

	public void setWinMil(Boolean winMil) {
		this.winMil = winMil;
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

	public Boolean getFreeFlight() {
		return freeFlight;
	}

	public void setFreeFlight(Boolean freeFlight) {
		this.freeFlight = freeFlight;
	}

	public String getEvaluateDate() {
		return evaluateDate;
	}

	public void setEvaluateDate(String evaluateDate) {
		this.evaluateDate = evaluateDate;
	}

	public String getMil() {
		return mil;
	}

	public void setMil(String mil) {
		this.mil = mil;
	}

}
