/*
 * Hosts a payment, top-up or login flow in one full-screen activity, swapping GCFragment screens
 * into a single content frame. onCreate reads the launch extras (orientation, action type,
 * status-bar flag, item), sizes the main layout in init, and then opens the login screen. Screens
 * are built by getFragment from a layout id and installed by fragmentReplace under a tag. The quit
 * button, back key and onResume later look those tags up to decide what to do. Server replies
 * arrive through mOnGCResponseListener, which toggles the shared loading dialog and picks the next
 * screen from the request number and actionType.
 */
package com.minolor.gemcoinsdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.minolor.gemcoincore.GCManager;
import com.minolor.gemcoincore.common.ErrorCode;
import com.minolor.gemcoincore.common.GCLog;
import com.minolor.gemcoincore.data.GCPayItemParcelable;
import com.minolor.gemcoincore.data.GCResponse;
import com.minolor.gemcoincore.data.GCResponseTopUpMethod;
import com.minolor.gemcoincore.task.OnGCResponseListener;
import com.minolor.gemcoinsdk.util.DialogLoadingTrans;
import com.minolor.gemcoinsdk.util.GCCommon;
import com.minolor.gemcoinsdk.util.GCUIUtil;
import com.minolor.gemcoinsdk.view.GCBuyItemCompleteFragment;
import com.minolor.gemcoinsdk.view.GCBuyItemFragment;
import com.minolor.gemcoinsdk.view.GCBuyLoginFragment;
import com.minolor.gemcoinsdk.view.GCCreateAccountFragment;
import com.minolor.gemcoinsdk.view.GCFragment;
import com.minolor.gemcoinsdk.view.GCGmailCreateAccountFragment;
import com.minolor.gemcoinsdk.view.GCLoginFragment;
import com.minolor.gemcoinsdk.view.GCMimoDenomFragment;
import com.minolor.gemcoinsdk.view.GCMimoInputPhoneNumberFragment;
import com.minolor.gemcoinsdk.view.GCMimoTopUpFragment;
import com.minolor.gemcoinsdk.view.GCMimoUpointSerialnumberInputFragment;
import com.minolor.gemcoinsdk.view.GCMimoXLSerialnumberInputFragment;
import com.minolor.gemcoinsdk.view.GCRegisterMenuFragment;
import com.minolor.gemcoinsdk.view.GCRegisterSuccuessFragment;
import com.minolor.gemcoinsdk.view.GCRootingErrFragment;
import com.minolor.gemcoinsdk.view.GCTopUpCompleteFragment;
import com.minolor.gemcoinsdk.view.GCTopUpFragment;
import com.minolor.gemcoinsdk.view.GCTopUpMethodFragment;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * 현재 메인이되는 엑티비티
 */
public class GemCoinActivity extends FragmentActivity {
	public static final String VIEW_TYPE = "viewType";
	/**
	 * Request numbers passed to GCManager; mOnGCResponseListener branches on them, so each must
	 * stay distinct.
	 */
	public static int GC_REQUEST_CHECK_LOGIN_VAILD = 1;
	public static int GC_REQUST_TOPUP_METHOD = 2;
	
	/**
	 * Created lazily by showLoding and reused across calls; dismissed in onDestroy.
	 */
	protected DialogLoadingTrans mCapcharLodingProgress = null;
	GCPayItemParcelable itemParcelable = null;
	/**
	 * 0 is buy item (also the value when the extra is absent), 1 is top-up and 2 is login, as set
	 * by GemCoinManager. After a valid login check it chooses between the buy screen and fetching
	 * top-up methods.
	 */
	int actionType = 0;
	boolean showStatusBar = false;
	/**
	 * Set to true in both onResume and onPause, and read by the delayed runnable in onCreate.
	 */
	boolean isPause = false;
	
