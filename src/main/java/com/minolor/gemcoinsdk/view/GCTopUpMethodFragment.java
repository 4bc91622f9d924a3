/*
 * Lists the top-up methods stored in GCCommon.methodArray and opens the screen for the one chosen.
 * The requested orientation decides the input route: in landscape, buttons inside
 * GCTopupItemAdapter rows report a position; in portrait, row taps on the ListView do. Both routes
 * end in moveTopUp, which acts only on methods whose use flag is Y and picks the next screen by
 * method code.
 */
package com.minolor.gemcoinsdk.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.minolor.gemcoincore.common.GCLog;
import com.minolor.gemcoincore.data.GCResponseTopUpMethod;
import com.minolor.gemcoinsdk.GemCoinActivity;
import com.minolor.gemcoinsdk.R;
import com.minolor.gemcoinsdk.util.GCCommon;
import com.minolor.gemcoinsdk.util.GCMimoPayTempData;
import com.minolor.gemcoinsdk.util.GCUIUtil;

public class GCTopUpMethodFragment extends GCFragment{

    ListView topupListView;

    GCTopupItemAdapter topupAdapter;

    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
            // 헤더 뷰 보정
            if (pos > 0) {
                pos--;
            }

            // ListView positions count the header as 0 and the footer as size + 1. Example with
            // three methods: positions 1 to 3 become indexes 0 to 2, and a footer tap at 4 becomes
            // 3, which fails the size check and is ignored.
            if (pos < GCCommon.methodArray.size()) {
                GCLog.d("---", "AdapterView.OnItemClickListener pos : " + pos);
                GCResponseTopUpMethod item = GCCommon.methodArray.get(pos);
                moveTopUp(item);

            }
        }
    };

    GCTopupItemAdapter.OnListButtonClickListener mOnListButtonClickListener = new GCTopupItemAdapter.OnListButtonClickListener() {
        @Override
        public void OnItemClick(int pos) {
            // The adapter's position is used as the index directly, with no header adjustment.
            GCResponseTopUpMethod item = GCCommon.methodArray.get(pos);
            moveTopUp(item);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        initGCFragment();
        View view = inflater.inflate(R.layout.gc_fragment_topup_menu,null);
        topupListView = (ListView) view.findViewById(R.id.gc_list_topup);

        boolean bLandStatue = GCUIUtil.isScreenLandscape(getActivity().getRequestedOrientation());
        topupAdapter = new GCTopupItemAdapter(getActivity(), bLandStatue);

        // Footer and header are both added before setAdapter, which older Android versions require
        // for ListView.
        View footertView = getActivity().getLayoutInflater().inflate(R.layout.gs_topup_footer, null, false);
        topupListView.addFooterView(footertView);

        if (GCUIUtil.isScreenLandscape(getActivity().getRequestedOrientation())) {
            topupAdapter.setOnListButtonClickListener(mOnListButtonClickListener);
        } else {
            topupListView.setOnItemClickListener(mOnItemClickListener);
        }

        ViewGroup vg = null;
        if (GCUIUtil.isScreenLandscape(getActivity().getRequestedOrientation())) {
            vg = (ViewGroup)inflater.inflate(R.layout.gc_topup_list_header_land, topupListView, false);
        } else {
            vg = (ViewGroup)inflater.inflate(R.layout.gc_topup_list_header, topupListView, false);
        }

        // Passing false for isSelectable keeps the header from being treated as a clickable item.
        topupListView.addHeaderView(vg, null, false);
        topupListView.setAdapter(topupAdapter);

        return view;
    }

    /**
     * Methods whose use flag is not Y (ignoring case), or whose code is in none of the three
     * groups, are ignored and the screen stays as it is. GVOUCHER passes the method's fields as
     * arguments under the keys GCTopUpFragment reads. The other codes instead store the whole item
     * in the GCMimoPayTempData singleton and open their screen with no arguments.
     */
    public void moveTopUp(GCResponseTopUpMethod item) {
        if (item.getUseYn().equalsIgnoreCase("Y")) {
            if (item.getCode().equalsIgnoreCase("GVOUCHER")) {
                Bundle param = new Bundle();
                param.putString("code", item.getCode());
                param.putString("group_code", item.getGroupCode());
                param.putString("group_name", item.getGroupName());
                param.putString("name", item.getName());
                param.putInt("codeCount", item.getCodeCount());

                ((GemCoinActivity) getActivity()).fragmentReplace(R.layout.gc_fragment_topup, param, true);

            } else if (item.getCode().equalsIgnoreCase("SF")||item.getCode().equalsIgnoreCase("XLV")) {
                GCMimoPayTempData.getInstance().setTopUpmethod(item);
                ((GemCoinActivity) getActivity()).fragmentReplace(R.layout.gc_fragment_mimo_topup, null, true);
            } else if (item.getCode().equalsIgnoreCase("UP")||item.getCode().equalsIgnoreCase("CODA")||item.getCode().equalsIgnoreCase("XLP")) {
                GCMimoPayTempData.getInstance().setTopUpmethod(item);
                ((GemCoinActivity) getActivity()).fragmentReplace(R.layout.gc_fragment_mimo_denom, null, true);
            }
        }
    }
}
