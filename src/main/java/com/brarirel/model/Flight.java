/*
 * Carries one flight between a service reply and the screens that list it: WSFlightResponse holds
 * a list of these, and every value goes in and out through the setters and getters only, with no
 * parsing or checking.
 */
package com.brarirel.model;

/**
 * Plain holder for a flight as the service lists it. Dates and times stay raw strings.
 */
public class Flight {
	private String flightNumber;
	/**
	 * The activity date and time and the flight date and time are separate pairs; nothing here
	 * ties, converts or compares them.
	 */
	private String activityDate;
	private String activityTime;
	/**
	 * Nothing checks that origin and destination are set or that they differ.
	 */
	private String destination;
	private String origin;
	private String flyerId;
	private String flightDate;
	private String flightTime;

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

	public String getActivityTime() {
		return activityTime;
	}

	public void setActivityTime(String activityTime) {
		this.activityTime = activityTime;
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

	public String getFlyerId() {
		return flyerId;
	}

	public void setFlyerId(String flyerId) {
		this.flyerId = flyerId;
	}

	public String getFlightDate() {
		return flightDate;
	}

	public void setFlightDate(String flightDate) {
		this.flightDate = flightDate;
	}

	public String getFlightTime() {
		return flightTime;
	}

	public void setFlightTime(String flightTime) {
		this.flightTime = flightTime;
	}

}
