/*
 * Collects a voucher code typed across four 4-character fields and submits it to Mimopay. Pressing
 * the top-up button first asks GCManager for a transaction number. Its response handler stores
 * that number in GCMimoPayTempData and calls requestMimoPay, which joins the four fields and
 * starts the Mimopay call for the stored top-up method. Mimopay answers through mMimopayInterface.
 * On a successful transaction it opens the payment-wait dialog, whose result replaces this screen
 * with the completion screen. GCMimoPayTempData's top-up method must be set before this fragment
 * is created, because the title, the amount list and every Mimopay parameter are read from it.
 */
package com.minolor.gemcoinsdk.view;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minolor.gemcoincore.GCManager;
import com.minolor.gemcoincore.common.ErrorCode;
import com.minolor.gemcoincore.data.GCResAmtItem;
import com.minolor.gemcoincore.data.GCResponse;
import com.minolor.gemcoincore.data.GCResponseTopUpBalance;
import com.minolor.gemcoincore.task.OnGCResponseListener;
import com.minolor.gemcoinsdk.GemCoinActivity;
import com.minolor.gemcoinsdk.R;
import com.minolor.gemcoinsdk.util.CoinPaymentWaitingDialog;
import com.minolor.gemcoinsdk.util.GCMimoPayTempData;
import com.minolor.gemcoinsdk.util.GCUIUtil;
import com.minolor.gemcoinsdk.util.OnPaymentWatingResultListener;
import com.mimopay.Mimopay;
import com.mimopay.MimopayInterface;

import java.util.ArrayList;

public class GCMimoTopUpFragment extends GCFragment {

	public static final int GC_REQUEST_TOPUP = 1;
	/**
	 * Request number handed to requestTransactionNo and matched in onFinishTask, so only that
	 * response leads on to the Mimopay call.
	 */
	public static final int GC_REQUEST_TRANSACTION_NO = 2;


	StringBuffer mVoucherCode = new StringBuffer();
	TextView titleText;
	TextView subtitleTextview;

	View errView;

	/**
	 * The four fields hold the code in order; requestMimoPay joins them, and with each capped at 4
	 * characters the code is at most 16 characters.
	 */
	EditText textCode1 = null;
	EditText textCode2 = null;
	EditText textCode3 = null;
	EditText textCode4 = null;

	Mimopay mMimopay = null;
	/**
	 * Passed to enableGateway on every Mimopay instance that requestMimoPay creates.
	 */
	private boolean mbGateway = true;

	String name;
	String group_code;
	String group_name;
	int codeCount;

	View mimoInfoView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		initGCFragment();

		// getTopUpmethod() must return a method here, since its name is read straight away and
		// would raise a NullPointerException otherwise.
		name = GCMimoPayTempData.getInstance().getTopUpmethod().getName();

		int nViewId = R.layout.gc_fragment_mimo_topup;
		View view = inflater.inflate(nViewId, null);

		titleText = (TextView) view.findViewById(R.id.gc_title_textview);
		titleText.setText(name);
		subtitleTextview = (TextView) view.findViewById(R.id.gc_subtitle_textview);

		String form = getActivity().getString(R.string.gc_topup_title);
		// gc_topup_title is a format string whose placeholder receives the method name.
		subtitleTextview.setText(String.format(form, name));

		errView = (View) view.findViewById(R.id.gc_err_main);
		errView.setVisibility(View.GONE);

		textCode1 = (EditText) view.findViewById(R.id.gc_text_code1);
		textCode2 = (EditText) view.findViewById(R.id.gc_text_code2);
		textCode3 = (EditText) view.findViewById(R.id.gc_text_code3);
		textCode4 = (EditText) view.findViewById(R.id.gc_text_code4);

		// All four fields share one watcher, which can't tell which field changed, so it decides
		// where to move by checking which field has focus.
		textCode1.addTextChangedListener(mTxtWhatcher);
		textCode2.addTextChangedListener(mTxtWhatcher);
        textCode3.addTextChangedListener(mTxtWhatcher);
        textCode4.addTextChangedListener(mTxtWhatcher);
		// Field 1 gets no key listener because there is no earlier field to step back to.
		textCode2.setOnKeyListener(mKeyListener);
		textCode3.setOnKeyListener(mKeyListener);
		textCode4.setOnKeyListener(mKeyListener);


		// Each field accepts 4 characters, the same length the watcher treats as full.
		setLength(textCode1);
		setLength(textCode2);
		setLength(textCode3);
		setLength(textCode4);


		// Only portrait screens shorter than 1280 px shrink the fields to 80 by 30 dp; for
		// example, a height of 1184 px shrinks them, while 1920 px keeps the layout's sizes.
		if( GCUIUtil.isScreenLandscape(getActivity().getRequestedOrientation()) == false){
			DisplayMetrics displayMetrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			if(displayMetrics.heightPixels < 1280){
				setEditLayout(textCode1);
				setEditLayout(textCode2);
				setEditLayout(textCode3);
				setEditLayout(textCode4);
			}
		}

