/*
 * Shows a full-screen, undimmed waiting dialog with a spinner and a message while GCManager looks
 * up a top-up result for the transaction number held in GCMimoPayTempData. A successful reply goes
 * to the registered OnPaymentWatingResultListener, and then the dialog closes. The topResult field
 * links the parts: requestStart sets it, onFinishTask clears it, and onBackPressed and requestStop
 * use it to set the request's break flag. requestStart uses views that are bound in onCreate, so
 * the dialog must be created or shown before it is called.
 */
package com.minolor.gemcoinsdk.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.minolor.gemcoincore.GCManager;
import com.minolor.gemcoincore.common.ErrorCode;
import com.minolor.gemcoincore.data.GCResponse;
import com.minolor.gemcoincore.data.GCResponseTopUpBalance;
import com.minolor.gemcoincore.task.GCTRequestTopupResult;
import com.minolor.gemcoincore.task.OnGCResponseListener;
import com.minolor.gemcoinsdk.R;

public class XLSMSWaitingDialog extends Dialog {

	/**
	 * Request number passed to requestTopupResult; onFinishTask acts only on replies that carry
	 * this number.
	 */
	final int GC_REQUEST_TOPUP_RESULT = 100;

	ProgressBar progressBar;
	TextView textMsg;
	String messageText = null;

	OnPaymentWatingResultListener resultListener;

	/**
	 * Handle of the running top-up request; null means none is running, so requestStart starts a
	 * new one and a back press closes the dialog.
	 */
	GCTRequestTopupResult topResult = null;

	public static final int GC_PAYMENT_CALLBACK_SUCCESS = 1;

	public static final int GC_PAYMENT_CALLBAC_FAILE = 2;

	public void setResultListenser(OnPaymentWatingResultListener _resultListener) {
		resultListener = _resultListener;
	}

	/**
	 * msg is applied in onCreate and again on each requestStart.
	 */
	public XLSMSWaitingDialog(Context context, String msg) {
		super(context);
		mContext = context;
		messageText = msg;
	}

	public XLSMSWaitingDialog(Context context) {
		super(context);
		mContext = context;
	}

	Context mContext = null;
	OnGCResponseListener mOnGCResponseListener = new OnGCResponseListener() {

		@Override
		public void onStartTask(int requestNo) {

		}

		@Override
		public void onFinishTask(int requestNo, GCResponse rspData) {

			// On success the data goes to the listener and the dialog closes. A failure other than
			// the user-cancel code hides the spinner and shows the server message, so the next
			// back press closes the dialog. The user-cancel code keeps the cancel text set by
			// onBackPressed.
			if (requestNo == GC_REQUEST_TOPUP_RESULT) {
				if (rspData.getReturrnCode() == ErrorCode.HTTP_CONNECTION_COMPLETED) {
					if (resultListener != null) {
						GCResponseTopUpBalance data = (GCResponseTopUpBalance) rspData.getRspData();
						resultListener.topupResult(data);
						dismiss();
					}
				} else if (rspData.getReturrnCode() != ErrorCode.USER_CANCEL_TOPUP_RESULT_WATING) {
					progressBar.setVisibility(View.GONE);
					textMsg.setText(rspData.getReturnMsg());
				}
			}
			// Cleared for every request number so that requestStart can run again.
			topResult = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to come before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().clearFlags(LayoutParams.FLAG_DIM_BEHIND);
		getWindow().addFlags(LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.gc_dialog_sms_send_loding);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = LayoutParams.FILL_PARENT;
		params.height = LayoutParams.FILL_PARENT;
		getWindow().setAttributes(params);
		textMsg = (TextView) findViewById(R.id.gc_text_msg);
		setCancelable(true);

		progressBar = (ProgressBar) findViewById(R.id.gc_progress);
		// With no message, the layout's own text stays.
		if (messageText != null) textMsg.setText(messageText);

	}

	/**
	 * If the spinner is hidden or no request is running, back closes the dialog. The first back
	 * press during a request sets its break flag and shows the cancel text. A second press, once
	 * the flag is set, closes the dialog.
	 */
	@Override
	public void onBackPressed() {
		// 대기 루틴중에는 백버튼을 호출시 취소가 됨.
		if (progressBar.getVisibility() == View.GONE) {
			super.onBackPressed();
		} else {
			if (topResult != null) {
				if (topResult.getBreak()) {
					super.onBackPressed();
				} else {
					textMsg.setText(mContext.getText(R.string.gc_wating_cancel));
					topResult.setBreak(true);
				}
			} else {
				super.onBackPressed();
			}
		}
	}

	@Override
	public void show() {
		super.show();
	}

	public void requestStart() {
		if (topResult == null) {
			progressBar.setVisibility(View.VISIBLE);
			textMsg.setText(messageText);
			topResult = GCManager.getInstance().requestTopupResult(mContext, GCMimoPayTempData.getInstance().getTranNo(), GC_REQUEST_TOPUP_RESULT, mOnGCResponseListener);
		}
	}

	/**
	 * Only sets the break flag; topResult stays set until onFinishTask clears it.
	 */
	public void requestStop() {
		if (topResult != null) {
			topResult.setBreak(true);
		}
	}

	/**
	 * Also tells the listener, so after a success the listener gets topupResult followed by
	 * dismiss.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		if (resultListener != null) {
			resultListener.dismiss();
		}
	}
}
