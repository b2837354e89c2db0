package com.mivorio.dev24957.app143700;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

final class ContactActions {
	/**
	 * Starts the intent, or shows the message when no app takes it.
	 */
	private static void startOrToast(Context context, Intent intent, int messageId) {
		try {
			context.startActivity(intent);
		}
		catch (ActivityNotFoundException e) {
			Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Opens the dialer with the number filled in; it does not place the call.
	 */
	static void dialNumber(Context context, String number) {
		startOrToast(context, new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null)), R.string.dialer_not_available);
	}

	static void sendEmail(Context context, String address, String subject, String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		startOrToast(context, intent, R.string.no_email_clients_configured);
	}

	/**
	 * Throws ActivityNotFoundException when no app can open the URL; callers report it.
	 */
	static void openUrl(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * coordinates are "latitude,longitude"; the label names the marker.
	 */
	static void openCoordinates(Context context, String coordinates, String label) {
		openMap(context, coordinates + "(" + label + ")");
	}

	static void openLocation(Context context, String address, String label) {
		openMap(context, address + " (" + label + ")");
	}

	private static void openMap(Context context, String query) {
		startOrToast(context, new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(query))), R.string.no_app_found_to_open_map_location);
	}

	/**
	 * A chooser over a plain-text share of the app's name and its store link.
	 */
	static Intent createShareIntent(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_text, context.getString(R.string.app_name), context.getPackageName()));
		return Intent.createChooser(send, context.getString(R.string.options_menu_share));
	}

	/**
	 * The intent for an sms or smsto link: sms views the message, smsto composes one.
	 */
	static Intent createMessageIntent(Uri uri, String scheme) {
		return new Intent("sms".equals(scheme) ? Intent.ACTION_VIEW : Intent.ACTION_SENDTO, uri);
	}

	/**
	 * Opens the screen named by the link's host on the page named by its path; a bare slash names
	 * no page, so the screen opens its start page. False when no screen has that name.
	 */
	static boolean openInternalLink(Context context, Uri uri) {
		String className = ActivityUtils.resolveActivityClass(context, uri.getHost());
		if (className.equals(""))
			return false;

		Intent intent = new Intent().setClassName(context, className);
		intent.putExtra("com.mivorio.dev24957.app143700.NAVIGATION_PAGE", "/".equals(uri.getPath()) ? "" : uri.getPath());
		context.startActivity(intent);
		return true;
	}
}
