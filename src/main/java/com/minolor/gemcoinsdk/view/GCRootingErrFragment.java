package com.minolor.gemcoinsdk.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.minolor.gemcoinsdk.R;

/**
 * Tells that GemCoin does not run on a rooted device; only the quit button leads out.
 */
public class GCRootingErrFragment extends GCFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		initGCFragment();
		// No listeners are set here. The layout alone makes up the screen.
		return inflater.inflate(R.layout.gc_fragment_rooting_err, null);
	}
}
