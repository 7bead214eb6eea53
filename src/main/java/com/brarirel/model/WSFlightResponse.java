/*
 * Wraps one flight-list reply: a result code and message beside the list of Flight rows.
 * setFlights keeps the caller's list itself and getFlights hands back that same reference, with no
 * copy.
 */
package com.brarirel.model;

import java.util.List;

/**
 * Reply of the flight lists. Fields stay null until set.
 */
public class WSFlightResponse {
	private String resultCode;
	private String resultMessage;
	private List<Flight> flights;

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

	public List<Flight> getFlights() {
		return flights;
	}

	public void setFlights(List<Flight> flights) {
		this.flights = flights;
	}

}
