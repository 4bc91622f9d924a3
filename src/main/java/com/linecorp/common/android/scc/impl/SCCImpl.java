/*
 * Keeps one process-wide client that sends account, play-time, heartbeat and referrer records
 * through SCCServerCommunicater. createInstance builds the instance once, running the constructor
 * and then initialize, which fills the shared HTTP header map; later calls only replace the
 * context, server address, app id, encrypted user id and login type. start and resume send a
 * new-account record when the stored account differs, a return-gap play record, and any pending
 * launch and install referrers, while suspend cancels heartbeat retries and sends the elapsed play
 * time. Play timing is split between the in-memory start Calendar and a "SCC_Play" preference
 * holding the last finish time. Replies arrive through Listener callbacks, and only a code of 200
 * counts as success.
 */
package com.linecorp.common.android.scc.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.linecorp.common.android.scc.SCCConstants;
import com.linecorp.common.android.scc.SCCManager;
import com.linecorp.common.android.scc.impl.SCCServerCommunicater.Listener;
import com.linecorp.common.android.scc.util.Log;
import com.linecorp.common.android.scc.util.SCCDeviceInfos;
import com.linecorp.common.android.scc.util.SCCReachability;
import com.linecorp.game.commons.android.AES128;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves both the public manager calls and the heartbeat expiry callback from the time cycle
 * manager; every outgoing record carries mUserId, which holds the encrypted hex form of the
 * caller's id rather than the raw id.
 */
public class SCCImpl implements SCCManager, ITimeCycleManager {
	private static final String TAG = SCCImpl.class.getName();

	/**
	 * Monitor for every read and write of sInstance in createInstance and getInstance.
	 */
	private static final Object sInstanceLock = new Object[0];

	/**
	 * Stays null until the first createInstance call; getInstance returns null before that.
	 */
	private static SCCImpl sInstance = null;

	private Context mContext;
	private String mServerIP;
	private String mAppId;
	private String mUserId;
	private int mLoginType;

	/**
	 * Built once in initialize and passed with every send; it is not rebuilt when
	 * changeSCCManagerInfo replaces the app id.
	 */
	private HashMap<String, String> mProperties;

	private SCCUUIDManager mUUIDManager;	
	private SCCTimeCycleManager mTimeCycleManager;
	private Calendar mPlayStartTime = null;
	private SCCServerCommunicater mServerCommunicater;
	
	/**
	 * Holds at most one pending heartbeat retry; it is read and replaced only under
	 * synchronized(this), in the failure callback and in suspend.
	 */
	private Timer retryTimer = null;
	/** Seconds before the next heartbeat retry; it grows with each failure in a row. */
	private final Integer[] delay = {3};
	/**
	 * Set by suspend and cleared by start and resume; while true, a failed heartbeat schedules no
	 * retry, and resume runs its start sequence only while it is true.
	 */
	private volatile boolean isForceStop = false;
	
	private SCCImpl(Context context, String serverIP, String appId, String userId, int loginType) {
		Log.d(TAG, "is called. contenxt:"+context+", serverIP:"+serverIP+", appId:"+appId+
				", userId"+userId+", loginType:"+loginType);
		Log.i(TAG, "version:"+SCCConstants.getVersion());
		
		this.mContext = context;
		this.mServerIP = serverIP;
		
		this.mAppId = appId;
		// mAppId must be assigned first because the encryption key is derived from it; on key
		// failure this stores "", and on a cipher failure it stores null.
		this.mUserId = getEncryptSccInfo(this.mAppId, userId);
		this.mLoginType = loginType;
		
		this.mUUIDManager = new SCCUUIDManager();
		// Must run before initialize, which reads the terminal id from this manager into the
		// header map.
		this.mUUIDManager.init(this.mContext);

		this.mTimeCycleManager = new SCCTimeCycleManager();

		this.mServerCommunicater = new SCCServerCommunicater();
		this.mServerCommunicater.setServerIP(this.mServerIP);
		
		Log.d(TAG, "country code : "+SCCDeviceInfos.getCountryCode(this.mContext));
		Log.d(TAG, "country code by shim : "+SCCDeviceInfos.getCountryCodeBySim(this.mContext));
		Log.d(TAG, "country code by locale : "+SCCDeviceInfos.getCountryCodeByLocale());
		Log.d(TAG, "country code by config : "+SCCDeviceInfos.getCountryCodeByConfig(this.mContext));
		
		Log.d(TAG, "is finished.");
	}
	
