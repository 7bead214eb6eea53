/*
 * Groups a programme's code and name with its list of FfProgram entries; the setter stores the
 * given list itself, not a copy.
 */
package com.brarirel.model;

import java.util.List;

/**
 * A frequent-flyer programme with the details listed under it.
 */
public class FfParent {
	private String code;
	private String name;
	private List<FfProgram> ffPrograms;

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

	public List<FfProgram> getFfPrograms() {
		return ffPrograms;
	}

	public void setFfPrograms(List<FfProgram> ffPrograms) {
		this.ffPrograms = ffPrograms;
	}

}
