package com.linecorp.lgcorelite.state;

/**
 * Result of a Litmus check.
 */
public enum LGLitmusState {
	CLEAR(0),
	/**
	 * Each EXIT state has its own nonzero code; only CLEAR is 0.
	 */
	EXIT_CHEAT(1),
	EXIT_APP_MODIFICATION(2),
	EXIT_BLUESTACK(3),
	UNKNOWN(-1);

	private final int code;

	LGLitmusState(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
