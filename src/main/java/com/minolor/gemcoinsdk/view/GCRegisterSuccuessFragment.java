/*
 * Confirms a new account and then logs it in, using the email and password passed in the
 * fragment's arguments. A single response listener handles both the login request and a follow-up
 * top-up method request, and tells them apart by request number. After login, the host's action
 * type picks the next step: open the buy screen, fetch top-up methods and open the top-up menu, or
 * end the activity. On failure the server's message is shown in a toast.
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
import com.minolor.gemcoincore.data.GCResponse;
import com.minolor.gemcoincore.data.GCResponseTopUpMethod;
import com.minolor.gemcoincore.task.OnGCResponseListener;
import com.minolor.gemcoinsdk.GemCoinActivity;
import com.minolor.gemcoinsdk.R;
import com.minolor.gemcoinsdk.util.GCCommon;

import java.util.ArrayList;

public class GCRegisterSuccuessFragment extends GCFragment {

    /**
     * Filled only from the arguments in onCreateView; both stay null if no arguments were given,
     * and the OK button still sends them to requestLogin.
     */
    String email;
    String password;

    /**
     * Request numbers are echoed back to mOnGCResponseListener; they must differ because both
     * requests share that listener.
     */
    public static int GC_REQUEST_LOGIN = 1;
    public static int GC_REQUST_TOPUP_METHOD = 2;

    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.gc_btn_ok) {
                GCManager.getInstance().requestLogin(getActivity(), GC_REQUEST_LOGIN, email, password, mOnGCResponseListener);
            }
        }
    };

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
            if (requestNo == GC_REQUEST_LOGIN) {
                if (rspData.getReturrnCode() == ErrorCode.HTTP_CONNECTION_COMPLETED) {
                    // 0: 구매하기, 1: 토탑하기, 그 외: 종료
                    int type = ((GemCoinActivity) getActivity()).getActionType();
                    if (type == 0) {
                        // With a null name and flag 1 (FragmentManager.POP_BACK_STACK_INCLUSIVE),
                        // every back stack entry is popped, so the buy screen opens on an emptied
                        // stack.
                        getActivity().getSupportFragmentManager().popBackStack(null, 1);
                        ((GemCoinActivity) getActivity()).fragmentReplace(R.layout.gc_fragment_buy, null, false);
                    } else if (type == 1) {
                        // Chains a second request on the same listener; its result arrives in the
                        // GC_REQUST_TOPUP_METHOD branch below.
                        GCManager.getInstance().requestTopupMethod(getActivity(), GC_REQUST_TOPUP_METHOD, mOnGCResponseListener);
                    } else {
                        // Any action type other than 0 or 1 closes the activity with result code
                        // 64.
                        getActivity().setResult(64);
                        getActivity().finish();
                    }
                } else {
                    //에러 받은 메시지를 Toast에 출력해 줍니다.
                    Toast.makeText(getActivity(), rspData.getReturnMsg() , Toast.LENGTH_SHORT).show();
                }
            } else if (requestNo == GC_REQUST_TOPUP_METHOD) {
                if (rspData.getReturrnCode() == ErrorCode.HTTP_CONNECTION_COMPLETED) {
                    @SuppressWarnings("unchecked")
                    ArrayList<GCResponseTopUpMethod> methodArray = (ArrayList<GCResponseTopUpMethod>) rspData.getRspData();
                    // Stored in the shared static GCCommon.methodArray, which
                    // GCTopUpMethodFragment reads to build its list and to look up clicked items.
                    GCCommon.methodArray = methodArray;
                    getActivity().getSupportFragmentManager().popBackStack(null, 1);
                    ((GemCoinActivity) getActivity()).fragmentReplace(R.layout.gc_fragment_topup_menu, null, false);
                } else {
                    //에러 받은 메시지를 Toast에 출력해 줍니다.
                    Toast.makeText(((GemCoinActivity) getActivity()), rspData.getReturnMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.gc_fragment_regster_success, null);
        Bundle bundle = getArguments();
        if (bundle != null) {
            ((TextView) v.findViewById(R.id.gc_text_email)).setText(bundle.getString("registerEmail"));
            email = bundle.getString("registerEmail");
            password = bundle.getString("registerPassword");
        }

        v.findViewById(R.id.gc_btn_ok).setOnClickListener(mOnClickListener);
        return v;
    }
}
