/*
 * A waiting dialog for a top-up payment. Calling show() starts a top-up result request for the
 * transaction number stored in GCMimoPayTempData. A completed response is handed to resultListener
 * and closes the dialog. Any other failure stops the spinner and shows the server's message. The
 * back key first asks the running task to break, and only closes the dialog once the task is
 * already flagged, the task is absent or the spinner is hidden.
 */
package com.minolor.gemcoinsdk.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.minolor.gemcoincore.GCManager;
import com.minolor.gemcoincore.common.ErrorCode;
import com.minolor.gemcoincore.data.GCResponse;
import com.minolor.gemcoincore.data.GCResponseTopUpBalance;
import com.minolor.gemcoincore.task.GCTRequestTopupResult;
import com.minolor.gemcoincore.task.OnGCResponseListener;
import com.minolor.gemcoinsdk.R;

public class CoinPaymentWaitingDialog extends Dialog{

	public final static int GC_PAYMENT_CALLBACK_SUCCESS = 1;
	public final static int GC_PAYMENT_CALLBAC_FAILE = 2;
	
	public CoinPaymentWaitingDialog(Context context) {
		super(context);
		mContext = context;
	}

	public CoinPaymentWaitingDialog(Context context,String msg) {
		super(context);
		mContext = context;
		messageText = msg;
	}

	Context mContext = null;
	String messageText = null;
	
	GCTRequestTopupResult topResult = null;
	
	OnPaymentWatingResultListener resultListener;
	
	public void setResultListenser(OnPaymentWatingResultListener _resultListener)
	{
		resultListener = _resultListener;
	}

	/**
	 * This request number tags the top-up request, so onFinishTask ignores callbacks that carry
	 * any other number.
	 */
	final int GC_REQUEST_TOPUP_RESULT = 100;
	
	TextView textMsg = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The window feature must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.gc_dialog_sms_send_loding);

		// fullscreen
		WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = LayoutParams.FILL_PARENT;
        params.height = LayoutParams.FILL_PARENT;
        getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
        
		textMsg = (TextView)findViewById(R.id.gc_text_msg);
		
		this.setCancelable(true);		
		
		progressBar = (ProgressBar)findViewById(R.id.gc_progress);
		
		if(messageText != null){
			textMsg.setText(messageText);
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// A hidden spinner means an error is already on screen, so back closes the dialog at once.
		if(progressBar.getVisibility() == View.GONE)
		{
			super.onBackPressed();
		}
		else
		{
			if(topResult != null)
			{
				// On the first press the break flag is false, so the dialog shows the cancel text
				// and flags the task. A second press finds the flag true and closes.
				if(topResult.getBreak())
				{
					super.onBackPressed();
				}
				else
				{
					textMsg.setText(mContext.getText(R.string.gc_wating_cancel));
					topResult.setBreak(true);
				}
			}
			else
			{
				super.onBackPressed();
			}
		}
		
	}
	
	ProgressBar progressBar = null;
	
	OnGCResponseListener mOnGCResponseListener = new OnGCResponseListener() {
		
		@Override
		public void onStartTask(int requestNo)
		{
		}
		
		@Override
		public void onFinishTask(int requestNo, GCResponse rspData)
		{
			if(requestNo == GC_REQUEST_TOPUP_RESULT)
			{
				if(rspData.getReturrnCode() == ErrorCode.HTTP_CONNECTION_COMPLETED)
				{
					// The balance reaches the caller, and the dialog closes, only when a listener
					// has been set.
					if(resultListener != null)
					{
						GCResponseTopUpBalance data = (GCResponseTopUpBalance) rspData.getRspData();
						resultListener.topupResult(data);
						CoinPaymentWaitingDialog.this.dismiss();
					}
					
				}
				else if(rspData.getReturrnCode() == ErrorCode.USER_CANCEL_TOPUP_RESULT_WATING)
				{
					CoinPaymentWaitingDialog.this.dismiss();
				}
				else
				{
					// Hiding the spinner also makes the next back press close the dialog directly.
					progressBar.setVisibility(View.GONE);
					textMsg.setText(rspData.getReturnMsg());
				}
			}
		}
	};

	
	@Override
	public void show()
	{
		super.show();
		
		// The transaction number must already be set in GCMimoPayTempData. The returned task is
		// kept so onBackPressed can set its break flag.
		topResult = GCManager.getInstance().requestTopupResult(mContext, GCMimoPayTempData.getInstance().getTranNo(), GC_REQUEST_TOPUP_RESULT, mOnGCResponseListener);
	}
	
}
