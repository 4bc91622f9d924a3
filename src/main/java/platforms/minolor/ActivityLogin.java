/*
 * Runs the LINE login screen. It checks for an existing access token and logs in automatically
 * when the token is valid; otherwise it shows a button that opens the terms web view, whose agree
 * button starts login. Each GemsLine result is handed to a new thread that only posts back to the
 * UI thread. There the result codes choose between moving on to ActivityInit, showing the login
 * button again, or showing an error dialog. btnPlaywithGemstore and tvStatus are set by
 * setLoginLayout and used by every later step, so the layout must be in place before any token or
 * login result arrives.
 */
package platforms.minolor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telrevel.vikingwars.main.ActivityInit;
import com.telrevel.vikingwars.main.GemsManager;
import com.telrevel.vikingwars.main.PlatformInterface;
import com.telrevel.vikingwars.utils.GemsConfig;
import com.telrevel.vikingwars.utils.GemsResource;
import com.telrevel.vikingwars.utils.GemsWebView;

import platforms.line.GemsLine;

public class ActivityLogin extends Activity {
	
	private static final String TAG = ActivityLogin.class.getCanonicalName();
	
	private TextView tvStatus;
	private Button btnPlaywithGemstore;
	
	/**
	 * True from the start of login until its result is handled; onResume uses it to keep the
	 * button hidden in the meantime.
	 */
	private boolean m_bLoginProgress = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered first so that code looking up the current activity, such as the GemsJNI
		// bridge, finds this one.
		GemsManager.getInstance().setCurrentActivity(this);
				
		// 레이아웃 설정.
		setLoginLayout();
		
		// When present, the platform interface gets the same creation callback as this activity.
		PlatformInterface platformInterface = GemsManager.getInstance().getPlatformInterface();
		if( platformInterface != null )
		{
			platformInterface.onCreate_( this, savedInstanceState );
		}
		
