/*
 * Carries one purchasable item (code, name, price, transaction number and an optional account)
 * across Android component boundaries through a Parcel. writeToParcel and readFromParcel must use
 * the same field order, because Parcel values are read back by position. The shared CREATOR
 * rebuilds instances through the Parcel constructor.
 */
package com.minolor.gemcoincore.data;

import android.os.Parcel;
import android.os.Parcelable;

public class GCPayItemParcelable implements Parcelable {
	private String 	payItem_code;		// 상품코드
	private String 	payItem_name;		// 상품명
	private long	payItem_price;		// 상품가격
	private String 	payItem_Transaction; // 내부거래번호
	/**
	 * Null unless it is set by the five-argument constructor or the setter; a null value is
	 * written to the Parcel and read back as null.
	 */
	private String 	payItem_gemCoinAccount = null; // 젬코인계정 
	
	public static final Parcelable.Creator CREATOR = new GCPayItemParcelableCreator();
	
	public GCPayItemParcelable(){
	}
	
	public GCPayItemParcelable(Parcel in){
		
		readFromParcel(in);
	}
	
	public GCPayItemParcelable(String code, String name, long price, String transaction )
	{
		this.payItem_code = code;
		this.payItem_name = name;
		this.payItem_price = price;
		this.payItem_Transaction = transaction;
		this.payItem_gemCoinAccount = null;
		
	}

	public GCPayItemParcelable(String code, String name, long price, String transaction, String on )
	{
		this.payItem_code = code;
		this.payItem_name = name;
		this.payItem_price = price;
		this.payItem_Transaction = transaction;
		this.payItem_gemCoinAccount = on;
		
	}
	
	/**
	 * The order here is code, name, price, transaction, account; changing it here or in
	 * writeToParcel without the other shifts every later field.
	 */
	private void readFromParcel(Parcel in)
	{
		this.payItem_code = in.readString();
		this.payItem_name = in.readString();
		this.payItem_price = in.readLong();
		this.payItem_Transaction = in.readString();
		this.payItem_gemCoinAccount = in.readString();
				
	}
	

	/**
	 * Zero means the parcel carries no file descriptors.
	 */
	public int describeContents() {
		return 0;
	}

	public String getPayItem_Transaction() {
		return payItem_Transaction;
	}

	public String getPayItem_code() {
		return payItem_code;
	}

	public String getPayItem_gemCoinAccount() {
		return payItem_gemCoinAccount;
	}

	public String getPayItem_name() {
		return payItem_name;
	}

	public long getPayItem_price() {
		return payItem_price;
	}

	public void setPayItem_Transaction(String payItem_Transaction) {
		this.payItem_Transaction = payItem_Transaction;
	}

	public void setPayItem_code(String payItem_code) {
		this.payItem_code = payItem_code;
	}

	
	public void setPayItem_gemCoinAccount(String payItem_gemCoinAccount) {
		this.payItem_gemCoinAccount = payItem_gemCoinAccount;
	}

	public void setPayItem_name(String payItem_name) {
		this.payItem_name = payItem_name;
	}

	public void setPayItem_price(long payItem_price) {
		this.payItem_price = payItem_price;
	}

	/**
	 * flags are ignored; the price goes as a long between the strings, matching the readLong in
	 * readFromParcel.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.payItem_code);
		dest.writeString(this.payItem_name);
		dest.writeLong(this.payItem_price);
		dest.writeString(this.payItem_Transaction);
		dest.writeString(this.payItem_gemCoinAccount);
		
	}

}
