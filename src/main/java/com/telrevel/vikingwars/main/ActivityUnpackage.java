/*
 * Decides whether game data must be unpacked, runs the unpacker with a percentage progress bar,
 * and then starts the game's config initialization. When no unpack is needed, startGame runs at
 * once and no layout is set. When config init completes, the flow branches to an update link, the
 * platform's OAuth login, or the platform's init-complete handler; a server failure shows a dialog
 * that closes the activity. Each lifecycle callback is also forwarded to the platform interface
 * when one is set.
 */
package com.telrevel.vikingwars.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telrevel.vikingwars.utils.GemsConfig;
import com.telrevel.vikingwars.utils.GemsResource;
import com.telrevel.vikingwars.utils.GemsUnpackageUtil;

public class ActivityUnpackage extends Activity {
	public static final int REQUEST_UNPACKAGE = 0x01;
	
	private static final String TAG = ActivityUnpackage.class.getCanonicalName();
	
	/**
	 * Set only on the unpack path; onFinishUnpackage checks it before recording success.
	 */
	private GemsUnpackageUtil m_unpackUtil = null;
	
	private TextView			tvVersionName;
	private TextView			tvRevision;
	private ImageView			ivDeliberation;
	private TextView			tvStatus;
	
	private TextView			textDownloadStatus;
	private TextView			textDownloadSpeed;
	private ProgressBar 		barDownload;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GemsManager.getInstance().setCurrentActivity(this);
		
