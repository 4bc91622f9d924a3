/*
 * Launches an in-app purchase screen in a separate GemStore app and reports only that the launch
 * happened. execute sends the start callback, then checks validity, a non-empty product key and an
 * Activity context, stopping with a specific error code at the first failure. It builds an
 * explicit intent to either the popup or the full-screen billing activity and fills it with
 * product, payload, version, license, server and session data. The intent is started with the IAB
 * request code, so the purchase outcome arrives through the Activity's onActivityResult, not this
 * listener. Setters must be called before execute, which reads each field once.
 */
package com.minolor.gemstore.sdk.task;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.minolor.gemstore.sdk.GSManager;
import com.minolor.gemstore.sdk.api.GemStoreApi;
import com.minolor.gemstore.sdk.api.HttpTransport;
import com.minolor.gemstore.sdk.data.GSResponse;
import com.minolor.gemstore.sdk.session.SessionPrefs;

public final class InAppBillingTask extends ApiTask
{
    /**
     * Sent as "requestedOrientation" only in popup mode; the full-screen activity never receives
     * it.
     */
    private int orientation = 0;
    private String productKey = "";
    private String developerPayload = "";
    /**
     * True selects the popup billing activity, false the full-screen one.
     */
    private boolean usePopup = true;

    public InAppBillingTask(Context context, int taskId)
    {
        super(context, taskId);
    }

    public final void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * 인앱결제 요청시 사용할 제품키를 지정한다.
     * @param productKey 인앱결제시 사용할 제품키
     */
    public final void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public final void setUsePopup(boolean usePopup)
    {
        this.usePopup = usePopup;
    }

    /**
     *  인앱결제 요청시 전달할 개발자 임의의 key값을 지정한다.
     * @param developerPayload 개발자 임의의 key값
     */
    public final void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    @Override
    public void execute() {
        // The start callback fires before any check, so a listener sees a start even when
        // validation fails right after.
        notifyStarted();

        GSResponse res = GSManager.getInstance().isValid(context,
                GSManager.VALID_OPTION_IAB);
        if(res.returnCode != 0)
        {
            deliverResponse(res);
            return;
        }

        if (productKey == null || productKey.length() == 0)
        {
            deliverResponse(new GSResponse(GSResponse.PRODUCT_KEY_IS_EMPTY, "product key is empty", null));
            return;
        }

        // startActivityForResult exists only on Activity, so any other context is rejected here.
        if (!(context instanceof Activity))
        {
            deliverResponse(new GSResponse(GSResponse.CONTEXT_IS_NOT_INSTANCE_OF_ACTIVITY, "context is not instance of activity", null));
            return;
        }

        PackageInfo packageInfo;
        try
        {
            packageInfo = context.getPackageManager().getPackageInfo(context
                    .getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            deliverResponse(new GSResponse(GSResponse.UNDEFINED, "NameNotFoundException", null));
            return;
        }

        // The calling app's versionCode, sent below as a string, e.g. 12 becomes "12".
        int appVersion = packageInfo.versionCode;
        String licenseKey = GSManager.getInstance().getLicenseKey();

        // A null payload is sent as an empty string rather than a missing extra.
        String developerPayload = this.developerPayload;
        if (developerPayload == null)
            developerPayload = "";

        String prodKey = productKey;
        if (prodKey == null)
            prodKey = "";

        try
        {
            Intent iabIntent = new Intent();
            if (usePopup)
            {
                ComponentName comp = new ComponentName("com.minolor.gemstore",
                        "com.minolor.gemstore.sdk.InAppBillingPopupSDK");
                iabIntent.setComponent(comp);
                iabIntent.putExtra("requestedOrientation", orientation);
            }
            else
            {
                ComponentName comp = new ComponentName("com.minolor.gemstore",
                        "com.minolor.gemstore.sdk.InAppBillingSDK");
                iabIntent.setComponent(comp);
            }

            iabIntent.putExtra("productKey", prodKey);
            iabIntent.putExtra("version", Integer.toString(appVersion));
            iabIntent.putExtra("licenseKey", licenseKey);
            iabIntent.putExtra("developerPayload", developerPayload);

            iabIntent.putExtra("serverUrl", HttpTransport.getServerUrl());
            // "isTest" is true only when the manager runs in test mode.
            iabIntent.putExtra("isTest", GSManager.getInstance().getMode() == GSManager.MODE_TEST);
            iabIntent.putExtra("appVersion", GemStoreApi.getAppVersion());
            iabIntent.putExtra("packageKey", GemStoreApi.getPackageKey());
            iabIntent.putExtra("accessToken", SessionPrefs.getAccessToken(context));
            
            ((Activity) this.context).startActivityForResult(iabIntent,
                    GSResponse.IAB_REQUEST_CODE);

            // 호출결과를 콜백으로 넘겨줌
            GSResponse response = new GSResponse(GSResponse.STARTED_IAB, "get started IAB", null);
            // Delivered right after the intent is sent; it reports the launch, not a purchase.
            deliverResponse(response);
        }
        catch (ActivityNotFoundException e)
        {
            // Raised when the GemStore app or that component is not installed; any other exception
            // is reported with the same code.
            e.printStackTrace();
            deliverResponse(new GSResponse(GSResponse.ACTIVITY_IS_NOT_FOUND, "activity is not found", null));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            deliverResponse(new GSResponse(GSResponse.ACTIVITY_IS_NOT_FOUND, "activity is not found", null));
        }
    }
}
