/*
 * Lists the top-up amounts of the chosen top-up method and, on Next, routes the picked amount by
 * the method's group code. "MIMO" stores the face value and moves to the phone-number screen.
 * "CODA" asks GCManager for a transaction number, then builds a one-item PayInfo and starts a Coda
 * payment. The Coda SDK answers through handleResult and handleClose, which only set the static
 * isCodaPayResult flag; onResume later consumes that flag and opens a waiting dialog whose top-up
 * result leads to the completion screen. The checked row position is used directly as an index
 * into the amount list held by the GCMimoPayTempData singleton.
 */
package com.minolor.gemcoinsdk.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.zensara.sdk.CodaSDK;
import com.zensara.sdk.interfaces.PaymentResultHandler;
import com.zensara.sdk.model.ItemInfo;
import com.zensara.sdk.model.PayInfo;
import com.zensara.sdk.model.PayResult;
import com.minolor.gemcoincore.GCManager;
import com.minolor.gemcoincore.common.ErrorCode;
import com.minolor.gemcoincore.common.GCLog;
import com.minolor.gemcoincore.data.GCResAmtItem;
import com.minolor.gemcoincore.data.GCResponse;
import com.minolor.gemcoincore.data.GCResponseTopUpBalance;
import com.minolor.gemcoincore.task.OnGCResponseListener;
import com.minolor.gemcoinsdk.GemCoinActivity;
import com.minolor.gemcoinsdk.R;
import com.minolor.gemcoinsdk.util.CoinPaymentWaitingDialog;
import com.minolor.gemcoinsdk.util.GCMimoPayTempData;
import com.minolor.gemcoinsdk.util.OnPaymentWatingResultListener;
import com.minolor.gemcoinsdk.util.XLSMSWaitingDialog;

import java.util.ArrayList;

public class GCMimoDenomFragment extends GCFragment implements PaymentResultHandler{
	

	/**
	 * Request code given to requestTransactionNo and checked in onFinishTask so only this
	 * request's reply starts a payment.
	 */
	public static final int GC_REQUEST_TRANSACTION_NO  = 2;
	GCMimoDenomAdapter denomAdapter;
	ListView denomList;
	private int mButtonPosition = 0;
	
    /**
     * Country and currency codes copied into every PayInfo; they are static and non-final, so a
     * change affects every instance.
     */
    public static short IDN_COUNTRY_CODE  = 360;
    public static short IDN_CURRENCY_CODE = 360;
    public static String ENVIRONMENT        = "Production";
	
    /**
     * Item list handed to PayInfo; setCodaItemInfo empties and refills it before each payment so
     * it holds exactly the picked amount.
     */
    private ArrayList<ItemInfo> mItemInfos = new ArrayList<ItemInfo>();
    
	/**
	 * Static so the payment outcome outlives the fragment instance; set by the Coda callbacks,
	 * read and cleared in onResume.
	 */
	public static boolean isCodaPayResult = false;
	
	XLSMSWaitingDialog xlsmsWationdlg = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		int nViewId = R.layout.gc_fragment_mimo_denom;
		
		View view = inflater.inflate(nViewId, null);
		denomList = (ListView)view.findViewById(R.id.gc_denom_list);
		
		denomAdapter = new GCMimoDenomAdapter(getActivity());
		denomList.setAdapter(denomAdapter);
		
