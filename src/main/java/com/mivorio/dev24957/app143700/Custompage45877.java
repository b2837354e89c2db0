/*
 * Hosts a WebView that shows one of three things: a bundled asset page named by an intent extra, a
 * restored session, or a default URL from string resources, with an ad banner below. onCreate
 * configures the WebView and attaches two clients. PageClient routes clicked links to dialer,
 * mail, map, market, video or browser intents and remembers the last URL in lastUrl. ChromeClient
 * grows database quotas and brokers geolocation prompts. Geolocation state is shared through
 * pendingGeoCallback and pendingGeoOrigin: ChromeClient stores them before asking for runtime
 * permission with request code 1, and onRequestPermissionsResult answers and clears them.
 * Lifecycle methods pause, resume and destroy the WebView and cookie syncing, and the refresh menu
 * item shows progress while pageLoading is true.
 */
package com.mivorio.dev24957.app143700;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;

/*
 Custompage45877 displays content inside a WebView.
 */

public class Custompage45877 extends MivorioActivity {

    /**
     * Both location permissions are requested together with request code 1;
     * onRequestPermissionsResult treats the pair as granted only if every returned result is
     * granted.
     */
    private static String[] locationPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Position of this activity in the activity class list; -1 means not yet looked up, so
     * onCreate resolves it through ActivityUtils.
     */
    int activityIndex = -1;
    WebView webView;
    private int pageIndex = -1;

    /**
     * Behaviour switches: externalLinks decides whether unrecognised links leave the WebView,
     * pageLoading lets the spinner be restored if the menu is built mid-load, geolocationEnabled
     * gates both the WebView setting and the permission prompt, and zoomEnabled drives the zoom
     * and wide-viewport settings.
     */
    private boolean externalLinks = true, pageLoading = false, geolocationEnabled = false, zoomEnabled = true;

    /**
     * Refresh action captured in onCreateOptionsMenu; it is null until the menu exists, so every
     * use checks for null first.
     */
    private MenuItem refreshItem;

    /**
     * Geolocation answer waiting on the runtime permission dialog; it is set together with
     * pendingGeoOrigin and cleared after onRequestPermissionsResult invokes it.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

    private static MivorioActivity.ActivityHelper helper = new MivorioActivity.ActivityHelper();

    @Override
    protected final boolean resolveHomeClass() {
        return helper.resolveActivityClass(this, "none");
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Custompage45877_activity_title);
    }

    @Override
    protected final void setMainLayout() {
        // The layout set here must provide webView1 and contentAdLayout, which onCreate and
        // reloadAds look up.
        setContentView(R.layout.webview_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Only resolved while still -1, so a value set earlier is kept.
        if(activityIndex == -1)
            activityIndex = ActivityUtils.indexOfActivity(this);

        // Set the app name on the action bar title

        setActivityTitle(R.string.Custompage45877_activity_title);

        // Initialize the cookie manager

        CookieSyncManager.createInstance(this);

        // Set the html content on the WebView control

        webView = (WebView)findViewById(R.id.webView1);

        // Note: WebChromeClient is implemented as a private class of this activity.

        webView.setWebChromeClient(new ChromeClient());

        // Only the WebView setting is switched on here; ChromeClient checks the same flag again
        // before granting any origin.
        if(geolocationEnabled)
            webView.getSettings().setGeolocationEnabled(true);

        webView.setWebViewClient(new PageClient());

        // JavaScript, automatic window opening, DOM storage and a database directory are enabled
        // so pages that script and keep local data work inside the app.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // The path is built from the package name; for a package x.y it is
        // /data/data/x.y/databases/.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        // Mixed content mode and third-party cookie control exist only from Lollipop on, so both
        // are set inside this check; compatibility mode lets some insecure subresources load on
        // secure pages.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager cm = CookieManager.getInstance();
            cm.setAcceptThirdPartyCookies(webView, true);
        }

        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // The zoom, overview and wide-viewport settings follow zoomEnabled, while the on-screen
        // zoom buttons always stay hidden so only pinch zoom remains.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Hand download requests to an external app, or open them in the browser
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // Builds a VIEW intent with the URL and its MIME type so a matching app can take
                // the file; if no app accepts it, the URL goes to ContactActions.openUrl instead.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimetype);

                try {
                    startActivity(i);
                }
                catch(ActivityNotFoundException ex) {
                    ContactActions.openUrl(webView.getContext(), url);
                }
            }
        });

        // Load the content

        String page = "";
        // page may become null when the extra is missing, so the check below tests both null and
        // empty.
        Intent intent = getIntent();
        if(intent != null)
            page = intent.getStringExtra("com.mivorio.dev24957.app143700.NAVIGATION_PAGE");

        if(page != null && !page.equals("")) {

            String uri = "file:///android_asset/Custompage45877" + page;

            // Load the page that corresponds to the selected menu action

            webView.loadUrl(uri);
        }
        else if(savedInstanceState != null) {
            // Restores the history written by onSaveInstanceState instead of loading afresh.
            webView.restoreState(savedInstanceState);
        }
        else
            webView.loadUrl(getString(R.string.Custompage45877_webview_content));

        // The banner goes into contentAdLayout; reloadAds repeats the same call.
        AdBannerLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.AdSize.DEFAULT);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // WebView history goes into the same bundle that onCreate later passes to restoreState.
        webView.saveState(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only handles code 1 while a geolocation answer is still pending; every other result goes
        // to the base class.
        if(requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null) {

            boolean granted = true;

            // An empty results array counts as denied, and a single non-granted entry denies; for
            // results [GRANTED, DENIED] granted ends false.
            if (grantResults.length > 0) {
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
            } else
                granted = false;

            // Allow/block geolocation based on the permissions result

            pendingGeoCallback.invoke(pendingGeoOrigin, granted, false);

            // Clearing both fields makes a later code-1 result without a new prompt fall through
            // to the base class.
            pendingGeoCallback = null;
            pendingGeoOrigin = null;
        }
        else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * This class handles certain webpage interactions and allows links to be routed to external apps.
     */
    private final class PageClient extends WebViewClient {

