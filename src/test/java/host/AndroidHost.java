package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import com.android.vending.billing.PlayStore;

import org.robolectric.RuntimeEnvironment;

/**
 * What Android does for the app at install: it knows the platform's permissions that the manifest
 * asks for, and grants them (the app targets an SDK before runtime permissions).
 */
public class AndroidHost {

	public static void install() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		PackageInfo info = shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName());
		for (int i = 0; i < info.requestedPermissions.length; i++) {
			PermissionInfo platform = new PermissionInfo();
			platform.name = info.requestedPermissions[i];
			platform.packageName = "android";
			shadowOf(pm).addPermissionInfo(platform);
			info.requestedPermissionsFlags[i] |= PackageInfo.REQUESTED_PERMISSION_GRANTED;
		}
	}

	/** The Play Store app with its billing service, as a device has it. */
	public static PlayStore installPlayStore() {
		Application app = RuntimeEnvironment.getApplication();
		PlayStore store = new PlayStore(app);
		Intent bind = new Intent(PlayStore.BIND_ACTION).setPackage(PlayStore.PACKAGE);
		ComponentName service = new ComponentName(PlayStore.PACKAGE, PlayStore.class.getName());
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, service, store);
		ResolveInfo resolved = new ResolveInfo();
		resolved.serviceInfo = new ServiceInfo();
		resolved.serviceInfo.packageName = PlayStore.PACKAGE;
		resolved.serviceInfo.name = PlayStore.class.getName();
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(PlayStore.BIND_ACTION), resolved);
		return store;
	}
}
