/*
 * Pairs a reply's result code and message with its Service list. The list is stored and returned
 * as the same reference, with no copy or check for null.
 */
package com.brarirel.model;

import java.util.List;

/**
 * Reply of getServices. Fields stay null until set.
 */
public class WSServiceResponse {
	private String resultCode;
	private String resultMessage;
	private List<Service> services;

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

	public List<Service> getServices() {
		return services;
	}

	public void setServices(List<Service> services) {
		this.services = services;
	}

}
