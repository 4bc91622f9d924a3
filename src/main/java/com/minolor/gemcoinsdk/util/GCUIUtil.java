/*
 * Stateless static helpers for the SDK screens. They estimate status bar height, convert between
 * dp and px, format numbers with digit grouping, and check text against email and character
 * patterns. They also build non-cancelable alert dialogs and test whether an orientation constant
 * is landscape. Two of them check a phone number's four-character prefix together with its total
 * length.
 */
package com.minolor.gemcoinsdk.util;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.minolor.gemcoincore.common.GCLog;
import com.minolor.gemcoinsdk.R;

import java.text.DecimalFormat;

public class GCUIUtil {

	private static final int LOW_DPI_STATUS_BAR_HEIGHT = 19;
    private static final int MEDIUM_DPI_STATUS_BAR_HEIGHT = 25;
    private static final int HIGH_DPI_STATUS_BAR_HEIGHT = 38;
    
    /**
     * The height is looked up from a fixed table by density bucket, not measured. High density
     * gives 38, low gives 19, and medium or any other bucket, such as extra-high, falls to the
     * default of 25.
     */
    public static int getStatusBarSizeOnCreate(Context ctx) {    
        Display display = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int statusBarHeight;
        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_HIGH:
                statusBarHeight = HIGH_DPI_STATUS_BAR_HEIGHT;
                break;
            case DisplayMetrics.DENSITY_LOW:
                statusBarHeight = LOW_DPI_STATUS_BAR_HEIGHT;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
            default:
                statusBarHeight = MEDIUM_DPI_STATUS_BAR_HEIGHT;
                break;
        }
        return statusBarHeight;
    }
	/**
     * Converts pixels to dp.
     * 
     * @param mContext
     * @param px
     * @return float
     */
    public static float dpFromPx(Context mContext, float px) {
        // With density 3.0, 90 px gives 30 dp.
        return px / mContext.getResources().getDisplayMetrics().density;
    }

    /**
     * Converts dp to pixels.
     * 
     * @param mContext
     * @param dp
     * @return float
     */
    public static float pxFromDp(Context mContext, float dp) {
        // With density 2.0, 16 dp gives 32 px.
        return dp * mContext.getResources().getDisplayMetrics().density;

    }
	
	public static String pointFormatString(String beforeStr)
	{                
        // The string is parsed as a double and formatted with grouping and no fraction digits,
        // then commas become dots. For example, "1234567" becomes "1,234,567" and then
        // "1.234.567". "1234.5" rounds half-even to "1,234". Non-numeric text throws
        // NumberFormatException. The swap only has an effect when the default locale groups digits
        // with a comma.
        return new DecimalFormat("#,###").format(Double.parseDouble(beforeStr)).replaceAll(",", ".");
	}
	
	public static String commaFormatString(String beforeStr)
	{                
        // Same as pointFormatString without the separator swap. With a comma-grouping locale,
        // "50000" gives "50,000".
        return new DecimalFormat("#,###").format(Double.parseDouble(beforeStr));
	}
	
	//지정된 패턴과 이메일 문자열을 비교한다.
	public static boolean isMailForm(String strMail) 
	{
	    String regEmail = "^[a-zA-Z0-9_+.-]+@([a-zA-Z0-9-]+\\.)+[a-zA-Z0-9]{2,4}$"; // 이메일정규식
	    boolean returnValue = false;
	    
	    if (strMail.matches(regEmail)) 
	    {
	        returnValue = true;
	    } else {
	        returnValue = false;
	    }

	    return returnValue;
	}
	
	public static boolean isSpecialCharacte(String str)
	{
		boolean result = false;
		
		// The star lets the empty string match, so "" returns false. Any character outside digits,
		// ASCII letters and the listed Hangul ranges, such as a space or '!', makes the method
		// return true.
		String pattern = "[0-9a-zA-Z\u3131-\u314e\u314f-\u3163\uac00-\ud79d]*";
		
		boolean regex = str.matches(pattern);
		
		if(!regex)
		{
			result = true;
		}

		return result;
	}
	
	public static void showOneButtonErrorDialog(Context con, String titleStr, String messageStr)
	{
        Builder alertBuilder = new AlertDialog.Builder(con);
        alertBuilder.setTitle(titleStr);
        alertBuilder.setMessage(messageStr);

        // The only button is a negative one with a null listener, which just dismisses the dialog.
        // Because the dialog is not cancelable, that button is the only way to close it.
        alertBuilder.setNegativeButton(con.getString(R.string.gc_sdk_cancel), null);
        
        alertBuilder.setCancelable(false);
        
        alertBuilder.show();
	}
	
	public static void showOneButtonDialog(Context con, String messageStr)
	{
        Builder alertBuilder = new AlertDialog.Builder(con);
        alertBuilder.setTitle(con.getString(R.string.gc_gemcoin));
        alertBuilder.setMessage(messageStr);

        alertBuilder.setNegativeButton(con.getString(R.string.gc_sdk_cancel), null);
        alertBuilder.setCancelable(false);
        alertBuilder.show();
	}
	
	/**
	 * The single button is a positive button whose label is the gc_sdk_cancel string, and it runs
	 * the given listener.
	 */
	public static void showOneButtonDialog(Context con, String messageStr, DialogInterface.OnClickListener posiviteListner)
	{
        Builder alertBuilder = new AlertDialog.Builder(con);
        alertBuilder.setTitle(con.getString(R.string.gc_gemcoin));
        alertBuilder.setMessage(messageStr);

        alertBuilder.setPositiveButton(con.getString(R.string.gc_sdk_cancel), posiviteListner);
        alertBuilder.setCancelable(false);
        alertBuilder.show();
	}
	
	public static void showOneButtonDialog(Context con, String titleStr,String messageStr, DialogInterface.OnClickListener posiviteListner)
	{
        Builder alertBuilder = new AlertDialog.Builder(con);
        alertBuilder.setTitle(titleStr);
        alertBuilder.setMessage(messageStr);

        // The positive button here is labeled with the gc_gemcoin string.
        alertBuilder.setPositiveButton(con.getString(R.string.gc_gemcoin), posiviteListner);
        alertBuilder.setCancelable(false);
        alertBuilder.show();
	}
	
	public static void showOneButtonDialog(Context con, String titleStr,String messageStr,  String txtBtnPositive, DialogInterface.OnClickListener posiviteListner)
	{
        Builder alertBuilder = new AlertDialog.Builder(con);
        alertBuilder.setTitle(titleStr);
        alertBuilder.setMessage(messageStr);

        alertBuilder.setPositiveButton(txtBtnPositive, posiviteListner);
        alertBuilder.setCancelable(false);
        alertBuilder.show();
	}
	
	public static void showTwoButtonDialog(Context con, String messageStr, String positiveStr, DialogInterface.OnClickListener posiviteListner, String negativeStr)
	{
        Builder alertBuilder = new AlertDialog.Builder(con);
        alertBuilder.setTitle(con.getString(R.string.gc_gemcoin));
        alertBuilder.setMessage(messageStr);
        // A null negative listener means that button only dismisses the dialog.
        alertBuilder.setNegativeButton(negativeStr, null);
        alertBuilder.setPositiveButton(positiveStr, posiviteListner);
        alertBuilder.setCancelable(false);
        alertBuilder.show();
	}
	
	public static void showTwoButtonDialog(Context con, String messageStr, String positiveStr, DialogInterface.OnClickListener posiviteListner, String negativeStr, DialogInterface.OnClickListener negativeListner)
	{
        Builder alertBuilder = new AlertDialog.Builder(con);
        alertBuilder.setTitle(con.getString(R.string.gc_gemcoin));
        alertBuilder.setMessage(messageStr);
        alertBuilder.setNegativeButton(negativeStr, negativeListner);
        alertBuilder.setPositiveButton(positiveStr, posiviteListner);
        alertBuilder.setCancelable(false);
        alertBuilder.show();
	}
	
	public static void showTwoButtonDialog(Context con,String title, String messageStr, String positiveStr, DialogInterface.OnClickListener posiviteListner, String negativeStr)
	{
        Builder alertBuilder = new AlertDialog.Builder(con);
        alertBuilder.setTitle(title);
        alertBuilder.setMessage(messageStr);
        alertBuilder.setNegativeButton(negativeStr, null);
        alertBuilder.setPositiveButton(positiveStr, posiviteListner);
        alertBuilder.setCancelable(false);
        
        alertBuilder.show();
	}
	
	/**
	 * Only the two portrait constants return false. Every other value, including
	 * SCREEN_ORIENTATION_UNSPECIFIED (-1), counts as landscape.
	 */
	public static boolean isScreenLandscape(int orientation)
	{
		boolean isResult = true;
		
		if(orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)
		{
			isResult = false;
		}
		
		return isResult;
	}

	/**
	 * The number is checked as given, with no trimming of spaces or country code. It needs at
	 * least 10 characters and one listed prefix with a length that prefix allows. For example,
	 * "08121234567" (11 characters, "0812") passes, while "08131234567" (11 characters, "0813")
	 * fails because the other prefixes require exactly 12. A null input throws.
	 */
	public static boolean isValidTelkomselPhoneNumber(String phoneNumber)
	{
		boolean isValidNumber = false;
		int phCount = phoneNumber.length();
		
		GCLog.d("---", " phCount : " + phCount);
		
		if(phCount >= 10)
		{
			String[] checkString = new String[]{"0811", "0812", "0813", "0821", "0822", "0852", "0853", "0823"};
			
			for(int i = 0; i < checkString.length; i++)
			{
				String checkNum = checkString[i];
				// The substring is safe because the length is at least 10.
				String sub = phoneNumber.substring(0, 4);
				
				 // An empty branch means the length fits this prefix. continue skips to the next
				 // prefix without comparing.
				 if(checkNum.equalsIgnoreCase("0811"))
		        {
		            if(phCount == 10 || phCount == 11)
		            {
		            }
					else
					{
						continue;
					}
		        }
		        else if(checkNum.equalsIgnoreCase("0812"))
		        {
		            if(phCount == 11 || phCount == 12)
		            {
		            }
					else
					{
						continue;
					}
		        }
		        else
		        {
		            if(phCount == 12)
		            {
		            }
					else
					{
						continue;
					}
				}
					 
				if(checkNum.equalsIgnoreCase(sub))
				{
					isValidNumber = true;
					break;
				}
			}
		}
		
		return isValidNumber;

	}
	
	/**
	 * The rules mirror isValidTelkomselPhoneNumber with different prefixes. "0817" allows 10 or 11
	 * characters, "0818" and "0819" allow 10 to 12, and the rest need exactly 12. "0818123456" (10
	 * characters) passes, but "0877123456" fails.
	 */
	public static boolean isValidXLPhoneNumber(String phoneNumber)
	{
		boolean isValidNumber = false;
		int phCount = phoneNumber.length();
		
		GCLog.d("---", " phCount : " + phCount);
		
		if(phCount >= 10)
		{
			String[] checkString = new String[]{"0817", "0818", "0819", "0859", "0877", "0878", "0879"};
			
			for(int i = 0; i < checkString.length; i++)
			{
				String checkNum = checkString[i];
				String sub = phoneNumber.substring(0, 4);
				
				if(checkNum.equalsIgnoreCase("0817"))
		        {
		            if(phCount == 10 || phCount == 11)
		            {
		            }
					else
					{
						continue;
					}
		        }
		        else if(checkNum.equalsIgnoreCase("0818") )
		        {
		            if(phCount >= 10 && phCount <= 12)
		            {
		            }
					else
					{
						continue;
					}
		        }
		        else if(checkNum.equalsIgnoreCase("0819") )
		        {
		            if(phCount >= 10 && phCount <= 12)
		            {
		            }
					else
					{
						continue;
					}
		        }
				else
				{
					 if(phCount == 12 )
		            {
		            }
					else
					{
						continue;
					}
				}
				if(checkNum.equalsIgnoreCase(sub))
				{
					isValidNumber = true;
					break;
				}
			}
			
			
		}
		
		return isValidNumber;

	}
	
}
