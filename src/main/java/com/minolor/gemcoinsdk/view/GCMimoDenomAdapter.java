package com.minolor.gemcoinsdk.view;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.minolor.gemcoincore.data.GCResAmtItem;
import com.minolor.gemcoinsdk.util.GCMimoPayTempData;
import com.minolor.gemcoinsdk.util.GCUIUtil;

/**
 * The amounts of the chosen top-up method, one row each, in the order of its amount list, so that
 * a row's position is the index of its amount.
 */
public class GCMimoDenomAdapter extends ArrayAdapter<String> {

	public GCMimoDenomAdapter(Context context) {
		// The layout lets the list mark one row. The rows are fixed here, so the top-up method
		// must be stored before this adapter is built.
		super(context, android.R.layout.simple_list_item_single_choice);
		for (GCResAmtItem item : GCMimoPayTempData.getInstance().getTopUpmethod().getAmtList()) {
			// Each row shows the face value, then the real value, both through commaFormatString.
			add(String.format("Rp %s  = %s", GCUIUtil.commaFormatString(item.getFaceValue()), GCUIUtil.commaFormatString(item.getRealValue())));
		}
	}
}
