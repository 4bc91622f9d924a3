package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for Google Play's purchase screen (see PlayStore): no payment can be made here, so it
 * ends at once as a purchase the user left (response 1).
 */
public class PurchaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
		finish();
	}
}