		View btnTopUp = view.findViewById(R.id.btn_topup);
		btnTopUp.setOnClickListener(mOnClickListener);

		// Clears all four fields 50 ms after the view is built. An empty text has length 0, so the
		// watcher moves no focus while this runs.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(textCode1 != null){
					textCode1.setText("");	
				}
				if(textCode2 != null){
					textCode2.setText("");	
				}
				if(textCode3 != null){
					textCode3.setText("");	
				}
				if(textCode4 != null){
					textCode4.setText("");	
				}
			}
		}, 50);
		mimoInfoView = view.findViewById(R.id.gc_mimopay_topup_info_view);

		// Must come after mimoInfoView is found, since initInfoView adds its rows to that view.
		initInfoView();
		return view;
	}

	/**
	 * Adds one row per amount item of the top-up method to mimoInfoView, which the cast requires
	 * to be a LinearLayout. Each row reads "Rp ", the face value, "  = " and the real value, with
	 * both values passed through commaFormatString.
	 */
	void initInfoView(){
		GCMimoPayTempData tempData = GCMimoPayTempData.getInstance();

		TextView title = (TextView)mimoInfoView.findViewById(R.id.gc_mimopay_topup_info_title);
		String titleForm = getActivity().getString(R.string.gc_mimopay_topup_info);
		title.setText(String.format(titleForm, tempData.getTopUpmethod().getName()));

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		for( int i = 0; i <  tempData.getTopUpmethod().getAmtList().size(); i++){
			GCResAmtItem item = tempData.getTopUpmethod().getAmtList().get(i);
			View itemView = inflater.inflate(R.layout.gc_mimopay_info_item, null,false);

			TextView itemTextView = (TextView)itemView.findViewById(R.id.gc_info_text);
			String temText = String.format("Rp %s  = %s", GCUIUtil.commaFormatString(item.faceValue), GCUIUtil.commaFormatString(item.realValue));
			itemTextView.setText(temText);

			((LinearLayout)mimoInfoView).addView(itemView);
		}
	}


    /**
     * setFilters replaces the field's whole filter array, so after this call the length filter is
     * the only one.
     */
    public void setLength(EditText editText) {
        int maxLength = 4;
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

	/**
	 * Changes the field's existing LayoutParams, converting dp to pixels. setLayoutParams is
	 * needed for the new size to take effect.
	 */
	public void setEditLayout(EditText editText){
		ViewGroup.LayoutParams lparams = editText.getLayoutParams();
		lparams.width = (int)GCUIUtil.pxFromDp(getActivity(), 80);
		lparams.height = (int)GCUIUtil.pxFromDp(getActivity(), 30);
		editText.setLayoutParams(lparams);
	}

	/**
	 * Hides the soft keyboard for each of the four fields.
	 */
	public void topupStart() {
		textCode1.getText().toString();
		textCode2.getText().toString();
		textCode3.getText().toString();
		textCode4.getText().toString();

		hideSoftKeyboard(textCode1);
		hideSoftKeyboard(textCode2);
		hideSoftKeyboard(textCode3);
		hideSoftKeyboard(textCode4);
	}

	/**
	 * Shows the error container with msg in its text view; hideErrorMsg hides the container again
	 * without clearing the text.
	 */
	public void showErrorMsg(String msg) {
		errView.setVisibility(View.VISIBLE);
		TextView textErr = (TextView) errView.findViewById(R.id.gc_err_text);
		textErr.setText(msg);
	}

	public void hideErrorMsg() {
		errView.setVisibility(View.GONE);
	}

	//==============================================================================
	// Listener
	//==============================================================================

	// Moves focus to the next code field once a field holds 4 characters
	TextWatcher mTxtWhatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable inputString) {
			// The 4th character typed into field 2 moves focus to field 3. Field 4 has no next
			// field, so focus stays there once it is full.
			if(inputString.toString().length() >= 4 ) {
				if(textCode1.hasFocus() == true){
					textCode2.requestFocus();
				}
				else if(textCode2.hasFocus() == true){
					textCode3.requestFocus();
				}
				else if(textCode3.hasFocus() == true){
					textCode4.requestFocus();
				}
			}
		}
	};

	// -------------------
	View.OnKeyListener mKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if( event.getKeyCode() == KeyEvent.KEYCODE_0){
			}

			// Acts on key release, after the press has already been handled. An empty field then
			// hands focus back one field, for example from field 3 to field 2.
			if( event.getKeyCode() == KeyEvent.KEYCODE_DEL &&
					event.getAction() == KeyEvent.ACTION_UP){
				if(v.getId() == R.id.gc_text_code2){
					if(textCode2.getText().toString().length() <= 0){
						textCode1.requestFocus();
					}
				}
				else if(v.getId() == R.id.gc_text_code3){
					if(textCode3.getText().toString().length() <= 0){
						textCode2.requestFocus();
					}
				}
				else if(v.getId() == R.id.gc_text_code4){
					if(textCode4.getText().toString().length() <= 0){
						textCode3.requestFocus();
					}
				}
			}
			// Returning false lets the EditText still handle the key itself, so deletion keeps
			// working.
			return false;
		}
	};

	// -------------------
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_topup) {

				// Only starts the transaction-number request; the Mimopay step follows in
				// mOnGCResponseListener once the number arrives.
				GCManager.getInstance().requestTransactionNo(getActivity(), GC_REQUEST_TRANSACTION_NO, mOnGCResponseListener);
			}
		}
	};

	//-------------------------------------------------------------------------
	MimopayInterface mMimopayInterface = new MimopayInterface() {
		@Override
		public void onReturn(String info, final ArrayList<String> params) {
			mimoPayLog(info, params);
			// The screen may be gone by the time the payment answers.
			if (getActivity() == null) return;

			String s = info.toUpperCase();
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The loading indicator is hidden on every answer, success or failure. The UI
					// work is posted with runOnUiThread so it runs on the main thread.
					showLoding(false);
				}
			});

			if (s.equalsIgnoreCase("SUCCESS")) // Request Success
			{
				// A success answer with fewer than 2 params shows nothing further; the second
				// param must equal "Sukses", ignoring case, for the payment wait to start.
				if (params.size() >= 2)
				{
					if (params.get(1).equalsIgnoreCase("Sukses")) // Transaction Success
					{
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {

								requestPaymentCallBackWait();
							}
						});
					}
					else
					{
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getActivity(),
										getMimoPayMsg(params), Toast.LENGTH_SHORT).show();
							}
						});
					}

				}
			}
			else // Request Failed
			{
				final ArrayList<String> tempParam = params;
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getActivity(),
								getMimoPayMsg(tempParam), Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	};


    // -----------------
    OnGCResponseListener mOnGCResponseListener = new OnGCResponseListener() {

        @Override
        public void onStartTask(int requestNo) {
            // Loading is shown when a task starts and hidden again in onFinishTask, whatever the
            // result.
            showLoding(true);
        }

        @Override
        public void onFinishTask(int requestNo, GCResponse rspData) {
            showLoding(false);
            if (requestNo == GC_REQUEST_TRANSACTION_NO) {
                // Only HTTP_CONNECTION_COMPLETED counts as success. The payload is then cast to
                // String and used as the Mimopay transaction id.
                if(rspData.getReturrnCode() ==  ErrorCode.HTTP_CONNECTION_COMPLETED){
                    String trNo = (String)rspData.getRspData();
                    GCMimoPayTempData.getInstance().setTranNo(trNo);
                    requestMimoPay(trNo);
                }
                else{
                    // Any other return code shows the response's own message and ends the flow.
                    Toast.makeText(getActivity(), rspData.getReturnMsg(), Toast.LENGTH_SHORT).show();
                }
            }

        }
    };

	/**
	 * Joins the fields in order, so "1234", "5678", "9012" and "3456" become "1234567890123456".
	 * Each call builds a new Mimopay with the login email, the method's ext service code as
	 * merchant code, its two ext keys and currency IDR. Callbacks go to mMimopayInterface.
	 */
	void requestMimoPay(String trNo){

		String code = textCode1.getText().toString()+
				textCode2.getText().toString()+
				textCode3.getText().toString()+
				textCode4.getText().toString();

		hideSoftKeyboard(textCode1);
		hideSoftKeyboard(textCode2);
		hideSoftKeyboard(textCode3);
		hideSoftKeyboard(textCode4);

		String emailOrUserId = GCManager.getInstance().getLoginEmail(getActivity());
		String merchantCode = GCMimoPayTempData.getInstance().getTopUpmethod().getExtSvcCd();
		String productName = "GemCoin";
		String transactionId = trNo;
		String secretKeyStaging = GCMimoPayTempData.getInstance().getTopUpmethod().getExtKey1();
		String secretKeyGateway = GCMimoPayTempData.getInstance().getTopUpmethod().getExtKey2();
		String currency = "IDR";
		GCMimoPayTempData.getInstance().getAmount();
		
		mQuietMode = true;

		mMimopay = new Mimopay(getActivity(), emailOrUserId, merchantCode, productName, transactionId, secretKeyStaging, secretKeyGateway, currency, mMimopayInterface);
		mMimopay.enableLog(true);
		mMimopay.enableGateway(mbGateway);


		// The method code, compared ignoring case, picks the call: "SF" runs executeTopup with a
		// fixed channel name and "XLV" runs executeXLHrn. Any other code sends nothing and shows
		// no loading.
		if(GCMimoPayTempData.getInstance().getTopUpmethod().getCode().equalsIgnoreCase("SF")){
				showLoding(true);
				mMimopay.executeTopup("smartfren", code);
		}
		else if(GCMimoPayTempData.getInstance().getTopUpmethod().getCode().equalsIgnoreCase("XLV")){
				showLoding(true);
				mMimopay.executeXLHrn(code);
		}
	}

	boolean mQuietMode = false;

	String code;

    /**
     * Opens the payment-wait dialog. Its top-up result puts email, balance and topupCash into a
     * Bundle for the completion screen. The host activity must be a GemCoinActivity for the cast,
     * and dismiss does nothing.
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
