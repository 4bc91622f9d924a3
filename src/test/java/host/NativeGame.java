package host;

import com.telrevel.vikingwars.main.FModAudioPlayer;
import com.telrevel.vikingwars.main.Gems;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import platforms.gemcoin.GemsGemCoin;

/**
 * The native game's side of the calls that the app makes into it (libgame and FMOD are not here):
 * each call is kept, in order, as its name and arguments.
 */
public class NativeGame {

	/**
	 * Static and kept across tests until reset(); each record is the name, a space, then the
	 * arguments, which the tests' parsing relies on.
	 */
	private static final List<String> calls = new ArrayList<String>();

	public static synchronized void called(String call) {
		calls.add(call);
	}

	public static synchronized List<String> calls() {
		// A copy, so callers can loop over it while other threads add calls.
		return new ArrayList<String>(calls);
	}

	public static synchronized void reset() {
		calls.clear();
	}

	@Implements(className = "com.telrevel.vikingwars.main.GemsBilling")
	public static class Billing {
		@Implementation
		protected void verifyPurchase(String signedData, String signature) {
			// Only the signed data is recorded; the signature is dropped.
			called("verifyPurchase " + signedData);
		}

		@Implementation
		protected void verifyPurchaseGift(String signedData, String signature, int friendUid) {
			called("verifyPurchaseGift " + friendUid + " " + signedData);
		}

		@Implementation
		protected void verifyPurchaseInPopupShop(String signedData, String signature, int setId) {
			called("verifyPurchaseInPopupShop " + setId + " " + signedData);
		}
	}

	@Implements(GemsGemCoin.class)
	public static class GemCoin {
		@Implementation
		protected void requestVerifyPurchase(String email, String uuid, boolean isGift, int receiverUid) {
			// Tests read this record by position: email first, isGift third, receiverUid last.
			called("requestVerifyPurchase " + email + " " + uuid + " " + isGift + " " + receiverUid);
		}
	}

	@Implements(platforms.minolor.GemsJNI.class)
	public static class Social {
		@Implementation
		protected static void invitationResult(int requestCode, String socialId) {
			called("invitationResult " + requestCode + " " + socialId);
		}

		@Implementation
		protected static void onCompleteSocialFriendInfo(String json) {
			called("onCompleteSocialFriendInfo " + json);
		}

		@Implementation
		protected static void setLocalUserInfo(String key, String val) {
			called("setLocalUserInfo " + key + " " + val);
		}

		@Implementation
		protected static void sendMyFriendInfoToGems(String json, boolean isLast) {
			// The flag goes before the JSON so a reader can split it off at the first space and
			// keep the JSON whole.
			called("sendMyFriendInfoToGems " + isLast + " " + json);
		}

		@Implementation
		protected static void sendMyGameFriendInfoToGems(String json, boolean isLast) {
			called("sendMyGameFriendInfoToGems " + isLast + " " + json);
		}
	}

	@Implements(Gems.class)
	public static class Game extends org.robolectric.shadows.ShadowActivity {
		@Implementation
		protected void refreshUserData() {
			called("refreshUserData");
		}

		@Implementation
		protected static void exitGame() {
			called("exitGame");
		}

		@Implementation
		protected static void restartGame() {
			called("restartGame");
		}
	}

	@Implements(FModAudioPlayer.class)
	public static class Sound {
		@Implementation
		protected void cBegin(String mediaPath) {
			called("cBegin " + mediaPath);
		}

		@Implementation
		protected static void cPlayBackgroundMusic(String name) {
			called("cPlayBackgroundMusic " + name);
		}

		@Implementation
		protected static void cPauseBackgroundMusic() {
			called("cPauseBackgroundMusic");
		}

		@Implementation
		protected static void cResumeBackgroundMusic() {
			called("cResumeBackgroundMusic");
		}

		@Implementation
		protected static void cStopBackgroundMusic() {
			called("cStopBackgroundMusic");
		}

		@Implementation
		protected static void cSetBackgroundMusicVolume(float volume) {
			called("cSetBackgroundMusicVolume " + volume);
		}

		@Implementation
		protected static void cPlayEffect(String name) {
			called("cPlayEffect " + name);
		}

		@Implementation
		protected static void cSetEffectVolume(float volume) {
			called("cSetEffectVolume " + volume);
		}

		@Implementation
		protected static void cStopAllEffects() {
			called("cStopAllEffects");
		}
	}
}
