/*
 * Collects a phone number for a Mimopay airtime top-up and runs the payment. On Next, the number
 * is checked by the rule for the method code ("UP" or "XLP"). A valid number triggers a
 * transaction-number request, and the reply starts Mimopay with the method's merchant code, both
 * keys and the stored amount. On success, "UP" moves to a code-entry screen with values from the
 * reply. "XLP" registers an SMS receiver and posts a 60-second fallback that switches to a waiting
 * dialog. The receiver, the delayed runnable and the dialog share fields, so whichever path ends
 * first unregisters the receiver and stops the other.
 */
package com.minolor.gemcoinsdk.view;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.minolor.gemcoincore.GCManager;
import com.minolor.gemcoincore.common.ErrorCode;
import com.minolor.gemcoincore.common.GCLog;
import com.minolor.gemcoincore.data.GCResponse;
import com.minolor.gemcoincore.data.GCResponseTopUpBalance;
import com.minolor.gemcoincore.task.OnGCResponseListener;
import com.minolor.gemcoinsdk.GemCoinActivity;
import com.minolor.gemcoinsdk.R;
import com.minolor.gemcoinsdk.util.GCMimoPayTempData;
import com.minolor.gemcoinsdk.util.GCUIUtil;
import com.minolor.gemcoinsdk.util.OnPaymentWatingResultListener;
import com.minolor.gemcoinsdk.util.XLSMSReceiver;
import com.minolor.gemcoinsdk.util.XLSMSWaitingDialog;
import com.mimopay.Mimopay;
import com.mimopay.MimopayInterface;

import java.util.ArrayList;

public class GCMimoInputPhoneNumberFragment extends GCFragment {

	/**
	 * Request code passed to requestTransactionNo and matched in onFinishTask.
	 */
	public static final int GC_REQUEST_TRANSACTION_NO = 1;
	boolean mQuietMode = false;
	Mimopay mMimopay = null;
	/**
	 * Passed to enableGateway on every payment; true unless changed elsewhere.
	 */
	private boolean mbGateway = true;
	EditText editPhone;
	boolean isTopupResult = false;
	GCResponseTopUpBalance tempGCResponseTopUpBalance = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	    getArguments();
	    initGCFragment();
		int nViewId = R.layout.gc_fragment_input_phonenumber;
	    View view = inflater.inflate(nViewId, null);

        // The error panel stays hidden until a number fails validation.
        errView = view.findViewById(R.id.gc_err_main);
        errView.setVisibility(View.GONE);
        
	    view.findViewById(R.id.gc_btn_next).setOnClickListener(mOnClickListener);
	    editPhone = (EditText)view.findViewById(R.id.gc_text_phone_number);
	    	    
