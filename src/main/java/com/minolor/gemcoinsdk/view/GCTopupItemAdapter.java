/*
 * Supplies list rows that show top-up method logos from the shared static GCCommon.methodArray.
 * When the hosting Activity's requested orientation counts as landscape it packs two methods per
 * row, and one otherwise. getCount and getView each re-read that orientation, so the context given
 * to the constructor must be an Activity. In landscape, each button is tagged with its method's
 * index in methodArray, and a tap reads that tag back and forwards it to the registered
 * OnListButtonClickListener. setItem picks the full or dimmed logo for a method from its code and
 * use flag.
 */
package com.minolor.gemcoinsdk.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minolor.gemcoincore.common.GCLog;
import com.minolor.gemcoincore.data.GCResponseTopUpMethod;
import com.minolor.gemcoinsdk.R;
import com.minolor.gemcoinsdk.util.GCCommon;
import com.minolor.gemcoinsdk.util.GCUIUtil;

public class GCTopupItemAdapter extends BaseAdapter {
	
	private Context context = null;
	private LayoutInflater inflater = null;

    /**
     * Receives the methodArray index of a tapped landscape button, not the list row position; with
     * two methods per row these differ, so the right button of row 1 reports 3.
     */
    public interface OnListButtonClickListener {
        void OnItemClick(int position);

    }
    OnListButtonClickListener mOnListButtonClick = null;
	
