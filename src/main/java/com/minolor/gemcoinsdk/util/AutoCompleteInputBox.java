/*
 * Wraps an auto-complete text field, an alert icon and an alert message, all found by id under one
 * parent view, so callers can read or set the text and show an inline error. The alert starts
 * hidden. showAlert and hideAlert change the icon and message together, and isShowAlert checks
 * only the icon.
 */
package com.minolor.gemcoinsdk.util;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

public class AutoCompleteInputBox 
{
	AutoCompleteTextView editView;
	ImageView alertIcon;
	TextView alertMsg;

	public boolean isShowAlert()
	{
		return alertIcon.getVisibility() == View.VISIBLE ? true : false;
	}
	
	public AutoCompleteInputBox(View v, int edit, int icon, int msg)
	{
		editView = (AutoCompleteTextView)v.findViewById(edit);
		alertIcon = (ImageView)v.findViewById(icon);
		alertMsg = (TextView)v.findViewById(msg);
		
		// Hiding at construction means a new box never shows an error before validation runs.
		hideAlert();
	}
	
	public void showAlert(String msg)
	{
		alertMsg.setText(msg);
		alertIcon.setVisibility(View.VISIBLE);
		alertMsg.setVisibility(View.VISIBLE);
	}

	public void hideAlert()
	{
		alertIcon.setVisibility(View.GONE);
		alertMsg.setVisibility(View.GONE);
	}
	
	public void setText(String str)
	{
		editView.setText(str);
	}
	
	public String getText()
	{
		return editView.getText().toString();
	}
	
	public AutoCompleteTextView getEditText()
	{
		return editView;
	}
	
}
