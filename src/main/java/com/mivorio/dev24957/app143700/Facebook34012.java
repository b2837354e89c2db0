/*
 * Hosts a WebView screen that loads one of three things: a bundled asset page named by an intent
 * extra, a restored saved state, or a URL taken from a string resource. Link clicks are routed
 * through handleUrlScheme. The page client hands special schemes (tel, sms, mailto, geo, market,
 * vnd.youtube and internal links) to other activities. It also keeps lastUrl so that an
 * about:blank navigation can replay the previous address, and it switches the refresh menu item to
 * a progress view while a page loads. The chrome client answers geolocation prompts, parking the
 * WebView callback until onRequestPermissionsResult receives the system's answer for request code
 * 1. Lifecycle methods pause, resume and destroy the WebView and start or stop cookie syncing.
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
import java.lang.reflect.Method;

public class Facebook34012 extends MivorioActivity {
	WebView webView;
	/**
	 * -1 means the index has not been looked up yet; onCreate fills it from
	 * ActivityUtils.indexOfActivity.
	 */
	int activityIndex = -1;
	MenuItem refreshItem;
	private int unusedCounter = -1;
	/**
	 * When true, sms links skip the message intent and fall into the external branch of
	 * handleUrlScheme, which opens most non-special links outside the WebView; it starts false.
	 */
	private boolean useExternalHandler = false;
	/**
	 * Set by onPageStarted and cleared by onPageFinished, so onCreateOptionsMenu can tell whether
	 * a load is already running.
	 */
	private boolean pageLoading = false;
	/**
	 * Gates both the WebView geolocation setting in onCreate and the chrome client's answer; while
	 * false, every prompt is denied at once.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * Drives the built-in zoom, zoom support, overview mode and wide viewport settings together in
	 * onCreate.
	 */
	private boolean zoomEnabled = true;
	private static MivorioActivity.ActivityHelper helper = new MivorioActivity.ActivityHelper();
	/**
	 * Requested together under request code 1, the code onRequestPermissionsResult matches.
	 */
	private static String[] locationPermissions = {
		Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
	};

	private final class ChromeClient extends WebChromeClient {
		public ChromeClient() {
			super();
		}

		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the estimated size regardless of the current quota; an estimate of 5 MB
			// yields a 10 MB quota.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			if (geolocationEnabled) {
				// Only when both permissions are already held does the prompt get an immediate
				// allow; the false retain flag means the origin is asked again on later prompts.
				if (ContextCompat.checkSelfPermission(Facebook34012.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
					ContextCompat.checkSelfPermission(Facebook34012.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					callback.invoke(origin, true, false);
				} else {
					// save the callback so we can use it after the permission request
					pendingLocationCallback = callback;
					pendingLocationOrigin = origin;
					// If the system says a rationale should be shown for either permission, a
					// dialog explains first; otherwise the system request goes out directly.
					if (ActivityCompat.shouldShowRequestPermissionRationale(Facebook34012.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
						ActivityCompat.shouldShowRequestPermissionRationale(Facebook34012.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
						String message = getString(R.string.location_permission_request);
						DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case DialogInterface.BUTTON_POSITIVE:
									// continue: ask the system for the location permissions
									ActivityCompat.requestPermissions(Facebook34012.this, locationPermissions, 1);
									break;
								case DialogInterface.BUTTON_NEGATIVE:
									// send location dialog cancel button clicked back to webview
									pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
									break;
								}
							}
						};
						// OK leads to the system permission request, while Cancel or dismissing
						// the dialog denies the parked callback immediately, so the page always
						// gets an answer.
						new AlertDialog.Builder(Facebook34012.this)
							.setMessage(message)
							.setPositiveButton(android.R.string.ok, listener)
							.setNegativeButton(android.R.string.cancel, listener)
                            .setOnCancelListener(
                                    new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
                                        }
                                    }
                            ).create().show();
					} else {
						// Request the permission.
						ActivityCompat.requestPermissions(Facebook34012.this, locationPermissions, 1);
					}
				}
			} else {
				// Geolocation is disabled for this screen, so the page is told no without asking
				// the user.
				callback.invoke(origin, false, false);
			}
		}
	}

	/**
	 * Only one prompt is parked at a time; a second prompt before the result arrives overwrites
	 * the first callback and origin.
	 */
	private GeolocationPermissions.Callback pendingLocationCallback = null;
	private String pendingLocationOrigin = null;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes, or with nothing parked, go to the base class.
        if (requestCode == 1 && pendingLocationCallback != null && pendingLocationOrigin != null) {
            // granted only if there are results and all of them were granted
            boolean granted = grantResults.length > 0;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            pendingLocationCallback.invoke(pendingLocationOrigin, granted, false);
            // Clearing the parked pair means a later code-1 result with no new prompt falls
            // through to the base class instead of invoking a stale callback.
            pendingLocationCallback = null;
            pendingLocationOrigin = null;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private final class PageClient extends WebViewClient {
		/**
		 * Last address this client handled or loaded, starting empty; the about:blank branch of
		 * handleUrlScheme reuses it to repeat the previous navigation.
		 */
		String lastUrl = "";

		public PageClient() {
			super();
		}

		@Override
		public void onLoadResource(WebView view, String url) {
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			pageLoading = true;
			// The refresh item shows progress while a page loads; onPageFinished puts it back.
			showRefreshProgress();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			pageLoading = false;
			// refreshItem stays null until onCreateOptionsMenu runs, so a load can finish before
			// the menu exists.
			if (refreshItem != null) {
				MenuItemCompat.setActionView(refreshItem, null);
			}
			// Flushes cookies to persistent storage after every finished page; the manager
			// instance is created in onCreate.
			CookieSyncManager.getInstance().sync();
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null or empty URL is consumed without loading anything, and lastUrl takes that
			// value as given.
			if (url == null || url.equals("")) {
				lastUrl = url;
				return true;
			}
			Uri uri = Uri.parse(url);
			return handleUrlScheme(view, uri);
		}

		/**
		 * Overload used from API 24; it goes straight to handleUrlScheme without the empty-URL
		 * check of the string overload.
		 */
		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			Uri uri = request.getUrl();
			return handleUrlScheme(view, uri);
		}

		/**
		 * Returns false and shows the toast when startActivity throws; a toastTextId of 0
		 * suppresses the toast. handleUrlScheme consumes the URL whatever this returns.
		 */
		private boolean launchIntent(String action, Uri uri, int toastTextId) {
			lastUrl = uri.toString();
			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);
			} catch (Exception ignored) {
				if (toastTextId != 0) {
					Toast.makeText(getApplicationContext(), toastTextId, Toast.LENGTH_SHORT).show();
				}
				return false;
			}
			return true;
		}

		/**
		 * The scheme ("sms" or "smsto") is passed on so ContactActions can build the matching
		 * message intent.
		 */
		private boolean launchMessageIntent(Uri uri, String scheme) {
			lastUrl = uri.toString();
			try {
				Intent intent = ContactActions.createMessageIntent(uri, scheme);
				startActivity(intent);
			} catch (Exception ignored) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}
			return true;
		}

		/**
		 * Returns true when the URL is consumed and false to let the WebView load it. The checks
		 * run in order: internal links, the fixed schemes, the external-handler branch, the asset
		 * directory, then about:blank, so an earlier match wins.
		 */
		private boolean handleUrlScheme(WebView view, Uri uri) {
			String scheme = uri.getScheme();
			String url = uri.toString();
			if (UriUtils.isInternalLink(uri)) {
				if (!ContactActions.openInternalLink(Facebook34012.this, uri)) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
				}
				lastUrl = uri.toString();
				return true;
			}
			if ("tel".equals(scheme)) {
				// The tel URI is first turned into a phone URI and then converted; ACTION_DIAL
				// only opens the dialer with the number and does not place a call.
				launchIntent(Intent.ACTION_DIAL, UriConverter.convert(UriUtils.toPhoneUri(uri), 5432), R.string.dialer_not_available);
				return true;
			}
			// sms and smsto are handled here only while useExternalHandler is false; otherwise
			// they reach the external branch below.
			if (!useExternalHandler && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				launchMessageIntent(UriConverter.convert(uri, 5432), scheme);
				return true;
			}
			if ("mailto".equals(scheme)) {
				launchIntent(Intent.ACTION_VIEW, UriConverter.convert(uri, 5418), R.string.no_email_clients_configured);
				return true;
			}
			if ("geo".equals(scheme)) {
				launchIntent(Intent.ACTION_VIEW, UriConverter.convert(uri, 5418), R.string.no_app_found_to_open_map_location);
				return true;
			}
			if ("market".equals(scheme)) {
				launchIntent(Intent.ACTION_VIEW, UriConverter.convert(uri, 5432), R.string.no_app_found_to_open_market_link);
				return true;
			}
			if ("vnd.youtube".equals(scheme)) {
				launchIntent(Intent.ACTION_VIEW, UriConverter.convert(uri, 5383), R.string.no_app_found_to_open_url);
				return true;
			}
			// if using external handler, open links outside the webview
			if (useExternalHandler) {
				String externalUrl = null;
				Uri externalUri = null;
				try {
					// URLs that UriUtils says belong in the WebView are left for it to load, even
					// with the external handler on.
					if (UriUtils.shouldLoadInWebView(uri)) {
						lastUrl = url;
						return false;
					}
					externalUri = UriConverter.toExternalUri(uri);
					externalUrl = externalUri.toString();
					// Only ActivityNotFoundException is caught here, giving a toast but still
					// counting as handled; any other exception from conversion or opening goes to
					// the outer catch.
					try {
						ContactActions.openUrl(view.getContext(), externalUrl);
					} catch (ActivityNotFoundException ex) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					lastUrl = externalUrl;
					return true;
				} catch (Exception ignored) {
					// report the failure below
				}
				// After a failure, the toast names the original URL if it belongs in the WebView,
				// the converted URL if conversion succeeded, or else the original URL.
				if (UriUtils.shouldLoadInWebView(uri)) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.failed_to_open_url, UriUtils.formatDisplayUrl(UriUtils.getDisplayUrl(uri))), Toast.LENGTH_SHORT).show();
					lastUrl = url;
				} else if (externalUri != null) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(externalUri)), Toast.LENGTH_SHORT).show();
					lastUrl = externalUrl;
				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
					lastUrl = url;
				}
				return true;
			}
			// Only this exact asset directory URL is passed back to the WebView unchanged.
			if ("file:///android_asset/webkit/".equals(url)) {
				return false;
			}
			// about:blank: handle the previous url again if it had a special scheme, else reload it
			if ("about:blank".equalsIgnoreCase(url)) {
				// For example, if lastUrl is "tel:123" the dialer intent is sent again; if it is
				// an https address, that page is reloaded in the WebView.
				Uri lastUri = Uri.parse(lastUrl);
				boolean specialScheme = false;
				if (lastUri != null) {
					String lastScheme = lastUri.getScheme();
					if ("mivorio".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme)
							|| "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme)
							|| "sms".equals(lastScheme) || "smsto".equals(lastScheme)) {
						specialScheme = true;
					}
				}
				if (specialScheme) {
					// The recursion ends because lastUri has a special scheme and so cannot reach
					// the about:blank branch again.
					handleUrlScheme(view, lastUri);
				} else {
					view.loadUrl(lastUrl);
				}
				return true;
			}
			// An ordinary URL is recorded and left for the WebView to load.
			lastUrl = url;
			return false;
		}
	}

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
		return getString(R.string.Facebook34012_activity_title);
	}

	@Override
	protected final void setMainLayout() {
		setContentView(R.layout.webview_main);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The index is looked up once per instance, since a new activity starts with -1.
		if (activityIndex == -1) {
			activityIndex = ActivityUtils.indexOfActivity(this);
		}
		setActivityTitle(R.string.Facebook34012_activity_title);
		// The cookie sync manager must exist before onPageFinished, onPause and onResume call
		// getInstance.
		CookieSyncManager.createInstance(this);
		webView = (WebView)findViewById(R.id.webView1);
		webView.setWebChromeClient(new ChromeClient());
		// The WebView setting is turned on only with the flag, matching the chrome client, which
		// denies prompts when the flag is off.
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new PageClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Web SQL databases go under the app's own data directory, which is built from the package
		// name.
		webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// From API 21, HTTPS pages may load some HTTP content in compatibility mode, and
			// third-party cookies are accepted for this WebView.
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		// actually turns off on screen zoom controls
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		// A download is offered to any app that can view its URL and MIME type; if none exists,
		// the URL is opened through ContactActions instead.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), mimeType);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException ex) {
					ContactActions.openUrl(webView.getContext(), url);
				}
			}
		});
		String pageName = "";
		Intent intent = getIntent();
		if (intent != null) {
			pageName = intent.getStringExtra("com.mivorio.dev24957.app143700.NAVIGATION_PAGE");
		}
		// The extra is appended to the asset prefix with no separator, so an extra such as
		// "/page.html" must carry its own leading slash. A non-empty extra wins over any saved
		// state.
		if (pageName != null && !pageName.equals("")) {
			String pageUrl = "file:///android_asset/Facebook34012" + pageName;
			webView.loadUrl(pageUrl);
		} else {
			if (savedInstanceState != null) {
				webView.restoreState(savedInstanceState);
			} else {
				// The string resource is loaded as a URL, not as HTML markup.
				String data = getString(R.string.Facebook34012_webview_content);
				webView.loadUrl(data);
			}
		}
		AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The WebView state is saved beside the base class state; onCreate restores it when no
		// navigation page is given.
		super.onSaveInstanceState(outState);
		// Saves the WebView history into the same bundle that onCreate receives.
		webView.saveState(outState);
	}

	protected final void showRefreshProgress() {
		if (refreshItem != null) {
			// Replaces the refresh icon with the refresh_progress layout until onPageFinished
			// clears the action view.
			MenuItemCompat.setActionView(refreshItem, R.layout.refresh_progress);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the WebView history first and leaves the screen only when there is no
		// history left.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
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
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		// The refresh item is looked up here, so it is null until the menu is built.
		refreshItem = menu.findItem(R.id.refresh);
		// The menu can be created after a load has already started, so the item shows progress
		// here too.
		if (pageLoading) {
			showRefreshProgress();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.refresh:
			if (webView != null) {
				// Reloading triggers onPageStarted, which switches the item to its progress view.
				webView.reload();
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// WebView.onPause is called by reflection, and a missing method or a failed call is
		// ignored; onResume below does the same.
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
		// Loads the content banner into the same layout as onCreate after the base class reloads
		// its own ads.
		AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
	}

	/**
	 * Does nothing if the WebView was never found, and swallows every reflection failure so
	 * lifecycle calls never throw from here.
	 */
	private void invokeWebViewMethod(String methodName) {
		if (webView != null) {
			try {
				Method method = WebView.class.getMethod(methodName);
				method.invoke(webView);
			} catch (NoSuchMethodException ignored) {
			} catch (IllegalAccessException ignored) {
			} catch (InvocationTargetException ignored) {
			}
		}
	}
}