        /**
         * Most recent URL this client handled or let load; the about:blank branch of handleUrl
         * replays it.
         */
        String lastUrl = "";

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {

            // Recorded so onCreateOptionsMenu can show the spinner if the menu is built during a
            // load.
            pageLoading = true;
            showRefreshProgress();
        }

        @Override
        public final void onPageFinished(WebView view, String url) {

            pageLoading = false;
            if(refreshItem != null)
                MenuItemCompat.setActionView(refreshItem, null);

            // Flushes cookies to storage after each finished page.
            CookieSyncManager.getInstance().sync();
        }

        @Override
        public final void onLoadResource (WebView view, String url) {
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Null or empty URLs are swallowed; returning true stops the WebView from loading
            // them.
            if(url == null || url.equals("")) {
                lastUrl = url;
                return true;
            }

            Uri u = Uri.parse(url);

            return handleUrl(view, u);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Newer platforms call this overload; both overloads funnel into handleUrl, so routing
            // is identical.
            return handleUrl(view, request.getUrl());
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        /**
         * Starts an intent for action and uri and reports whether it started. Any exception shows
         * the given message unless fallbackMessageId is 0. lastUrl is updated before the attempt,
         * so it changes even when starting fails.
         */
        private boolean startIntentWithFallback(String action, Uri uri, int fallbackMessageId) {

            lastUrl = uri.toString();

            try {
                Intent i = new Intent(action, uri);
                startActivity(i);
                return true;
            }
            catch(Exception ex) {

                if(fallbackMessageId != 0)
                    Toast.makeText(getApplicationContext(), fallbackMessageId, Toast.LENGTH_SHORT).show();
            }

            return false;
        }

        /**
         * Works like startIntentWithFallback, but the intent comes from
         * ContactActions.createMessageIntent for the scheme, and a failure always shows the no-app
         * message.
         */
        private boolean openIntent(Uri uri, String scheme) {
            lastUrl = uri.toString();
            try {
                Intent i = ContactActions.createMessageIntent(uri, scheme);
                startActivity(i);
                return true;
            }
            catch(Exception ex) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        /**
         * Returns false to let the WebView load u, or true when the link was consumed. Checks run
         * in order: internal links, tel, sms/smsto with external links off, mailto, geo, market,
         * vnd.youtube, the external-link branch, then the asset root and about:blank. Scheme
         * branches return true even when no app could start, so the WebView never renders those
         * schemes.
         */
        private boolean handleUrl(WebView view, Uri u) {

            String scheme = u.getScheme();
            String originalUrl = u.toString();

            // Handle app links

            if(UriUtils.isInternalLink(u)) {

                // A failed internal link still counts as handled; the user only sees a toast.
                if(!ContactActions.openInternalLink(Custompage45877.this, u)) {

                    // No handler found

                    Toast.makeText(
                            getApplicationContext(),
                            getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(u)),
                            Toast.LENGTH_SHORT).show();
                }

                lastUrl = u.toString();
                return true;
            }

            // Launch the phone dialer for "tel:" links

            if("tel".equals(scheme)) {
                // tel links are rewritten to a phone URI, converted, and opened with ACTION_DIAL,
                // which shows the number without placing the call.
                startIntentWithFallback(Intent.ACTION_DIAL, UriConverter.convert(UriUtils.toPhoneUri(u), 5432), R.string.dialer_not_available);
                return true;
            }

            // SMS links get this handling only when external links are off; with externalLinks
            // true they reach the external-link branch.
            if(!externalLinks && (("sms".equals(scheme) || "smsto".equals(scheme)))) {
                openIntent(UriConverter.convert(u, 5432), scheme);
                return true;
            }

            if("mailto".equals(scheme)) {
                startIntentWithFallback(Intent.ACTION_VIEW, UriConverter.convert(u, 5418), R.string.no_email_clients_configured);
                return true;
            }

            if("geo".equals(scheme)) {
                startIntentWithFallback(Intent.ACTION_VIEW, UriConverter.convert(u, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            }

            if("market".equals(scheme)) {
                startIntentWithFallback(Intent.ACTION_VIEW, UriConverter.convert(u, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            }

            if("vnd.youtube".equals(scheme)) {
                startIntentWithFallback(Intent.ACTION_VIEW, UriConverter.convert(u, 5383), R.string.no_app_found_to_open_url);
                return true;
            }

            // Here each remaining URL either stays in the WebView, if shouldLoadInWebView accepts
            // it, or is converted and handed to ContactActions.openUrl. Every path in this branch
            // returns, so the code after it runs only with externalLinks false.
            if(externalLinks) {

                String openUrl = null;
                Uri newUri = null;

                try {
                    // Links that the WebView should load itself are not opened externally

                    if(UriUtils.shouldLoadInWebView(u)) {
                        lastUrl = originalUrl;
                        return false;
                    }

                    // A failure here or above lands in the outer catch, except
                    // ActivityNotFoundException from openUrl; newUri tells the error path whether
                    // conversion had already succeeded.
                    newUri = UriConverter.toExternalUri(u);
                    openUrl = newUri.toString();

                    try {

                        ContactActions.openUrl(view.getContext(), openUrl);
                    }
                    catch(ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }

                    lastUrl = openUrl;
                    return true;
                }
                catch(Exception ex) {
                    // Report the failure below
                }

                // An error occurred

                if(UriUtils.shouldLoadInWebView(u)) {

                    // The error toast names the formatted original when the link was meant for the
                    // WebView, the converted URI when conversion had succeeded, and otherwise the
                    // original.
                    Toast.makeText(
                            getApplicationContext(),
                            getString(R.string.failed_to_open_url, UriUtils.formatDisplayUrl(UriUtils.getDisplayUrl(u))),
                            Toast.LENGTH_SHORT).show();

                    lastUrl = originalUrl;
                }
                else if(newUri != null) {

                    Toast.makeText(
                            getApplicationContext(),
                            getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(newUri)),
                            Toast.LENGTH_SHORT).show();

                    lastUrl = openUrl;
                }
                else {

                    Toast.makeText(
                            getApplicationContext(),
                            getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(u)),
                            Toast.LENGTH_SHORT).show();

                    lastUrl = originalUrl;
                }

                // Even after an error the link counts as consumed, so the WebView does not load
                // it.
                return true;
            }

            // No condition was found to handle the link, so let the WebView load it.

            if("file:///android_asset/webkit/".equals(originalUrl))
                return false;

            else if("about:blank".equalsIgnoreCase(originalUrl)) {

                // Re-handle or reload the last url instead of the blank page

                Uri lastUri = Uri.parse(lastUrl);

                // about:blank is never shown; the previous URL is replayed instead. If its scheme
                // is in the list below it goes through handleUrl again, otherwise the WebView
                // loads it. So after a mailto link, a following about:blank reopens the mail
                // intent rather than a blank page.
                boolean isLinkHandled = false;

                if(lastUri != null) {
                    scheme = lastUri.getScheme();

                    isLinkHandled =
                            "mivorio".equals(scheme) ||
                                    "tel".equals(scheme) ||
                                    "mailto".equals(scheme) ||
                                    "geo".equals(scheme) ||
                                    "market".equals(scheme) ||
                                    "vnd.youtube".equals(scheme) ||
                                    "sms".equals(scheme) ||
                                    "smsto".equals(scheme);
                }

                if(isLinkHandled)
                    handleUrl(view, lastUri);
                else
                    view.loadUrl(lastUrl);

                return true;
            }
            else
                lastUrl = originalUrl;

            // Any other URL is loaded by the WebView itself and recorded in lastUrl.
            return false;
        }
    }

    /**
     * This class handles callbacks from the WebView.
     */
    private final class ChromeClient extends WebChromeClient {

        @Override
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {

            // Requests twice the page's estimated size, whatever the current quota; an estimate of
            // 5 MB asks for 10 MB.
            long newQuota = estimatedSize * 2;

            // Call the quota updater with an updated value

            quotaUpdater.updateQuota(newQuota);
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {

            // With geolocation disabled the origin is refused; the last argument false means the
            // answer is not remembered.
            if(geolocationEnabled) {

                // Both fine and coarse permission must already be granted to answer at once.
                if (
                        ContextCompat.checkSelfPermission(Custompage45877.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                                ContextCompat.checkSelfPermission(Custompage45877.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                    // Location permissions are granted

                    callback.invoke(origin, true, false);
                } else {

                    // Store the callback, which is needed if the system permissions dialog is shown

                    pendingGeoCallback = callback;
                    // Kept until onRequestPermissionsResult or a dialog button answers the
                    // WebView.
                    pendingGeoOrigin = origin;

                    // The explanation dialog appears if the system says either permission deserves
                    // one; OK repeats the request, while Cancel or dismissing refuses the origin.
                    if(ActivityCompat.shouldShowRequestPermissionRationale(Custompage45877.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(Custompage45877.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {

                        // Show an explanation to the user

                        String message = getString(R.string.location_permission_request);

                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:

                                        // Try the request again

                                        ActivityCompat.requestPermissions(Custompage45877.this, locationPermissions, 1);
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // Refuses the waiting origin without asking the system.
                                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                        break;
                                }
                            }
                        };

                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                            }
                        };

                        AlertDialog.Builder builder = new AlertDialog.Builder(Custompage45877.this);
                        builder.setMessage(message)
                                .setPositiveButton(android.R.string.ok, listener)
                                .setNegativeButton(android.R.string.cancel, listener)
                                .setOnCancelListener(cancelListener);

                        // Create the AlertDialog
                        AlertDialog dialog = builder.create();

                        dialog.show();

                    }else {

                        // Request location permissions from the user without a rationale

                        ActivityCompat.requestPermissions(Custompage45877.this, locationPermissions, 1);
                    }
                }
            }
            else
                callback.invoke(origin, false, false);
        }
    }

    /**
     * Replaces the refresh action with a progress layout; onPageFinished restores it by clearing
     * the action view.
     */
    protected final void showRefreshProgress() {

        if(refreshItem != null)
            MenuItemCompat.setActionView(refreshItem, R.layout.refresh_progress);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Navigate back within the webview history if possible
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            // Back steps through WebView history first; only when none remains does the activity
            // handle it.
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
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
    public boolean onCreateOptionsMenu(Menu menu) {

        // Add webview specific menu items

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);

        refreshItem = menu.findItem(R.id.refresh);

        if(pageLoading)
            showRefreshProgress();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == R.id.refresh) {

            if(webView != null)
                webView.reload();

            return true;
        }

        // All other menu options are handled by the base class

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // WebView.onPause and onResume are called by name through invokeWebViewMethod; cookie
        // syncing stops while paused and restarts in onResume.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the base class tears down the activity.
        webView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public final void reloadAds() {
        super.reloadAds();
        AdBannerLoader.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.AdSize.DEFAULT);
    }

    /**
     * Looks up a public no-argument WebView method by name and calls it. A missing method, an
     * access failure or an exception thrown inside it is ignored, and nothing happens while
     * webView is null.
     */
    private void invokeWebViewMethod(String methodName) {

        if(webView != null) {
            try {
                WebView.class.getMethod(methodName).invoke(webView);
            }
            catch(NoSuchMethodException e) {
            }
            catch (IllegalAccessException e) {
            }
            catch (InvocationTargetException e) {
            }
        }
    }
}
