package com.brarirel.model;

/**
 * A frequent-flyer programme detail; ffpProgramsCode is the code of its parent programme.
 */
public class FfProgram {
	private String code;
	private String name;
	private String ffpProgramsCode;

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

	public String getFfpProgramsCode() {
		return ffpProgramsCode;
	}

	public void setFfpProgramsCode(String ffpProgramsCode) {
		this.ffpProgramsCode = ffpProgramsCode;
	}

}
