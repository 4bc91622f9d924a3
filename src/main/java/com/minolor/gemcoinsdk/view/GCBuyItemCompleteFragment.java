/*
 * Shows the purchase-complete screen with the item name, which comes from the host
 * GemCoinActivity's item parcelable, and the "email" and "balance" strings from the fragment
 * arguments that GCBuyItemFragment fills in. Its single button finishes the activity with result
 * code 16.
 */
package com.minolor.gemcoinsdk.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minolor.gemcoinsdk.GemCoinActivity;
import com.minolor.gemcoinsdk.R;
import com.minolor.gemcoinsdk.util.GCUIUtil;

public class GCBuyItemCompleteFragment extends GCFragment {

	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_return_game) {
				// result code reported back to the calling game
				getActivity().setResult(16);
				getActivity().finish();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		initGCFragment();
		// The view is inflated with no parent; the fragment framework attaches it.
		View view = inflater.inflate(R.layout.gc_fragment_buyitem_complete, null);
		Bundle bundle = getArguments();
		// Without arguments the three text views keep their layout text, and the item name is not
		// set either.
		if (bundle != null) {
			String itemName = ((GemCoinActivity) getActivity()).getItemParcelable().getPayItem_name();
			String myEmail = bundle.getString("email");
			// The balance string is comma-formatted by GCUIUtil before it is shown.
			String myBalance = GCUIUtil.commaFormatString(bundle.getString("balance"));
			((TextView) view.findViewById(R.id.gc_text_buy_item)).setText(itemName);
			((TextView) view.findViewById(R.id.gc_text_myemail)).setText(myEmail);
			((TextView) view.findViewById(R.id.gc_text_mybalance)).setText(myBalance);
		}

		view.findViewById(R.id.btn_return_game).setOnClickListener(mOnClickListener);
		return view;
	}
}
