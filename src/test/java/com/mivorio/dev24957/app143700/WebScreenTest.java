/*
 * Tests the web screens Website699293, Custompage45877 and Facebook34012 under Robolectric. Links
 * are followed by calling the installed WebViewClient's shouldOverrideUrlLoading directly, and
 * results are read as the next started intent, the WebView's last loaded URL or the latest toast.
 * noAppTakesIntents makes every later unresolvable start throw for the rest of that test, which
 * drives the failure paths. Page loads, menu refresh, back key, downloads, the chrome client and
 * pause and resume are driven through the WebView shadow.
 */
package com.mivorio.dev24957.app143700;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.GeolocationPermissions;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebScreenTest {
    /**
     * The same extra key openInternalLink puts the page path under.
     */
    private static final String PAGE_EXTRA = "com.mivorio.dev24957.app143700.NAVIGATION_PAGE";

    private static WebView webView(Activity screen) {
        return (WebView) screen.findViewById(R.id.webView1);
    }

    /** Follows a link as the WebView does; true when the screen keeps it from loading. */
    private static boolean follow(Activity screen, String url) {
        WebView view = webView(screen);
        // True means the screen handled the link itself; false means the WebView loads it.
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    private static Intent started(Activity screen) {
        // Takes the next started intent off the queue; null when none was started.
        return shadowOf(screen).getNextStartedActivity();
    }

    private static void noAppTakesIntents() {
        // After this, any intent no activity resolves throws ActivityNotFoundException on start.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    @Test
    public void loadsTheStartUrlOrTheNavigationPageWithItsSettings() {
        Website699293 website = Robolectric.buildActivity(Website699293.class).setup().get();
        // With no page extra the screen loads its configured start URL, with JavaScript and DOM
        // storage on.
        assertEquals("https://www.example.org/", shadowOf(webView(website)).getLastLoadedUrl());
        assertTrue(webView(website).getSettings().getJavaScriptEnabled());
        assertTrue(webView(website).getSettings().getDomStorageEnabled());
        assertEquals("Website", website.getSupportActionBar().getTitle().toString());

        // The page path is joined onto the screen's own asset folder, giving page2.html under
        // Custompage45877.
        Intent page = new Intent().putExtra(PAGE_EXTRA, "/page2.html");
        Custompage45877 custom = Robolectric.buildActivity(Custompage45877.class, page).setup().get();
        assertEquals("file:///android_asset/Custompage45877/page2.html", shadowOf(webView(custom)).getLastLoadedUrl());

        Bundle state = new Bundle();
        custom.onSaveInstanceState(state);
        // The saved state includes the view hierarchy.
        assertTrue(state.containsKey("android:viewHierarchyState"));
    }

    @Test
    public void schemeLinksStartTheirIntents() {
        Website699293 website = Robolectric.buildActivity(Website699293.class).setup().get();
        // Each row is the link, the expected action and the expected intent data.
        String[][] links = {
                {"tel:555-0100", Intent.ACTION_DIAL, "tel:5550100"},
                {"tel:1-800-FLOWERS", Intent.ACTION_DIAL, "tel:18003569377"},
                {"sms:5550100", Intent.ACTION_VIEW, "sms:5550100"},
                {"smsto:5550100", Intent.ACTION_SENDTO, "smsto:5550100"},
                {"mailto:info@example.com", Intent.ACTION_VIEW, "mailto:info@example.com"},
                {"geo:40.7128,-74.0060", Intent.ACTION_VIEW, "geo:40.7128,-74.0060"},
                {"market://details?id=com.example", Intent.ACTION_VIEW, "market://details?id=com.example"},
                {"vnd.youtube:abc", Intent.ACTION_VIEW, "vnd.youtube:abc"}};
        for (String[] link : links) {
            assertTrue(link[0], follow(website, link[0]));
            Intent intent = started(website);
            assertEquals(link[0], link[1], intent.getAction());
            assertEquals(link[2], intent.getDataString());
        }
        // On this screen an ordinary https link stays in the WebView and starts nothing.
        assertFalse(follow(website, "https://www.example.org/next"));
        assertNull(started(website));
    }

    @Test
    public void withNoAppEachSchemeLinkToasts() {
        noAppTakesIntents();
        Facebook34012 social = Robolectric.buildActivity(Facebook34012.class).setup().get();
        // Each scheme's failure has its own message; sms and other unknown schemes use the URL
        // one.
        Object[][] links = {
                {"tel:555-0100", R.string.dialer_not_available},
                {"sms:5550100", R.string.no_app_found_to_open_url},
                {"mailto:info@example.com", R.string.no_email_clients_configured},
                {"geo:40.7128,-74.0060", R.string.no_app_found_to_open_map_location},
                {"market://details?id=com.example", R.string.no_app_found_to_open_market_link},
                {"vnd.youtube:abc", R.string.no_app_found_to_open_url}};
        for (Object[] link : links) {
            // Cleared first so each check sees only the toast from its own link.
            ShadowToast.reset();
            assertTrue(follow(social, (String) link[0]));
            assertEquals((String) link[0], social.getString((Integer) link[1]), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void internalLinksOpenTheNamedScreenOnItsPage() {
        Facebook34012 social = Robolectric.buildActivity(Facebook34012.class).setup().get();

        // The lowercase host still names Custompage45877, and its path is passed on as the page.
        assertTrue(follow(social, "mivorio://custompage45877/page2.html"));
        Intent screen = started(social);
        assertEquals(Custompage45877.class.getName(), screen.getComponent().getClassName());
        assertEquals("/page2.html", screen.getStringExtra(PAGE_EXTRA));

        // A bare slash passes an empty page, so the opened screen loads its start URL.
        assertTrue(follow(social, "mivorio://Website699293/"));
        Website699293 website = Robolectric.buildActivity(Website699293.class, started(social)).setup().get();
        assertEquals("https://www.example.org/", shadowOf(webView(website)).getLastLoadedUrl());

        // No screen has that name, so nothing starts and the link is reported as failed.
        assertTrue(follow(social, "mivorio://Nowhere/page.html"));
        assertNull(started(social));
        assertEquals("Failed to open mivorio://Nowhere/page.html", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void externalLinksModeOpensLinksOutsideAndKeepsAssetPagesInside() {
        // This screen opens web links in an outside app but keeps its own asset pages in the
        // WebView.
        Custompage45877 custom = Robolectric.buildActivity(Custompage45877.class).setup().get();

        assertTrue(follow(custom, "https://www.example.com/"));
        assertEquals("https://www.example.com/", started(custom).getDataString());
        assertTrue(follow(custom, "sms:5550100"));
        assertEquals(Intent.ACTION_VIEW, started(custom).getAction());
        assertFalse(follow(custom, "file:///android_asset/Custompage45877/page2.html"));
        assertNull(started(custom));

        // A relative link has neither scheme nor host, so it cannot be made absolute and is
        // reported as failed.
        assertTrue(follow(custom, "page3.html"));
        assertEquals("Failed to open page3.html", ShadowToast.getTextOfLatestToast());
        noAppTakesIntents();
        // With no app for the link the start fails and the no-app toast shows.
        assertTrue(follow(custom, "https://www.example.com/"));
        assertEquals(custom.getString(R.string.no_app_found_to_open_url), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutBlankReplaysTheLastLink() {
        Website699293 website = Robolectric.buildActivity(Website699293.class).setup().get();

        // An asset page stays in the WebView.
        assertFalse(follow(website, "file:///android_asset/webkit/"));
        follow(website, "https://www.example.org/next");
        // about:blank loads the last followed link again instead of a blank page.
        assertTrue(follow(website, "about:blank"));
        assertEquals("https://www.example.org/next", shadowOf(webView(website)).getLastLoadedUrl());

        follow(website, "tel:555-0100");
        // Drains the first dial intent so the next read gets the replay.
        started(website);
        assertTrue(follow(website, "about:blank"));
        // A replayed tel link starts its dial intent again, with the stripped number.
        assertEquals("tel:5550100", started(website).getDataString());
    }

    @Test
    public void refreshReloadsAndShowsProgressWhileAPageLoads() {
        Website699293 website = Robolectric.buildActivity(Website699293.class).setup().get();
        WebView view = webView(website);
        WebViewClient client = shadowOf(view).getWebViewClient();

        // While a page loads the refresh item shows a ProgressBar, and the finished page removes
        // it.
        client.onPageStarted(view, "https://www.example.org/", null);
        assertTrue(website.refreshItem.getActionView() instanceof ProgressBar);
        client.onPageFinished(view, "https://www.example.org/");
        assertNull(website.refreshItem.getActionView());

        // The refresh menu item reloads the WebView once.
        shadowOf(website).clickMenuItem(R.id.refresh);
        assertEquals(1, shadowOf(view).getReloadInvocations());
    }

    @Test
    public void backWalksTheWebViewHistory() {
        Facebook34012 social = Robolectric.buildActivity(Facebook34012.class).setup().get();
        // The WebView has history, so back goes back in it and the key is consumed.
        shadowOf(webView(social)).setCanGoBack(true);

        assertTrue(social.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(webView(social)).getGoBackInvocations());
    }

    @Test
    public void downloadsGoToAnAppForTheirTypeElseTheBrowser() {
        Custompage45877 custom = Robolectric.buildActivity(Custompage45877.class).setup().get();
        String url = "https://www.example.com/file.pdf";

        // A download with a known type opens its URL with that type.
        shadowOf(webView(custom)).getDownloadListener().onDownloadStart(url, "", "", "application/pdf", 10);
        Intent download = started(custom);
        assertEquals(Uri.parse(url), download.getData());
        assertEquals("application/pdf", download.getType());

        // No app takes the type, but a browser is registered for https views, so the URL is opened
        // again without a type.
        noAppTakesIntents();
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        IntentFilter webLinks = new IntentFilter(Intent.ACTION_VIEW);
        webLinks.addCategory(Intent.CATEGORY_DEFAULT);
        webLinks.addDataScheme("https");
        shadowOf(custom.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(custom.getPackageManager()).addIntentFilterForActivity(browser, webLinks);
        shadowOf(webView(custom)).getDownloadListener().onDownloadStart(url, "", "", "application/x-unknown", 10);
        download = started(custom);
        assertEquals(Uri.parse(url), download.getData());
        assertNull(download.getType());
    }

    @Test
    public void chromeClientDeniesLocationDoublesTheQuotaAndPauseReachesTheWebView() {
        ActivityController<Custompage45877> controller = Robolectric.buildActivity(Custompage45877.class).setup();
        WebView view = webView(controller.get());
        final Object[] answer = new Object[2];
        shadowOf(view).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://www.example.com", new GeolocationPermissions.Callback() {
            @Override
            public void invoke(String origin, boolean allow, boolean retain) {
                answer[0] = origin;
                answer[1] = allow;
            }
        });
        assertEquals("https://www.example.com", answer[0]);
        // Location requests are answered for the same origin with a denial.
        assertEquals(false, answer[1]);

        final long[] quota = new long[1];
        // The database's estimated size here is 5000 with a current quota of 0; the updater gets
        // 10000, twice that size.
        shadowOf(view).getWebChromeClient().onExceededDatabaseQuota("", "", 0, 5000, 0, new WebStorage.QuotaUpdater() {
            @Override
            public void updateQuota(long newQuota) {
                quota[0] = newQuota;
            }
        });
        assertEquals(10000, quota[0]);

        // Pausing and resuming the activity is passed on to the WebView.
        controller.pause();
        assertTrue(shadowOf(view).wasOnPauseCalled());
        controller.resume();
        assertTrue(shadowOf(view).wasOnResumeCalled());
    }
}
