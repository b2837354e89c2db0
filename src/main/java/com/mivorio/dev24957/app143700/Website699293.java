/*
 * Activity that shows web content in a WebView with a banner ad. onCreate configures the view and
 * its clients, then loads a bundled asset page named by the NAVIGATION_PAGE extra; failing that it
 * restores saved WebView state, and failing that it loads the URL from a string resource. The
 * WebViewClient routes each navigation by scheme: internal links go to ContactActions, tel, sms,
 * mailto, geo, market and vnd.youtube URIs go out as intents, and other URLs load in place unless
 * external-links mode sends them outside; lastUrl records the latest target for about:blank
 * recovery. The chrome client parks geolocation prompts in pendingGeoCallback and pendingGeoOrigin
 * until they are answered. Lifecycle methods pause, resume and destroy the WebView and cookie
 * syncing, and the loading flag drives the refresh item's progress view.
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

public class Website699293 extends MivorioActivity {
	WebView webView;

	@Override
	public final String[] getActivityClasses() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final boolean resolveHomeClass() {
		return helper.resolveActivityClass(this, "none");
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Website699293_activity_title);
	}

	@Override
	protected final void setMainLayout() {
		setContentView(R.layout.webview_main);
	}

	/**
	 * Zero-based position of this class in activity_000_classes, looked up in onCreate only while
	 * it is still -1.
	 */
	int activityIndex = -1;
	private int pendingIndex = -1;
	/**
	 * When true, sms links fall through to the external-links branch, and URLs not meant for the
	 * WebView open outside the app.
	 */
	private boolean externalLinks = false;
	MenuItem refreshItem;
	/**
	 * True between onPageStarted and onPageFinished, so a menu created mid-load can still start
	 * the progress view.
	 */
	private boolean loading = false;
	/**
	 * Gates both the WebView geolocation setting and the answer given to a page's location
	 * prompts.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * Drives the four zoom and viewport settings applied in onCreate.
	 */
	private boolean zoomEnabled = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (activityIndex == -1) {
			activityIndex = ActivityUtils.indexOfActivity(this);
		}
		setActivityTitle(R.string.Website699293_activity_title);

		// CookieSyncManager must exist before getInstance is called in onPause, onResume and
		// onPageFinished.
		CookieSyncManager.createInstance(this);

		webView = (WebView)findViewById(R.id.webView1);
		webView.setWebChromeClient(new CustomChromeClient());
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new CustomWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Database storage goes under the app's private data directory, built from the package
		// name.
		webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		// The mixed-content mode and third-party cookie calls exist only from API 21.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		// Pinch zoom stays on while the on-screen zoom buttons are hidden.
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public final void onDownloadStart(String url, String userAgent, String
					contentDisposition, String mimetype, long contentLength) {
				// The WebView does not fetch downloads itself; the URL and MIME type go to any app
				// that can view them, and if none is installed ContactActions.openUrl gets the
				// bare URL.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), mimetype);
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
			// getStringExtra returns null when the extra is missing; the check below treats that
			// like an empty name.
			pageName = intent.getStringExtra("com.mivorio.dev24957.app143700.NAVIGATION_PAGE");
		}

		if (pageName != null && !pageName.equals("")) {
			String url = "file:///android_asset/Website699293" + pageName;
			webView.loadUrl(url);
		}
		else if (savedInstanceState != null) {
			// Saved WebView history is used only when no page name was passed.
			webView.restoreState(savedInstanceState);
		} else {
			webView.loadUrl(this.getString(R.string.Website699293_webview_content));
		}

		AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdSize.BANNER);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// WebView history is written beside the base class state. onCreate restores it when no
		// navigation page is given.
		super.onSaveInstanceState(outState);
		webView.saveState(outState);
	}

	/**
	 * Request code that lets onRequestPermissionsResult tell location results apart from those the
	 * base class handles.
	 */
	private final static int LOCATION_PERMISSION_REQUEST = 1;
	private static String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Results are taken here only while a geolocation prompt is waiting; everything else goes
		// to the base class.
		if (requestCode == LOCATION_PERMISSION_REQUEST && pendingGeoCallback != null && pendingGeoOrigin != null) {
			boolean allowed = true;
			// An empty result array, as from an interrupted request, counts as denial, and so does
			// any single denied permission.
			if (grantResults.length > 0) {
				for (int grantResult : grantResults) {
					if (grantResult != PackageManager.PERMISSION_GRANTED) {
						allowed = false;
						break;
					}
				}
			} else {
				allowed = false;
			}

			// The final false tells WebView not to remember the decision, so the origin is asked
			// again later. Clearing the fields keeps a later result from reusing this callback.
			pendingGeoCallback.invoke(pendingGeoOrigin, allowed, false);
			pendingGeoCallback = null;
			pendingGeoOrigin = null;
		}
		else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	private final class CustomChromeClient extends WebChromeClient {
		@Override
		public final void onExceededDatabaseQuota(String url, String databaseIdentifier,
				long currentQuota, long estimatedSize,
				long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Each over-quota request is granted twice the estimated size; for example, an
			// estimate of 5 MB gives a 10 MB quota.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public final void onGeolocationPermissionsShowPrompt(String origin,
				GeolocationPermissions.Callback callback) {
			if (geolocationEnabled) {
				// Fine and coarse location must both already be granted for the page to be
				// answered at once without asking.
				if (ContextCompat.checkSelfPermission(Website699293.this,
						Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					if (ContextCompat.checkSelfPermission(Website699293.this,
							Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
						callback.invoke(origin, true, false);
						return;
					}
				}

				// Kept before any dialog or request so the dialog listeners and
				// onRequestPermissionsResult can answer the page later.
				pendingGeoCallback = callback;
				pendingGeoOrigin = origin;
				// If a rationale should be shown for either permission, a dialog explains first:
				// OK requests both permissions, while Cancel or dismissing the dialog denies the
				// origin.
				if (ActivityCompat.shouldShowRequestPermissionRationale(Website699293.this,
						Manifest.permission.ACCESS_FINE_LOCATION) ||
						ActivityCompat.shouldShowRequestPermissionRationale(Website699293.this,
						Manifest.permission.ACCESS_COARSE_LOCATION)) {
					String message = getString(R.string.location_permission_request);
					final DialogInterface.OnClickListener listener =
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									switch (id) {
										case DialogInterface.BUTTON_NEGATIVE:
											pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
											break;
										case DialogInterface.BUTTON_POSITIVE:
											ActivityCompat.requestPermissions(Website699293.this,
													LOCATION_PERMISSIONS,
													LOCATION_PERMISSION_REQUEST
											);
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

					AlertDialog dialog =
							new AlertDialog.Builder(Website699293.this)
									.setMessage(message)
									.setPositiveButton(android.R.string.ok, listener)
									.setNegativeButton(android.R.string.cancel, listener)
									.setOnCancelListener(cancelListener)
									.create();
					dialog.show();
				}
				else {
					// When no rationale is needed, the permissions are requested directly.
					ActivityCompat.requestPermissions(Website699293.this,
							LOCATION_PERMISSIONS,
							LOCATION_PERMISSION_REQUEST);
				}
			}
			else {
				// With location disabled, the page is refused right away.
				callback.invoke(origin, false, false);
			}
		}
	}

	private final class CustomWebViewClient extends WebViewClient {
		/**
		 * Latest URL handled or loaded; about:blank navigations replay it.
		 */
		String lastUrl = "";

		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Null or empty URLs are consumed, so the WebView loads nothing.
			if (url == null || url.equals("")) {
				lastUrl = url;
				return true;
			}

			Uri uri = Uri.parse(url);
			return handleUrl(view, uri);
		}

		@Override
		@TargetApi(24)
		public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			Uri uri = request.getUrl();
			return handleUrl(view, uri);
		}

		/**
		 * Records the URI, then starts an intent for it. Any failure shows the given toast unless
		 * the id is 0 and returns false, though handleUrl still reports the URL as handled.
		 */
		private boolean launchAction(String action, Uri uri, int toastMsgId) {
			lastUrl = uri.toString();
			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);
				return true;
			} catch (Exception e) {
				if (toastMsgId != 0) {
					Toast.makeText(getApplicationContext(), toastMsgId, Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		}

		/**
		 * Like launchAction, but the intent comes from ContactActions.createMessageIntent with the
		 * URI's scheme, and a failure always shows a toast.
		 */
		private boolean launchIntentForUri(Uri uri, String scheme) {
			lastUrl = uri.toString();
			try {
				Intent intent = ContactActions.createMessageIntent(uri, scheme);
				startActivity(intent);
				return true;
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		/**
		 * Returns true when the WebView must not load the URI itself and false to let it load.
		 * Checks run in order, so an internal link wins over every scheme test, and sms leaves the
		 * app here only when external links are off.
		 */
		private boolean handleUrl(WebView view, Uri uri) {
			String scheme = uri.getScheme();
			String url = uri.toString();

			if (UriUtils.isInternalLink(uri)) {
				boolean opened = ContactActions.openInternalLink(Website699293.this, uri);
				if (!opened) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
				}
				lastUrl = uri.toString();

				return true;
			}
			else if ("tel".equals(scheme)) {
				// ACTION_DIAL opens the dialer with the number filled in but does not place the
				// call.
				launchAction(Intent.ACTION_DIAL, UriConverter.convert(UriUtils.toPhoneUri(uri), 5432), R.string.dialer_not_available);
				return true;
			}
			else if (!externalLinks && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				launchIntentForUri(UriConverter.convert(uri, 5432), scheme);
				return true;
			}
			else if ("mailto".equals(scheme)) {
				launchAction(Intent.ACTION_VIEW, UriConverter.convert(uri, 5418), R.string.no_email_clients_configured);
				return true;
			}
			else if ("geo".equals(scheme)) {
				launchAction(Intent.ACTION_VIEW, UriConverter.convert(uri, 5418), R.string.no_app_found_to_open_map_location);
				return true;
			}
			else if ("market".equals(scheme)) {
				launchAction(Intent.ACTION_VIEW, UriConverter.convert(uri, 5432), R.string.no_app_found_to_open_market_link);
				return true;
			}
			else if ("vnd.youtube".equals(scheme)) {
				launchAction(Intent.ACTION_VIEW, UriConverter.convert(uri, 5383), R.string.no_app_found_to_open_url);
				return true;
			}
			else if (externalLinks) {
				Uri launchUri = null;
				try {
					if (UriUtils.shouldLoadInWebView(uri)) {
						lastUrl = url;
						return false;
					}

					launchUri = UriConverter.toExternalUri(uri);
					String launchUrl = launchUri.toString();
					try {
						ContactActions.openUrl(view.getContext(), launchUrl);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					lastUrl = launchUrl;
					return true;
				} catch (Exception e) {
					if (UriUtils.shouldLoadInWebView(uri)) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatDisplayUrl(UriUtils.getDisplayUrl(uri))), Toast.LENGTH_SHORT).show();
						lastUrl = url;
					}
					else if (launchUri != null) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(launchUri)), Toast.LENGTH_SHORT).show();
						lastUrl = launchUri.toString();
					}
					else {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
						lastUrl = url;
					}
					return true;
				}
			}
			else {
				// This asset URL is always left for the WebView to load.
				if ("file:///android_asset/webkit/".equals(url)) {
					return false;
				}
				if ("about:blank".equalsIgnoreCase(url)) {
					// re-handle the previous URL if it used one of the schemes handled above
					boolean lastUrlValid = false;
					Uri lastUri = Uri.parse(lastUrl);
					if (lastUri != null) {
						String lastUriScheme = lastUri.getScheme();
						if (
								"mivorio".equals(lastUriScheme) ||
										"tel".equals(lastUriScheme) ||
										"mailto".equals(lastUriScheme) ||
										"geo".equals(lastUriScheme) ||
										"market".equals(lastUriScheme) ||
										"vnd.youtube".equals(lastUriScheme) ||
										"sms".equals(lastUriScheme) ||
										"smsto".equals(lastUriScheme)) {
							lastUrlValid = true;
						}
					}

					if (lastUrlValid) {
						handleUrl(view, lastUri);
					}
					else {
						// Other previous URLs are reloaded in place, and returning true keeps the
						// WebView from loading the blank page.
						view.loadUrl(lastUrl);
					}
					return true;
				}
				// Any other URL is recorded and left to the WebView to load.
				lastUrl = url;
				return false;
			}
		}

		@Override
		public final void onLoadResource(WebView view, String url) {
		}

		@Override
		public final void onPageStarted(WebView view, String url, Bitmap icon) {
			loading = true;
			// Swaps the refresh item for a progress view while the page loads.
			startRefreshAnimation();
		}

		@Override
		public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public final void onPageFinished(WebView view, String url) {
			loading = false;
			// Restores the plain refresh item and flushes cookies to storage once the page is
			// done.
			if (refreshItem != null) MenuItemCompat.setActionView(refreshItem, null);
			CookieSyncManager.getInstance().sync();
		}

		@Override
		public final void onReceivedError(WebView view, int errorCode, String description,
				String failingUrl) {
		}
	}

	protected final void startRefreshAnimation() {
		// refreshItem is null until onCreateOptionsMenu runs, so calls made before then do
		// nothing.
		if (refreshItem != null) MenuItemCompat.setActionView(refreshItem, R.layout.refresh_progress);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the WebView history first and leaves the activity only when there is
		// no history.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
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
		refreshItem = menu.findItem(R.id.refresh);
		// A page that began loading before the menu existed still gets its progress view.
		if (loading) startRefreshAnimation();

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.refresh:
			if (webView != null) {
				// Reload is consumed here; other items go to the base class.
				webView.reload();
			}
			break;

		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// CookieSyncManager syncing stops while the activity is paused and restarts in onResume.
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	protected void onDestroy() {
		// The WebView is torn down before the base class finishes destroying the activity.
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

	/**
	 * A single helper shared by every instance of this activity and used by resolveHomeClass.
	 */
	private static MivorioActivity.ActivityHelper helper =
			new MivorioActivity.ActivityHelper();
	@Override
	public final void reloadAds() {
		super.reloadAds();
		// The banner is requested again into the same layout used in onCreate.
		AdBannerLoader.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdSize.BANNER);
	}

	private void invokeWebViewMethod(String name)
	{
		// Calls a no-argument WebView method by name; failures are ignored
		if (webView != null)
		{
			try
			{
				// getMethod finds only public methods that take no arguments, so the name must
				// match one exactly.
				Method method = WebView.class.getMethod(name);
				method.invoke(webView);
			}
			catch (NoSuchMethodException e)
			{
			}
			catch (IllegalAccessException e)
			{
			}
			catch (InvocationTargetException e)
			{
			}
		}
	}
}
