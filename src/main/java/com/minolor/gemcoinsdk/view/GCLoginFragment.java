package com.minolor.gemcoinsdk.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.minolor.gemcoincore.GCManager;
import com.minolor.gemcoincore.common.ErrorCode;
import com.minolor.gemcoincore.data.GCResponse;
import com.minolor.gemcoincore.task.OnGCResponseListener;
import com.minolor.gemcoinsdk.GemCoinActivity;
import com.minolor.gemcoinsdk.R;
import com.minolor.gemcoinsdk.util.AutoCompleteInputBox;
import com.minolor.gemcoinsdk.util.GCUIUtil;
import com.minolor.gemcoinsdk.util.InputBox;

import java.util.ArrayList;

/**
 * First screen of every launch. A login kept from before is checked with the server and the
 * activity goes on from its answer; otherwise the user logs in with e-mail and password (the ids
 * that logged in on this device are offered), or opens the registration menu.
 */
public class GCLoginFragment extends GCFragment {

	/**
	 * The login check uses the activity's request number instead, so the activity can route that
	 * answer.
	 */
	public static final int GC_REQUEST_LOGIN = 1;

	AutoCompleteInputBox emailBox;
	InputBox pwdBox;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		initGCFragment();
		View view = inflater.inflate(R.layout.gc_fragment_login, null);
		emailBox = new AutoCompleteInputBox(view, R.id.edit_email, R.id.gc_email_alert, R.id.gc_edit_alert_err);
		pwdBox = new InputBox(view, R.id.edit_pwd, R.id.gc_pwd_alert, R.id.gc_pwd_alert_err);

		// newest first, so the last id that logged in is filled in
		ArrayList<String> loginIds = GCManager.getInstance().getLgoinIDList(getActivity());
		emailBox.getEditText().setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, loginIds));
		if (!loginIds.isEmpty()) {
			// false turns filtering off, so the dropdown does not open for the filled-in id.
			emailBox.getEditText().setText(loginIds.get(0), false);
		}

		view.findViewById(R.id.btn_login).setOnClickListener(mOnClickListener);
		view.findViewById(R.id.btn_sign_up).setOnClickListener(mOnClickListener);

		// Only a login kept from before is checked. Its answer reaches the activity through
		// mCheckLoginListener.
		if (GCManager.getInstance().isLogin(getActivity())) {
			GCManager.getInstance().requestCheckLoginValid(getActivity(), GemCoinActivity.GC_REQUEST_CHECK_LOGIN_VAILD, mCheckLoginListener);
		}
		return view;
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_login) {
				login();
			} else if (v.getId() == R.id.btn_sign_up) {
				((GemCoinActivity) getActivity()).fragmentReplace(R.layout.gc_fragment_register_menu, null, true);
			}
		}
	};

	void login() {
		emailBox.hideAlert();
		pwdBox.hideAlert();
		String email = emailBox.getText().trim();
		String password = pwdBox.getText();
		if (!GCUIUtil.isMailForm(email)) {
			emailBox.showAlert(getString(R.string.gc_err_email_form));
		} else if (password.length() < GCCreateAccountFragment.MIN_PASSWORD_LENGTH) {
			// Login checks only the length, not the characters that registration refuses.
			pwdBox.showAlert(getString(R.string.gc_err_pwd_len));
		} else {
			hideSoftKeyboard(pwdBox.getEditText());
			GCManager.getInstance().requestLogin(getActivity(), GC_REQUEST_LOGIN, email, password, mOnGCResponseListener);
		}
	}

	/**
	 * The activity routes the answer of the login check; a login the server no longer knows is
	 * dropped first, so that the login screen it falls back to asks for a new one.
	 */
	OnGCResponseListener mCheckLoginListener = new OnGCResponseListener() {

		@Override
		public void onStartTask(int requestNo) {
			((GemCoinActivity) getActivity()).mOnGCResponseListener.onStartTask(requestNo);
		}

		@Override
		public void onFinishTask(int requestNo, GCResponse rspData) {
			GemCoinActivity activity = (GemCoinActivity) getActivity();
			if (rspData.getReturrnCode() != ErrorCode.HTTP_CONNECTION_COMPLETED) {
				GCManager.getInstance().gcLogout(activity);
			}
			activity.mOnGCResponseListener.onFinishTask(requestNo, rspData);
		}
	};

	OnGCResponseListener mOnGCResponseListener = new OnGCResponseListener() {

		@Override
		public void onStartTask(int requestNo) {
			showLoding(true);
		}

		@Override
		public void onFinishTask(int requestNo, GCResponse rspData) {
			showLoding(false);
			// A failed login shows the server's message under the password box, and the screen
			// stays.
			if (rspData.getReturrnCode() != ErrorCode.HTTP_CONNECTION_COMPLETED) {
				pwdBox.showAlert(rspData.getReturnMsg());
				return;
			}
			// 0: buy, 1: top-up, other: logged in
			GemCoinActivity activity = (GemCoinActivity) getActivity();
			int type = activity.getActionType();
			if (type == 0) {
				activity.fragmentReplace(R.layout.gc_fragment_buy, null, false);
			} else if (type == 1) {
				// The top-up method answer goes to the activity's listener, not to this screen's.
				GCManager.getInstance().requestTopupMethod(activity, GemCoinActivity.GC_REQUST_TOPUP_METHOD, activity.mOnGCResponseListener);
			} else {
				activity.setResult(64);
				activity.finish();
			}
		}
	};
}
