/*
 * Holds the details of one in-app purchase receipt: date, transaction id and status, product code
 * and type, subscription period and start and end dates, and a developer payload. All fields are
 * public, mutable and start as null, unlike the product class, whose Strings default to empty
 * text. toString renders them as newline-separated text.
 */
package com.minolor.gemstore.sdk.data;

import java.util.Date;

/**
 * 商品购买凭证信息
 * 
 */
public class GSIABReceipt {

	/**
	 * 日期
	 */
	public java.util.Date regDate;
	
	/**
	 * 交易ID
	 */
	public String transactionId;

	/**
	 * Index值
	 */
	public String iapIndex;

	/**
	 * 商品Code
	 */
	public String productId;

	/**
	 * 商品类别代码
	 */
	public String productType;

	/**
	 * 商品类别
	 */
	public String productTypeText;

	/**
	 * 商品名称
	 */
	public String subject;

	/**
	 * 交易状态代码
	 */
	public String transactionStatus;

	/**
	 * 交易状态
	 */
	public String transactionStatusText;

	/**
	 * 包月商品计费周期区分代码
	 */
	public String subscriptionPeriodType;

	/**
	 * 包月商品计费周期区分
	 */
	public String subscriptionPeriodTypeText;

	/**
	 * 包月商品的开始日
	 */
	public java.util.Date subscriptionStartDate;

	/**
	 * 包月商品的结束日
	 */
	public java.util.Date subscriptionEndDate;
	
	/**
	 * 自定义data
	 */
	public String developerPayload;

	/**
	 * Emits one line per field, each ending with a newline, but some labels differ from the field
	 * names: productId appears as productKey, transactionId as transactionID and transactionStatus
	 * as transactionStatusCode. The last line holds only the developerPayload value, with no label
	 * in front. Unset fields print as null, so a freshly built receipt begins with regDate:null,
	 * and its iapIndex line also reads null.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("regDate:");
		builder.append(regDate);
		builder.append("\n");
		builder.append("iapIndex:");
		builder.append(iapIndex);
		builder.append("\n");
		builder.append("productKey:");
		builder.append(productId);
		builder.append("\n");
		builder.append("productType:");
		builder.append(productType);
		builder.append("\n");
		builder.append("productTypeText:");
		builder.append(productTypeText);
		builder.append("\n");
		builder.append("subject:");
		builder.append(subject);
		builder.append("\n");
		builder.append("transactionID:");
		builder.append(transactionId);
		builder.append("\n");
		builder.append("transactionStatusCode:");
		builder.append(transactionStatus);
		builder.append("\n");
		builder.append("transactionStatusText:");
		builder.append(transactionStatusText);
		builder.append("\n");
		builder.append("subscriptionPeriodType:");
		builder.append(subscriptionPeriodType);
		builder.append("\n");
		builder.append("subscriptionPeriodTypeText:");
		builder.append(subscriptionPeriodTypeText);
		builder.append("\n");
		builder.append("subscriptionStartDate:");
		builder.append(subscriptionStartDate);
		builder.append("\n");
		builder.append("subscriptionEndDate:");
		builder.append(subscriptionEndDate);
		builder.append("\n");
		builder.append(developerPayload);
		builder.append("\n");
		return builder.toString();
	}
}
