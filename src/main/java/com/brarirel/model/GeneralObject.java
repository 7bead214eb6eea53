package com.brarirel.model;

/**
 * Plain code and name pair of the service's lists; region is set only for country codes.
 */
public class GeneralObject {
	private String code;
	private String name;
	private String region;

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

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

}
