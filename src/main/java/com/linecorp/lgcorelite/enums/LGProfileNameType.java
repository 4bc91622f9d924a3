package com.linecorp.lgcorelite.enums;

/**
 * Display names that mark a profile which could not be fetched, and why.
 */
public enum LGProfileNameType {
	/**
	 * getName returns these exact strings, underscores included.
	 */
	EXPIRED("__EXPIRED__"),
	UNKNOWN("__UNKNOWN__");

	private final String name;

	LGProfileNameType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
