package com.linecorp.lgcorelite.state;

/**
 * Result of LGCoreLiteAPI.init.
 */
public enum LGInitState {
	SUCCESS(0),
	FAIL(1),
	LITMUS_FAIL(2),
	/**
	 * UNKNOWN is -1, outside the 0 to 2 range of the defined outcomes.
	 */
	UNKNOWN(-1);

	private final int code;

	LGInitState(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
