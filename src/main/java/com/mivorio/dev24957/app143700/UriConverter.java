package com.mivorio.dev24957.app143700;

import android.net.Uri;

final class UriConverter {
	/**
	 * Hands the link on as the intent takes it. No caller says what the number means, so it
	 * changes nothing.
	 */
	static Uri convert(Uri uri, int code) {
		return uri;
	}

	/**
	 * The absolute link that an outside app opens: a link without a scheme but with a host gets
	 * https; one with neither cannot be made absolute.
	 */
	static Uri toExternalUri(Uri uri) {
		if (uri.isAbsolute())
			return uri;
		if (uri.getAuthority() != null)
			return uri.buildUpon().scheme("https").build();
		throw new IllegalArgumentException("Not an absolute link: " + uri);
	}
}
