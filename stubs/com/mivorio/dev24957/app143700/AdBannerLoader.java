/*
 * Stand-in for the ad layer: no ad network is named anywhere and every screen's setting is
 * "none", so no banner is shown and the ad container is hidden.
 */
package com.mivorio.dev24957.app143700;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

final class AdBannerLoader {
	/**
	 * Shows no banner, whatever the size or placement, and hides the container.
	 */
	static void loadBanner(Activity activity, LinearLayout container, Enum<?>... sizeOrPlacement) {
		if (container != null)
			container.setVisibility(View.GONE);
	}

	/**
	 * No banner is shown, so there is nothing to refresh.
	 */
	static void updateAds() {
	}
}
