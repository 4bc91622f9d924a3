package com.linecorp.lgcorelite.model;

import jp.line.android.sdk.model.Profile;

/**
 * The LINE user of a login: mid, access token and profile.
 */
public class LGLoginData {

	private final String mid;
	private final String accessToken;
	private final Profile profile;

	private LGLoginData(String mid, String accessToken, Profile profile) {
		this.mid = mid;
		this.accessToken = accessToken;
		this.profile = profile;
	}

	/**
	 * Nothing is checked; any of the three may be null.
	 */
	public static LGLoginData create(String mid, String accessToken, Profile profile) {
		return new LGLoginData(mid, accessToken, profile);
	}

	public String mid() {
		return mid;
	}

	public String accessToken() {
		return accessToken;
	}

	public Profile profile() {
		return profile;
	}

	@Override
	public String toString() {
		// The access token stays out of the text; a missing profile prints displayName=null.
		return "LGLoginData{mid=" + mid + ", displayName=" + (profile == null ? null : profile.displayName) + "}";
	}
}
