package com.minolor.gemstore.sdk.data;

/**
 * AccessToken的状态
 * 
 */
public class GSAccessTokenStatus {

	/**
	 * AccessToken 有效
	 */
	public static final int VALID = 1;

	/**
	 * AccessToken 过期
	 */
	public static final int EXPIRE = -62;

	/**
	 * AccessToken 异常
	 */
	public static final int BROKEN = -61;

    /**
     * AccessToken 空
     */
    public static final int EMPTY = -4;

	/**
	 * Holds one of the codes above (VALID, EXPIRE, BROKEN, EMPTY); until set it is 0, which
	 * matches none of them.
	 */
	private int stateCode;

	/**
	 * Stays null until setMessage is called.
	 */
	private String message;

	/**
	 * 取得校验AccessToken结果消息
	 * 
	 * @return String
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * 取得校验AccessToken结果代码
	 * 
	 * @return int
	 */
	public int getStateCode() {
		return stateCode;
	}

	/**
	 * 设置校验AccessToken结果消息
	 * 
	 * @param message
	 *            校验AccessToken结果消息
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * 设置校验AccessToken结果代码
	 * 
	 * @param stateCode
	 *            校验AccessToken结果代码
	 */
	public void setStateCode(int stateCode) {
		this.stateCode = stateCode;
	}

}
