package com.linecorp.lgcorelite.enums;

/**
 * The Litmus checks: before a login, on demand, and on return to the app.
 */
public enum LGLitmusCmdType {
	LOGIN(0),
	INSTANTCHECK(1),
	INTERNALCHECK(2);

	private final int code;

	/**
	 * Codes follow the declaration order, 0 to 2.
	 */
	LGLitmusCmdType(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
