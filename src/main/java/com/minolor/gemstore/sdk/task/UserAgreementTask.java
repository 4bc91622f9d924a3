/*
 * Asks the store app to show its user agreement screen and waits for the result broadcast. execute
 * reports the start, checks validity with the user option and stops early if agreement info
 * already exists. It then registers an AgreementReceiver for the success and failure actions and
 * starts the store's agreement activity with account and package extras. The receiver later
 * delivers the outcome. If the launch throws, the receiver is unregistered and
 * ACTIVITY_IS_NOT_FOUND is delivered.
 */
package com.minolor.gemstore.sdk.task;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.minolor.gemstore.sdk.GSManager;
import com.minolor.gemstore.sdk.data.GSResponse;
import com.minolor.gemstore.sdk.session.SdkHelper;

public final class UserAgreementTask extends ApiTask {
	
	private static String actionSuccess = "com.minolor.gemstore.action.USER_AGREEMENT_SUCCESS";
	private static String actionFailed = "com.minolor.gemstore.action.USER_AGREEMENT_FAILED";
	
	/**
	 * Package-private so AgreementReceiver can compare them with the broadcast extras; both are
	 * set in the constructor.
	 */
	String account;
	String packageName;
	
	public UserAgreementTask(Context context, int taskId) {
		super(context, taskId);
		
		// The account is read once at construction from SdkHelper.getGemStoreLogin.
		account = SdkHelper.getGemStoreLogin(context).account;
		packageName = this.context.getPackageName();
	}
	
	@Override
	public final void execute() {
		
		notifyStarted();
		
		GSManager manager = GSManager.getInstance();
		
		GSResponse validResp = manager.isValid(context, GSManager.VALID_OPTION_USER);
		if(validResp.returnCode != 0) {
			deliverResponse(validResp);
			return;
		}
		
		// When agreement info already exists, USER_AGREEMENT_ALREADY is returned without
		// registering anything.
		if(manager.hasUserAgreementInfo(context)) {
			deliverResponse(new GSResponse(GSResponse.USER_AGREEMENT_ALREADY, "user agreement already", null));
			return;
		}
		
		IntentFilter filter = new IntentFilter();
        filter.addAction(actionSuccess);
        filter.addAction(actionFailed);
        // Registered before startActivity so a result broadcast that arrives quickly is not
        // missed.
        context.registerReceiver(receiver, filter);
        
        try {
        	
        	Intent intent = new Intent();
        	intent.setComponent(new ComponentName("com.minolor.gemstore", "com.minolor.gemstore.sdk.AgreeToStartSDK"));
        	// These extras must match the account and packageName fields, or the receiver ignores
        	// the result.
        	intent.putExtra("account", SdkHelper.getGemStoreLogin(context).account);
        	intent.putExtra("packageName", context.getPackageName());
        	
        	context.startActivity(intent);
        } catch(ActivityNotFoundException e) {
        	e.printStackTrace();
        	// The receiver is unregistered here because no result broadcast will follow a failed
        	// launch.
        	context.unregisterReceiver(receiver);
        	deliverResponse(new GSResponse(GSResponse.ACTIVITY_IS_NOT_FOUND, "activity is not found", null));
        } catch(Exception e) {
        	e.printStackTrace();
        	context.unregisterReceiver(receiver);
        	deliverResponse(new GSResponse(GSResponse.ACTIVITY_IS_NOT_FOUND, "activity is not found", null));
        }
	}
	
	/**
	 * Field initializers run before the constructor body, so the receiver exists by the time
	 * execute registers it.
	 */
	AgreementReceiver receiver = new AgreementReceiver(this);
}
