package com.linecorp.lgcorelite.model;

/**
 * Error code (see LGCoreLiteError) and message that come with a result.
 */
public class LGErrorResponse {

	private final int code;
	private final String msg;

	private LGErrorResponse(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	/**
	 * Nothing is checked; a null msg prints as "null" in toString.
	 */
	public static LGErrorResponse create(int code, String msg) {
		return new LGErrorResponse(code, msg);
	}

	public int code() {
		return code;
	}

	public String msg() {
		return msg;
	}

	@Override
	public String toString() {
		return "LGErrorResponse{code=" + code + ", msg=" + msg + "}";
	}
}
