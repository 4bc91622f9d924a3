package host;

import com.telrevel.vikingwars.main.Gems;

import org.junit.Test;

/**
 * The README's start: the app installed and launched on a device (Robolectric), with the stand-in
 * servers on this machine. It tells each screen the app reaches and what it shows, playing the
 * user where the app waits for one: the LINE login with its terms, the close button of each
 * event and notice, and the OK of the help page that the game opens.
 */
public class StartApp extends AppTestBase {

	public StartApp() {
		device = new Device(System.out);
		shippedAddress = true;
	}

	@Test
	public void start() throws Exception {
		gameServer.addEvent("Viking festival", "");
		gameServer.addNotice("Server news");

		logInWithLine();
		device.until(() -> device.current().getClass().getSimpleName().equals("ActivityEvent") || device.current() instanceof Gems);
		// Events show Close and the last notice OK; each tap waits for the next live screen or the
		// game.
		while (!(device.current() instanceof Gems)) {
			device.tap(Device.texts(device.current()).contains("Close") ? "Close" : "OK");
			device.until(() -> device.current() instanceof Gems || !device.current().isFinishing());
		}

		// On the game screen the native game opens a page without an address once (nothing
		// opens), then the help page, which the user closes.
		System.out.println("    (the game opens a page without an address)");
		// The empty address is the case where nothing must open.
		com.telrevel.vikingwars.main.GemsJNI.openWeb("", true);
		System.out.println("    (the game opens its help page)");
		com.telrevel.vikingwars.main.GemsJNI.onClickHelpMsg();
		device.until(() -> Device.texts(device.current()).contains("Help"));
		device.tap("OK");
		device.until(() -> !Device.texts(device.current()).contains("Help"));
	}
}
