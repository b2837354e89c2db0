package com.mivorio.dev24957.app143700;

/**
 * The launcher: lists the app's screens with the action bar and its menu shown.
 */
public class Dashboard extends DashboardActivity {

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.app_name);
    }

    @Override
    protected final boolean resolveHomeClass() {
        return false;
    }

    @Override
    protected final boolean shouldHideActionBar() {
        return false;
    }

    @Override
    protected final boolean shouldShowAds() {
        return true;
    }
}
