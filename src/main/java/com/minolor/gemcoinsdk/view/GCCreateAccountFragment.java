package com.minolor.gemcoinsdk.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.minolor.gemcoincore.GCManager;
import com.minolor.gemcoincore.common.ErrorCode;
import com.minolor.gemcoincore.data.GCResponse;
import com.minolor.gemcoincore.task.OnGCResponseListener;
import com.minolor.gemcoinsdk.GemCoinActivity;
import com.minolor.gemcoinsdk.R;
import com.minolor.gemcoinsdk.util.GCCommon;
import com.minolor.gemcoinsdk.util.GCUIUtil;
import com.minolor.gemcoinsdk.util.InputBox;

/**
 * Registration with an e-mail address: the server mails a verification code to it, and the
 * account is added with that code and the password; then the register success screen logs in.
 */
public class GCCreateAccountFragment extends GCFragment {

	/**
	 * Request numbers that the response listener uses to tell the two answers apart.
	 */
	public static final int GC_REQUEST_CHECK_EMAIL = 1;
	public static final int GC_REQUEST_ADD_MEMBER = 2;
	/**
	 * Shortest password accepted. The login screen checks against this value too.
	 */
	public static final int MIN_PASSWORD_LENGTH = 6;

	InputBox emailBox;
	InputBox codeBox;
	InputBox pwdBox;
	InputBox rePwdBox;

	/**
	 * Subclasses return another layout, which must still hold every id looked up in onCreateView.
	 */
	protected int getLayoutId() {
		return R.layout.gc_fragment_register;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initGCFragment casts the activity to GemCoinActivity, so this screen works only inside
		// that activity.
		initGCFragment();
		View view = inflater.inflate(getLayoutId(), null);
		emailBox = new InputBox(view, R.id.edit_email, R.id.gc_email_alert, R.id.gc_edit_alert_err);
		pwdBox = new InputBox(view, R.id.edit_pwd, R.id.gc_pwd_alert, R.id.gc_pwd_alert_err);
		rePwdBox = new InputBox(view, R.id.edit_re_pwd, R.id.gc_re_pwd_alert, R.id.gc_re_pwd_alert_err);
		view.findViewById(R.id.btn_agree_to_submit).setOnClickListener(mOnClickListener);
		view.findViewById(R.id.btn_cancel).setOnClickListener(mOnClickListener);
		// Runs after emailBox is made, because the Gmail subclass fills the e-mail in here.
		initEmail(view);
		return view;
	}

	/** The verification part, shown once the code has been sent. */
	protected void initEmail(View view) {
		codeBox = new InputBox(view, R.id.edit_verification_code, R.id.gc_verification_alert, R.id.gc_verification_alert_err);
		// Stays hidden until the check-email request succeeds.
		view.findViewById(R.id.gs_verification_view).setVisibility(View.GONE);
		view.findViewById(R.id.btn_send_verification_code).setOnClickListener(mOnClickListener);
		view.findViewById(R.id.btn_re_send_verification_code).setOnClickListener(mOnClickListener);
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_send_verification_code || v.getId() == R.id.btn_re_send_verification_code) {
				emailBox.hideAlert();
				String email = emailBox.getText().trim();
				if (GCUIUtil.isMailForm(email)) {
					GCManager.getInstance().requestCheckEmail(getActivity(), GC_REQUEST_CHECK_EMAIL, email, mOnGCResponseListener);
				} else {
					emailBox.showAlert(getString(R.string.gc_err_email_form));
				}
			} else if (v.getId() == R.id.btn_agree_to_submit) {
				submit();
			} else if (v.getId() == R.id.btn_cancel) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		}
	};

	void submit() {
		emailBox.hideAlert();
		pwdBox.hideAlert();
		rePwdBox.hideAlert();
		String email = emailBox.getText().trim();
		String password = pwdBox.getText();
		// Stays null when no code box was made, as in the Gmail registration. requestAddMember
		// gets emailKey != null as its last argument.
		String emailKey = null;
		if (codeBox != null) {
			codeBox.hideAlert();
			emailKey = codeBox.getText().trim();
		}

		// The checks stop at the first failing field, so only one alert shows at a time.
		if (!GCUIUtil.isMailForm(email)) {
			emailBox.showAlert(getString(R.string.gc_err_email_form));
		} else if (emailKey != null && emailKey.length() == 0) {
			// Reached only when a code box exists and its code is empty. Without a box this check
			// is skipped.
			codeBox.showAlert(getString(R.string.gc_err_not_input_verification_code));
		} else if (password.length() < MIN_PASSWORD_LENGTH) {
			pwdBox.showAlert(getString(R.string.gc_err_pwd_len));
		} else if (GCUIUtil.isSpecialCharacte(password)) {
			// Passwords for which isSpecialCharacte is true are refused here.
			pwdBox.showAlert(getString(R.string.gc_err_pwd_form));
		} else if (!password.equals(rePwdBox.getText())) {
			// The repeat is compared as typed, without trimming.
			rePwdBox.showAlert(getString(R.string.gc_err_pwd_verify));
		} else {
			hideSoftKeyboard(pwdBox.getEditText());
			GCManager.getInstance().requestAddMember(getActivity(), GC_REQUEST_ADD_MEMBER, email, emailKey, password, emailKey != null, mOnGCResponseListener);
		}
	}

	OnGCResponseListener mOnGCResponseListener = new OnGCResponseListener() {

		@Override
		public void onStartTask(int requestNo) {
			showLoding(true);
		}

		@Override
		public void onFinishTask(int requestNo, GCResponse rspData) {
			showLoding(false);
			// A failed request only shows the server's message, and the screen stays as it is.
			if (rspData.getReturrnCode() != ErrorCode.HTTP_CONNECTION_COMPLETED) {
				Toast.makeText(getActivity(), rspData.getReturnMsg(), Toast.LENGTH_SHORT).show();
			} else if (requestNo == GC_REQUEST_CHECK_EMAIL) {
				getView().findViewById(R.id.gs_verification_view).setVisibility(View.VISIBLE);
				Toast.makeText(getActivity(), rspData.getReturnMsg(), Toast.LENGTH_SHORT).show();
			} else if (requestNo == GC_REQUEST_ADD_MEMBER) {
				// E-mail and password are read from the boxes when the answer arrives and handed
				// to the success screen, which logs in with them.
				Bundle param = new Bundle();
				param.putString(GCCommon.REGISTER_EMAIL, emailBox.getText().trim());
				param.putString(GCCommon.REGISTER_PASSWORD, pwdBox.getText());
				((GemCoinActivity) getActivity()).fragmentReplace(R.layout.gc_fragment_regster_success, param, false);
			}
		}
	};
}
