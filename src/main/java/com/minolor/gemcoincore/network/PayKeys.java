package com.minolor.gemcoincore.network;

/**
 * PAY_PREFIX matches the start of every pay key here; values must not clash with MemberKeys in the
 * shared path map.
 */
public interface PayKeys {

    public static final String PAY_PREFIX = "pay_";
    public static final String PAY_BALANCE = "pay_1";
    public static final String PAY_TOPUP_METHOD = "pay_2";
    public static final String PAY_TOPUP = "pay_3";
    public static final String PAY_PAYMENT = "pay_4";
    public static final String PAY_TOPUP_HISTORY = "pay_5";
    public static final String PAY_CASH_HISTORY = "pay_6";
    public static final String PAY_CASH_DETAIL = "pay_7";
    public static final String PAY_TRANSACTION_NO = "pay_8";
    public static final String PAY_TOPUP_RESULT = "pay_9";
}
