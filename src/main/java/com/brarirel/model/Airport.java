/*
 * Holds one airport's code, name, city name and airport code as plain get/set fields.
 * FlightActivity shows getName and sends getCode as the search extras.
 */
package com.brarirel.model;

/**
 * Plain holder for an airport of getAirports.
 */
public class Airport {
	private String code;
	private String name;
	private String cityName;
	private String airportCode;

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

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getAirportCode() {
		return airportCode;
	}

	public void setAirportCode(String airportCode) {
		this.airportCode = airportCode;
	}

}
