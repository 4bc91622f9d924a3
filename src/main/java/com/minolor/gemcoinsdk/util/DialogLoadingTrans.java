/*
 * A full-window loading dialog that the back key cannot dismiss. Instead it reports the press to
 * the OnFinish callback.
 */
package com.minolor.gemcoinsdk.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.minolor.gemcoinsdk.R;

public class DialogLoadingTrans extends Dialog
{
	
	public DialogLoadingTrans(Context context)
	{
		super(context);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		setContentView(R.layout.gc_dialog_loading_trans);

		// The dialog is not cancelable, so Dialog.onBackPressed leaves it open.
		this.setCancelable(false);
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	
		// The callback must be set before the user can press back, otherwise this call throws a
		// NullPointerException.
		mOnFinish.onFinish();
		
	}
	
	public interface OnFinish
	{
		public void onFinish();
	}
	
	OnFinish mOnFinish = null;
	
	public void setOnFinish(OnFinish onFinish)
	{
		mOnFinish = onFinish;
	}

}
