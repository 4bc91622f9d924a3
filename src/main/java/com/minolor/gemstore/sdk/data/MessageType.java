package com.minolor.gemstore.sdk.data;

/**
 * 传递的信息的类别
 * 
 */
public class MessageType {

	/**
	 * 邀请
	 */
	public static final int INVITE_MSG = 1;

	/**
	 * 选择了赠送物品的商品
	 */
	public static final int GIFT_MSG = 2;
}
