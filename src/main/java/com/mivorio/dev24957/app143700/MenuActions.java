/*
 * Menu item handlers for the screens built on AppCompatActivity; each returns true so the caller
 * can report the item as handled and skip the default handling.
 */
package com.mivorio.dev24957.app143700;

import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

final class MenuActions {
	/**
	 * Up closes this screen, which shows whichever screen lies beneath it in the task.
	 */
	static boolean navigateUp(AppCompatActivity activity) {
		activity.finish();
		return true;
	}

	/**
	 * Shows the app's name and version in a dialog.
	 */
	static boolean showAbout(AppCompatActivity activity) {
		// Stays empty if the lookup fails, so the dialog still opens with a blank version.
		String version = "";
		try {
			version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e) {
			// The app always finds itself.
		}
		new AlertDialog.Builder(activity)
				.setTitle(R.string.app_name)
				.setMessage(activity.getString(R.string.about_version, version))
				.setPositiveButton(android.R.string.ok, null)
				.show();
		return true;
	}
}
