/*
 * Lets the user enter a top-up voucher code and submits it through GCManager.rerquestTopup. The
 * method code, name and codeCount come from the arguments built by GCTopUpMethodFragment. A
 * codeCount of 5 selects a layout of five linked boxes of five characters each, and any other
 * value selects a single-box layout. In the five-box layout, a text watcher moves focus forward
 * when a box fills, and a key listener moves it back when delete is pressed in an empty box. A
 * successful response opens the completion screen with the returned email, balance and top-up
 * cash; a failed one shows the server message in the error area.
 */
package com.minolor.gemcoinsdk.view;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.minolor.gemcoincore.GCManager;
import com.minolor.gemcoincore.common.ErrorCode;
import com.minolor.gemcoincore.data.GCResponse;
import com.minolor.gemcoincore.data.GCResponseTopUpBalance;
import com.minolor.gemcoincore.task.OnGCResponseListener;
import com.minolor.gemcoinsdk.GemCoinActivity;
import com.minolor.gemcoinsdk.R;
import com.minolor.gemcoinsdk.util.GCUIUtil;

public class GCTopUpFragment extends GCFragment {

    /**
     * Request number echoed back to mOnGCResponseListener, which acts only on this value.
     */
    public static final int GC_REQUEST_TOPUP = 1;

    TextView titleText;
    TextView subtitleTextview;
    StringBuffer mVoucherCode = new StringBuffer();
    /**
     * Only textCode1 is set in the single-box layout; textCode2 to textCode5 stay null there,
     * which is why topupStart checks codeCount and the delayed clear checks for null before
     * touching them.
     */
    EditText textCode1 = null;
    EditText textCode2 = null;
    EditText textCode3 = null;
    EditText textCode4 = null;
    EditText textCode5 = null;

    /**
     * Error area that starts hidden; showErrorMsg and hideErrorMsg need onCreateView to have run
     * first so that this is set.
     */
    View errView;

//    topup api 파라미터
    String code;
    String group_code;
    String group_name;
    String name;
    /**
     * Stays 0 when no arguments are given, which selects the single-box layout.
     */
    int codeCount;

