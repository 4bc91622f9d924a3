package com.linecorp.lgcorelite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.linecorp.lgcorelite.model.LGLoginData;
import com.linecorp.lgcorelite.state.LGInitState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.line.android.sdk.LineApp;

import org.junit.Test;

public class LineLoginTest extends LineTestBase {

	@Test
	public void initChecksModulesPermissionsAndPhase() {
		assertEquals(LGInitState.SUCCESS, api.init());
	}

	@Test
	public void aMissingPermissionFailsInit() {
		// Robolectric's shadow PackageManager hands back the live PackageInfo, so changes made
		// here are what init() reads when it checks declared permissions.
		PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
		List<String> declared = new ArrayList<String>(Arrays.asList(info.requestedPermissions));
		declared.remove("android.permission.READ_PHONE_STATE");
		info.requestedPermissions = declared.toArray(new String[0]);
		// The flags array is resized to match, so it still lines up index by index with
		// requestedPermissions.
		info.requestedPermissionsFlags = new int[declared.size()];
		assertEquals(LGInitState.FAIL, api.init());
	}

	@Test
	public void withoutMetaDataTheLinePhaseIsMissingAndInitFails() {
		// Null metadata removes every manifest entry, including the phase entry init() needs, so
		// init reports FAIL.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = null;
		assertEquals(LGInitState.FAIL, api.init());
	}

	@Test
	public void loginChecksTheDeviceThenReturnsMidTokenAndProfile() throws Exception {
		api.init();
		api.login(activity);
		waitFor(() -> results.contains("login SUCCESS 0"));

		LGLoginData data = (LGLoginData) payloads.get(0);
		assertEquals("U100", data.mid());
		// Only the token's length is asserted.
		assertEquals(36, data.accessToken().length());
		assertEquals("Ann", data.profile().displayName);
	}

	@Test
	public void aCancelledLoginReportsCancel() throws Exception {
		// The login is answered with a refusal, which reaches the listener as CANCEL with error
		// code 12.
		LineApp.answerLogin(false);
		api.init();
		api.login(activity);
		waitFor(() -> results.contains("login CANCEL 12"));
	}
}