	    return view;
	}
	
	 View.OnClickListener mOnClickListener = new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	if( v.getId() == R.id.gc_btn_next ){
	        		// For a method code other than UP or XLP, the flag stays false and the message
	        		// empty, so Next shows an empty error.
	        		boolean isVaildNumber = false;
	        		String msg = "";
	        		if( GCMimoPayTempData.getInstance().getTopUpmethod().getCode().equalsIgnoreCase("UP") )
	        		{
	    	        	isVaildNumber = GCUIUtil.isValidTelkomselPhoneNumber(editPhone.getText().toString());
	    	        	msg = getActivity().getString(R.string.gc_pulsa_input_telkomsel_number_error);
	        		}else if( GCMimoPayTempData.getInstance().getTopUpmethod().getCode().equalsIgnoreCase("XLP") )
	        		{
	    	        	isVaildNumber = GCUIUtil.isValidXLPhoneNumber(editPhone.getText().toString());
	    	        	msg =getActivity().getString(R.string.gc_pulsa_input_xl_number_error);
	        		}
	        		if( isVaildNumber ){
	        			hideErrorMsg();
	        			// The reply is handled by mOnGCResponseListener below.
	        			GCManager.getInstance().requestTransactionNo(getActivity(), GC_REQUEST_TRANSACTION_NO, mOnGCResponseListener);
	        		}
	        		else
	        			showErrorMsg(msg);
	        	}
	        }
	    };
	    
		OnGCResponseListener mOnGCResponseListener = new OnGCResponseListener() {
		    @Override
		    public void onStartTask(int requestNo) {
		    	showLoding(true);
		    }

		    @Override
		    public void onFinishTask(int requestNo, GCResponse rspData) {
		    	showLoding(false);
		    	if( requestNo == GC_REQUEST_TRANSACTION_NO ) {
		            // Only a completed reply holds a transaction number; it is saved in the
		            // singleton before the payment starts.
		            if (rspData.getReturrnCode() == ErrorCode.HTTP_CONNECTION_COMPLETED) {
		                String trNo = (String) rspData.getRspData();
		                GCMimoPayTempData.getInstance().setTranNo(trNo);
		                requestMimoPay(trNo);
		            }
		            else{
		            	Toast.makeText(getActivity(), rspData.getReturnMsg(), Toast.LENGTH_SHORT).show();
		            }
		    	}
		    }
		};
	    
	    /**
	     * Every view change here goes through runOnUiThread, so it runs on the main thread
	     * whatever thread the library answers on.
	     */
	    MimopayInterface mMimopayInterface = new MimopayInterface() {
			@Override
			public void onReturn(String info,final ArrayList<String> params) {
				
				mimoPayLog(info, params);
				// The screen may be gone by the time the payment answers.
				if (getActivity() == null) return;
			    // upperInfo is later compared with equalsIgnoreCase, so "success" in any case
			    // counts as success.
			    final String upperInfo = info.toUpperCase();
			    
			    getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                    	showLoding(false);
                    }
                });
			    
				// For UP, params index 1 is passed as the code and index 2 as the SMS number; a
				// reply with fewer than three entries throws IndexOutOfBoundsException.
				if ( upperInfo.equalsIgnoreCase("SUCCESS") ) {
    				final ArrayList<String> tempParam = params;
    				getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                        	if( GCMimoPayTempData.getInstance().getTopUpmethod().getCode().equalsIgnoreCase("UP")){
			            		Bundle param = new Bundle();
			            		param.putString("upoint_sms_number", (String)tempParam.get(2));
			            		param.putString("upoint_sms_code", (String)tempParam.get(1));
			            		((GemCoinActivity) getActivity()).fragmentReplace(R.layout.gc_fragment_mimo_upoin_code_input, param, true);
                        	}
                        	else if( GCMimoPayTempData.getInstance().getTopUpmethod().getCode().equalsIgnoreCase("XLP") ){
                        		// XLP success does not change screen yet; it waits for the
                        		// confirming SMS or the timeout.
                        		requestPaymentCallBackWait();
                        	}
		            	}
                    });
			    }
				else{
    				final ArrayList<String> tempParam = params;
    				getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                        	// Any non-success reply shows a toast built from the reply params and
                        	// leaves the user on this screen to retry.
                        	Toast.makeText(getActivity(), getMimoPayMsg(tempParam), Toast.LENGTH_SHORT).show();
		            	}
                    });
                }
            
			}
        };
	    
        /**
         * Starts the Mimopay airtime payment for the transaction number. Loading is shown here and
         * hidden when mMimopayInterface receives the reply. The merchant code and both keys come
         * from the top-up method, with ExtKey1 used as the staging key and ExtKey2 as the gateway
         * key. The amount comes from the singleton, and the phone number is read from the field
         * again at this point.
         */
        void requestMimoPay(String trNo) {
        	showLoding(true);
	    	String emailOrUserId = GCManager.getInstance().getLoginEmail(getActivity());
	        String merchantCode = GCMimoPayTempData.getInstance().getTopUpmethod().getExtSvcCd();
	        String productName = "GemCoin";
	        String transactionId = trNo;
	        String secretKeyStaging = GCMimoPayTempData.getInstance().getTopUpmethod().getExtKey1();
	        String secretKeyGateway = GCMimoPayTempData.getInstance().getTopUpmethod().getExtKey2();
	        String currency = "IDR";

	        String amount = GCMimoPayTempData.getInstance().getAmount();

	        mQuietMode = true;

	        mMimopay = new Mimopay(getActivity(), emailOrUserId, merchantCode, productName, transactionId, secretKeyStaging, secretKeyGateway, currency, mMimopayInterface);
	        mMimopay.enableLog(true);
	        mMimopay.enableGateway(mbGateway);
	        // UP and XLP call different airtime methods with the same amount and phone number.
	        if( GCMimoPayTempData.getInstance().getTopUpmethod().getCode().equalsIgnoreCase("UP")){
	        	mMimopay.executeUPointAirtime(amount, editPhone.getText().toString(), false);
        	}
        	else if( GCMimoPayTempData.getInstance().getTopUpmethod().getCode().equalsIgnoreCase("XLP") ){
	        	mMimopay.executeXLAirtime(amount, editPhone.getText().toString(), false);
        	}
        }
    
	
    /**
     * Runs when no SMS arrives in time; it unregisters the receiver and nulls it so onDestroy does
     * not unregister it a second time.
     */
    Runnable mWaitingDlgRunnable = new Runnable() {
        @Override
        public void run() {
        	getActivity().unregisterReceiver(smsReceiver);
        	smsReceiver = null;
        	showLoding(false);
        	showXLsmsWationdlg();
        }
    };
    
    /**
     * The null check keeps a second dialog from opening; dismiss resets the field so a later wait
     * can show a new one.
     */
    void showXLsmsWationdlg(){
    	if( xlsmsWationdlg == null ){
	    	xlsmsWationdlg = new XLSMSWaitingDialog(getActivity());
	    	xlsmsWationdlg.setResultListenser(new OnPaymentWatingResultListener() {
	    		@Override
	    		public void topupResult(GCResponseTopUpBalance rspData) {
	    			Bundle param = new Bundle();
    	    		param.putString("email", rspData.getEmail());
    	    		param.putString("balance", rspData.getBalance());
    	    		param.putString("topupCash", rspData.getTopupCash());
    	    		((GemCoinActivity) getActivity()).fragmentReplace(R.layout.gc_fragment_topup_complete, param, true);
    			}
	    		
	    		@Override
	    		public void dismiss() {
	    			xlsmsWationdlg = null;
	    		}
	    	});
	    	xlsmsWationdlg.show();
    	}
    }
    
    XLSMSReceiver smsReceiver;
    XLSMSWaitingDialog xlsmsWationdlg = null;
    /**
     * Waits for the confirming SMS. The receiver is registered first and the fallback posted after
     * it. If an SMS arrives, the listener unregisters the receiver, opens the code-entry screen
     * with the message text and removes the pending fallback so the dialog never appears.
     */
    public void requestPaymentCallBackWait() {
    	showLoding(true);
    	smsReceiver = new XLSMSReceiver();
    	smsReceiver.setOnSMSReceiverListner(new XLSMSReceiver.onSMSReceiverListner() {
			@Override
			public void onSMSReceiver(String receiveMessage) {
				showLoding(false);
				getActivity().unregisterReceiver(smsReceiver);
				GCLog.d("SMS","receiveMessage : "+receiveMessage);

        		Bundle param = new Bundle();
        		param.putString("xl_sms_msg", receiveMessage);
        		((GemCoinActivity) getActivity()).fragmentReplace(R.layout.gc_fragment_mimo_xl_code_input, param, true);
        		
				smsReceiver = null;
				waitingDlgHandler.removeCallbacks(mWaitingDlgRunnable);
			}
    	});
    	
    	// The system broadcast action for an incoming SMS.
    	IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
    	getActivity().registerReceiver(smsReceiver, intentFilter);
    	// If no SMS arrives within 60 seconds, fall back to the waiting dialog
    	waitingDlgHandler.postDelayed(mWaitingDlgRunnable, 60000);
    }
    
    Handler waitingDlgHandler = new Handler();
    View errView;
	/**
	 * Shows the error panel with the given text; errView is set in onCreateView, so this must not
	 * run before it.
	 */
	public void showErrorMsg(String msg){
		errView.setVisibility(View.VISIBLE);
		TextView textErr = (TextView)errView.findViewById(R.id.gc_err_text);
		textErr.setText(msg);
	}
	
	public void hideErrorMsg(){
		errView.setVisibility(View.GONE);
	}
	
	/**
	 * Lets onResume tell a return from pause apart from the first resume after creation, so only a
	 * real return restarts the dialog.
	 */
	boolean isPause = false;

	@Override
	public void onDestroy() {
		// Stops waiting for the payment SMS when the screen goes before it comes.
		waitingDlgHandler.removeCallbacks(mWaitingDlgRunnable);
		// Null when the SMS listener or the fallback has already unregistered the receiver, so it
		// is unregistered at most once.
		if( smsReceiver != null ){
			getActivity().unregisterReceiver(smsReceiver);
			smsReceiver = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		GCLog.d("---","GCMimoInputPhoneNumberFragment.onPause");
		super.onPause();
		isPause = true;
		// An open waiting dialog is stopped while the screen is paused and started again in
		// onResume.
		if( xlsmsWationdlg != null )
			xlsmsWationdlg.requestStop();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		GCLog.d("---","GCMimoInputPhoneNumberFragment.onResume");
		if( isPause )
		{
			if( xlsmsWationdlg != null )
				xlsmsWationdlg.requestStart();
		}
		isPause = false;
	}
}
