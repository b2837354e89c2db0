/*
 * Finds the launcher screen through the package manager instead of naming it, builds it with the
 * launcher intent and lets the main looper run so the list lays out its rows. It then reads each
 * row's text, prints the title and rows, checks them, and taps one row to check which screen it
 * starts.
 */
package com.mivorio.dev24957.app143700;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a launcher does and prints the dashboard's rows; README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherListsTheScreensAndATapOpensOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        // The app declares exactly one launcher activity.
        assertEquals(1, launchers.size());

        // asSubclass fails at once if the declared class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity dashboard = Robolectric.buildActivity(launcher, main).setup().get();
        // Runs pending main-thread work so the RecyclerView creates its child rows before they are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = (RecyclerView) dashboard.findViewById(R.id.recyclerView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            rows.add(((TextView) list.getChildAt(i)).getText().toString());
        System.out.println(dashboard.getTitle() + ": " + rows);
        // Row order follows the configured class array; each text is that screen's label.
        assertEquals(Arrays.asList("Contact Us", "Custom Page", "Social Page", "Website"), rows);

        // The second row is Custom Page, so its tap must start Custompage45877.
        list.getChildAt(1).performClick();
        assertEquals(Custompage45877.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }
}