	/**
	 * Shared callback for GCManager requests: each start shows the loading dialog, and each finish
	 * hides it before branching on the request number.
	 */
	public OnGCResponseListener mOnGCResponseListener = new OnGCResponseListener() {
		
		@Override
		public void onStartTask(int requestNo) {
			showLoding(true);
		}
		
		@Override
		public void onFinishTask(int requestNo, GCResponse rspData) {
			showLoding(false);
			// Login check: a completed call leads to the buy screen for actionType 0. Any other
			// type chains a second request (GC_REQUST_TOPUP_METHOD) whose reply comes back to this
			// same listener. Any other return code falls back to the login screen.
			if(requestNo == GC_REQUEST_CHECK_LOGIN_VAILD){
				if(rspData.getReturrnCode() == ErrorCode.HTTP_CONNECTION_COMPLETED){
					if(actionType == 0){
						fragmentReplace(R.layout.gc_fragment_buy, null, false);
					}else{
						GCManager.getInstance().requestTopupMethod(GemCoinActivity.this, GC_REQUST_TOPUP_METHOD, GemCoinActivity.this.mOnGCResponseListener);
					}
				}else{
					fragmentReplace(R.layout.gc_fragment_login, null, false);
				}
			}else if(requestNo == GC_REQUST_TOPUP_METHOD){
				if(rspData.getReturrnCode() == ErrorCode.HTTP_CONNECTION_COMPLETED){
					ArrayList<GCResponseTopUpMethod> methodArray = (ArrayList<GCResponseTopUpMethod>) rspData.getRspData();
					// Stored in the static GCCommon.methodArray before the top-up menu fragment is
					// created, so the list is in place without passing it as an argument.
					GCCommon.methodArray = methodArray;
					fragmentReplace(R.layout.gc_fragment_topup_menu, null, false);
				}else{
					// On failure the current screen stays and only the server message is shown.
					Toast.makeText(GemCoinActivity.this, rspData.getReturnMsg(), Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	public GCPayItemParcelable getItemParcelable() {
		return itemParcelable;
	}

	public int getActionType() {
		return actionType;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.isPause = false;
		
		Intent intent = null;
		intent = getIntent();
		
		// Window features must be requested before a content view is set, and that happens later
		// inside init.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

		if(intent != null){
			// Defaults to portrait when the caller passed no orientation; the same value drives
			// the layout sizing in init.
			orientation = intent.getIntExtra("SCREEN_ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setRequestedOrientation(orientation);
			init(orientation);
			actionType = intent.getIntExtra("ActionType", 0);
			showStatusBar = intent.getBooleanExtra("show_status_bar", false);
			
			
			if(actionType == 0){
				// All three action types read the same extra. GemCoinManager puts it in for buy
				// and login, and for top-up only when an item is given.
				itemParcelable = (GCPayItemParcelable)intent.getParcelableExtra("buyitemInfo");
				GCLog.d("---", "Item_code : "+itemParcelable.getPayItem_code());
				GCLog.d("---", "PayItem_name :"+itemParcelable.getPayItem_name());
				GCLog.d("---", "PayItem_Transaction : "+itemParcelable.getPayItem_Transaction());
				
				GCLog.d("---", "PayItem_price:"+itemParcelable.getPayItem_price());
			}else if(actionType == 1){
				itemParcelable = (GCPayItemParcelable)intent.getParcelableExtra("buyitemInfo");
			}else if(actionType == 2){
				itemParcelable = (GCPayItemParcelable)intent.getParcelableExtra("buyitemInfo");
			}
		}
		
		// Runs after init so that contents_frame and the quit button from gc_main_activity exist.
		fragmentReplace(R.layout.gc_fragment_login, null, false);
		
		findViewById(R.id.gc_btn_quit).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closing from the purchase-complete screen returns result code 16 to the caller
				// instead of RESULT_CANCELED.
				if(getSupportFragmentManager().findFragmentByTag("GCBuyItemCompleteFragment") != null){
	    			setResult(16);
	    			finish();
	    		}else{
	    			setResult(Activity.RESULT_CANCELED);
	    			finish();
	    		}
			}
		});
		
		// With the status bar requested, the fullscreen flag set above is cleared. Otherwise, in
		// non-landscape orientations, fullscreen and layout-in-screen are applied again after 1000
		// ms if isPause is true by then.
		if(showStatusBar){
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}else{
			if(!GCUIUtil.isScreenLandscape(orientation)){
				new Handler().postDelayed(new Runnable(){
					@Override
					public void run() {
						if(isPause){
							getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
									WindowManager.LayoutParams.FLAG_FULLSCREEN|WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
						}
					}
				},1000);
			}
		}
	}

	
	RelativeLayout mainLayout;
	int orientation;
	
	
	/**
	 * Sets the content view and sizes main_layout from the display height in pixels. Above 1280 it
	 * gets a fixed dp box with all margins zeroed; otherwise only its top and bottom margins in dp
	 * are changed.
	 */
	public void init(int orientation) {
		// logs every digit match of a sample SMS text
		String msg = "Kamu akan dikenakan tarif Rp10000(sdh PPN). Utk menyelesaikan transaksi, balas sms ini dgn kode ini 1408. CS:0215550100";
		// A character class, so each find() yields a single character.
		String regexTxt = "[\\d+4]";
		Pattern p = Pattern.compile(regexTxt);
		Matcher m = p.matcher(msg);
		
		
		
		while(m.find()){
			GCLog.d("match_test", m.group());
		}
		
		
		setContentView(R.layout.gc_main_activity);
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		int deviceWidth = dm.widthPixels;
		int deviceHeight = dm.heightPixels;
		
		GCUIUtil.getStatusBarSizeOnCreate(this);
		
		Log.d("---", "deviceWidth:"+deviceWidth);
		Log.d("---", "deviceHeight:"+deviceHeight);
		
		mainLayout = (RelativeLayout)findViewById(R.id.main_layout);
		// Example: a 1440-pixel-tall portrait display gets a 330 x 542 dp box; in any other
		// orientation the box is 580 x 305 dp.
		if(deviceHeight > 1280){
			
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
			param.topMargin = 0;
			param.bottomMargin = 0;
			param.leftMargin = 0;
			param.rightMargin = 0;
			
			
			if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
		                || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
				param.width = (int) GCUIUtil.pxFromDp(this, 330.0F);
				param.height = (int) GCUIUtil.pxFromDp(this, 542.0F);
            } else {
				param.width = (int) GCUIUtil.pxFromDp(this, 580.0F);
				param.height = (int) GCUIUtil.pxFromDp(this, 305.0F);
            }
			
		
			mainLayout.setLayoutParams(param);
		}else{
			// Defaults that remain for portrait displays taller than 320 pixels.
			int topMargin = 20;
			int bottomMargin = 25;
			
			if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
	                || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
				// Example: portrait at 800 pixels keeps 20/25 dp, portrait at 320 gets 10/10,
				// landscape at 320 gets 5/5 and landscape at 720 gets 20/20.
				if(deviceHeight <= 320){
		        	topMargin = 10;
		        	bottomMargin = 10;
		        }
	        }else{
	        	if(deviceHeight <= 320){
		        	topMargin = 5;
		        	bottomMargin = 5;
		        }else{
		        	topMargin = 20;
		        	bottomMargin = 20;
		        }
	        }
			
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
			param.topMargin = (int) GCUIUtil.pxFromDp(this, topMargin);
			param.bottomMargin = (int) GCUIUtil.pxFromDp(this, bottomMargin);
			GCLog.d("---", "topMargin:"+param.topMargin);
			GCLog.d("---", "bottomMargin:"+param.bottomMargin);
			mainLayout.setLayoutParams(param);
		}
		
	}

	public void showRootingErr() {
		fragmentReplace(R.layout.gc_fragment_rooting_err, null, false);
	}

	/**
	 * Swaps the screen in contents_frame for a new fragment from getFragment; for an id
	 * getFragment does not know, it gets null and nothing changes. The tag set here is what
	 * findFragmentByTag looks up elsewhere. The transaction joins the back stack only when
	 * isBackKey is true, and any exception during the swap finishes the activity.
	 */
	public void fragmentReplace(int reqNewFragmentIndex, Bundle param, boolean isBackKey) {

		try {
			GCLog.d("---", "fragmentReplace "+ reqNewFragmentIndex);
			GCFragment newFragment = (GCFragment)getFragment(reqNewFragmentIndex);
			
			if (newFragment != null) {
			// replace fragment
				final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				
				
				if(newFragment.tagName != null){
					GCLog.d("---", "newFragment.tagName"+ newFragment.tagName);
					transaction.replace(R.id.contents_frame, newFragment, newFragment.tagName);
				}else{
					transaction.replace(R.id.contents_frame, newFragment);
				}
				if (isBackKey) {
					transaction.addToBackStack(newFragment.tagName);
				}
	
				if (param != null) {
					// Arguments are attached before commit, while the fragment is not yet added.
					newFragment.setArguments(param);
				}
	
				transaction.show(newFragment);
				transaction.commit();
			}
		} catch (Exception e) {
			finish();
			// 액티비티 종료
		}
	}

	/** Argument로 넘어온 id로 현재 화면에 출력될 Fragment를 찾아서 반환한다. */
	public Fragment getFragment(int id) {
		// Each call builds a new instance and tags it with its class's simple name; ids not listed
		// give null.
		GCFragment newFragment = null;

		if (id == R.layout.gc_fragment_login) {
			newFragment = new GCLoginFragment();
			newFragment.tagName = "GCLoginFragment";
		}else if(id == R.layout.gc_fragment_register_menu){
			newFragment = new GCRegisterMenuFragment();
			newFragment.tagName = "GCRegisterMenuFragment";
		}else if (id == R.layout.gc_fragment_register) {
			newFragment = new GCCreateAccountFragment();
			newFragment.tagName = "GCCreateAccountFragment";
		} else if (id == R.layout.gc_fragment_gmail_registor) {
			newFragment = new GCGmailCreateAccountFragment();
			newFragment.tagName = "GCGmailCreateAccountFragment";
		} else if (id == R.layout.gc_fragment_buy) {
			newFragment = new GCBuyItemFragment();
			newFragment.tagName = "GCBuyItemFragment";
		} else if (id == R.layout.gc_fragment_buy_login) {
			newFragment = new GCBuyLoginFragment();
			newFragment.tagName = "GCBuyLoginFragment";
		} else if (id == R.layout.gc_fragment_topup_menu) {
			newFragment = new GCTopUpMethodFragment();
			newFragment.tagName = "GCTopUpMethodFragment";
		} else if (id == R.layout.gc_fragment_topup) {
			newFragment = new GCTopUpFragment();
			newFragment.tagName = "GCTopUpFragment";
		} else if (id == R.layout.gc_fragment_topup_complete) {
			newFragment = new GCTopUpCompleteFragment();
			newFragment.tagName = "GCTopUpCompleteFragment";
		} else if (id == R.layout.gc_fragment_regster_success) {
			newFragment = new GCRegisterSuccuessFragment();
			newFragment.tagName = "GCRegisterSuccuessFragment";
		} else if (id == R.layout.gc_fragment_rooting_err) {
			newFragment = new GCRootingErrFragment();
			newFragment.tagName = "GCRootingErrFragment";
		}else if(id == R.layout.gc_fragment_buyitem_complete){
			newFragment = new GCBuyItemCompleteFragment();
			newFragment.tagName = "GCBuyItemCompleteFragment";
		}else if(id == R.layout.gc_fragment_mimo_topup){
			newFragment = new GCMimoTopUpFragment();
			newFragment.tagName = "GCMimoTopUpFragment";
		}else if(id == R.layout.gc_fragment_mimo_denom){
			newFragment = new GCMimoDenomFragment();
			newFragment.tagName = "GCMimoDenomFragment";
		}else if(id == R.layout.gc_fragment_input_phonenumber){
			newFragment = new GCMimoInputPhoneNumberFragment();
			newFragment.tagName = "GCMimoInputPhoneNumberFragment";
		}else if(id == R.layout.gc_fragment_mimo_upoin_code_input){
			newFragment = new GCMimoUpointSerialnumberInputFragment();
			newFragment.tagName = "GCMimoUpointSerialnumberInputFragment";
		}else if(id == R.layout.gc_fragment_mimo_xl_code_input){
			newFragment = new GCMimoXLSerialnumberInputFragment();
			newFragment.tagName = "GCMimoXLSerialnumberInputFragment";
		}
		return newFragment;
	}

	/**
	 * Shows or hides the one shared loading dialog; hide keeps the instance for the next show. Any
	 * exception from the dialog finishes the activity.
	 */
	public void showLoding(final boolean isShow) {
		try{
		if (isShow) {
			if (mCapcharLodingProgress == null) {
				mCapcharLodingProgress = new DialogLoadingTrans(this);
				mCapcharLodingProgress
						.setOnFinish(new DialogLoadingTrans.OnFinish() {
							@Override
							public void onFinish() {
							}
						});
			}
			mCapcharLodingProgress.show();
		} else {
			if (mCapcharLodingProgress != null) {
				mCapcharLodingProgress.hide();
			}
		}
		}catch(Exception e){
			finish();
			return;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rtn = false;
		
		// Back key on the rooting-error screen returns false without calling the superclass. On
		// the top-up or registration success screens the whole back stack is popped, because a
		// null name with POP_BACK_STACK_INCLUSIVE clears every entry. On the purchase-complete
		// screen result 16 is set and the activity finishes, then the default handling still runs.
		// Other keys go straight to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			
			if(getSupportFragmentManager().findFragmentByTag("GCRootingErrFragment") != null){
				return rtn;
			}else if (getSupportFragmentManager().findFragmentByTag("GCTopUpCompleteFragment") != null || getSupportFragmentManager().findFragmentByTag("GCRegisterSuccuessFragment") != null) {
				Log.d("---", "getSupportFragmentManager ().popBackStack ()");
				getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				return rtn;
			}else if(getSupportFragmentManager().findFragmentByTag("GCBuyItemCompleteFragment") != null){
				setResult(16);
				finish();
			}
		}
		
		rtn = super.onKeyDown(keyCode, event);
		return rtn;
	}

	

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		isPause = true;
		// When the phone-number entry fragment is present, it gets an extra onResume call from
		// here.
		GCFragment fragment = (GCFragment) this.getSupportFragmentManager().findFragmentByTag("GCMimoInputPhoneNumberFragment");
			if(fragment != null){
				fragment.onResume();
			}
		
		GCLog.d("---", "=== onResume ===");	
	}

	@Override
	protected void onPause() {
		super.onPause();
		isPause = true;
		GCLog.d("---", "=== onPause ===");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		GCLog.d("---", "=== onDestroy ===");
		// Dismisses the loading dialog that showLoding only hides.
		if (mCapcharLodingProgress != null) {
			mCapcharLodingProgress.dismiss();
		}
	}
}
