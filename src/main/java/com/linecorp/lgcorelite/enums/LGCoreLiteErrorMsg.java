/*
 * Holds one fixed, human-readable message per error case, returned by getMsg; unlike
 * LGCoreLiteError it carries no numeric code, and NONE maps to an empty string.
 */
package com.linecorp.lgcorelite.enums;

public enum LGCoreLiteErrorMsg {
	NONE(""),
	INTERNAL_ERROR("Internal error."),
	INVALID_INPUT_PARAM("Invalid input parameter. Please check your input parameter."),
	LOGIN_CANCEL("User cancel the login."),
	LOGIN_PROFILE_ERROR("Login profile is empty. Please try to get profile using getMyProfile."),
	/**
	 * Contains a newline, so the text renders on two lines.
	 */
	EXPIRED_ACCESSTOKEN("The access token was already expired.\n Should restart the game."),
	LITMUS_DETECTED_APP_MODIFICATION("Litmus detected app modification."),
	LITMUS_DETECTED_CHEAT("Litmus detected cheating program."),
	LITMUS_DETECTED_BLUESTACK("Litmus detected bluestack."),
	LAN_INTERNAL_ERROR("LAN internal error."),
	UNKNOWN_ERROR("Unknown error.");
	
	private final String msg;
	
	LGCoreLiteErrorMsg(String msg) {
		this.msg = msg;
	}
	
	public String getMsg() {
		return msg;
	}
}
