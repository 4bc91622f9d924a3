/*
 * Shows the registration menu and sends each of its two buttons to a registration screen through
 * the host GemCoinActivity's fragmentReplace, passing a layout id, no arguments and true.
 */
package com.minolor.gemcoinsdk.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.minolor.gemcoinsdk.GemCoinActivity;
import com.minolor.gemcoinsdk.R;

public class GCRegisterMenuFragment extends GCFragment {

    /**
     * One listener serves both buttons and tells them apart by view id; a click from any other
     * view does nothing. getActivity() is cast to GemCoinActivity, so the host must be that class.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v){
            if(v.getId() == R.id.btn_create_account){
                ((GemCoinActivity)getActivity()).fragmentReplace(R.layout.gc_fragment_register, null, true);
            }else if(v.getId() == R.id.btn_gmail_account){
                ((GemCoinActivity)getActivity()).fragmentReplace(R.layout.gc_fragment_gmail_registor, null, true);
            }

        }
    } ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        initGCFragment();
        View view = inflater.inflate(R.layout.gc_fragment_register_menu,null);
        view.findViewById(R.id.btn_create_account).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.btn_gmail_account).setOnClickListener(mOnClickListener);
        return view;
    }
}
