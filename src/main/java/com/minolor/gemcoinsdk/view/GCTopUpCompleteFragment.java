/*
 * Shows the result of a completed top-up: the charged amount, the account email and the new
 * balance, read from the arguments that GCTopUpFragment builds after a successful top-up. One
 * button returns to the top-up method list for another top-up. The other button either ends the
 * activity or clears the back stack, depending on the host's action type.
 */
package com.minolor.gemcoinsdk.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minolor.gemcoincore.common.GCLog;
import com.minolor.gemcoinsdk.GemCoinActivity;
import com.minolor.gemcoinsdk.R;
import com.minolor.gemcoinsdk.util.GCUIUtil;

public class GCTopUpCompleteFragment extends GCFragment {

    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_add_more) {
                // Flag 0 pops the entries above the one named "GCTopUpMethodFragment" but keeps
                // that entry, so the method list is shown again; if no entry has that name,
                // nothing is popped.
                getActivity().getSupportFragmentManager().popBackStack("GCTopUpMethodFragment", 0);
            }
            else if (v.getId() == R.id.btn_return_game) {
                // Action type 1 closes the activity with result code 0; any other type pops every
                // back stack entry instead (null name with the inclusive flag 1).
                if (((GemCoinActivity)getActivity()).getActionType() == 1) {
                    getActivity().setResult(0);
                    getActivity().finish();
                } else {
                    int count = getActivity().getSupportFragmentManager().getBackStackEntryCount();
                    // Only logs each back stack entry's name before the pop below.
                    for (int i=0;i<count;i++) {
                        String name = getActivity().getSupportFragmentManager().getBackStackEntryAt(i).getName();
                        GCLog.d("---", "name : " + name);
                    }
                    getActivity().getSupportFragmentManager().popBackStack(null, 1);
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initGCFragment();
        View view = inflater.inflate(R.layout.gc_fragment_topup_complete,null);
        Bundle bundle = getArguments();
        String topupEmail = new String();
        String topupCash = new String();
        String myCash = new String();
        // The text views are filled only when arguments exist; otherwise they keep the text from
        // the layout.
        if(bundle != null){
            topupEmail = bundle.getString("email");
            topupCash = GCUIUtil.commaFormatString(bundle.getString("topupCash"));
            myCash = GCUIUtil.commaFormatString(bundle.getString("balance"));
            getString(R.string.gc_topup_form);

            TextView tv = (TextView) view.findViewById(R.id.gc_text_topup_balance);
            tv.setText(topupCash);
            TextView tv2 = (TextView) view.findViewById(R.id.gc_text_myemail);
            tv2.setText(topupEmail);
            TextView tv3 = (TextView) view.findViewById(R.id.gc_text_mybalance);
            tv3.setText(myCash);
        }

        view.findViewById(R.id.btn_add_more).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.btn_return_game).setOnClickListener(mOnClickListener);

        return view;
    }
}
