/*
 * Runs the buy screen: it shows the item's name and price and the login email, then asks GCManager
 * for the user's balance. One response listener handles three kinds of reply, told apart by
 * request number. The balance reply chooses between the buy button and the low-balance views. The
 * top-up-method reply stores the methods in GCCommon.methodArray and moves to the top-up menu. The
 * purchase reply passes email and balance to the complete screen. onStartTask and onFinishTask
 * turn the loading indicator on and off for every request.
 */
package com.minolor.gemcoinsdk.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.minolor.gemcoincore.GCManager;
import com.minolor.gemcoincore.common.ErrorCode;
import com.minolor.gemcoincore.data.GCRequestPaymentItem;
import com.minolor.gemcoincore.data.GCResponse;
import com.minolor.gemcoincore.data.GCResponseBalance;
import com.minolor.gemcoincore.data.GCResponseTopUpMethod;
import com.minolor.gemcoincore.task.OnGCResponseListener;
import com.minolor.gemcoinsdk.GemCoinActivity;
import com.minolor.gemcoinsdk.R;
import com.minolor.gemcoinsdk.util.GCCommon;
import com.minolor.gemcoinsdk.util.GCUIUtil;

import java.util.ArrayList;

public class GCBuyItemFragment extends GCFragment {
	/**
	 * Request numbers that onFinishTask uses to route each reply to its branch.
	 */
	public static final int GC_REQUEST_MYBALANCE = 1;
	public static final int GC_REQUST_TOPUP_METHOD = 2;
	public static int GC_REQUEST_SINGLE_BUY_ITEM = 3;

	TextView textItemName;
	TextView textItemPrice;

	TextView textEmail;
	TextView textMyCoin;
	TextView textCSMail;

	View balensErrView;
	View byitemBtn;
	View notCoinView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		initGCFragment();
		int nViewId = R.layout.gc_fragment_buy;
		// Landscape uses a different layout; both layouts need the same view ids, because the same
		// lookups run on either one.
		if (GCUIUtil.isScreenLandscape(getActivity().getRequestedOrientation())) {
			nViewId = R.layout.gc_fragment_buy_land;
		}
		View view = inflater.inflate(nViewId, null);
		textItemName = (TextView) view.findViewById(R.id.gc_text_item_name);
		textItemPrice = (TextView) view.findViewById(R.id.gc_text_item_price);
		textEmail = (TextView) view.findViewById(R.id.gc_text_email);
		textMyCoin = (TextView) view.findViewById(R.id.gc_text_my_coin);
		notCoinView = view.findViewById(R.id.gc_not_pay_icon);
		textCSMail = (TextView) view.findViewById(R.id.gc_csmail);
		// The support mail stays hidden until the balance reply shows that funds are enough.
		textCSMail.setVisibility(View.GONE);

