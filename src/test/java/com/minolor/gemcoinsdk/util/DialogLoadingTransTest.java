package com.minolor.gemcoinsdk.util;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogLoadingTransTest {

	@Test
	public void showsThePinnedLayoutAndReportsBack() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final boolean[] finished = new boolean[1];
		DialogLoadingTrans dialog = new DialogLoadingTrans(activity);
		dialog.setOnFinish(new DialogLoadingTrans.OnFinish() {
			@Override
			public void onFinish() {
				finished[0] = true;
			}
		});
		dialog.show();

		ViewGroup content = (ViewGroup) dialog.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof ProgressBar);
		dialog.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(finished[0]);
		assertTrue(dialog.isShowing());
	}
}
