package com.linecorp.lgcorelite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.linecorp.lgcorelite.model.LGGetFriendsRequestModel;
import com.linecorp.lgcorelite.model.LGGetProfilesRequestModel;
import com.linecorp.lgcorelite.model.LGSendMessageModel;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import jp.line.android.sdk.LineApp;
import jp.line.android.sdk.model.Profile;
import jp.line.android.sdk.model.Users;

import org.junit.Before;
import org.junit.Test;

public class LineSocialGraphTest extends LineTestBase {

	@Before
	public void friends() throws Exception {
		// Five friends in insertion order. The boolean marks a game player, so the game friends
		// are U101, U103 and U105.
		LineApp.addFriend("U101", "Bob", true);
		LineApp.addFriend("U102", "Cid", false);
		LineApp.addFriend("U103", "Dee", true);
		LineApp.addFriend("U104", "Eve", false);
		LineApp.addFriend("U105", "Fay", true);
		loggedIn();
	}

	/**
	 * Clears both lists first, so only this page's callback is read.
	 */
	private Users page(boolean game, int start, int count) throws Exception {
		results.clear();
		payloads.clear();
		if (game) {
			api.getMyGameFriends(LGGetFriendsRequestModel.create(start, count), socialGraph);
		} else {
			api.getMyFriends(LGGetFriendsRequestModel.create(start, count), socialGraph);
		}
		// Either callback ends the wait. The assert then checks it was the expected kind with code
		// 0.
		waitFor(() -> !results.isEmpty());
		assertEquals((game ? "game friends" : "friends") + " 0", results.get(0));
		return (Users) payloads.get(0);
	}

	@Test
	public void myProfileWithAValidToken() throws Exception {
		api.getMyProfile(socialGraph);
		waitFor(() -> results.contains("profile 0"));
		assertEquals("U100", ((Profile) payloads.get(0)).mid);
	}

	@Test
	public void afterLogoutTheTokenIsExpired() throws Exception {
		// Deleting the auth info makes the next profile call fail with code 31.
		api.deleteAuthInfo();
		api.getMyProfile(socialGraph);
		waitFor(() -> results.contains("profile 31"));
	}

	@Test
	public void aNetworkFailureGivesANegativeCode() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the callback carries -1.
		shadowOf(cm).setActiveNetworkInfo(null);
		api.getMyProfile(socialGraph);
		waitFor(() -> results.contains("profile -1"));
	}

	@Test
	public void friendsComePageByPage() throws Exception {
		Users first = page(false, 0, 2);
		assertEquals(5, first.total);
		assertEquals(2, first.count);
		assertEquals("U101", first.userList.get(0).mid);

		// Start 4 of 5 friends leaves one on the page, although two were asked for.
		Users last = page(false, 4, 2);
		assertEquals(1, last.count);
		assertEquals("U105", last.userList.get(0).mid);
	}

	@Test
	public void gameFriendsAreTheFriendsWhoPlay() throws Exception {
		Users first = page(true, 0, 2);
		// 3 of 5 friends play. Index 1 of the first page is the second player, U103.
		assertEquals(3, first.total);
		assertEquals("U103", first.userList.get(1).mid);
		// Start 2 among the players is the third player, U105.
		assertEquals("U105", page(true, 2, 2).userList.get(0).mid);
	}

	@Test
	public void aPageThatCantBeAskedForIsRefused() throws Exception {
		// A negative start makes create return null. Passing that null on yields code 2.
		assertNull(LGGetFriendsRequestModel.create(-1, 2));
		api.getMyFriends(null, socialGraph);
		waitFor(() -> results.contains("friends 2"));
	}

	@Test
	public void sendsAMessageToAFriendOnly() throws Exception {
		HashMap<String, String> text = new HashMap<String, String>();
		text.put("message", "Join my clan!");
		api.sendMessage(LGSendMessageModel.create(Collections.singletonList("U101"), "msg_line_template_sendmessage", text, null, null, null), socialGraph);
		waitFor(() -> results.contains("sent 0"));
		// sentMessages records each send as target:template:params.
		assertEquals("U101:msg_line_template_sendmessage:{message=Join my clan!}", LineApp.sentMessages().get(0));

		// A mid that is not a friend is refused with 32, and nothing is recorded as sent.
		api.sendMessage(LGSendMessageModel.create(Collections.singletonList("U999"), "msg_line_template_sendmessage", text, null, null, null), socialGraph);
		waitFor(() -> results.contains("sent 32"));
		assertEquals(1, LineApp.sentMessages().size());
	}

	@Test
	public void profilesOfTheGivenMids() throws Exception {
		api.getProfiles(LGGetProfilesRequestModel.create(Arrays.asList("U102", "U104")), socialGraph);
		waitFor(() -> results.contains("profiles 0"));
		Users profiles = (Users) payloads.get(0);
		assertEquals(2, profiles.count);
		// Profiles come back in the order asked, so index 1 is U104.
		assertEquals("Eve", profiles.userList.get(1).displayName);
	}
}
