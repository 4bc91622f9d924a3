package io.fiverocks.android;

/**
 * Stand-in for the FiveRocks SDK (see FiveRocks): what happens to a placement's content.
 */
public interface FiveRocksListener {

	void onPlacementContentNone(String placement);

	void onPlacementContentReady(String placement);

	void onPlacementContentShow(String placement);

	void onPlacementContentClose(String placement);

	void onPlacementContentDismiss(String placement, ActionRequest actionRequest);

	void onPlacementContentClick(String placement, ActionRequest actionRequest);
}
