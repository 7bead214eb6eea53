/*
 * Carries an image value, an advertising text and a result code as plain strings in a mutable
 * bean; the setters store what they are given without any checks, and unset fields stay null.
 */
package com.brarirel.model;

public class Advertising {
	private String image;
	private String advertising;
	private String resultCode;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getAdvertising() {
		return advertising;
	}

	public void setAdvertising(String advertising) {
		this.advertising = advertising;
	}

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

}
