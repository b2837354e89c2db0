package com.mivorio.dev24957.app143700;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of every screen: sets the layout and title from the subclass's hooks, shows the Up arrow
 * when the subclass asks for it, tints with the accent colour and reloads ads after a restart.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    static class ActivityHelper {
        /**
         * True when the name is one of the app's screens.
         */
        boolean resolveActivityClass(Context context, String name) {
            return !ActivityUtils.resolveActivityClass(context, name).equals("");
        }
    }

    public abstract String[] getActivityClasses();

    protected abstract String getActivityTitle();

    protected abstract void setMainLayout();

    protected abstract boolean resolveHomeClass();

    /**
     * Tints the screen's icons with the given colour; screens without icons keep this no-op.
     */
    protected void tintIcons(int color) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setMainLayout();
        setTitle(getActivityTitle());

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && resolveHomeClass())
            actionBar.setDisplayHomeAsUpEnabled(true);

        tintIcons(ContextCompat.getColor(this, R.color.colorAccent));
    }

    protected void setActivityTitle(int titleId) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setTitle(titleId);
    }

    public void reloadAds() {
        AdBannerLoader.updateAds();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        reloadAds();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (ActivityUtils.handleMenuItem(this, item))
            return true;

        return super.onOptionsItemSelected(item);
    }
}
