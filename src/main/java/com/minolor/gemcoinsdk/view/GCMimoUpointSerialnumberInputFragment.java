/*
 * Sends a typed serial number by SMS as "up " plus the serial, to a number given in the fragment
 * arguments. The arguments also prefill the serial field. Each confirm click registers
 * smsSendReceiver for SMS_SEND_ACTION before sending. The receiver's result either opens the
 * payment-wait dialog, which leads to the completion screen, or shows the error line. onDestroy
 * unregisters the receiver in case no result arrived.
 */
package com.minolor.gemcoinsdk.view;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.minolor.gemcoincore.common.GCLog;
import com.minolor.gemcoincore.data.GCResponseTopUpBalance;
import com.minolor.gemcoinsdk.GemCoinActivity;
import com.minolor.gemcoinsdk.R;
import com.minolor.gemcoinsdk.util.CoinPaymentWaitingDialog;
import com.minolor.gemcoinsdk.util.OnPaymentWatingResultListener;

public class GCMimoUpointSerialnumberInputFragment extends GCFragment {

    EditText serialNumber;
	View errView;

    String smsNumber;
    String smsCode;
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    Bundle bundle = getArguments();

        // Without arguments, smsNumber and smsCode stay null and the serial field starts empty.
        if(bundle != null ){
            smsNumber = bundle.getString("upoint_sms_number");
            smsCode = bundle.getString("upoint_sms_code");
        }
	    
		initGCFragment();

		int nViewId = R.layout.gc_fragment_mimo_upoin_code_input;
		View view = inflater.inflate(nViewId, null);

		getActivity().getString(R.string.gc_serial_number_help);

		serialNumber = (EditText)view.findViewById(R.id.gc_text_serial_number);
        serialNumber.setText(smsCode);


		errView = (View)view.findViewById(R.id.gc_err_main);
		errView.setVisibility(View.GONE);

        view.findViewById(R.id.gc_btn_confirm).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.gc_btn_back).setOnClickListener(mOnClickListener);


		return view;
	}


    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The message is "up " followed by the field text; for example, a serial ABC123 is
            // sent as "up ABC123".
            if (v.getId() == R.id.gc_btn_confirm) {
                // Get the default instance of the SmsManager
                SmsManager smsmgr		= SmsManager.getDefault();

                String smsmessage = "up " + serialNumber.getText().toString();
                // The send result comes back as a broadcast of SMS_SEND_ACTION. The receiver is
                // registered before sendTextMessage, so that broadcast can't arrive before
                // anything is listening.
                PendingIntent sentIntent = PendingIntent.getBroadcast(getActivity(), 0, new Intent(SMS_SEND_ACTION), 0);
                getActivity().registerReceiver(smsSendReceiver, new IntentFilter(SMS_SEND_ACTION));
                smsmgr.sendTextMessage(smsNumber, null, smsmessage, sentIntent, null);
            }
            else if (v.getId() == R.id.gc_btn_back){
                // Back returns to the previous fragment on the back stack.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }

    };

	//==============================================================================
	// Listener
	//==============================================================================
    private static final String SMS_SEND_ACTION = "android.intent.action.SEND";
    /**
     * Inner class, so the receiver can reach the fragment's error view and
     * requestPaymentCallBackWait.
     */
    public class SMSSendReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every listed result code unregisters the receiver, but only RESULT_OK goes on to
            // wait for payment; the failures show the error line. Any other code leaves the
            // receiver registered.
            switch(getResultCode()){
                case Activity.RESULT_OK:
                    GCLog.d("---","RESULT_OK");
                    getActivity().unregisterReceiver(this);
                    requestPaymentCallBackWait();

                    break;
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    GCLog.d("---","RESULT_ERROR_GENERIC_FAILURE");
                    getActivity().unregisterReceiver(this);
                    errView.setVisibility(View.VISIBLE);
                    break;
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    GCLog.d("---","RESULT_ERROR_RADIO_OFF");
                    getActivity().unregisterReceiver(this);
                    errView.setVisibility(View.VISIBLE);
                    break;

                case SmsManager.RESULT_ERROR_NULL_PDU:
                    GCLog.d("---","RESULT_ERROR_NULL_PDU");
                    getActivity().unregisterReceiver(this);
                    errView.setVisibility(View.VISIBLE);
                    break;
                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    GCLog.d("---","RESULT_ERROR_NO_SERVICE");
                    getActivity().unregisterReceiver(this);
                    errView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * One receiver object per fragment, so onDestroy unregisters the same instance that onClick
     * registered.
     */
    SMSSendReceiver smsSendReceiver = new SMSSendReceiver();

    @Override
    public void onDestroy() {
        // A send result after the screen is gone finds no receiver.
        try {
            getActivity().unregisterReceiver(smsSendReceiver);
        } catch (IllegalArgumentException e) {
            // not registered, or its result already unregistered it
        }
        super.onDestroy();
    }


    /**
     * Opens the payment-wait dialog. On a top-up result it replaces this screen with the
     * completion layout, passing email, balance and topupCash. The host activity must be a
     * GemCoinActivity, and dismiss does nothing.
     */
    public void requestPaymentCallBackWait() {
        CoinPaymentWaitingDialog dlg = new CoinPaymentWaitingDialog(getActivity());
        dlg.setResultListenser(new OnPaymentWatingResultListener() {

            @Override
            public void topupResult(GCResponseTopUpBalance rspData) {
                Bundle param = new Bundle();
                param.putString("email", rspData.getEmail());
                param.putString("balance", rspData.getBalance());
                param.putString("topupCash", rspData.getTopupCash());
                ((GemCoinActivity) getActivity()).fragmentReplace(
                        R.layout.gc_fragment_topup_complete, param, true);

            }

            @Override
            public void dismiss() {

            }
        });
        dlg.show();
    }
}
