package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Environment;
import android.provider.Settings;

import com.android.vending.billing.PlayStore;
import com.minolor.gemstore.GemStoreApp;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Properties;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * What Android does for the app at install: the APK in place, storage to unpack into, the
 * device's id, and the
 * platform's permissions that the manifest asks for, granted (the app targets an SDK before
 * runtime permissions).
 */
public class AndroidHost {

	public static void install() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		// requestedPermissionsFlags runs in step with requestedPermissions, so the same index
		// marks that permission granted. Each one is also declared by the "android" package.
		for (int i = 0; i < info.requestedPermissions.length; i++) {
			PermissionInfo platform = new PermissionInfo();
			platform.name = info.requestedPermissions[i];
			platform.packageName = "android";
			shadowOf(app.getPackageManager()).addPermissionInfo(platform);
			info.requestedPermissionsFlags[i] |= PackageInfo.REQUESTED_PERMISSION_GRANTED;
		}
		// the APK: the resource package that aapt made, with the assets
		Properties config = new Properties();
		// Without this file on the classpath, in is null and load throws.
		InputStream in = AndroidHost.class.getClassLoader().getResourceAsStream("com/android/tools/test_config.properties");
		config.load(in);
		in.close();
		// Both source paths point to the resource APK, so code that opens the APK finds the
		// assets.
		app.getApplicationInfo().sourceDir = config.getProperty("android_resource_apk");
		app.getApplicationInfo().publicSourceDir = config.getProperty("android_resource_apk");
		// 1,000,000 blocks with 500,000 free and available, so space checks on the data folder
		// pass.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 500000, 500000);
		// A fixed id, so the device id is the same in every run.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c2e81d04b7a");
	}

	/** The Play Store app with its billing service, as a device has it. */
	public static PlayStore installPlayStore() {
		Application app = RuntimeEnvironment.getApplication();
		PlayStore store = new PlayStore(app);
		Intent bind = new Intent(PlayStore.BIND_ACTION).setPackage(PlayStore.PACKAGE);
		ComponentName service = new ComponentName(PlayStore.PACKAGE, PlayStore.class.getName());
		// Binding with the action and the store's package reaches this PlayStore object.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, service, store);
		ResolveInfo resolved = new ResolveInfo();
		resolved.serviceInfo = new ServiceInfo();
		resolved.serviceInfo.packageName = PlayStore.PACKAGE;
		resolved.serviceInfo.name = PlayStore.class.getName();
		// Registered for the action alone, so a lookup that gives no package also finds the
		// service.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(PlayStore.BIND_ACTION), resolved);
		return store;
	}

	/** The GemStore app (its stand-in) with its screens, installed as the device would. */
	public static void installGemStore() {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo store = new PackageInfo();
		store.packageName = GemStoreApp.PACKAGE;
		store.versionCode = 1;
		store.applicationInfo = new ApplicationInfo();
		store.applicationInfo.packageName = GemStoreApp.PACKAGE;
		// The store's data folder lies beside the app's own, under the store's package name.
		store.applicationInfo.dataDir = new File(app.getDataDir().getParentFile(), GemStoreApp.PACKAGE).getPath();
		String[] screens = { "LoginActivitySDK", "AgreeToStartSDK", "InAppBillingSDK", "InAppBillingPopupSDK" };
		store.activities = new ActivityInfo[screens.length];
		for (int i = 0; i < screens.length; i++) {
			store.activities[i] = new ActivityInfo();
			store.activities[i].name = "com.minolor.gemstore.sdk." + screens[i];
			store.activities[i].packageName = GemStoreApp.PACKAGE;
			store.activities[i].applicationInfo = store.applicationInfo;
		}
		shadowOf(app.getPackageManager()).installPackage(store);
	}

	/** Sets a static field, as a new process of the app starts without what the last one kept. */
	public static void reset(Class<?> type, String name, Object value) throws Exception {
		// Only a static field can be set: with a null target, an instance field throws.
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
