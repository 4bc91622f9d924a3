/*
 * Splash screen that checks whether the game's data ships inside the APK or must come from an
 * expansion file, then either moves straight to ActivityUnpackage or runs the expansion download
 * with on-screen progress. onCreate first probes for a marker asset; only when that is missing and
 * no expansion file of the configured size exists does it start the downloader service and create
 * a client stub. The stub is bound in onResume and unbound in onStop, and the downloader library
 * reports back through onServiceConnected, onDownloadProgress and onDownloadStateChanged, where
 * STATE_COMPLETED hands off to unpacking. Every lifecycle callback is also forwarded to the
 * platform interface held by GemsManager when one is set.
 */
package com.telrevel.vikingwars.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.telrevel.vikingwars.utils.GemsConfig;
import com.telrevel.vikingwars.utils.GemsResource;

import java.io.IOException;
import java.io.InputStream;

public class ActivityInit extends Activity implements IDownloaderClient {
	public static final String TAG = ActivityInit.class.getCanonicalName();
	
	private TextView			tvVersionName;
	private TextView			tvRevision;
	private ImageView			ivDeliberation;
	private TextView			tvStatus;
	private TextView			textDownloadStatus;
	private TextView			textDownloadSpeed;
	private ProgressBar 		barDownload;
	
	/**
	 * Proxy to the downloader service, assigned in onServiceConnected; it stays null until the
	 * stub has been bound to a running service.
	 */
	private 					IDownloaderService mRemoteService;
	/**
	 * Created only when tryDownloadExpansionFile finds a download is needed, so on every other
	 * path it stays null and connect/disconnect are skipped.
	 */
	private						IStub				mDownloaderClientStub;		// app-expansion download stub
	
