package com.linecorp.lgcorelite.state;

/**
 * Result of a notice request. LGLan adds up the codes of the notices it gets: no notice (0) is
 * CLEAR, a force update alone is FORCEUPDATE, and any sum from MAINTENANCE up is MAINTENANCE.
 */
public enum LGLanState {
	CLEAR(0),
	FORCEUPDATE(1),
	MAINTENANCE(2),
	LAN_FAIL(3),
	UNKNOWN(-1);

	private final int code;

	LGLanState(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