		// Runs after the layout is set because its result handler touches the status text and the
		// login button.
		checkAccessToken();
	}
	
	public void checkAccessToken()
	{
		GemsLine.getInstance().checkAccessToken( new GemsLine.onResultCheckAccessToken() {

			@Override
			public void onResult(int _iErrorCode) 
			{
				final int error_code = _iErrorCode;
				
				// The extra thread does no work of its own; it only posts the result handling to
				// the UI thread.
				Thread  resultThread = new Thread(new Runnable() {

		            @Override
		            public void run() {
		            	
		            	ActivityLogin.this.runOnUiThread(new Runnable() {

		            		public void run() {
		            			Log.d( TAG, "checkAccessToken error code : " + error_code );
		            			
		            			// Code 0 means login proceeds with no user action. Positive codes
		            			// other than 31 and 32 change nothing on screen, so the button
		            			// stays hidden.
		            			if( error_code == 0 )
		            			{
		            				int iStringId = GemsResource.getStringId(ActivityLogin.this, "txt_minolor_logging_in");
		            				if( tvStatus != null )
		            				{
		            					tvStatus.setText(iStringId);
		            				}

		            				login();
		            			}
		            			// 32 / 31: access token missing or expired, let the user log in again
		            			else if( error_code == 32 || error_code == 31 )
		            			{
		            				btnPlaywithGemstore.setClickable(true);
		            				btnPlaywithGemstore.setVisibility(Button.VISIBLE);
		            			}
		            			else if( error_code < 0 )
		            			{
		            				// GemsServer connection error
		            				AlertDialog.Builder alert = new AlertDialog.Builder(ActivityLogin.this);
									alert.setMessage(GemsResource.getStringId("msg_unable_to_access_game_server") );
									alert.setPositiveButton(GemsResource.getStringId("button_okay"), new DialogInterface.OnClickListener() {		        	
										
										public void onClick(DialogInterface dialog, int whichButton ) 
										{
											dialog.dismiss();
											// Closing the dialog also finishes this activity.
											finish();
										}
									}).setCancelable(false).show();
		            			}
		            		}
		            	});
		            }
		        });
		        
		        resultThread.start();			
			}
		});
		
    }
	
	/**
	 * Hides the button first so a second tap cannot start a parallel login while this one is
	 * pending.
	 */
	public void login() {
		
		btnPlaywithGemstore.setClickable(false);
		btnPlaywithGemstore.setVisibility( Button.GONE );
		m_bLoginProgress = true;

		GemsLine.getInstance().login( new GemsLine.onResultLogin() {
			@Override
			public void onResult(int _iErrorCode) 
			{
				
				final int error_code = _iErrorCode;
				
				Thread  resultThread = new Thread(new Runnable() {

		            @Override
		            public void run() {
		            	
		            	ActivityLogin.this.runOnUiThread(new Runnable() {

		            		public void run() {

		            			if (error_code == 0 ) {

		            				btnPlaywithGemstore.setClickable(false);
		            				btnPlaywithGemstore.setVisibility(Button.INVISIBLE);
		                			// On success the screen moves to ActivityInit with a fade, and
		                			// this activity finishes so back navigation does not return
		                			// here.
		                			Intent nextScreen = new Intent(ActivityLogin.this, ActivityInit.class);
		                			startActivity(nextScreen);
		                			
		            				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		                			finish();
		            			} 
		            			// -3: cannot connect to the game server
		            			else if (error_code == -3 ) {
		            				AlertDialog.Builder alert = new AlertDialog.Builder(ActivityLogin.this);
									alert.setMessage(GemsResource.getStringId("msg_unable_to_access_game_server") );
									alert.setPositiveButton(GemsResource.getStringId("button_okay"), new DialogInterface.OnClickListener() {		        	
										
										public void onClick(DialogInterface dialog, int whichButton ) 
										{
											dialog.dismiss();
											finish();
										}
									}).setCancelable(false).show();
		            			}  
		            			else {
		            				// Any other failure, including -1, lets the user retry with
		            				// the button. Only -1 also shows a dialog, and that dialog
		            				// leaves the activity open.
		            				btnPlaywithGemstore.setClickable(true);
		            				btnPlaywithGemstore.setVisibility(Button.VISIBLE);
		            				
		            				// -1: LINE login failed
		            				if( error_code == -1 )
		            				{
		            					AlertDialog.Builder alert = new AlertDialog.Builder(ActivityLogin.this);
										alert.setMessage(GemsResource.getStringId("txt_line_login_failed") );
										alert.setPositiveButton(GemsResource.getStringId("button_okay"), new DialogInterface.OnClickListener() {		        	
											
											public void onClick(DialogInterface dialog, int whichButton ) 
											{
												dialog.dismiss();
											}
										});
										
										alert.show();
		            				}
		            			}
		            			
		            			// Cleared on every path, including after finish, so onResume stops
		            			// hiding the button.
		            			m_bLoginProgress = false;
		            		}
		            	});
		            }
		        });
		        
		        resultThread.start();
			}
		});
		
	}
	
	public void setLoginLayout() {
		
		setContentView(GemsResource.getLayoutId(this, "activity_login_line"));
		TextView tvVersionName = ((TextView)findViewById(GemsResource.getId(this, "versionName")));
		if (tvVersionName != null) {
			
			tvVersionName.setText(GemsConfig.getString("version.name"));
		}	

		TextView tvRevision = ((TextView)findViewById(GemsResource.getId(this, "tvRevision")));
		if (tvRevision != null) {
			
			tvRevision.setText(" (rev." +GemsConfig.getProperty("version.rev") + ")");
		}			

		tvStatus = ((TextView)findViewById(GemsResource.getId(this, "status")) );
		
		// The button starts hidden and unclickable; the token check decides whether to reveal it.
		btnPlaywithGemstore = ((Button)findViewById(GemsResource.getId(this, "btn_login_line")));
		btnPlaywithGemstore.setClickable(false);
		btnPlaywithGemstore.setVisibility(Button.GONE);
		
		if( btnPlaywithGemstore != null )
		{
			btnPlaywithGemstore.setOnClickListener( new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {					
					// A tap shows the terms page; only its agree button leads to login.
					int iTitleId = GemsResource.getStringId(ActivityLogin.this, "title_payment");
					String strTermsUrl = "http://terms2.line.me/LGAPP_term/sp?lang=en";
					GemsWebView gemsWebView = new GemsWebView(ActivityLogin.this, strTermsUrl , iTitleId )
					.setWebViewType(GemsWebView.eWebViewType.line_terms)
					.setOnClickOKButton(new OnClickTermsAgree())
					.setOnClickCancelButton(new OnClickTermsCancel());
					
					gemsWebView.show();										
				}
			});			
		}
	}
	
	public class OnClickTermsAgree implements GemsWebView.OnClickButton
	{
		@Override
		public void onClick() 
		{
			login();
			Log.d(TAG, "OnClickTermsAgree");			
		}			
	}
		
	public class OnClickTermsCancel implements GemsWebView.OnClickButton
	{
		@Override
		public void onClick() 
		{
			// Cancelling only logs, which leaves the button visible for another try.
			Log.d(TAG, "OnClickTermsCancel");			
		}			
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();		
		
		// Coming back while login is pending keeps the button hidden until the result handler
		// resets the flag.
		if( m_bLoginProgress )
		{
			this.btnPlaywithGemstore.setClickable(false);
            this.btnPlaywithGemstore.setVisibility(Button.INVISIBLE);
		}		
	}
	
	/**
	 * Shows the splash layout with the same version and revision labels as the login layout, but
	 * without the login button or status text.
	 */
	public void setSplashLayout() {
		
		setContentView( GemsResource.getLayoutId(this, "activity_splash_vikingwars"));
		
		TextView tvVersionName = ((TextView)findViewById(GemsResource.getId(this, "versionName")));
		if (tvVersionName != null) {
			
			tvVersionName.setText(GemsConfig.getString("version.name"));
		}	

		TextView tvRevision = ((TextView)findViewById(GemsResource.getId(this, "tvRevision")));
		if (tvRevision != null) {
			
			tvRevision.setText(" (rev." +GemsConfig.getProperty("version.rev") + ")");
		}			

		
	}
}
