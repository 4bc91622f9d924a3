package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.linecorp.common.android.scc.impl.SCCImpl;
import com.linecorp.common.android.scc.impl.SCCUUIDManager;
import com.linecorp.lgcorelite.LGCoreLite;
import com.linecorp.lgcorelite.LGScc;
import com.linecorp.lgcorelite.util.LGResourceUtil;
import com.minolor.gemcoincore.common.GcSettings;
import com.minolor.gemcoincore.common.LoginDbHelper;
import com.telrevel.vikingwars.gcm.GemsGCMHelper;
import com.telrevel.vikingwars.main.FModAudioPlayer;
import com.telrevel.vikingwars.main.Gems;
import com.telrevel.vikingwars.main.GemsManager;
import com.telrevel.vikingwars.utils.GemsConfig;
import com.telrevel.vikingwars.utils.GemsUnpackageUtil;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import platforms.fiverocks.Gems5Rocks;
import platforms.gemcoin.GemsGemCoin;
import platforms.line.GemsLine;
import platforms.minolor.Platform;

/**
 * The device as the app's host: a new process of the app, and the activities it starts, each
 * brought up as Android would while the one before it goes to the background.
 */
public class Device {

	/** An activity brought up, and the one it answers to when it was started for a result. */
	private static class Started {
		ActivityController<? extends Activity> controller;
		Started resultTo;
		Intent intent;
		boolean resumed;

		/**
		 * Only a resumed activity is paused and stopped, and destroy runs once.
		 */
		void end() {
			if (resumed) {
				controller.pause().stop();
			}
			if (!controller.get().isDestroyed()) {
				controller.destroy();
			}
		}
	}

	/**
	 * The head of the list is the activity in front: push, peek and pop all work there.
	 */
	private final LinkedList<Started> stack = new LinkedList<Started>();
	private final List<String> screens = new ArrayList<String>();
	private PrintStream out = null;
	/**
	 * The texts printed last; show prints again only when they change.
	 */
	private List<String> shown = null;

	/** Tells, on out, each screen the app brings up and what it shows as that changes. */
	public Device(PrintStream out) {
		this.out = out;
	}

	public Device() {
	}

	/** Static state goes with the process; a new process starts without it. */
	public static void newProcess() throws Exception {
		// Every static field that a process keeps is set back to what a fresh load has. The event
		// and notice lists become empty, and the unpack version becomes -1.
		AndroidHost.reset(GemsManager.class, "ms_kData", null);
		AndroidHost.reset(Platform.class, "ms_data", null);
		AndroidHost.reset(GemsLine.class, "m_instance", null);
		AndroidHost.reset(GemsGemCoin.class, "m_instance", null);
		AndroidHost.reset(Gems5Rocks.class, "m_instance", null);
		AndroidHost.reset(GemsGCMHelper.class, "instance", null);
		AndroidHost.reset(FModAudioPlayer.class, "ms_Player", null);
		AndroidHost.reset(Gems.class, "m_kGems", null);
		for (String name : new String[] { "serverSet", "baseUrlMaster", "baseUrlGame", "baseUrlCheat", "baseUrlMasterSSL", "baseUrlGameSSL",
				"baseUrlCheatSSL" }) {
			AndroidHost.reset(GemsConfig.class, name, null);
		}
		AndroidHost.reset(GemsConfig.class, "eventList", new ArrayList<Object>());
		AndroidHost.reset(GemsConfig.class, "noticeList", new ArrayList<Object>());
		AndroidHost.reset(GemsUnpackageUtil.class, "m_iCurrentVersion", -1);
		AndroidHost.reset(LGCoreLite.class, "instance", null);
		AndroidHost.reset(LGCoreLite.class, "isLoginActivated", false);
		AndroidHost.reset(LGCoreLite.class, "isSccPaused", false);
		AndroidHost.reset(LGCoreLite.class, "isHomeKeyPressed", false);
		Field receivers = LGCoreLite.class.getDeclaredField("mapBroadcastReceiver");
		receivers.setAccessible(true);
		((Map<?, ?>) receivers.get(null)).clear();
		AndroidHost.reset(LGResourceUtil.class, "sAppContext", null);
		AndroidHost.reset(LGResourceUtil.class, "sActivity", null);
		AndroidHost.reset(LGScc.class, "sccManager", null);
		AndroidHost.reset(SCCImpl.class, "sInstance", null);
		AndroidHost.reset(SCCUUIDManager.class, "uuid", null);
		AndroidHost.reset(LoginDbHelper.class, "instance", null);
		GcSettings.setLoginKey("");
	}