		PlatformInterface platform = GemsManager.getInstance().getPlatformInterface();
		if(platform != null) {
			platform.onCreateActivityInit(getApplicationContext());
			platform.onCreate_(ActivityUnpackage.this, savedInstanceState);
		}
		//unpackage 가 필요한 경우에는 진행하자.
		if( GemsUnpackageUtil.isUpdate(this) == false ) {	
			startGame();
		} else {
			initLayout();
			m_unpackUtil = new GemsUnpackageUtil();
			// The handler is created on the main thread, so messages from the unpacker update the
			// views on the UI thread. UNPACK_PROGRESS carries a percentage in arg1; UNPACK_FINISHED
			// carries the result code in arg1.
			m_unpackUtil.updateUnpackage(new Handler() {
				@Override
				public void handleMessage(Message _msg) {
					switch(_msg.what) {
					case GemsUnpackageUtil.UNPACK_PROGRESS:
						Log.d(TAG, "progess : " + _msg.arg1);
						onDownloadProgress(_msg.arg1);
						break;
					case GemsUnpackageUtil.UNPACK_FINISHED:
						// A result code of zero marks success; the game starts whatever the code.
						onFinishUnpackage(_msg.arg1);
						break;
					}
				}
			});
		}
		
	}
	

	@Override
	protected void onStart()
    {
    	super.onStart();
    	PlatformInterface platform = GemsManager.getInstance().getPlatformInterface();
    	if(platform != null) {
    		platform.onStartActivity(getApplicationContext());
    		platform.onStart_(this);
    	}
    }
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		PlatformInterface platform = GemsManager.getInstance().getPlatformInterface();
    	if(platform != null) {
    		platform.onResumeActivity(getApplicationContext());
    		platform.onResume_(this);
    	}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		PlatformInterface platform = GemsManager.getInstance().getPlatformInterface();
    	if(platform != null) {
    		platform.onPauseActivity();
    		platform.onPause_(this);
    	}
	}
	
	@Override
	protected void onRestart()
    {
    	super.onRestart();
    	PlatformInterface platform = GemsManager.getInstance().getPlatformInterface();
    	if(platform != null) {
    		platform.onRestartActivity(getApplicationContext());
    		platform.onRestart_(this);
    	}
    }
	
	@Override
	protected void onStop() {
    	super.onStop();
    	PlatformInterface platform = GemsManager.getInstance().getPlatformInterface();
    	if(platform != null) {
    		platform.onStopActivity(getApplicationContext());
    		platform.onStop_(this);
    	}
	}
	private void initLayout() {
		setContentView(GemsResource.getLayoutId("activity_splash_vikingwars"));
		
		tvVersionName = (TextView)findViewById(GemsResource.getId("versionName"));
		if(tvVersionName != null)
			tvVersionName.setText(GemsConfig.getString("version.name"));
		
		tvRevision = (TextView)findViewById(GemsResource.getId("tvRevision"));
		if(tvRevision != null)
			tvRevision.setText(" (rev." + GemsConfig.getString("version.rev") + ")");
		
		ivDeliberation = (ImageView)findViewById(GemsResource.getId("deliberation"));
		if(ivDeliberation != null) {
			String serviceId = GemsConfig.getString("serviceId");
			if(!TextUtils.isEmpty(serviceId) && serviceId.equals("rekoo")) {
				ivDeliberation.setVisibility(View.GONE);
			}
		}
		
		tvStatus = (TextView)findViewById(GemsResource.getId("status"));
		
		textDownloadStatus = (TextView) findViewById(GemsResource.getId("textDownloadStatus"));
		textDownloadSpeed = (TextView) findViewById(GemsResource.getId("textDownloadSpeed"));
		barDownload = (ProgressBar) findViewById(GemsResource.getId("barDownload"));
		
		if(textDownloadSpeed != null) {
			textDownloadSpeed.setText("");
			textDownloadSpeed.setVisibility(View.INVISIBLE);
		}
		if(textDownloadStatus != null) {
			textDownloadStatus.setVisibility(View.VISIBLE);
			// This text is set from a string resource id, not a literal, so the unpack title shows
			// in the device's language.
			textDownloadStatus.setText(GemsResource.getStringId(this, "txt_unpackage_title"));
		}
		if(barDownload != null) {
			// Unlike the splash screen, the bar is visible from the start, because unpacking
			// begins right after this layout is set.
			barDownload.setVisibility(View.VISIBLE);
		}
		
		setStatus("");		// init 에서 상태를 비워둔다.
	}
	
	private void setStatus(int nResId) {
		setStatus(getString(nResId));
	}
	private void setStatus(String msg) {
		if(tvStatus != null)
			tvStatus.setText(msg);
	}
	
	
	private void startGame() {
		GemsConfig.init(new GemsConfig.InitHandler() {
			
			@Override
			public void onInitComplete() {
				Log.d(TAG, "onInitComplete");
				// When an update is needed, only the update link is opened; this activity is
				// neither finished nor moved on.
				if(GemsManager.getInstance().needUpdate()){
					GemsManager.getInstance().openUpdateUri();
				} else {
					PlatformInterface platform = GemsManager.getInstance().getPlatformInterface();
					// A true return means the platform started its OAuth login screen, so this
					// activity finishes; otherwise the platform's onInitComplete takes the next
					// step.
					if(platform != null && platform.moveToOAuthLoginAcitity(ActivityUnpackage.this)) {
						finish();
					} else {
						platform = GemsManager.getInstance().getPlatformInterface();
						if(platform != null) {
							platform.onInitComplete(ActivityUnpackage.this);
						}
					}
				}
			}
			
			@Override
			public void onGetVersionStart() {
				
			}
			
			@Override
			public void onGetServerStart() {
				// Shows text only when the layout was set, which is the unpack path.
				setStatus(GemsResource.getStringId("msg_receiving_server_data"));
			}
			
			@Override
			public void onGetServerSuccess() {
				
			}
			
			@Override
			public void onGetServerFail(int _iErrCode) {
				String msg = getString(GemsResource.getStringId("msg_unable_to_access_game_server"));
				// -997 keeps the server-unreachable message; any other code shows the generic
				// error text with the number appended, for example -5 gives that text followed by
				// -5.
				if( _iErrCode != -997 ) {
					msg = getString(GemsResource.getStringId("msg_undefined_error"))+_iErrCode;
				}
				
				AlertDialog.Builder builder = new AlertDialog.Builder(ActivityUnpackage.this);
				builder.setMessage(msg)
					   .setPositiveButton(GemsResource.getStringId("button_okay"), new DialogInterface.OnClickListener() {
	                       public void onClick(DialogInterface dialog, int id) {
	                    	   finish();	// 실패 했으니 나가자
	                       }
	                   })
                   	   .setCancelable(false)
                   	   .show();
			}
		});
	}
	
	private void onFinishUnpackage(int _iErrorCode) {
		if(_iErrorCode == 0 && m_unpackUtil != null) {
			// Success is recorded only for result code 0 and only when the unpacker exists.
			m_unpackUtil.onSuccessUnpackage(ActivityUnpackage.this);
		}
		startGame();
	}
	
	public void onDownloadProgress(int _iPercentage) {
		if(barDownload != null) {
			// The maximum is fixed at 100 because the unpacker reports percentages; for example,
			// arg1 = 37 fills 37 percent of the bar.
			barDownload.setMax(100);
			barDownload.setProgress(_iPercentage);
        }
	}
	
}
