/*
 * An input filter that resets the attached EditText to its previous text when typed or pasted text
 * fails a fixed pattern.
 */
package com.minolor.gemcoinsdk.util;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import java.util.regex.Pattern;

public class SpecialCharacterFilter implements InputFilter
{
	Context mContext;
	EditText mEdit;
	
	public SpecialCharacterFilter(Context context, EditText editText)
	{
		mContext = context;
		mEdit = editText;
	}
	
	
	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
	{
		Pattern ps = Pattern.compile("^[a-zA-Z0-9-_.@]+$");
		
		// Empty insertions, such as deletions, skip the check. A rejected insertion puts back dest
		// and moves the cursor to the end.
		if (!ps.matcher(source).matches() && !source.toString().equals("") && source.length() != 0)
		{
			mEdit.setText(dest.toString());
			mEdit.requestFocus();
			mEdit.setSelection(mEdit.length());
		} 
		

		// Returning null tells the framework to keep the source unchanged, so rejection happens
		// only through the setText reset above.
		return null;
	}

}
