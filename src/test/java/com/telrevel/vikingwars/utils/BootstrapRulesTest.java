package com.telrevel.vikingwars.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.telrevel.vikingwars.main.GemsManager;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import host.AppTestBase;
import platforms.minolor.Platform;

public class BootstrapRulesTest extends AppTestBase {

	@Test
	public void getServerNeedsTheServerSetAndTheMasterGameAndCheatAddresses() throws Exception {
		// A one-element array, so the lambda can keep the code it is given.
		int[] code = new int[1];
		// The callback is a private static field; getServerOnComplete reports through it.
		Field callback = GemsConfig.class.getDeclaredField("getServerCallback");
		callback.setAccessible(true);
		callback.set(null, (GemsConfig.CallbackInterface) c -> code[0] = c);

		JSONObject answer = new JSONObject("{\"error\":0,\"server_set\":\"live\",\"base_url_master\":\"http://m/\",\"base_url_game\":\"http://g/\"}");
		GemsConfig.getServerOnComplete(answer);
		// Even with error 0, an answer without base_url_cheat fails.
		assertEquals(GemsConfig.GET_SERVER_FAIL_TO_RETRIEVE_SERVER_INFO, code[0]);

		GemsConfig.getServerOnComplete(answer.put("base_url_cheat", "http://c/"));
		assertEquals(GemsConfig.GET_SERVER_SUCCESS, code[0]);

		// No answer at all also fails.
		GemsConfig.getServerOnComplete(null);
		assertEquals(GemsConfig.GET_SERVER_FAIL_TO_RETRIEVE_SERVER_INFO, code[0]);
	}

	@Test
	public void eventLinksAreKeptAsTheServerGivesThem() throws Exception {
		Platform.getInstance();
		GemsConfig.Notice notice = new GemsConfig.Notice(new JSONObject("{\"url\":\"http://e/1\",\"link\":\"https://event.example/x\"}"));
		assertEquals("https://event.example/x", notice.link);
	}

	@Test
	public void theGameDataIsUnpackedAgainOnlyForAnotherVersion() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		GemsManager.getInstance().setCurrentActivity(activity);
		File dir = new File(activity.getFilesDir(), activity.getPackageName() + "/unpackage");
		dir.mkdirs();
		// An unpack folder without a version file counts as needing an unpack.
		assertTrue(GemsUnpackageUtil.isUpdate(activity));

		write(new File(dir, "unpack_version.json"), "{\"version\":1}");
		// Version 1 counts as current, so nothing is unpacked.
		assertFalse(GemsUnpackageUtil.isUpdate(activity));

		write(new File(dir, "unpack_version.json"), "{\"version\":0}");
		// Version 0 counts as another version, so the data is unpacked again.
		assertTrue(GemsUnpackageUtil.isUpdate(activity));
	}

	private static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs(); // an unpack empties the folder first
		FileWriter out = new FileWriter(file);
		out.write(text);
		out.close();
	}
}
