/*
 * Checks the Dashboard's share and about menu items, Up on a screen opened from it, and the ad
 * containers, all under Robolectric.
 */
package com.mivorio.dev24957.app143700;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DashboardMenuTest {
    /**
     * JUnit makes a new instance for each test method, so every test gets a freshly set-up
     * dashboard.
     */
    private final Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();

    @Test
    public void shareStartsAChooserOverTheAppsNameAndStoreLink() {
        shadowOf(dashboard).clickMenuItem(R.id.share);

        Intent chooser = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        // The chooser carries the plain-text send intent as its EXTRA_INTENT; its text is
        // share_text filled with the app name and the package name.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("App143700 https://play.google.com/store/apps/details?id=com.mivorio.dev24957.app143700",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aboutShowsTheAppsNameAndVersion() {
        shadowOf(dashboard).clickMenuItem(R.id.about);

        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        // The dialog is the support AlertDialog, so its title sits in the appcompat alertTitle
        // view.
        assertEquals("App143700", ((TextView) about.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        // The message is about_version filled with the package's versionName.
        assertEquals("Version 1.0", ((TextView) about.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void homeFinishesTheScreenOpenedFromTheDashboard() {
        Contact3603 contact = Robolectric.buildActivity(Contact3603.class).setup().get();

        // Up on a screen opened from the dashboard is expected to finish that screen.
        shadowOf(contact).clickMenuItem(android.R.id.home);

        assertTrue(contact.isFinishing());
    }

    @Test
    public void adContainersAreHidden() {
        // Both the dashboard and a web screen are expected to keep their ad container gone.
        assertEquals(View.GONE, dashboard.findViewById(R.id.contentAdLayout).getVisibility());
        Website699293 website = Robolectric.buildActivity(Website699293.class).setup().get();
        assertEquals(View.GONE, website.findViewById(R.id.contentAdLayout).getVisibility());
    }
}
