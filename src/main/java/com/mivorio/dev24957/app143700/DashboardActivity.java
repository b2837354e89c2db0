/*
 * Base for dashboard screens on MivorioRecyclerActivity. Subclasses decide through
 * shouldHideActionBar and shouldShowAds whether the action bar is hidden and an ad banner is
 * loaded. When the bar stays visible, onCreate finds this class's position in getActivityClasses
 * by matching its full class name. The options menu adds a share action that starts a share
 * intent, passes other items to ActivityUtils.handleMenuItem, and finally falls back to the base
 * class.
 */
package com.mivorio.dev24957.app143700;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;

public abstract class DashboardActivity extends MivorioRecyclerActivity {

    // The index of this activity in the list of activity classes

    int classIndex = -1;
    private ImageView backgroundImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // When the bar is hidden, classIndex is not looked up and stays at its current value.
        boolean hideActionBar = shouldHideActionBar();

        if(hideActionBar) {
            ActionBar actionBar = getSupportActionBar();

            if(actionBar != null)
                actionBar.hide();
        }
        else if(classIndex == -1) {

            // List entries are relative to the package, so the package name and a dot are prefixed
            // before comparing; package a.b with entry Home matches class a.b.Home, and no match
            // leaves -1.
            String activityClass = getClass().getName();
            String packagePrefix = getPackageName() + ".";

            // Look up the index of this activity's class; -1 if it is not listed

            int i = -1;
            String[] activities = getActivityClasses();

            for (int index = 0; index < activities.length; index++) {
                if(activityClass.equals(packagePrefix + activities[index])) {
                    i = index;
                    break;
                }
            }

            classIndex = i;
        }

        if(shouldShowAds())
            AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        // Ads are updated even when no banner was loaded here.
        AdBannerLoader.updateAds();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops the drawables held by the image so they can be released once the activity is gone.
        if(backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();

        if(inflater != null)
            inflater.inflate(R.menu.dashboard_options_menu, menu);

        // The share item is added in code after the inflated menu.
        MenuItem shareItem = menu.add(Menu.NONE, R.id.share, 0, R.string.options_menu_share);

        // The share item is pinned to the action bar with its share icon.
        if(shareItem != null) {
            shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            if(shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Share is handled here before ActivityUtils or the base class see the item.
        if (item.getItemId() == R.id.share) {
            Intent i = ContactActions.createShareIntent(this);

            startActivity(i);

            return true;
        }

        if(ActivityUtils.handleMenuItem(this, item))
            return true;

        // All other menu options are handled by the base class

        return super.onOptionsItemSelected(item);
    }

    /**
     * Read once in onCreate, after the base class has set up the activity.
     */
    protected abstract boolean shouldHideActionBar();

    protected abstract boolean shouldShowAds();
}
