/*
 * Carries one purchasable product's company, app, type, price, registration date and
 * billing-period details in public mutable fields. Every String field starts as an empty string,
 * price as 0 and regDate as null, so an instance filled only in part still prints field by field.
 * toString is the only method and turns the fields into readable text.
 */
package com.minolor.gemstore.sdk.data;

import java.util.Date;

/**
 * 可购买商品的信息
 * 
 */
public class GSIABProduct {

	/**
	 * 公司名称
	 */
	public String companyName = "";
	
	/**
	 * APP名称
	 */
	public String apkName = "";
	
	/**
	 * APP图标的Url
	 */
	public String apkIconImageUrl = "";

	/**
	 * 商品Code
	 */
	public String productId = "";

	/**
	 * 商品类别代码
	 */
	public String productType = "";

	/**
	 * 商品类别
	 */
	public String productTypeText = "";

	/**
	 * 商品名称
	 */
	public String subject = "";

	/**
	 * 商品说明
	 */
	public String explanation = "";

	/**
	 * 价格
	 */
	public int price = 0;

	/**
	 * 商品登录日
	 */
	public java.util.Date regDate = null;

	/**
	 * 包月商品计费周期区分代码
	 */
	public String billingPeriodType = "";

	/**
	 * 包月商品计费周期区分
	 */
	public String billingPeriodTypeText = "";

	/**
	 * Writes one label:value line per field in declaration order, each ending with a newline. The
	 * int price goes through String.valueOf, and regDate is appended as an object, so an unset
	 * date prints as the text null while a set one uses Date's own toString.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("companyName:");
		builder.append(companyName);
		builder.append("\n");
		builder.append("apkName:");
		builder.append(apkName);
		builder.append("\n");
		builder.append("apkIconImageUrl:");
		builder.append(apkIconImageUrl);
		builder.append("\n");
		builder.append("productId:");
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
		builder.append("explanation:");
		builder.append(explanation);
		builder.append("\n");
		builder.append("price:");
		builder.append(String.valueOf(price));
		builder.append("\n");
		builder.append("regDate:");
		builder.append(regDate);
		builder.append("\n");
		builder.append("billingPeriodType:");
		builder.append(billingPeriodType);
		builder.append("\n");
		builder.append("billingPeriodTypeText:");
		builder.append(billingPeriodTypeText);
		builder.append("\n");
		return builder.toString();
	}
}
