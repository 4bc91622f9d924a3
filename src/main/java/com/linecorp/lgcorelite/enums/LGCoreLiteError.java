package com.linecorp.lgcorelite.enums;

/**
 * Codes are grouped by tens by area: login in the 10s, LAN in the 20s, token and channel in the
 * 30s. UNKNOWN uses -1 so it stays out of every range.
 */
public enum LGCoreLiteError {
    /**
     * No error.
     */
	NONE(0),

    /**
     * Unknown or Internal Error.
     */
	INTERNAL_ERROR(1),

    /**
     * Invalid input parameter.
     */
	INVALID_INPUT_PARAM(2),

    /**
     * Detect Cheat application.
     */
	LOGIN_DETECTED_CHEAT(11),

    /**
     * Login is canceled by user.
     */
	LOGIN_CANCEL(12),

    /**
     * Can not get profile when using login.getLastKnownProfile() and login.getMyProfile().
     */
	LOGIN_PROFILE_ERROR(13),

    /**
     * The access token was already expired.
     */
	LOGIN_FAIL_EXPIRED_ACCESSTOKEN(14),

    /**
     * Detect modified application.
     */
	LOGIN_DETECTED_APP_MODIFICATION(15),

    /**
     * Detect Blue Stack application.
     */
	LOGIN_DETECTED_BLUESTACK(16),

    /**
     * Unknown or Internal Error from LAN.
     */
	LAN_INTERNAL_ERROR(21),

    /**
     * Server is not working or invalid end-point URL.
     */
	LAN_SERVER_ERROR(22),

    /**
     * The access token was already expired.
     */
	EXPIRED_ACCESSTOKEN(31),

    /**
     * Channel API fail.
     */
	CHANNEL_API_FAIL(32),

    /**
     * Unknown or Internal Error.
     */
	UNKNOWN(-1);
	
	
	/**
	 * The numeric code is set per constant and does not follow ordinal(), so reordering the
	 * constants keeps the codes.
	 */
	private final int code;
	
	LGCoreLiteError(int code) {
		this.code = code;
	}
	
	public int getCode() {
		return code;
	}
}
