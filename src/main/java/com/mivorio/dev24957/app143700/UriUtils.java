package com.mivorio.dev24957.app143700;

import android.net.Uri;
import android.telephony.PhoneNumberUtils;

final class UriUtils {
	private static final int DISPLAY_LENGTH = 40;

	/**
	 * Links of the app's own scheme name one of its screens: mivorio://Screen/page.html.
	 */
	static boolean isInternalLink(Uri uri) {
		return "mivorio".equals(uri.getScheme());
	}

	static String getDisplayUrl(Uri uri) {
		return Uri.decode(uri.toString());
	}

	/**
	 * Keeps the first characters of a long display URL and marks the cut with an ellipsis.
	 */
	static String formatDisplayUrl(String displayUrl) {
		if (displayUrl.length() <= DISPLAY_LENGTH)
			return displayUrl;
		return displayUrl.substring(0, DISPLAY_LENGTH - 1) + "\u2026";
	}

	/**
	 * The tel link with keypad letters turned into their digits and only the number's dialable
	 * characters kept.
	 */
	static Uri toPhoneUri(Uri uri) {
		return Uri.fromParts("tel", PhoneNumberUtils.stripSeparators(PhoneNumberUtils.convertKeypadLettersToDigits(uri.getSchemeSpecificPart())), null);
	}

	/**
	 * The app's own asset pages and links that only a WebView can show stay in the WebView.
	 */
	static boolean shouldLoadInWebView(Uri uri) {
		String scheme = uri.getScheme();
		return uri.toString().startsWith("file:///android_asset/") || "javascript".equals(scheme)
				|| "about".equals(scheme) || "data".equals(scheme) || "blob".equals(scheme);
	}
}