	/**
	 * @param context
	 * @param serverIP -- SCC Server Address(IP) or URL
	 * @param appId -- Application Identifier ex) 200
	 * @param userID -- Member Account Identifier ex) email address
	 * @param loginType -- login type
	 * @param logLevel -- HIGH, MIDDLE, LOW, NONE (Not Case Sensitive)
	 * @return
	 */
	public static final SCCImpl createInstance(Context context, String serverIP, String appId, String userID, int loginType, String logLevel) {
		// Runs outside the lock and on every call, so a later call can change the log level even
		// when the instance already exists.
		setDebugLevel(logLevel);
		synchronized(sInstanceLock) {
			if (sInstance == null) {
				sInstance = new SCCImpl(context, serverIP, appId, userID, loginType);
				sInstance.initialize();
				return sInstance;
			} else {
				// An existing instance keeps its header map, so the ChannelId and TerminalId
				// headers still carry the values from the first call.
				sInstance.changeSCCManagerInfo(context, serverIP, appId, userID, loginType);
				return sInstance;
			}
		}
	}
	
	/**
	 * Matches names case-insensitively: HIGH gives DEBUG, MIDDLE gives INFO, LOW gives ERROR.
	 * NONE, null or any other value leaves the current Log level as it is.
	 */
	private static void setDebugLevel(String debugLevel) {
		android.util.Log.i(TAG, "Set Debug Level: "+debugLevel);
		if ("HIGH".equalsIgnoreCase(debugLevel)) {
			Log.setLoggingLevel(android.util.Log.DEBUG);
		} else if ("MIDDLE".equalsIgnoreCase(debugLevel)) {
			Log.setLoggingLevel(android.util.Log.INFO);
		} else if ("LOW".equalsIgnoreCase(debugLevel)) {
			Log.setLoggingLevel(android.util.Log.ERROR);
		} else if ("NONE".equalsIgnoreCase(debugLevel)) {
			android.util.Log.i(TAG, "DON'T DISPLAY DEBUG LOG. debugLevel: "+debugLevel);
		}
	}
	private void initialize() {
		Log.d(TAG, "is called.");
		
		// Needed before any heartbeat, because send2RegistRTA reads the current network type from
		// SCCReachability.
		SCCReachability.initialize(this.mContext);
		
		//HTTP Client Header settings
		mProperties = new HashMap<String, String>();
    	mProperties.put("X-LGSCC-TerminalId", mUUIDManager.get());
		mProperties.put("X-LGSCC-ChannelId", this.mAppId);
		mProperties.put("X-LGSCC-Device", SCCDeviceInfos.replace2String(Build.MODEL));
		mProperties.put("User-Agent", SCCDeviceInfos.getUserAgent(mContext));
		Log.i(TAG, "HTTP Request Header : "+mProperties.toString());
		
		Log.d(TAG, "is finished.");
	}
	
	/**
	 * Leaves mUUIDManager, mTimeCycleManager and mProperties untouched; only the plain fields and
	 * the communicator's server address change.
	 */
	private void changeSCCManagerInfo(Context context, String serverIP, String appId, String userId, int loginType) {
		Log.d(TAG, "is called. contenxt:"+context+", serverIP:"+serverIP+", appId:"+appId+
				", userId:"+userId+", loginType:"+loginType);
		Log.i(TAG, "version:"+SCCConstants.getVersion());
		
		this.mContext = context;
		this.mServerIP = serverIP;
		
		this.mAppId = appId;
		this.mUserId = getEncryptSccInfo(this.mAppId, userId);
		this.mLoginType = loginType;
		
		if (mServerCommunicater != null) {
			this.mServerCommunicater.setServerIP(this.mServerIP);
		}
		
		Log.d(TAG, "is finished.");
	}

	/**
	 * Get a SCC Manager instance
	 * @return
	 */
	public static final SCCImpl getInstance() {
		Log.d(TAG, "is called.");
		synchronized(sInstanceLock) {
			return sInstance;
		}
	}

