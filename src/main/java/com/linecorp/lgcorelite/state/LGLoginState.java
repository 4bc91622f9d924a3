package com.linecorp.lgcorelite.state;

/**
 * Result of a login.
 */
public enum LGLoginState {
	SUCCESS(0),
	FAIL(1),
	/**
	 * CANCEL has its own code, apart from FAIL.
	 */
	CANCEL(2);

	private final int code;

	LGLoginState(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
