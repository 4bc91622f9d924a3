package com.minolor.gemcoinsdk.view;

/**
 * The login screen of the buy flow: the same login as GCLoginFragment.
 */
public class GCBuyLoginFragment extends GCLoginFragment {
}