	public Context getContext() {
		return this.mContext;
	}

	/**
	 * Sends one comma-separated heartbeat record: encrypted id, country, language, network type,
	 * app version, login type, the literal 2 and OS release. On a non-200 reply it schedules
	 * another attempt after delay[0] seconds, then triples the delay up to 60, so failures in a
	 * row wait 3, 9, 27, 60, 60 seconds. A 200 reply resets the delay to 3. Retries re-enter here
	 * through retrySend2RegistRTA on a Timer thread.
	 */
	private void send2RegistRTA() {
		Log.d(TAG, "is called.");

		String country = SCCDeviceInfos.getCountryCode(this.mContext);
		String locale = SCCDeviceInfos.getLanguage();
		int connType = SCCReachability.getCurrentNetworkType();
		String appVersion = SCCDeviceInfos.getApplicationVersion(this.mContext);
		String osVersion = SCCDeviceInfos.replace2String(Build.VERSION.RELEASE);
		
		final StringBuilder contentsForR = new StringBuilder().append(this.mUserId)
		.append(",").append(country).append(",").append(locale).append(",").append(connType)
		.append(",").append(appVersion).append(",").append(this.mLoginType)
		.append(",").append("2")
		.append(",").append(osVersion);
		
		mServerCommunicater.send2R(contentsForR.toString(), mAppId, mProperties, new Listener() {
		
			@Override
			public void onResultServer(InputStream data, int code, Exception e) {
				
				if(code == 200) {
					Log.i(TAG, "send2RegistRTA OK");
					delay[0] = 3;
				} else {
					Log.e(TAG, "send2RegistRTA NG");
					// Shares the lock with suspend, so once suspend has cancelled the timer, no
					// failure callback can schedule a new retry until start or resume clears
					// isForceStop.
					synchronized(SCCImpl.this) {
						if(!isForceStop) {
							TimerTask retryTimerTask = new TimerTask() {
								@Override
								public void run() {
									Log.i(TAG, "retry send2RTA start");
									retrySend2RegistRTA();
								}
							};
							// Cancelling the old Timer keeps at most one retry pending when
							// failures overlap.
							if(retryTimer != null) {
								retryTimer.cancel();
							}
							retryTimer = new Timer();
							retryTimer.schedule(retryTimerTask, delay[0]*1000);
							delay[0] = Math.min(delay[0] * 3, 60);
						} else {
							Log.i(TAG, "isForceStop:"+isForceStop);
						}
					}
				}
			}
		});

		Log.d(TAG, "is finished.");
	}
	
	protected void retrySend2RegistRTA() {
		Log.d(TAG, "is called.");
		
		send2RegistRTA();
		
		Log.d(TAG, "is finished.");
	}

