package com.minolor.gemcoincore;

import android.content.Context;

import com.minolor.gemcoincore.common.GcSettings;
import com.minolor.gemcoincore.common.LoginDbHelper;
import com.minolor.gemcoincore.data.GCRequestPaymentItem;
import com.minolor.gemcoincore.task.GCTRequestTopupResult;
import com.minolor.gemcoincore.task.OnGCResponseListener;
import com.minolor.gemcoincore.task.GCTRequestAddMember;
import com.minolor.gemcoincore.task.GCTRequestCashHistory;
import com.minolor.gemcoincore.task.GCTRequestCheckEmail;
import com.minolor.gemcoincore.task.GCTRequestCertEmail;
import com.minolor.gemcoincore.task.GCTRequestCheckLoginValid;
import com.minolor.gemcoincore.task.GCTRequestFindPassword;
import com.minolor.gemcoincore.task.GCTRequestIpAddress;
import com.minolor.gemcoincore.task.GCTRequestLogin;
import com.minolor.gemcoincore.task.GCTRequestBalance;
import com.minolor.gemcoincore.task.GCTRequestPayment;
import com.minolor.gemcoincore.task.ConnectionTestTask;
import com.minolor.gemcoincore.task.TopUpBalanceTask;
import com.minolor.gemcoincore.task.TopUpMethodListTask;
import com.minolor.gemcoincore.task.TransactionNoTask;

import java.util.ArrayList;
import java.util.Date;

/**
 * Process-wide singleton created eagerly at class load; every request reads svcCd and shopKey from
 * this one instance.
 */
public class GCManager {
	protected static GCManager instance = new GCManager();

	protected boolean isHttpLogDebug = false;
	protected String svcCd;
	protected String shopKey;

	public static GCManager getInstance() {
		return instance;
	}

	/**
	 * Must run before any request method, otherwise the tasks receive null svcCd and shopKey.
	 */
	public void init(String svcCd, String shopKey) {
		this.svcCd = svcCd;
		this.shopKey = shopKey;
	}

	/**
	 * Read by HttpPoster on every request to decide whether request pairs and raw response bodies
	 * are written to the log.
	 */
	public void setEnableLog(boolean isDebug) {
		isHttpLogDebug = isDebug;
	}

	public boolean isHttpLogDebug() {
		return isHttpLogDebug;
	}

	/*members*/
	public void requestTestApi(Context context, int actionCd, OnGCResponseListener listener) {
		new ConnectionTestTask(context, actionCd, listener).StartWork();
	}

	public void requestIP(Context context, int actionCd, OnGCResponseListener listener) {
		new GCTRequestIpAddress(context, actionCd, listener).StartWork();
	}

	public void requestLogin(Context context, int actionCd, String email, String password, OnGCResponseListener listener) {
		new GCTRequestLogin(context, actionCd, listener, svcCd, email, password).StartWork();
	}

	public void requestCheckLoginValid(Context context, int actionCd, OnGCResponseListener listener) {
		new GCTRequestCheckLoginValid(context, actionCd, listener, svcCd).StartWork();
	}

	public void requestFindPassword(Context context, int actionCd, String email, OnGCResponseListener listener) {
		new GCTRequestFindPassword(context, actionCd, listener, svcCd, email).StartWork();
	}

	public void requestCheckEmail(Context context, int actionCd, String email, OnGCResponseListener listener) {
		new GCTRequestCheckEmail(context, actionCd, listener, svcCd, email).StartWork();
	}

	public void requestCheckCertEmail(Context context, int actionCd, String random, OnGCResponseListener listener) {
		new GCTRequestCertEmail(context, actionCd, listener, svcCd, random).StartWork();
	}

	public void requestAddMember(Context context, int actionCd, String email, String emailKey, String password, boolean isOldMember, OnGCResponseListener listener) {
		new GCTRequestAddMember(context, actionCd, listener, svcCd, email, password, emailKey, isOldMember).StartWork();
	}

	/*payments*/
	public void requestMyBalance(Context context, int actionCd, OnGCResponseListener listener) {
		new GCTRequestBalance(context, actionCd, listener, svcCd, shopKey).StartWork();
	}

	public void requestTopupMethod(Context context, int actionCd, OnGCResponseListener listener) {
		new TopUpMethodListTask(context, actionCd, listener, svcCd, shopKey).StartWork();
	}

	public void rerquestTopup(Context context, int actionCd, String paymentCd, String code1, String code2, String code3,
	                          String code4, String code5, OnGCResponseListener listener) {
		new TopUpBalanceTask(context, actionCd, listener, svcCd, shopKey, paymentCd, code1, code2, code3, code4, code5).StartWork();
	}

	public void requestTransactionNo(Context context, int actionCd, OnGCResponseListener listener) {
		new TransactionNoTask(context, actionCd, listener, svcCd, shopKey).StartWork();
	}

	/**
	 * The only request that returns its task, so the caller keeps a handle to it after it starts.
	 */
	public GCTRequestTopupResult requestTopupResult(Context context, String transactionNo, int actionCd, OnGCResponseListener listener) {
		GCTRequestTopupResult task = new GCTRequestTopupResult(context, actionCd, listener, svcCd, shopKey, transactionNo);
		task.StartWork();
		return task;
	}

	public void requestMyCashhistory(Context context, int actionCd, String periodCd, Date startDate, Date endDate, OnGCResponseListener listener) {
		new GCTRequestCashHistory(context, actionCd, listener, svcCd, shopKey, periodCd, startDate, endDate).StartWork();
	}

	/**
	 * Wraps the single item in a one-element list because GCTRequestPayment takes a list of items.
	 */
	public void rerquestSinglelBuyItem(Context context, int actionCd, String itemCd, GCRequestPaymentItem gcRequestPaymentItem, OnGCResponseListener listener) {
		ArrayList itemArray = new ArrayList();
		itemArray.add(gcRequestPaymentItem);

		new GCTRequestPayment(context, actionCd, listener, svcCd, shopKey, itemCd, itemArray).StartWork();
	}

	/**
	 * Logged in only when both the login key in memory and the stored login email are non-empty; a
	 * null from either getter would throw here.
	 */
	public boolean isLogin(Context context) {
		String loginKey = GcSettings.getLoginKey();
		String lastLoginEmail = GcSettings.getPreference(context, GcSettings.loginEmailKey);

		return !loginKey.equalsIgnoreCase("") && !lastLoginEmail.equalsIgnoreCase("");
	}

	/**
	 * Forgets the login key and the logged-in account, so that isLogin is false.
	 */
	public void gcLogout(Context context) {
		GcSettings.setLoginKey("");
		GcSettings.setPreference(context, GcSettings.loginEmailKey, "");
	}

	public String getLoginEmail(Context context) {
		return GcSettings.getPreference(context, GcSettings.loginEmailKey);
	}

	public ArrayList getLgoinIDList(Context context) {
		return LoginDbHelper.getInstance(context).getRecentLoginIds();
	}

}
