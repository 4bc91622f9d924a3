/*
 * Waits for the two agreement result broadcasts and reports them to the owning UserAgreementTask.
 * A matching intent saves the outcome through SessionPrefs, delivers a GSResponse and then
 * unregisters the task's receiver. Intents for another account or package are ignored, and the
 * receiver stays registered for them.
 */
package com.minolor.gemstore.sdk.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.minolor.gemstore.sdk.data.GSResponse;
import com.minolor.gemstore.sdk.session.SessionPrefs;

final class AgreementReceiver extends BroadcastReceiver {
		
		/**
		 * Supplies the account and packageName used for filtering and the deliverResponse used to
		 * report.
		 */
		final private UserAgreementTask owner;
		
		AgreementReceiver(UserAgreementTask owner) {
			this.owner = owner;
		}

		@Override
		public final void onReceive(Context context, Intent intent) {

			// Only handle results meant for this account and package.
			if(!owner.account.equals(intent.getStringExtra("account")) ||
				 !owner.packageName.equals(intent.getStringExtra("packageName"))) {
				return;
			}
			 
			// An intent with any other action delivers no response but still reaches the
			// unregister step below.
			if(intent.getAction().equals("com.minolor.gemstore.action.USER_AGREEMENT_SUCCESS")) {
				SessionPrefs.saveAgreement(context, true);
				
				owner.deliverResponse(new GSResponse(GSResponse.USER_AGREEMENT_COMPLETED, "user agreement completed", null));
			} else if(intent.getAction().equals("com.minolor.gemstore.action.USER_AGREEMENT_FAILED")){
				SessionPrefs.saveAgreement(context, false);
				
				owner.deliverResponse(new GSResponse(GSResponse.USER_AGREEMENT_FAILED, "user agreement failed", null));
			}
			 
			// Unregisters owner.receiver, the instance the task registered. Mismatched intents
			// return early and never reach this line.
			context.unregisterReceiver(owner.receiver);
		}
	}
