package com.linecorp.lgcorelite.state;

/**
 * Result of a notice request. LGLan keeps the highest code of the notices it gets: no notice (0)
 * is CLEAR, force updates only are FORCEUPDATE, and any maintenance notice is MAINTENANCE.
 */
public enum LGLanState {
	/**
	 * Codes 0 to 2 rank the notices; keep that order when adding states.
	 */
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