	@Override
	protected void onStart()
    {
    	super.onStart();
    	// The platform interface may be null, so each lifecycle hook checks it before forwarding
    	// both its general and its activity-specific callback.
    	PlatformInterface platform = GemsManager.getInstance().getPlatformInterface();
    	if(platform != null) {
    		platform.onStartActivity(getApplicationContext());
    		platform.onStart_(this);
    	}
    }
	@Override
	protected void onStop()
    {
		// Disconnect the download stub on stop
        if (mDownloaderClientStub != null) {
            // Unbinds the client from the downloader service while the activity is not visible;
            // onResume binds it again, so progress callbacks only arrive between onResume and
            // onStop.
            mDownloaderClientStub.disconnect(this);
        }
        
    	super.onStop();
    	PlatformInterface platform = GemsManager.getInstance().getPlatformInterface();
    	if(platform != null) {
    		platform.onStopActivity(getApplicationContext());
    		platform.onStop_(this);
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
	protected void onResume() {
		// Initialize resumen for the download stub
        if (mDownloaderClientStub != null) {
            // onCreate runs before the first onResume, so a stub created there is already set when
            // this first binds it.
            mDownloaderClientStub.connect(this);
        }
        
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity with GemsManager before the platform hooks run, so they can see
		// it as the current activity.
		GemsManager.getInstance().setCurrentActivity(this);
		
		PlatformInterface platform = GemsManager.getInstance().getPlatformInterface();
		if(platform != null) {
			platform.onCreateActivityInit(getApplicationContext());
			platform.onCreate_(ActivityInit.this, savedInstanceState);
		}
		initLayout();
		
		InputStream stream = null;
		try {
			// Only whether the marker asset can be opened matters: the stream is closed at once,
			// and success skips the expansion check and goes straight to unpacking.
			stream = getAssets().open("not_empty_assets.txt");
			stream.close();
		} catch (IOException e1) {
			// Reached only when the marker asset is missing; an expansion file that already exists
			// with the expected size also leads to unpacking below.
			if(!isExistExpansionFile()) {
				// 익스펀션 파일을 다운로드 해야 한다.
				try {
					// False means the downloader reported NO_DOWNLOAD_REQUIRED even though the
					// file check failed, and that case is shown as an error that closes the
					// activity.
					boolean bSuccess = tryDownloadExpansionFile();
					if(!bSuccess) {
						Log.d("apk-expansion-files","download failed.. try later");
						// The localized generic error text is followed by a fixed English suffix.
						final String msg = getString(GemsResource.getStringId("msg_undefined_error")) + "failed to download expansion-file.";
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setMessage(msg)
							   .setPositiveButton(GemsResource.getStringId("button_okay"), new DialogInterface.OnClickListener() {
			                       public void onClick(DialogInterface dialog, int id) {
			                    	   finish();	// 실패 했으니 나가자
			                       }
			                   })
		                   	   .setCancelable(false)
		                   	   .show();
					}
				} catch (PackageManager.NameNotFoundException e) {
					// The exception is only printed; control still reaches the return below, so
					// the unpack screen is not started on this path.
					e.printStackTrace();
				}
				// From here on, the download callbacks drive the screen, and STATE_COMPLETED calls
				// startUnpackageActivity.
				return;		// 아직 다운로드만 하고 있는 것이니 return 한다.
			}
		}
		startUnpackageActivity();
	}
	
	private void startUnpackageActivity() {
		Intent intent = new Intent(this, ActivityUnpackage.class);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
		// Finishing removes the splash from the back stack, so pressing back in the unpack screen
		// does not come back here.
		finish();
	}
	
	private boolean isExistExpansionFile() {
		int version = 0;
		try {
			// The versionCode selects the expansion file name; without it the method reports the
			// file as missing.
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		// The true argument asks for the main expansion file, named from the version code and
		// package name, for example main.12.<package>.obb for versionCode 12.
		String filename = Helpers.getExpansionAPKFileName(this, true, version);
		// The config key is used exactly as spelled; doesFileExist returns true only when the file
		// exists with exactly this length, and the false argument leaves a file of the wrong size
		// in place.
		int filesize = GemsConfig.getInt("expension_size");
		Log.d("apk-expansion-files","filename : " + filename + " size: " + filesize);
		boolean bIsExist = Helpers.doesFileExist(this, filename, filesize, false);
		Log.d("apk-expansion-files", "isExistExpansionFile : " + bIsExist);
		return bIsExist;
	}
	
	private boolean tryDownloadExpansionFile() throws PackageManager.NameNotFoundException {
		// Build an Intent to start this activity from the Notification
        Intent notifierIntent = getIntent();
        // The launch intent copies the action and categories of the intent that started this
        // activity, so tapping the download notification reopens this screen; CLEAR_TOP drops any
        // activities stacked above an existing instance.
        Intent launchIntent = new Intent(this, this.getClass());
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launchIntent.setAction(notifierIntent.getAction());

        if (notifierIntent.getCategories() != null) {
        	for (String category : notifierIntent.getCategories()) {
        		launchIntent.addCategory(category);
        	}
        }
        
        // Build PendingIntent used to open this activity from Notification
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        // Request to start the download
        int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pendingIntent, ExpansionFileDownloaderService.class);
        Log.d("apk-expansion-files", "startDownloadServiceIfRequired return : " + startResult);
        // Any result other than NO_DOWNLOAD_REQUIRED means the service has started or is needed.
        // The stub is created here but not bound; onResume binds it.
        if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
            // The DownloaderService has started downloading the files, show progress
        	mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, ExpansionFileDownloaderService.class);
            Log.d("apk-expansion-files","Downloading...");
            
            // initLayout hid these views; they become visible only once a download is under way.
            if(textDownloadSpeed != null)
            	textDownloadSpeed.setVisibility(View.VISIBLE);
            if(textDownloadStatus != null)
            	textDownloadStatus.setVisibility(View.VISIBLE);
            if(barDownload != null)
            	barDownload.setVisibility(View.VISIBLE);
            return true;
        } else {
            return false;
        }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		PlatformInterface platform = GemsManager.getInstance().getPlatformInterface();
    	if(platform != null) {
    		// Both platform hooks are called: the general onDestroy and the activity-specific
    		// onDestroy_.
    		platform.onDestroy();
    		platform.onDestroy_(this);
    	}
	}

	private void initLayout() {
		// The layout and view ids are looked up by name and shared with ActivityUnpackage's splash
		// layout; any view may be absent, hence the null checks throughout.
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
			// The image is hidden only for one specific serviceId value; a null or empty id keeps
			// it visible.
			if(!TextUtils.isEmpty(serviceId) && serviceId.equals("rekoo")) {
				ivDeliberation.setVisibility(View.GONE);
			}
		}
		
		tvStatus = (TextView)findViewById(GemsResource.getId("status"));
		
		textDownloadStatus = (TextView) findViewById(GemsResource.getId("textDownloadStatus"));
		textDownloadSpeed = (TextView) findViewById(GemsResource.getId("textDownloadSpeed"));
		barDownload = (ProgressBar) findViewById(GemsResource.getId("barDownload"));
		
		// INVISIBLE rather than GONE keeps the space for these views in the layout, so showing
		// them later does not shift the screen.
		if(textDownloadSpeed != null) {
			textDownloadSpeed.setText("");
			textDownloadSpeed.setVisibility(View.INVISIBLE);
		}
		if(textDownloadStatus != null) {
			textDownloadStatus.setText("");
			textDownloadStatus.setVisibility(View.INVISIBLE);
		}
		if(barDownload != null) {
			barDownload.setVisibility(View.INVISIBLE);
		}
		
