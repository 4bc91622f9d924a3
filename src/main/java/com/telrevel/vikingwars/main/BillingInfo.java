/*
 * Holds the arguments of one purchase request: an id, an amount, a receiver for gifts and a
 * free-form parameter string. Only the String constructor sets m_strParam; the other three leave
 * it null.
 */
package com.telrevel.vikingwars.main;

public class BillingInfo {
	public int m_iGid;
	public int m_iMoney;
	public boolean m_bIsGift;
	public int m_iReceiverUID;
	public String m_strParam;
	
	public BillingInfo(int pgid)
	{
		m_iGid = pgid;
		m_iMoney = 0;
		m_bIsGift = false;
		m_iReceiverUID = 0;
	}
	
	public BillingInfo(int pgid, int pmoney)
	{
		m_iGid = pgid;
		m_iMoney = pmoney;
		m_bIsGift = false;
		m_iReceiverUID = 0;
	}
	
	public BillingInfo(int pgid, int pmoney, int pReceiverUID)
	{
		m_iGid = pgid;
		m_iMoney = pmoney;
		m_iReceiverUID = pReceiverUID;
		
		// Any positive receiver id marks the purchase as a gift. A receiver of 0 or -1 makes it a
		// normal purchase.
		if (m_iReceiverUID > 0)
		{
			m_bIsGift = true;
		}
		else
		{
			m_bIsGift = false;
		}
	}
	
	public BillingInfo(int pgid, String pParam)
	{
		m_iGid = pgid;
		m_iMoney = 0;
		m_bIsGift = false;
		m_iReceiverUID = 0;
		
		m_strParam = pParam;
	}
}
