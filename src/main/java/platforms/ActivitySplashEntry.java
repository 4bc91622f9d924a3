package platforms;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.telrevel.vikingwars.main.GemsManager;
import com.telrevel.vikingwars.utils.GemsConfig;
import com.telrevel.vikingwars.utils.GemsResource;

import platforms.minolor.Platform;

/**
 * The launcher: installs the platform, which starts GemCoin and LINE for this activity, then
 * moves on to the LINE login screen.
 */
public class ActivitySplashEntry extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before anything below reads the current activity through GemsManager.
		GemsManager.getInstance().setCurrentActivity(this);

		setContentView(GemsResource.getLayoutId(this, "activity_splash_vikingwars"));
		((TextView) findViewById(GemsResource.getId(this, "versionName"))).setText(GemsConfig.getString("version.name"));
		((TextView) findViewById(GemsResource.getId(this, "tvRevision"))).setText(" (rev." + GemsConfig.getString("version.rev") + ")");

		Platform platform = Platform.getInstance();
		// The platform is set up with this activity and its saved state before it opens the login
		// screen.
		platform.onCreate_(this, savedInstanceState);

		platform.moveToLoginActivity();
		// Finishing inside onCreate means that of the callbacks below only onDestroy follows; the
		// splash does not stay on the back stack.
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Platform.getInstance().onStart_(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Platform.getInstance().onStop_(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The application context, which outlives this activity.
		Platform.getInstance().onResumeActivity(getApplicationContext());
		Platform.getInstance().onResume_(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Platform.getInstance().onPauseActivity();
		Platform.getInstance().onPause_(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Platform.getInstance().onDestroy_(this);
	}
}
