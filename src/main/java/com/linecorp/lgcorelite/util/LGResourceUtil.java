/*
 * Process-wide static holder of the application Context, its package name and the current
 * Activity, plus helpers that query the PackageManager for version, permission and meta-data
 * information. initialize must run before any helper that uses sAppContext, otherwise those calls
 * dereference null, and only the first initialize call takes effect. Context and Activity access
 * is guarded by one shared lock object.
 */
package com.linecorp.lgcorelite.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import com.linecorp.game.commons.android.Log;
import com.linecorp.lgcorelite.LGCoreLiteApplication;

import java.util.List;

public class LGResourceUtil {
    private static final String TAG = "LGResourceUtil";
    /**
     * Monitor shared by initialize, setActivity, getContext and getActivity; the Object array
     * serves only as a lock instance.
     */
    private static final Object lock = new Object[]{};
    
    private static Activity sActivity = null;
    private static Context sAppContext = null;
    private static String sPackageName = "";

    private LGResourceUtil() {

    }

    /**
     * Casts the stored context to LGCoreLiteApplication; the instanceof check only logs, so a
     * context of another type makes the cast throw ClassCastException, while a null context
     * returns null.
     */
    public static LGCoreLiteApplication getApplication() {

        if(sAppContext instanceof LGCoreLiteApplication) {
            Log.d(TAG, "sAppContext is LGCoreApplication.");
        }

        return (LGCoreLiteApplication) sAppContext;
    }
    
    public static void initialize(Context context) {
        synchronized(lock) {
            if(sAppContext == null) {
                // Stores the application context rather than the passed one, so holding it
                // statically does not pin an Activity.
                sAppContext = context.getApplicationContext();
                sPackageName = sAppContext.getPackageName();
                Log.d(TAG, "sAppContext:" + sAppContext + ",packageName:" + sPackageName);
            }
        }
    }

    public static void setActivity(Activity activity) {
        synchronized(lock) {
            // Reference comparison: passing the same Activity again only logs, while any different
            // one, including null, replaces it.
            if (sActivity != activity) {
                Log.d(TAG, "before sActivity:" + sActivity);
                sActivity = activity;
                Log.d(TAG, "after sActivity:" + sActivity);
            } else {
                Log.d(TAG, "same sActivity:" + sActivity);
            }
        }
    }

    public static void removeActivity() {
        sActivity = null;
    }
    
    public static Context getContext() {
        synchronized(lock) {
            return sAppContext;
        }
    }
    
    public static Activity getActivity() {
        synchronized(lock) {
            return sActivity;
        }
    }

    public static String getAppVersion() {
        String version = "";
        // Looks up the package name recorded by initialize; on NameNotFoundException the empty
        // default is returned.
        try {
            PackageInfo pi = sAppContext.getPackageManager().getPackageInfo(sPackageName, 0);
            version = pi.versionName;
            Log.d(TAG, "AppVersion:" + version + ", AppVersionCode:" + pi.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.toString());
        }
        return version;
    }
    
    public static int getAppVersionCode() {
        // Stays 0 when the package lookup fails.
        int versionCode = 0;
        try {
            PackageInfo pi = sAppContext.getPackageManager().getPackageInfo(sPackageName, 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.toString());
        }
        return versionCode;
    }
    
    /**
     * Returns true only if every listed permission is known to the PackageManager and granted to
     * this package; it stops at the first unknown or denied one and returns false, and an empty
     * list yields true.
     */
    public static boolean checkPermissions(List<String> permissions) {

        boolean granted = false;

        Log.d(TAG, "Check permissions: " + permissions);

        PackageManager packageManager = sAppContext.getPackageManager();
        for (String permission : permissions) {

            try {
                Log.d(TAG, "Check permission: " + permission);

                // Serves as an existence check: an undefined permission name throws
                // NameNotFoundException, caught below.
                PermissionInfo pmInfo = packageManager.getPermissionInfo(permission, PackageManager.GET_META_DATA);

                Log.d(TAG, "Check permission : " + permission + " protection level : " + pmInfo.protectionLevel);

                if (packageManager.checkPermission(permission, sAppContext.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                    Log.e(TAG, "Not granted permission : " + permission);
                    return granted;
                }

            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "Not found permission : " + permission);
                return granted;
            }
        }

        granted = true;

        return granted;
    }

    /**
     * Meta-data read by using meta-tag name
     *
     * @param inKey name of the meta-data entry
     */
    public static String getMetaDataWithKey(String inKey) {

        String ret = "";

        PackageManager pm = sAppContext.getPackageManager();

        try {

            ApplicationInfo ai = pm.getApplicationInfo(sAppContext.getPackageName(), PackageManager.GET_META_DATA);
            // A missing key, or no meta-data bundle at all, leaves the empty string.
            if (ai.metaData != null && ai.metaData.get(inKey) != null) {
                // Meta-data values are stored as objects, so String.valueOf turns, for example, an
                // integer entry 5 into the text "5".
                ret = String.valueOf(ai.metaData.get(inKey));
            }

            Log.d(TAG, "Check meta-data: " + ret);

        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Not found application info.");
        }

        return ret;
    }
}