	    view.findViewById(R.id.gc_btn_next).setOnClickListener(mOnClickListener);
	    view.findViewById(R.id.gc_btn_back).setOnClickListener(mOnClickListener);
	    
	    
		// Preselects the first amount so Next has a position to read even if the user never taps a
		// row.
		denomList.setItemChecked(0, true);

	    
	    // Clears any result left by an earlier screen so a fresh view does not open the waiting
	    // dialog on its first resume.
	    isCodaPayResult = false;
		return view;
	}
	
	 View.OnClickListener mOnClickListener = new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	if( v.getId() == R.id.gc_btn_next ){
	        		int pos = denomList.getCheckedItemPosition();
	        		// The checked position indexes the amount list, so row 0 is the first amount
	        		// the method returned.
	        		GCResAmtItem item = GCMimoPayTempData.getInstance().getTopUpmethod().getAmtList().get(pos);
	        		// Group codes are compared ignoring case; any code other than MIMO or CODA
	        		// makes Next do nothing.
	        		if(GCMimoPayTempData.getInstance().getTopUpmethod().getGroupCode().equalsIgnoreCase("MIMO")){
	        			GCMimoPayTempData.getInstance().setAmount(item.faceValue);
	        			((GemCoinActivity)getActivity()).fragmentReplace(R.layout.gc_fragment_input_phonenumber,null,true);
	        		}
	        		else if(GCMimoPayTempData.getInstance().getTopUpmethod().getGroupCode().equalsIgnoreCase("CODA")){
	        			// The reply comes back to mOnGCResponseListener, which shows loading while
	        			// the request runs.
	        			GCManager.getInstance().requestTransactionNo(getActivity(), GC_REQUEST_TRANSACTION_NO, mOnGCResponseListener);
	        		}
	        	}
	        	else if( v.getId() == R.id.gc_btn_back ){
	        		getActivity().getSupportFragmentManager().popBackStack();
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
	                // Only a completed reply carries a transaction number; any other code shows
	                // the server message and no payment starts.
	                if (rspData.getReturrnCode() == ErrorCode.HTTP_CONNECTION_COMPLETED) {
	                    String trNo = (String) rspData.getRspData();
	                    GCMimoPayTempData.getInstance().setTranNo(trNo);
	                    
	                    // Must run before PayInfo is built, because PayInfo takes mItemInfos as it
	                    // stands.
	                    setCodaItemInfo();
	                    
	                    CodaSDK codaPay = CodaSDK.getInstance(getActivity(), GCMimoDenomFragment.class);
	        
	                    // Combines the method's first external key, the new transaction number,
	                    // the fixed codes and environment, and the one-item list.
	                    PayInfo payInfo = new PayInfo(GCMimoPayTempData.getInstance().getTopUpmethod().getExtKey1(), trNo, IDN_COUNTRY_CODE,
	                                              IDN_CURRENCY_CODE, ENVIRONMENT, mItemInfos);
	                    
	                    codaPay.pay(payInfo);
	                }
	                else{
	                    Toast.makeText(getActivity(), rspData.getReturnMsg(), Toast.LENGTH_SHORT).show();
	                }
	            }
	        }
	    };
	    
	    @Override
		public void handleResult(PayResult payResult) {
	    	GCLog.d("coda","==== handleResult ====");
	        // Result code 0 counts as success; any other code clears the flag, so a later failure
	        // report overrides an earlier success.
	        if( payResult.getResultCode() == 0 ) {
	        	payResult.getTotalPrice();
	        	payResult.getTxnId();
	            GCLog.d("coda", "handleResult Success!");
	            isCodaPayResult = true;
	        } else {
	        	GCLog.d("coda", "handleResult Transaction failed!");
	        	isCodaPayResult = false;
	        }
		}
	    
	    @Override
	    public void handleClose(PayResult payResult) {
	    	GCLog.d("coda","==== handleClose ====");
	        // Same rule as handleResult, so whichever of the two callbacks runs last decides what
	        // onResume sees.
	        if( payResult.getResultCode() == 0 ) {
	        	payResult.getTotalPrice();
	        	payResult.getTxnId();
	            GCLog.d("coda", "handleClose Success!");
	            isCodaPayResult = true;
	        } else {
	        	GCLog.d("coda", "handleClose Transaction failed!");
	        	isCodaPayResult = false;
	        }
	    }
	    
	    /**
	     * Builds one ItemInfo from the checked amount. Code and name come from the real value, so
	     * a real value of "100" is named "100GC". The price is the face value parsed as a double,
	     * so "10000" becomes 10000.0. A face value that is not a number makes Double.valueOf throw
	     * NumberFormatException.
	     */
	    void  setCodaItemInfo(){
	    	mItemInfos.removeAll(mItemInfos);
    		int pos = denomList.getCheckedItemPosition();
    		GCResAmtItem item = GCMimoPayTempData.getInstance().getTopUpmethod().getAmtList().get(pos);
    		
    		double money = Double.valueOf(item.getFaceValue());
    		ItemInfo itemInfo = new ItemInfo(item.getRealValue(), item.getRealValue() + "GC", money, (short)0);
    		mItemInfos.add(itemInfo);
	    }
	    
	    
	    @Override
		public void onResume() {
			super.onResume();
			GCLog.d("----","=== GCMimoDenomFragment ===");
	        // A successful Coda payment was reported while away; wait for the top-up to be confirmed
	        if( isCodaPayResult ) {
	            isCodaPayResult = false;
	            requestPaymentCallBackWait();
	        }
	    }
	    
	    /**
	     * Shows the waiting dialog; when it reports the top-up, email, balance and topupCash are
	     * packed into a Bundle for the completion screen.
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
	    			((GemCoinActivity) getActivity()).fragmentReplace(R.layout.gc_fragment_topup_complete, param, true);
	    		}
	    		
	    		@Override
	    		public void dismiss() {
	    			
	    		}
	    	});
	    	dlg.show();
	    }
}