    /**
     * Shared by all five boxes, so it cannot see which box changed and instead checks which box
     * has focus.
     */
    TextWatcher mTxtWhatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable inputString) {

            // Each box is capped at 5 characters by setLength, so this fires once a box is full;
            // for example, typing the fifth character in box 2 moves focus to box 3. Box 5 has no
            // next box and keeps focus.
            if (inputString.toString().length() >= 5) {
                if (textCode1.hasFocus()) {
                    textCode2.requestFocus();
                } else if (textCode2.hasFocus()) {
                    textCode3.requestFocus();
                } else if (textCode3.hasFocus()) {
                    textCode4.requestFocus();
                } else if (textCode4.hasFocus()) {
                    textCode5.requestFocus();
                }
            }

        }
    };

    View.OnKeyListener mKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            //하드웨어 키보드의 키 입력 시에 동작합니다.
            if ( event.getKeyCode() == KeyEvent.KEYCODE_0) {
            }

            // Boxes 2 to 5 move focus back one box when delete is released in an empty box; box 1
            // has no key listener. Example: box 3 holds one character, the press deletes it, and
            // on release the box is empty, so focus moves to box 2.
            if ( event.getKeyCode() == KeyEvent.KEYCODE_DEL ) {
                if ( event.getAction()== KeyEvent.ACTION_UP ) {
                    if ( v.getId() == R.id.gc_text_code2 ) {
                        if ( textCode2.getText().toString().length() <= 0 ) {
                            textCode1.requestFocus();
                        }
                    } else if ( v.getId() == R.id.gc_text_code3 ) {
                        if ( textCode3.getText().toString().length() <= 0 ) {
                            textCode2.requestFocus();
                        }
                    } else if ( v.getId() == R.id.gc_text_code4 ) {
                        if ( textCode4.getText().toString().length() <= 0 ) {
                            textCode3.requestFocus();
                        }
                    } else if ( v.getId() == R.id.gc_text_code5 ) {
                        if ( textCode5.getText().toString().length() <= 0 ) {
                            textCode4.requestFocus();
                        }
                    }
                }
            }
            // Returning false leaves the key event to the box itself, so deletion still happens
            // normally.
            return false;
        }
    };


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            code = bundle.getString("code");
            group_code = bundle.getString("group_code");
            group_name = bundle.getString("group_name");
            name = bundle.getString("name");
            codeCount = bundle.getInt("codeCount");

        }

        initGCFragment();

        View view;

        // Five boxes use the portrait layout or its landscape variant, chosen by requested
        // orientation; any other count uses gc_fragment_etc_topup with one box.
        if (codeCount == 5) {
            int nViewId = R.layout.gc_fragment_topup;
            if (GCUIUtil.isScreenLandscape(getActivity().getRequestedOrientation())) {
                nViewId = R.layout.gc_fragment_topup_land;
            }
            view = inflater.inflate(nViewId, null);

            //충전방식 상호 ex)컬쳐랜드
            titleText = (TextView)view.findViewById(R.id.gc_title_textview);
            titleText.setText(name);

            //TOP UP
            subtitleTextview = (TextView)view.findViewById(R.id.gc_subtitle_textview);
            String strSubTitle = getActivity().getString(R.string.gc_topup_title);
            // gc_topup_title is used as a format string with the method name as its argument.
            subtitleTextview.setText(String.format(strSubTitle, name));

            errView = view.findViewById(R.id.gc_err_main);
            errView.setVisibility(View.GONE);

            textCode1 = (EditText) view.findViewById(R.id.gc_text_code1);
            textCode2 = (EditText) view.findViewById(R.id.gc_text_code2);
            textCode3 = (EditText) view.findViewById(R.id.gc_text_code3);
            textCode4 = (EditText) view.findViewById(R.id.gc_text_code4);
            textCode5 = (EditText) view.findViewById(R.id.gc_text_code5);
            textCode1.addTextChangedListener(mTxtWhatcher);
            textCode2.addTextChangedListener(mTxtWhatcher);
            textCode3.addTextChangedListener(mTxtWhatcher);
            textCode4.addTextChangedListener(mTxtWhatcher);
            textCode5.addTextChangedListener(mTxtWhatcher);
            textCode2.setOnKeyListener(mKeyListener);
            textCode3.setOnKeyListener(mKeyListener);
            textCode4.setOnKeyListener(mKeyListener);
            textCode5.setOnKeyListener(mKeyListener);
            setLength(textCode1);
            setLength(textCode2);
            setLength(textCode3);
            setLength(textCode4);
            setLength(textCode5);

            boolean bLandStatue = GCUIUtil.isScreenLandscape(getActivity().getRequestedOrientation());
            if (!bLandStatue) {
                DisplayMetrics dm = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                // In portrait, on displays under 1280 pixels tall, each box is resized to 80 by 30
                // dp, converted to pixels.
                if (dm.heightPixels < 1280) {
                    setEditLayout(textCode1);
                    setEditLayout(textCode2);
                    setEditLayout(textCode3);
                    setEditLayout(textCode4);
                    setEditLayout(textCode5);
                }
            }

        } else {
            view = inflater.inflate(R.layout.gc_fragment_etc_topup,null);
            errView = view.findViewById(R.id.gc_err_main);
            errView.setVisibility(View.GONE);
            textCode1 = (EditText) view.findViewById(R.id.gc_text_code1);
            textCode1.setText("");
        }

        view.findViewById(R.id.btn_topup).setOnClickListener(mOnClickListener);

        // Runs 50 ms later on this thread's handler, after onCreateView has returned, and empties
        // every box that exists, so text put into the boxes after creation is also cleared.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (textCode1 != null) {
                    textCode1.setText("");
                }
                if (textCode2 != null) {
                    textCode2.setText("");
                }
                if (textCode3 != null) {
                    textCode3.setText("");
                }
                if (textCode4 != null) {
                    textCode4.setText("");
                }
                if (textCode5 != null) {
                    textCode5.setText("");
                }
            }
        }, 50);

        return view;
    }

    /**
     * Replaces any filters already on the box, including ones from the layout, with a single
     * LengthFilter of 5 characters; the forward-focus rule in mTxtWhatcher relies on this cap.
     */
    public void setLength(EditText editText) {
        int maxLength = 5;
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(maxLength);

        editText.setFilters(FilterArray);
    }

    /**
     * Sets fixed dimensions on the box's existing layout params, so the box must already sit in a
     * layout; the dp values become pixels through GCUIUtil.pxFromDp and are truncated to int.
     */
    public void setEditLayout(EditText editText) {
        ViewGroup.LayoutParams lparams = editText.getLayoutParams();
        float px = GCUIUtil.pxFromDp(getActivity(), 80f);
        float py = GCUIUtil.pxFromDp(getActivity(), 30f);
        lparams.width = (int)px;
        lparams.height = (int)py;
        editText.setLayoutParams(lparams);
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_topup) {
                topupStart();
            }
        }
    };

    /**
     * Reads the boxes chosen by codeCount: five separate parts when it is 5, otherwise only
     * textCode1, with null sent for the other four parts. The soft keyboard is hidden for each box
     * before the request is sent.
     */
    public void topupStart(){
        if (codeCount == 5) {
            String number1 = textCode1.getText().toString();
            String number2 = textCode2.getText().toString();
            String number3 = textCode3.getText().toString();
            String number4 = textCode4.getText().toString();
            String number5 = textCode5.getText().toString();

            hideSoftKeyboard(textCode1);
            hideSoftKeyboard(textCode2);
            hideSoftKeyboard(textCode3);
            hideSoftKeyboard(textCode4);
            hideSoftKeyboard(textCode5);

            // code is the method code from the arguments and is sent along with the entered parts.
            GCManager.getInstance().rerquestTopup(getActivity(), GC_REQUEST_TOPUP, code, number1, number2, number3, number4, number5, mOnGCResponseListener);

        } else {
            String number = textCode1.getText().toString();

            hideSoftKeyboard(textCode1);

            GCManager.getInstance().rerquestTopup(getActivity(), GC_REQUEST_TOPUP, code, number, null, null, null, null, mOnGCResponseListener);
        }
    }

    OnGCResponseListener mOnGCResponseListener = new OnGCResponseListener() {

        @Override
        public void onStartTask(int requestNo) {
            // 로딩 화면
            showLoding(true);
        }


        @Override
        public void onFinishTask(int requestNo, GCResponse rspData) {
            // 로딩화면 off
            showLoding(false);
            if(requestNo == GC_REQUEST_TOPUP){
                // On success, the bundle keys email, balance and topupCash match what
                // GCTopUpCompleteFragment reads, and the completion screen is opened with true as
                // the last argument.
                if(rspData.getReturrnCode() == ErrorCode.HTTP_CONNECTION_COMPLETED){
                    hideErrorMsg();
                    GCResponseTopUpBalance resBalance = (GCResponseTopUpBalance)rspData.getRspData();
                    Bundle param = new Bundle();
                    param.putString("email", resBalance.getEmail());
                    param.putString("balance", resBalance.getBalance());
                    param.putString("topupCash", resBalance.getTopupCash());
                    ((GemCoinActivity) getActivity()).fragmentReplace(R.layout.gc_fragment_topup_complete, param, true);
                }else{
                    // On failure, the error area shows the server message and the boxes keep their
                    // text.
                    showErrorMsg(rspData.getReturnMsg());
                }
            }
        }
    };

    public void showErrorMsg(String errMsg){
        errView.setVisibility(View.VISIBLE);
        TextView textErr = (TextView)errView.findViewById(R.id.gc_err_text);
        textErr.setText(errMsg);
    }

    public void hideErrorMsg(){
        errView.setVisibility(View.GONE);
    }
}
