package com.minolor.gemstore.sdk.data;

/**
 * 取得登录信息的类
 * 
 */
public class GSGetLogInInfo {

	/**
	 * Both fields stay null until set, unlike the empty-string defaults in GSFriend.
	 */
	private String accessToken;
	private String uniqueKey;

	/**
	 * 取得accessToken

	 * 
	 * @return String
	 */
	public String getAccessToken() {
		return accessToken;
	}

	/**
	 * 取得uniqueKey

	 * 
	 * @return String
	 */
	public String getUniqueKey() {
		return uniqueKey;
	}

	/**
	 * 设置accessToken
	 * 
	 * @param accessToken
	 *            accessToken
	 */
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * 设置uniqueKey
	 * 
	 * @param uniqueKey
	 *            uniqueKey
	 */
	public void setUniqueKey(String uniqueKey) {
		this.uniqueKey = uniqueKey;
	}
}