	/**
	 * Compares the encrypted id stored in "SCC_New_Account" with the current one and sends the A
	 * record only when they differ. The stored id is written only after a 200 reply, so a failed
	 * send is repeated on the next start or resume. A missing preference reads as "", which
	 * differs from any non-empty id.
	 */
	private void send2RegistNewAccount() {
		Log.d(TAG, "is called.");

		String oldUserIdInPref = this.mContext.getSharedPreferences("SCC_New_Account",Context.MODE_PRIVATE).getString("SCC_Account", "");
		if(!this.mUserId.equals(oldUserIdInPref)) {
			Log.d(TAG, "Account is changed. old:"+oldUserIdInPref+", now:"+this.mUserId);

			Log.d(TAG, "Account is changed. Reset stored previous Finish time.");
			// Clearing the finish time here, before start calls send2RegistPlayTime(false), makes
			// a changed account report a return gap of 0 instead of one measured from the previous
			// account's session.
			reset2LocalCachedFinishTime();

			String country = SCCDeviceInfos.getCountryCode(this.mContext);
			String locale = SCCDeviceInfos.getLanguage();
			String appVersion = SCCDeviceInfos.getApplicationVersion(this.mContext);
			String osVersion = SCCDeviceInfos.replace2String(Build.VERSION.RELEASE);
			
			final StringBuilder contentForA = new StringBuilder().append(this.mUserId)
			.append(",").append(country).append(",").append(locale)
			.append(",").append(appVersion).append(",").append("2")
			.append(",").append(osVersion);
			
			mServerCommunicater.send2A(contentForA.toString(), mProperties, new Listener() {

				@Override
				public void onResultServer(InputStream data, int code,
						Exception e) {
					
					if(code == 200) {
						Log.i(TAG, "send2RegistNewAccount OK");
						Log.e(TAG, "send2RegistNewAccount mUserId:"+mUserId);
						SharedPreferences pref = mContext.getSharedPreferences("SCC_New_Account",Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = pref.edit();

						editor.putString("SCC_Account", mUserId);
						editor.commit();
					} else {
						Log.e(TAG, "send2RegistNewAccount NG");
					}
				}
				
			});
			Log.d(TAG, "is finished.");
		} else {
			Log.d(TAG, "Account is same as the previous account. old:"+oldUserIdInPref+", now:"+this.mUserId);
			boolean isNotNewAccount = true;
			Log.d(TAG, "Don't Send NewAccountMsg. isNotNewAccount : "+isNotNewAccount);
		}
	}
	
	/**
	 * Runs in one of two modes. With true (from suspend) it reports seconds played since
	 * mPlayStartTime, clamped at 0, and sends nothing when no start was ever recorded. With false
	 * (from start or resume) it reports the minutes since the stored finish time. For example,
	 * stored 1000000 and now 1000600 give 10, and a 30-second gap gives 0, which is raised to 1.
	 * With no stored finish time it reports 0.
	 */
	private void send2RegistPlayTime(boolean isSendPlayTime) {
		Log.d(TAG, "is called.");
		
		long currPlayTime = 0;
		long returnTimeInMin = 0;
		Calendar nowCal = Calendar.getInstance();

        Date nowDate = new Date();
        nowCal.setTime(nowDate);
		
		if(isSendPlayTime) {

			if(mPlayStartTime == null) {
				Log.d(TAG, "There isn't any saved playTime instance.");
				return;
			}

			long playtime = (nowCal.getTimeInMillis() - mPlayStartTime.getTimeInMillis()) / 1000;
			
			Log.d(TAG, "PlayTime is "+playtime+"!!!!");

			if (playtime <=0 ) {
				Log.d(TAG, "PlayTime is not under 0 seconds. playtime:"+playtime);
				playtime = 0;
			}
			currPlayTime = playtime;
			Log.d(TAG, ">>> currPlayTime:"+currPlayTime+", returnTimeInMin:"+returnTimeInMin);
		} else {
			SharedPreferences pref = this.mContext.getSharedPreferences("SCC_Play",Context.MODE_PRIVATE);
			String finishTimeInStrWithOffset = pref.getString("SCC_FinishTime", null);
			Log.d(TAG, "stored prevFinishTime : "+finishTimeInStrWithOffset);
			// First Time Play
			if (finishTimeInStrWithOffset == null) {
				Log.d(TAG, "prevFinishTime is null. First Time Play!");
			} else {
				// Adds the zone offset so the value matches the local-offset seconds written by
				// saveFinishTimeToLocalCache before the two are subtracted.
				int currentSeconds = (int) ((nowCal.getTimeInMillis() + nowCal.getTimeZone().getOffset(nowCal.getTimeInMillis())) / 1000);
				returnTimeInMin = (currentSeconds - Integer.parseInt(finishTimeInStrWithOffset))/60;
				
				Log.d(TAG, "returnTimeInMin:"+returnTimeInMin);
				if (returnTimeInMin <= 0) {
					returnTimeInMin = 1;
				}
			}
			Log.d(TAG, ">>> currPlayTime:"+currPlayTime+", returnTimeInMin:"+returnTimeInMin);
		}

		String country = SCCDeviceInfos.getCountryCode(this.mContext);
		String appVersion = SCCDeviceInfos.getApplicationVersion(this.mContext);
		String osVersion = SCCDeviceInfos.replace2String(Build.VERSION.RELEASE);

		final StringBuilder contentForP = new StringBuilder().append(this.mUserId)
		.append(",").append(currPlayTime).append(",").append(returnTimeInMin).append(",").append(country)
		.append(",").append(appVersion).append(",").append("2")
		.append(",").append(osVersion);
		mServerCommunicater.send2P(contentForP.toString(), mProperties, new Listener() {

			@Override
			public void onResultServer(InputStream data, int code, Exception e) {
				
				if(code == 200) {
					Log.i(TAG, "send2RegistPlayTime OK");
				} 
				else {
					Log.e(TAG, "send2RegistPlayTime NG");
				}
			}
			
		});
		
		// These run straight after send2P is called, not after its reply. The false mode starts a
		// new play period and clears the finish time so the same gap is not reported twice. The
		// true mode stores the finish time for the next return gap.
		if(!isSendPlayTime) {
			setPlayStartTime();
			reset2LocalCachedFinishTime();
		} else {
			saveFinishTimeToLocalCache();
		}
		
		Log.d(TAG, "is finished.");
	}
	
	/**
	 * Reuses the one Calendar once it exists, so suspend always measures from the latest start or
	 * resume.
	 */
	private void setPlayStartTime() {
		if (mPlayStartTime == null) {
			mPlayStartTime = Calendar.getInstance();
		}
        Date nowDate = new Date();
        mPlayStartTime.setTime(nowDate);
		Log.d(TAG, "mStartTime :"+mPlayStartTime.getTimeInMillis()+", date:"+new Date(mPlayStartTime.getTimeInMillis()));
	}
	
	private void saveFinishTimeToLocalCache() {
		Log.d(TAG, "is called.");
		
		SharedPreferences pref = this.mContext.getSharedPreferences("SCC_Play",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		
		Calendar nowCal = Calendar.getInstance();
        Date nowDate = new Date();
        nowCal.setTime(nowDate);
        
        DateFormat df = DateFormat.getInstance();
		
		// Stores UTC milliseconds plus the zone offset, divided down to whole seconds, as an int
		// in string form; send2RegistPlayTime parses it back with Integer.parseInt.
		int dateInSeconds = (int) ((nowCal.getTimeInMillis() + nowCal.getTimeZone().getOffset(nowCal.getTimeInMillis())) / 1000);

		editor.putString("SCC_FinishTime", String.valueOf(dateInSeconds));

		Log.d(TAG, "save finish time : "+dateInSeconds+", formatted:"+df.format(nowCal.getTime()));
		editor.commit();
		Log.d(TAG, "is finished.");
	}

	private void reset2LocalCachedFinishTime() {
		Log.d(TAG, "is called.");

		SharedPreferences pref = mContext.getSharedPreferences("SCC_Play", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// SharedPreferences treats a null string as removing the key, so the next read returns
		// null and counts as a first play.
		editor.putString("SCC_FinishTime", null);
		editor.commit();
		
		Log.d(TAG, "is finished.");
	}
	
	/**
	 * userID Encrypted, Using same AES Encrpyted Method
	 * @param appId Application ID (ex) 200, 1330)
	 * @param mid user ID (ex) email address
	 * @return
	 */
	public String getEncryptSccInfo(String appId, String mid) {
		Log.d(TAG, "is called. appId:"+appId);
		
		String info = "LG," + mid;
		String key = null;
		try {
			key = AES128.generate16ByteKey(appId);
		} catch (Exception e) {
			Log.e(TAG, "Could not decrypt data. e:"+e.toString());
			return "";
		}
		
		byte[] original = null;
		try {
			SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
			Cipher cipher = Cipher.getInstance("AES");
			if (cipher != null) {
				cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
				original = cipher.doFinal(info.getBytes("UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Log.e(TAG, "UnsupportedEncodingException. e:"+e.toString());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			Log.e(TAG, "NoSuchAlgorithmException. e:"+e.toString());
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
			Log.e(TAG, "NoSuchPaddingException. e:"+e.toString());
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
			Log.e(TAG, "IllegalBlockSizeException. e:"+e.toString());
		} catch (BadPaddingException e) {
			e.printStackTrace();
			Log.e(TAG, "BadPaddingException. e:"+e.toString());
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			Log.e(TAG, "InvalidKeyException. e:"+e.toString());
		}
		String strReturn = byteArrayToHex(original);
		
		Log.d(TAG, "is finished");
		return strReturn;
	}

	/**
	 * Make 16byte Key by appID
	 * @param key
	 * @return
	 */
	private String generate16byteKey(String key) {
		String s;
		if (key.length() >= 16) {
			s = key.substring(0, 16);
		} else { 
			StringBuilder rtn = new StringBuilder();
			
			//DO THE fill
			for (int i = 0; i < 16 / key.length(); i++) {
				rtn.append(key);
			}

			rtn.append(key.subSequence(0, 16 % key.length()));
			s = rtn.toString();
		}
		return s;
	}

	/**
	 * byte to Hex
	 * @param ba
	 * @return
	 */
	private String byteArrayToHex(byte[] ba) {
		String s;
		if(ba != null && ba.length != 0) {
			StringBuffer sb = new StringBuffer(ba.length * 2);
			for (int x = 0; x < ba.length; x++) {
				// Masks the byte to 0..255 before formatting; the leading "0" pads one-digit
				// values, so 0x0a gives "0a", while 0xff gives "0ff" and is then cut to "ff".
				String hexNumber = "0"+Integer.toHexString(0xff & ba[x]);
				// To ensure all the resulting chuncks are exactly 2 characters long, we keep only the last two.
				sb.append(hexNumber.substring(hexNumber.length()-2));
			}
			s = sb.toString();
		}
		else
			s=null;

		return s;
	}

	/**
	 * Start SCC Manager
	 * <pre>
	 * There is no synchronization.
	 * </pre>
	 */
	@Override
	public void start() {
		Log.i(TAG, "is called.");
		this.isForceStop = false;
		
		if (mTimeCycleManager != null) {
			mTimeCycleManager.start(mContext);
		}
		
		send2RegistNewAccount();
		send2RegistPlayTime(false);

		sendLaunchReferrer();
		sendInstallReferrer();
		
		Log.i(TAG, "is finished.");
	}

	/**
	 * Resume SCC Manager
	 * <pre>
	 * There is no synchronization.
	 * </pre>
	 */
	@Override
	public void resume(Context context) {
		Log.d(TAG, "is called.");
		// Replaces the context even when nothing else happens; the start sequence runs only after
		// a suspend has set isForceStop.
		this.mContext=context;
		
		if(isForceStop) {
			isForceStop = false;
			if (mTimeCycleManager != null) {
				mTimeCycleManager.resume(context);
			}
			
			send2RegistNewAccount();
			send2RegistPlayTime(false);

			sendLaunchReferrer();
			sendInstallReferrer();
		} else {
			Log.d(TAG, "isForceStop is "+isForceStop+". So, just passed it");
		}

		Log.d(TAG, "is finished.");
	}

	/**
	 * Suspend SCC Manager
	 * <pre>
	 * It is synchronized with a failed heartbeat's retry, so no retry timer outlives it.
	 * </pre>
	 */
	@Override
	public void suspend(Context context) {
		Log.d(TAG, "is called.");
		
		// Stops retries before the play-time send, so no heartbeat retry fires while the app is
		// suspended.
		synchronized(this) {
			isForceStop = true;
		
			if(retryTimer != null) {
				retryTimer.cancel();
				retryTimer = null;
			}
		}
		
		// Runs after the lock is released, and before the time cycle manager is suspended.
		send2RegistPlayTime(true);
		if (mTimeCycleManager != null) {
			mTimeCycleManager.suspend(context);
		}

		Log.d(TAG, "is finished.");
	}

	@Override
	public void expireHeartBeat() {
		Log.d(TAG, "is called.");

		// Starts a fresh heartbeat, which begins its own retry chain if the server does not answer
		// 200.
		send2RegistRTA();
		
		Log.d(TAG, "is finished.");
	}
	
	@Override
	@Deprecated
	public void stop() {
		Log.d(TAG, "is called. -- DO NOTHING!!!!");
		
		Log.d(TAG, "is finished.");
	}

	/**
	 * Reads a pending install referrer from "SCC_PrefName"; a missing or empty value sends
	 * nothing. It is cleared only after a 200 reply, so a failed send is repeated on a later start
	 * or resume.
	 */
	public void sendInstallReferrer() {
		Log.d(TAG, "is called.");
		
		final SharedPreferences pref = mContext
				.getSharedPreferences("SCC_PrefName", Context.MODE_PRIVATE);
		String referrer = pref.getString("InstallReferrer", null);
		
		if (TextUtils.isEmpty(referrer)) {
			Log.d(TAG, "Install Referrer does not exist.");
			return;
		}
		
		try {
			JSONObject params = new JSONObject();
			
			params.put("emid", this.mUserId);
			params.put("referrer", referrer);
			params.put("loc",
					SCCDeviceInfos.getCountryCode(this.mContext));
			params.put("lng",
					SCCDeviceInfos.getLanguage());
			params.put("apv",
					SCCDeviceInfos.getApplicationVersion(this.mContext));
			params.put("ost",
					"2");
			params.put("osv",
					SCCDeviceInfos.replace2String(Build.VERSION.RELEASE));
			
			mServerCommunicater.sendInstallReferrer(params, mProperties,
					new Listener() {
						
						@Override
						public void onResultServer(InputStream data, int code, Exception e) {
							if(code == 200) {
								Log.d(TAG, "sendInstallReferrer OK");
								SharedPreferences.Editor editor = pref.edit();
								editor.putString("InstallReferrer", null);
								editor.commit();
							} else {
								Log.e(TAG, "sendInstallReferrer NG");
							}
						}
					});
		} catch (JSONException e) {
			Log.e(TAG, "JSON exception.", e);
		}
	
		Log.d(TAG, "is finished.");
	}

	public void sendLaunchReferrer() {
		Log.d(TAG, "is called.");

		final SharedPreferences pref = mContext
				.getSharedPreferences("SCC_PrefName", Context.MODE_PRIVATE);
		String uriStr = pref.getString("LaunchURI", null);
		
		if (TextUtils.isEmpty(uriStr)) {
			Log.d(TAG, "Launch Uri does not exist.");
			return;
		}
		
		Uri uri = Uri.parse(uriStr);
		
		if (uri == null) {
			Log.d(TAG, "Launch Uri is null.");
			SCCLaunchUriManager.reset(this.mContext);
			return;
		}
		
		Map<String, String> queryMap = queryToMap(uri.getQuery());
		
		String trackType = queryMap.get("trtype");
		String trackId = queryMap.get("trid");
		
		if (TextUtils.isEmpty(trackType) || TextUtils.isEmpty(trackId)) {
			Log.d(TAG, "Launch Uri get-query is not for SCC.");
			SCCLaunchUriManager.reset(this.mContext);
			return;
		}
		
		Log.d(TAG, "track type : " + trackType);
		Log.d(TAG, "track id : " + trackId);
		
		try {
			JSONObject params = new JSONObject();
			
			params.put("type", trackType);
			params.put("track_id", trackId);
			params.put("emid", this.mUserId);
			params.put("loc",
					SCCDeviceInfos.getCountryCode(this.mContext));
			params.put("lng",
					SCCDeviceInfos.getLanguage());
			params.put("apv",
					SCCDeviceInfos.getApplicationVersion(this.mContext));
			params.put("ost",
					"2");
			params.put("osv",
					SCCDeviceInfos.replace2String(Build.VERSION.RELEASE));
	
			mServerCommunicater.sendLaunchReferrer(params, mProperties,
					new Listener() {
						
						@Override
						public void onResultServer(InputStream data, int code, Exception e) {
							if(code == 200) {
								Log.i(TAG, "sendLaunchReferrer OK");
								Log.d(TAG, "Reset Launch Uri.");
								SCCLaunchUriManager.reset(mContext);
							} else {
								Log.e(TAG, "sendLaunchReferrer NG");
							}
						}
					});
		} catch (JSONException e) {
			Log.e(TAG, "JSON exception.", e);
		}
	
		Log.d(TAG, "is finished.");
	}
	
	/**
	 * Splits on "&" and then on "=". Pairs with no value, such as "k" or "k=", are dropped, a
	 * later duplicate key replaces an earlier one, and "a=b=c" keeps only "b" as the value. A null
	 * query gives an empty map.
	 */
	private Map<String, String> queryToMap(String query) {
		Map<String, String> result = new HashMap<String, String>();
	    if (query == null) {
	            return result;
	    }

	    for (String param : query.split("&")) {
	        String[] keyAndValue = param.split("=");
	        if (keyAndValue.length > 1) {
	            String key = keyAndValue[0];
	            String value = keyAndValue[1];
	            result.put(key, value);
	        }
	    }
	    return result;
	}
}