	/** The user taps the app's icon. */
	public Activity launch() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(
				RuntimeEnvironment.getApplication().getPackageName());
		return start(launcher);
	}

	/** An activity of the app brought up in front, as a game that uses an SDK is. */
	public <T extends Activity> T open(Class<T> type) throws Exception {
		return type.cast(start(new Intent(RuntimeEnvironment.getApplication(), type)));
	}

	private Activity start(Intent intent) throws Exception {
		Started started = new Started();
		started.intent = intent;
		Started top = stack.peek();
		if (top != null) {
			// a finishing activity in front did not start this one: the one under it did
			Started caller = top.controller.get().isFinishing() && stack.size() > 1 ? stack.get(1) : top;
			if (startedForResult(caller, intent)) {
				started.resultTo = caller;
			}
			// A finishing front activity is ended; any other is paused and stopped and stays on
			// the stack.
			if (top.controller.get().isFinishing()) {
				stack.pop().end();
			} else {
				top.controller.pause().stop();
				top.resumed = false;
			}
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		started.controller = Robolectric.buildActivity(type, intent).create();
		stack.push(started);
		// An activity that finishes in onCreate is not started or resumed, but it is pushed and
		// listed; until pops it later, through finishTop.
		if (!started.controller.get().isFinishing()) {
			started.controller.start().postCreate(null).resume().visible();
			started.resumed = true;
		}
		screens.add(type.getName());
		if (out != null) {
			out.println(type.getName());
			show();
		}
		return started.controller.get();
	}

	/** Whether the caller started the intent for a result; that record is then taken. */
	private static boolean startedForResult(Started caller, Intent intent) {
		// The record is taken only when it matches the intent, so a record for another start stays
		// for its own activity.
		ShadowActivity.IntentForResult forResult = shadowOf(caller.controller.get()).peekNextStartedActivityForResult();
		if (forResult != null && forResult.intent.filterEquals(intent)) {
			shadowOf(caller.controller.get()).getNextStartedActivityForResult();
			return true;
		}
		return false;
	}

	/** The activity in front finished: it goes, answering its caller, and the one under it comes back. */
	private void finishTop() {
		Started top = stack.pop();
		if (top.resultTo == null && !stack.isEmpty() && startedForResult(stack.peek(), top.intent)) {
			top.resultTo = stack.peek(); // the caller's thread recorded it after the start
		}
		Activity done = top.controller.get();
		top.end();
		// A result goes only to a caller that is not destroyed.
		if (top.resultTo != null && !top.resultTo.controller.get().isDestroyed()) {
			shadowOf(top.resultTo.controller.get()).receiveResult(top.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		}
		// Finishing activities under it go as well, so the one that comes back is live.
		while (!stack.isEmpty() && stack.peek().controller.get().isFinishing()) {
			stack.pop().end();
		}
		if (!stack.isEmpty()) {
			stack.peek().controller.restart().resume();
			stack.peek().resumed = true;
		}
	}

	/** An intent delivered to the activity in front, as when the app is opened by a link again. */
	public void newIntent(Intent intent) {
		// Android delivers a new intent to a paused activity, then resumes it.
		stack.peek().controller.pause().newIntent(intent).resume();
	}

	/** The activity in front. */
	public Activity current() {
		return stack.peek().controller.get();
	}

	/** The activities brought up so far, by class name. */
	public List<String> screens() {
		return screens;
	}

	/**
	 * Lets the app run, going along with each activity it starts, until the condition holds, for
	 * ten seconds at most.
	 */
	public void until(Callable<Boolean> condition) throws Exception {
		// Ten seconds in all. The deadline is checked only on a pass that neither starts nor ends
		// an activity.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (out != null) {
				show();
			}
			if (condition.call()) {
				return;
			}
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// An intent with no component, or for another package whose activity does not resolve,
			// is not brought up.
			if (next != null && next.getComponent() != null
					&& (next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())
							|| RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0) != null)) {
				Thread.sleep(10); // an app thread that started it for a result may still be recording that
				start(next);
				continue;
			}
			// At least one activity stays: the last one is never popped here, even when it
			// finishes.
			if (stack.size() > 1 && current().isFinishing()) {
				finishTop();
				continue;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the app did not get there; screens: " + screens);
			}
			Thread.sleep(10);
		}
	}

	/** Runs the app until an activity of the type is in front. */
	public <T extends Activity> T reach(final Class<T> type) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				// A finishing activity of the type does not count.
				return type.isInstance(current()) && !current().isFinishing();
			}
		});
		return type.cast(current());
	}

	/** The texts a person sees on the activity and on the dialog over it. */
	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			// Dialog texts follow the activity's texts.
			collect(dialog.getWindow().getDecorView(), texts);
		}
		return texts;
	}

	private void show() {
		List<String> texts = texts(current());
		if (!texts.equals(shown)) {
			out.println("    " + texts);
			shown = texts;
		}
	}

	/** The user types into the field that shows the hint, on the activity in front. */
	public void type(String hint, String text) {
		View field = null;
		// If several fields show the hint, the last one is used.
		for (View view : current().getWindow().getDecorView().getTouchables()) {
			if (view instanceof TextView && hint.equals(String.valueOf(((TextView) view).getHint()))) {
				field = view;
			}
		}
		if (out != null) {
			out.println("    (the user types \"" + text + "\")");
		}
		((TextView) field).setText(text);
	}

	/** The user taps what shows the text: on the dialog in front, else on the activity. */
	public void tap(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View view = null;
		if (dialog != null && dialog.isShowing()) {
			view = find(dialog.getWindow().getDecorView(), text);
		}
		if (view == null) {
			view = find(current().getWindow().getDecorView(), text);
		}
		if (view == null) {
			throw new AssertionError("nothing shows " + text + " on " + texts(current()));
		}
		if (out != null) {
			out.println("    (the user taps \"" + text + "\")");
		}
		view.performClick();
	}

	private static View find(View view, String text) {
		// A view that is not visible is skipped with everything under it.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		// The text must match whole, not in part.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// A determinate bar reads as progress over max, for example "[3/10]"; an indeterminate one
		// adds nothing. A view's own entry is one of these at most, and its children are still
		// visited.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ProgressBar && !((ProgressBar) view).isIndeterminate()) {
			texts.add("[" + ((ProgressBar) view).getProgress() + "/" + ((ProgressBar) view).getMax() + "]");
		} else if (view instanceof WebView && ((WebView) view).getUrl() != null) {
			texts.add("<" + ((WebView) view).getUrl() + ">");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
