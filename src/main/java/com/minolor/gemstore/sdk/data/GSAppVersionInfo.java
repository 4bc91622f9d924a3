package com.minolor.gemstore.sdk.data;

/**
 * The game's version as the GemStore server has it registered.
 */
public class GSAppVersionInfo {

	/**
	 * Both start as "", so the getters return null only after a setter was given null.
	 */
	private String version = "";
	private String versionName = "";

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
}
