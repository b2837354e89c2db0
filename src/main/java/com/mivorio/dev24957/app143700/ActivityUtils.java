/*
 * Maps activity class names listed in the activity_000_classes string array to package-qualified
 * names and list positions, and sends the home and about menu items to MenuActions.
 */
package com.mivorio.dev24957.app143700;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

final class ActivityUtils {
	static String resolveActivityClass(Context context, String targetName) {
		int[] classArrays = new int[1];
		classArrays[0] = R.array.activity_000_classes;
		for (int classArray : classArrays) {
			// Matching ignores case, so target "home" finds entry "Home" and returns the package
			// name plus ".Home"; with no match in any array the result is an empty string.
			for (String className : context.getResources().getStringArray(classArray)) {
				if (className.equalsIgnoreCase(targetName)) {
					return context.getPackageName() + "." + className;
				}
			}
		}

		return "";
	}

	static int indexOfActivity(Context context) {
		int index = -1;
		String[] classes = context.getResources().getStringArray(R.array.activity_000_classes);
		String activityName = context.getClass().getName();
		String packaged = context.getPackageName() + ".";
		for (String className : classes) {
			index++;
			// Unlike the lookup above, this match is case-sensitive; the index is zero-based, and
			// -1 means the context's class is not listed.
			if (activityName.equals(packaged + className)) {
				return index;
			}
		}
		return -1;
	}

	static boolean handleMenuItem(AppCompatActivity activity, MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				return MenuActions.navigateUp(activity);
			case R.id.about:
				return MenuActions.showAbout(activity);
			default:
				// Unhandled items return false so the caller can process them.
				return false;
		}
	}
}