		textItemName.setText(itemParcelable.getPayItem_name());
		// The numeric price is turned into a string because commaFormatString takes a string.
		textItemPrice.setText(GCUIUtil.commaFormatString(itemParcelable.getPayItem_price() + ""));
		textEmail.setText(GCManager.getInstance().getLoginEmail(getActivity()));
		GCManager.getInstance().requestMyBalance(getActivity(), GCBuyItemFragment.GC_REQUEST_MYBALANCE, mOnGCResponseListener);
		byitemBtn = view.findViewById(R.id.gc_btn_buyitem);
		balensErrView = view.findViewById(R.id.gc_balance_alert_err);
		view.findViewById(R.id.gc_btn_buyitem).setOnClickListener(mOnClickListener);
		view.findViewById(R.id.gc_btn_topup).setOnClickListener(mOnClickListener);
		// The balance error view starts hidden; the balance reply decides what is shown.
		balensErrView.setVisibility(View.GONE);
		return view;
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.gc_btn_buyitem) {
				GCRequestPaymentItem item = new GCRequestPaymentItem(itemParcelable.getPayItem_code(), itemParcelable.getPayItem_name(), 1L, itemParcelable.getPayItem_price(), itemParcelable.getPayItem_price());
				// Buys the displayed item under the parcelable's transaction id; the reply arrives
				// in onFinishTask as GC_REQUEST_SINGLE_BUY_ITEM.
				GCManager.getInstance().rerquestSinglelBuyItem(getActivity(), GC_REQUEST_SINGLE_BUY_ITEM, itemParcelable.getPayItem_Transaction(), item, mOnGCResponseListener);
			} else if (v.getId() == R.id.gc_btn_topup) {
				// Top-up methods are fetched first; the menu screen opens only when they arrive.
				GCManager.getInstance().requestTopupMethod(getActivity(), GC_REQUST_TOPUP_METHOD, mOnGCResponseListener);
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
			// The loading indicator is hidden before any branch runs, including failures and
			// unknown request numbers.
			showLoding(false);
			if (requestNo == GC_REQUEST_MYBALANCE) {
				if (rspData.getReturrnCode() == ErrorCode.HTTP_CONNECTION_COMPLETED) {
					GCResponseBalance data = (GCResponseBalance) rspData.getRspData();
					textMyCoin.setText(GCUIUtil.commaFormatString(String.valueOf(data.getBalance())));

					// Balance and price are compared as ints, and a balance equal to the price
					// counts as enough. Example: price 1500 with balance "1200" gives 1500 > 1200,
					// so the buy button and support mail are hidden and the error and not-pay icon
					// are shown. With a balance of "2000" the opposite views are shown.
					int myBal = Integer.parseInt(data.getBalance());
					int itemPrice = (int) itemParcelable.getPayItem_price();
					if (itemPrice > myBal) {
						byitemBtn.setVisibility(View.GONE);
						balensErrView.setVisibility(View.VISIBLE);
						notCoinView.setVisibility(View.VISIBLE);
						textCSMail.setVisibility(View.GONE);
					} else {
						byitemBtn.setVisibility(View.VISIBLE);
						balensErrView.setVisibility(View.GONE);
						notCoinView.setVisibility(View.GONE);
						textCSMail.setVisibility(View.VISIBLE);
					}
				} else {
					// On failure only a short toast appears; the views stay as they were.
					Toast.makeText(getActivity(), rspData.getReturnMsg(), Toast.LENGTH_SHORT).show();
				}
			} else if (requestNo == GC_REQUST_TOPUP_METHOD) {
				if (rspData.getReturrnCode() == ErrorCode.HTTP_CONNECTION_COMPLETED) {
					ArrayList<GCResponseTopUpMethod> methodData = (ArrayList<GCResponseTopUpMethod>) rspData.getRspData();

					// The list is kept in the static GCCommon.methodArray, because the top-up menu
					// fragment is replaced in with no arguments.
					GCCommon.methodArray = methodData;
					((GemCoinActivity) getActivity()).fragmentReplace(R.layout.gc_fragment_topup_menu, null, true);
				} else {
					Toast.makeText(getActivity(), rspData.getReturnMsg(), Toast.LENGTH_SHORT).show();
				}
			} else if (requestNo == GC_REQUEST_SINGLE_BUY_ITEM) {
				if (rspData.getReturrnCode() == ErrorCode.HTTP_CONNECTION_COMPLETED) {
					// The reply to a purchase is read as balance data. The keys "email" and
					// "balance" match what GCBuyItemCompleteFragment reads.
					GCResponseBalance data = (GCResponseBalance) rspData.getRspData();
					Bundle param = new Bundle();
					param.putString("email", data.getEmail());
					param.putString("balance", data.getBalance());
					((GemCoinActivity) getActivity()).fragmentReplace(R.layout.gc_fragment_buyitem_complete, param, true);
				} else {
					Toast.makeText(getActivity(), rspData.getReturnMsg(), Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
}