    /**
     * One instance is shared by every button in every row; it relies on getView having stored an
     * Integer index as the button's tag, and does nothing beyond logging when no listener is
     * registered.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Integer pos = (Integer)v.getTag();
			GCLog.d("---", "Click position : " + pos.intValue());
			if(mOnListButtonClick != null)
				mOnListButtonClick.OnItemClick(pos.intValue());			
		}
	};
	
	private boolean isLandscape;
	public GCTopupItemAdapter(Context context, boolean isLandspace) {
		super();
		this.context = context;
        inflater = LayoutInflater.from(context);
		this.isLandscape = isLandspace;
	}

    public void setOnListButtonClickListener(OnListButtonClickListener onListButtonClickListener)
    {
    	mOnListButtonClick = onListButtonClickListener;
    }
	@Override
	public int getCount() {
        if( GCUIUtil.isScreenLandscape( ((Activity)context).getRequestedOrientation() ) ) {
            // landscape: two methods per row
            int nCount = GCCommon.methodArray.size();
            // Rounds up so an odd method count still gets a last row: five methods give 5 / 2 = 2
            // plus 1 for the remainder, so 3 rows, the last holding one method.
            nCount = (nCount / 2) + ((nCount % 2) > 0 ? 1 : 0);
            return nCount;
        }
        else return GCCommon.methodArray.size();
	}

	@Override
	public Object getItem(int position) {
		return GCCommon.methodArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if( GCUIUtil.isScreenLandscape( ((Activity)context).getRequestedOrientation() ) ) {
	        // Inflated with a null parent, so the inflater does not apply layout params from the
	        // root element of the XML.
	        if( convertView == null )
	        	convertView = inflater.inflate(R.layout.gc_topup_list_item_ex_land, null);

	        // Row position maps to the left method's index: row 2 shows methods 4 and 5.
	        int index = position * 2;

	        View btnView1 = convertView.findViewById(R.id.gc_btn_voucher_1);
	        // Listeners are set on every call, including for recycled rows, and the tags are
	        // refreshed below.
	        btnView1.setOnClickListener(mOnClickListener);
	        View btnView2 = convertView.findViewById(R.id.gc_btn_voucher_2);
	        btnView2.setOnClickListener(mOnClickListener);

            GCResponseTopUpMethod item = GCCommon.methodArray.get(index);
	        ImageView imgView = (ImageView) convertView.findViewById(R.id.gc_logo_voucher_1);
	        TextView comingSoonView = (TextView) convertView.findViewById(R.id.gc_logo_coming_soon_1);
	        setItem(item, imgView, comingSoonView);
	        btnView1.setTag(new Integer(index));

	        imgView = (ImageView) convertView.findViewById(R.id.gc_logo_voucher_2);
			comingSoonView = (TextView) convertView.findViewById(R.id.gc_logo_coming_soon_2);
            // On the last row of an odd count, index + 1 equals the size: with 5 methods, row 2
            // has index 4 and 5 is not < 5, so the right button is hidden and the row returns
            // early, leaving that button's tag and image as they were.
            if( (index + 1) < GCCommon.methodArray.size() )
            {
                item = GCCommon.methodArray.get(index + 1);
            }
	        else
	        {
	        	btnView2.setVisibility(View.INVISIBLE);
	        	return convertView;
	        }
	        // Visibility is reset because a recycled row may have hidden this button while it
	        // served as a last odd row.
	        btnView2.setVisibility(View.VISIBLE);
	        imgView.setVisibility(View.VISIBLE);
	        setItem(item, imgView, comingSoonView);
	        // Its tag is refreshed so a recycled row never reports a stale index.
	        btnView2.setTag(new Integer(index + 1));
        }
		else
		{
			// portrait 
	        if( convertView == null )
	        	convertView = inflater.inflate(R.layout.gc_topup_list_item_ex, null);

            // Portrait rows map one to one onto methodArray; no click listener or tag is set in
            // this branch.
            GCResponseTopUpMethod item = GCCommon.methodArray.get(position);
	        ImageView imgView = (ImageView) convertView.findViewById(R.id.gc_logo_voucher);
	        TextView comingSoonView = (TextView) convertView.findViewById(R.id.gc_logo_coming_soon);
	        setItem(item, imgView, comingSoonView);
		}

		return convertView;
	}

    // shows the method's logo; unavailable methods get the dimmed logo and the "coming soon" view
    void setItem(GCResponseTopUpMethod item, ImageView imgView, View comingSoonView) {
        // Codes compare case-insensitively, and any use flag other than Y (in any case) counts as
        // unavailable. A code matching none of the six branches changes neither view, so a
        // recycled view keeps whatever it showed before.
        if( item.getCode().equalsIgnoreCase("GVOUCHER") ) {
            if( item.getUseYn().equalsIgnoreCase("Y") ) {
                imgView.setImageResource(R.drawable.gc_logo_gvoucher);
                comingSoonView.setVisibility(View.GONE);
            }
            else {
                imgView.setImageResource(R.drawable.gc_logo_gvoucher_dim);
                comingSoonView.setVisibility(View.VISIBLE);
            }
        }
        else if(item.getCode().equalsIgnoreCase("SF") ) {
            if( item.getUseYn().equalsIgnoreCase("Y") ) {
                imgView.setImageResource(R.drawable.gc_logo_smartfren);
                comingSoonView.setVisibility(View.GONE);
            }
            else {
                imgView.setImageResource(R.drawable.gc_logo_smartfren_dim);
                comingSoonView.setVisibility(View.VISIBLE);
            }
        }
        else if(item.getCode().equalsIgnoreCase("UP") ) {
            if( item.getUseYn().equalsIgnoreCase("Y") ) {
                imgView.setImageResource(R.drawable.gc_logo_telkomsel);
                comingSoonView.setVisibility(View.GONE);
            }
            else {
                imgView.setImageResource(R.drawable.gc_logo_telkomsel_dim);
                comingSoonView.setVisibility(View.VISIBLE);
            }
        }
        else if(item.getCode().equalsIgnoreCase("XLV") ) {
            if( item.getUseYn().equalsIgnoreCase("Y") ) {
                imgView.setImageResource(R.drawable.gc_logo_xlvocher);
                comingSoonView.setVisibility(View.GONE);
            }
            else {
                imgView.setImageResource(R.drawable.gc_logo_xlvocher_dim);
                comingSoonView.setVisibility(View.VISIBLE);
            }
        }
        else if(item.getCode().equalsIgnoreCase("XLP") ) {
            if( item.getUseYn().equalsIgnoreCase("Y") ) {
                imgView.setImageResource(R.drawable.gc_logo_pulsa);
                comingSoonView.setVisibility(View.GONE);
            }
            else {
                imgView.setImageResource(R.drawable.gc_logo_pulsa_dim);
                comingSoonView.setVisibility(View.VISIBLE);
            }
        }
        else if(item.getCode().equalsIgnoreCase("CODA") ) {
            if( item.getUseYn().equalsIgnoreCase("Y") ) {
                imgView.setImageResource(R.drawable.gc_logo_indosat);
                comingSoonView.setVisibility(View.GONE);
            }
            else {
                imgView.setImageResource(R.drawable.gc_logo_indosat_dim);
                comingSoonView.setVisibility(View.VISIBLE);
            }
        }
    }
}
