package com.minolor.gemcoinsdk.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.minolor.gemcoincore.common.GCLog;
import com.minolor.gemcoincore.data.GCPayItemParcelable;
import com.minolor.gemcoinsdk.GemCoinActivity;

import java.util.ArrayList;

/**
 * Base of the GemCoin screens that GemCoinActivity shows in its contents frame.
 */
public class GCFragment extends Fragment {

	/** Tag under which GemCoinActivity adds the screen, so it can find it again. */
	public String tagName = null;

	/** The item of the purchase that the activity was started for. */
	protected GCPayItemParcelable itemParcelable = null;

	/**
	 * Subclasses call this first in onCreateView. The cast means every GCFragment must be shown by
	 * GemCoinActivity.
	 */
	protected void initGCFragment() {
		itemParcelable = ((GemCoinActivity) getActivity()).getItemParcelable();
	}

	public void showLoding(boolean isShow) {
		((GemCoinActivity) getActivity()).showLoding(isShow);
	}

	public void hideSoftKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The view only supplies the window token, so any view of this window would do.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public void mimoPayLog(String info, ArrayList<String> params) {
		GCLog.d("mimopay", info + " " + params);
	}

	/** The message that Mimopay returned with its result: its parameters, one after the other. */
	public String getMimoPayMsg(ArrayList<String> params) {
		// Example: ["1", "ok"] gives "1 ok". A null or empty list gives "".
		StringBuilder msg = new StringBuilder();
		if (params != null) {
			for (String param : params) {
				if (msg.length() > 0) {
					msg.append(' ');
				}
				msg.append(param);
			}
		}
		return msg.toString();
	}
}