		setStatus("");		// init 에서 상태를 비워둔다.
	}
	private void setStatus(int nResId) {
		// Resolves a string resource id to text and shows it through the String overload, which
		// does nothing if the status view is missing.
		setStatus(getString(nResId));
	}
	private void setStatus(String msg) {
		if(tvStatus != null)
			tvStatus.setText(msg);
	}
	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) {
		Log.d("apk-expansion-files", "download - speed:" + progress.mCurrentSpeed
				+ " overallProgress:" + progress.mOverallProgress
				+ " overallTotal:"	+ progress.mOverallTotal
				+ " timeRemaining:" + progress.mTimeRemaining);
		
		// The bar's maximum is the total byte count, so the filled share matches the downloaded
		// share; for example, 50,000,000 of 200,000,000 bytes fills a quarter of the bar.
		if(barDownload != null) {
			barDownload.setMax((int)progress.mOverallTotal);
			barDownload.setProgress((int)progress.mOverallProgress);
        }
		if(textDownloadSpeed != null)
			textDownloadSpeed.setText(progress.mOverallProgress + "/" + progress.mOverallTotal + " bytes (" + progress.mTimeRemaining + ")");
	}

	@Override
	public void onDownloadStateChanged(int state) {
		Log.d("apk-expansion-files","download stateChanged:" + state);
		// The whole switch, including the hand-off on STATE_COMPLETED, runs only when the download
		// status view exists.
		if(textDownloadStatus != null) {
			String btnText = null;
			switch (state) {
			case IDownloaderClient.STATE_IDLE:
				btnText = getString(GemsResource.getStringId(this, "state_idle"));
				textDownloadStatus.setText(btnText);
				break;

			case IDownloaderClient.STATE_FETCHING_URL:
				btnText = getString(GemsResource.getStringId(this, "state_fetching_url"));
				textDownloadStatus.setText(btnText);
				break;

			case IDownloaderClient.STATE_CONNECTING:
				btnText = getString(GemsResource.getStringId(this, "state_connecting"));
				textDownloadStatus.setText(btnText);
				break;

			case IDownloaderClient.STATE_DOWNLOADING:
				btnText = getString(GemsResource.getStringId(this, "state_downloading"));
				textDownloadStatus.setText(btnText);
				break;

			case IDownloaderClient.STATE_PAUSED_ROAMING:
				btnText = getString(GemsResource.getStringId(this, "state_paused_roaming"));
				textDownloadStatus.setText(btnText);
				break;

			case IDownloaderClient.STATE_COMPLETED:
				btnText = getString(GemsResource.getStringId(this, "state_completed"));
				textDownloadStatus.setText(btnText);
				// Moving to unpacking also finishes this activity, and onStop then unbinds the
				// stub.
				startUnpackageActivity();
				break;

			// The five paused-for-network causes all share one message.
			case IDownloaderClient.STATE_PAUSED_NETWORK_UNAVAILABLE:
			case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
			case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
			case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED:
			case IDownloaderClient.STATE_PAUSED_NEED_WIFI:
				btnText = getString(GemsResource.getStringId(this, "state_paused_network_unavailable"));
				textDownloadStatus.setText(btnText);
				break;
			case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
				btnText= getString(GemsResource.getStringId(this, "state_paused_by_request"));
				textDownloadStatus.setText(btnText);
				break;

			case IDownloaderClient.STATE_PAUSED_NETWORK_SETUP_FAILURE:
				btnText = getString(GemsResource.getStringId(this, "state_paused_network_setup_failure"));
				textDownloadStatus.setText(btnText);
				break;

			case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
				btnText = getString(GemsResource.getStringId(this, "state_paused_sdcard_unavailable"));
				textDownloadStatus.setText(btnText);
				break;

			case IDownloaderClient.STATE_FAILED_UNLICENSED:
				btnText = getString(GemsResource.getStringId(this,"state_failed_unlicensed"));
				textDownloadStatus.setText(btnText);
				break;

			case IDownloaderClient.STATE_FAILED_FETCHING_URL:
				btnText = getString(GemsResource.getStringId(this, "state_failed_fetching_url"));
				textDownloadStatus.setText(btnText);
				break;

			case IDownloaderClient.STATE_FAILED_SDCARD_FULL:
				btnText = getString(GemsResource.getStringId(this, "state_failed_sdcard_full"));
				textDownloadStatus.setText(btnText);
				break;

			case IDownloaderClient.STATE_FAILED_CANCELED:
				btnText = getString(GemsResource.getStringId(this, "state_failed_cancelled"));
				textDownloadStatus.setText(btnText);
				break;

			case IDownloaderClient.STATE_FAILED:
				btnText = getString(GemsResource.getStringId(this, "state_failed"));
				textDownloadStatus.setText(btnText);
				break;
			}
		}
	}

	@Override
	public void onServiceConnected(Messenger m) {
		// onServiceConnected is reached only through the stub, so mDownloaderClientStub is set
		// here. The flag allows downloading over cellular, and onClientUpdated hands the service
		// this client's messenger so progress reaches these callbacks.
		mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
		if( mRemoteService != null ) {
			mRemoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
			mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
		}
	}
}
