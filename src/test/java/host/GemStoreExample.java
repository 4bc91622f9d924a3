package host;

import android.os.Bundle;
import android.widget.TextView;

import com.minolor.gemstore.sdk.GSManager;
import com.minolor.gemstore.sdk.OnGSResponseListener;
import com.minolor.gemstore.sdk.data.GSIABProduct;
import com.minolor.gemstore.sdk.data.GSResponse;

import org.junit.Test;

/**
 * The README's GemStore example: a game (ExampleGame) that uses the SDK as its developer would,
 * run on a device (Robolectric) with the GemStore app's stand-in installed, against the stand-in
 * shop server, which has the game's products. It prints each screen and what it shows, and plays
 * the user on the store's login and terms screens.
 */
public class GemStoreExample extends GemStoreHost {

	/** The example game: init, the license key and mode, isValid, and its product list. */
	public static class ExampleGame extends Game implements OnGSResponseListener {
		private TextView log;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			log = new TextView(this);
			setContentView(log);
			GSManager gemStore = GSManager.getInstance();
			gemStore.init(this);
			gemStore.setMode(GSManager.MODE_TEST);
			gemStore.setLicenseKey(""); // a slip, which isValid reports (2006)
			// With the empty key isValid answers 2006, which none of the branches in next() takes,
			// so this call only logs and the key set next starts the real chain.
			next();
			gemStore.setLicenseKey("YOUR_GEMSTORE_LICENSE_KEY");
			next();
		}

		/** What isValid says is missing comes next: the login, the terms, else the products. */
		private void next() {
			GSManager gemStore = GSManager.getInstance();
			GSResponse valid = gemStore.isValid(this);
			log.append("isValid: " + valid.returnCode + " " + valid.returnMessage + "\n");
			// Any code other than these three is only logged, so the chain stops there.
			if (valid.returnCode == 2003) {
				gemStore.loginGemStore(this, 1, this);
			} else if (valid.returnCode == 2008) {
				gemStore.checkUserAgreement(this, 2, this);
			} else if (valid.returnCode == 0) {
				gemStore.requestIABProductList(this, 3, this);
			}
		}

		public void onStartTask(int id) {
		}

		public void onFinishTask(int id, GSResponse response) {
			log.append(response.returnCode + " " + response.returnMessage + "\n");
			// Only request 3, the product list started by next(), carries a list of GSIABProduct
			// in value.
			if (id == 3 && response.returnCode == GSResponse.TASK_COMPLETED) {
				for (Object item : (java.util.List<?>) response.value) {
					log.append(((GSIABProduct) item).subject + ": " + ((GSIABProduct) item).price + "\n");
				}
			} else if (response.returnCode == 3001 || response.returnCode == 9001) {
				// After these two codes from the login or terms call, isValid is asked again so
				// the next missing step starts; any other answer ends the chain.
				next();
			}
		}
	}

	public GemStoreExample() {
		device = new Device(System.out);
	}

	@Test
	public void run() throws Exception {
		String game = org.robolectric.RuntimeEnvironment.getApplication().getPackageName();
		shop.addProduct(game, "gem_100", "100 gems", 15000, false);
		shop.addProduct(game, "no_ads", "No ads", 30000, true);
		device.open(ExampleGame.class);
		device.until(() -> device.current().getClass().getSimpleName().equals("LoginActivitySDK"));
		device.type("Account", "ann@example.com");
		device.tap("Log in");
		// The terms screen can still be current while it closes; wait for one that is live before
		// tapping.
		device.until(() -> device.current().getClass().getSimpleName().equals("AgreeToStartSDK") && !device.current().isFinishing());
		device.tap("Agree");
		// 30000 is the price given to no_ads above, so this line shows the list reached the game.
		device.until(() -> Device.texts(device.current()).toString().contains("No ads: 30000"));
	}
}
