package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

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
}
