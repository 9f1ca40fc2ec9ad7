/*
 * Shows a web page inside an embedded WebView, using the address passed in the fragment arguments.
 * initData reads the address. createView inflates the layout once and caches its views.
 * onActivityCreated therefore depends on createView having run: it shows a loading dialog,
 * configures and loads the WebView, then sets the bars and title by comparing the address to
 * configured ones. HtmlWebViewClient dismisses that dialog when a page finishes loading and keeps
 * every navigation inside the same view. Clicks on the footer buttons drive history and reload,
 * and the lifecycle methods pause, resume and tear down the WebView.
 */
package com.obsalio.app.fragment;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.TextSize;
import android.webkit.WebView;
import android.webkit.WebView.WebViewTransport;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.obsalio.config.SdkConfig;
import com.obsalio.util.Logger;
import com.obsalio.util.R.LayoutIds;
import com.obsalio.util.R.StringIds;
import com.obsalio.util.R.ViewIds;

import java.lang.reflect.Field;

public final class HtmlFragment extends BaseFragment {
	private final String tag = "HtmlFragment";

	private final Logger logger = Logger.create(tag, "SDK7477");

	private View toolbar;

	private TextView closeText;
	private TextView titleText;

	private View bottomBar;

	private ImageView goBackButton;
	private ImageView homeButton;
	private ImageView refreshButton;
	private ImageView forwardButton;

	private LinearLayout webContainer;

	private WebView webView;

	/**
	 * Address taken from the arguments under KEY_FMT_EXTRAS. It is the page loaded first, the
	 * target of the home button, and the key for choosing the title and bar visibility.
	 */
	private String url;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected final void initData() {
		Bundle arguments = getArguments();
		// Without arguments there is nothing to show, so the host activity is finished and url
		// stays null.
		if (arguments == null) {
			logger.logError("getArguments() is null");
			finishActivity();
		} else {
			url = arguments.getString("KEY_FMT_EXTRAS");
			logger.logInfo("mUrl==" + url);
		}
	}

	@Override
	protected final View createView(LayoutInflater inflater, ViewGroup container) {
		// rootView survives view recreation, so inflation, view lookup and listener wiring happen
		// only on the first call; later calls return the cached tree.
		if (null == rootView) {
			applyWindowFlag();
			rootView = inflater.inflate(LayoutIds.fmtHtml, container, false);
			toolbar = findViewById(ViewIds.htmlTopbar);

			closeText = (TextView) findViewById(ViewIds.actionbarTvBack);
			closeText.setOnClickListener(this);
			titleText = (TextView) findViewById(ViewIds.actionbarTvTitle);

			bottomBar = findViewById(ViewIds.htmlBombar);

			goBackButton = (ImageView) findViewById(ViewIds.footerbarIvGoBack);
			goBackButton.setOnClickListener(this);

			homeButton = (ImageView) findViewById(ViewIds.footerbarIvHome);
			homeButton.setOnClickListener(this);

			refreshButton = (ImageView) findViewById(ViewIds.footerbarIvRefresh);
			refreshButton.setOnClickListener(this);

			forwardButton = (ImageView) findViewById(ViewIds.footerbarIvGoForward);
			forwardButton.setOnClickListener(this);

			webContainer = (LinearLayout) findViewById(ViewIds.htmlFl);
			webView = (WebView) findViewById(ViewIds.htmlWv);
		}
		return rootView;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The dialog is dismissed in HtmlWebViewClient.onPageFinished; cancelling it only
		// dismisses it, and the page keeps loading.
		showLoading(getString(StringIds.loading), new DismissOnCancelListener(this));

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setSaveFormData(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setDomStorageEnabled(true);

		// A wide viewport combined with overview mode lays pages out at their declared width and
		// then zooms out so the whole width fits the screen.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		// Cached copies are used whenever present, even if expired, so the network is hit only on
		// a cache miss.
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		settings.setTextSize(TextSize.NORMAL);
		settings.setDefaultFontSize(16);
		settings.setDefaultFixedFontSize(13);
		// With both flags on, window.open from page scripts reaches
		// HtmlChromeClient.onCreateWindow instead of being dropped.
		settings.setSupportMultipleWindows(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);

		// Zoom gestures stay enabled while the on-screen buttons are hidden;
		// setDisplayZoomControls only exists from Honeycomb on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			settings.setDisplayZoomControls(false);
		} else {
			// Older WebKit: hide the zoom controls through reflection
			try {
				// Every failure in this block is only printed, and the WebView then keeps its
				// default zoom buttons.
				Field field = WebView.class.getDeclaredField("mZoomButtonsController");
				field.setAccessible(true);
				ZoomButtonsController zoomController = new ZoomButtonsController(webView);
				zoomController.getZoomControls().setVisibility(View.GONE);
				try {
					field.set(webView, zoomController);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		webView.requestFocus();
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setDownloadListener(new HtmlDownloadListener(this));
		// Both clients are installed before loadUrl, so the first page's onPageFinished already
		// goes through HtmlWebViewClient and closes the loading dialog.
		webView.setWebViewClient(new HtmlWebViewClient());
		webView.setWebChromeClient(new HtmlChromeClient());
		webView.loadUrl(url);
		webView.setVisibility(View.VISIBLE);

		SdkConfig config = SdkConfig.getInstance();

		// equals is called on the configured values, so a null url matches none of them, and the
		// first match wins. For example, the forum address shows both bars with the forum title.
		// An address matching nothing leaves the bars as the layout has them and the title
		// unchanged.
		if (config.agreementUrl.equals(url)) {
			toolbar.setVisibility(View.GONE);
			bottomBar.setVisibility(View.GONE);
			titleText.setText(getString(StringIds.protocol));

		} else if (config.forumUrl.equals(url)) {// 论坛
			toolbar.setVisibility(View.VISIBLE);
			bottomBar.setVisibility(View.VISIBLE);
			titleText.setText(getString(StringIds.floatmenuGameforum));
		} else if (config.payIndexUrl.equals(url)) {// 充值
			toolbar.setVisibility(View.VISIBLE);
			bottomBar.setVisibility(View.VISIBLE);
			titleText.setText(getString(StringIds.paymentTitle));

		} else if (config.emptyUrl.equals(url)) {
			toolbar.setVisibility(View.VISIBLE);
			bottomBar.setVisibility(View.VISIBLE);
			titleText.setText(getString(StringIds.floatmenuContactcustomerservice));
		} else if (!TextUtils.isEmpty(url) && url.contains("yeepay")) {
			titleText.setText(getString(StringIds.paymentTitle));
			toolbar.setVisibility(View.VISIBLE);
			bottomBar.setVisibility(View.GONE);
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		// webView is null once onDestroy has run, so these guards skip it.
		if (null != webView) {
			webView.onResume();
		}
	}

	@Override
	public final void onPause() {
		super.onPause();
		if (null != webView) {
			webView.onPause();
		}
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		try {
			// The view is detached from its container and its children before destroy. Clearing
			// the field afterwards makes the onResume and onPause guards skip it. Any exception
			// during teardown is only printed.
			if (null != webView) {
				webView.getSettings().setBuiltInZoomControls(true);
				webView.setVisibility(View.GONE);
				webContainer.removeView(webView);
				webView.removeAllViews();
				webView.destroy();
				webView = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onDetach() {
		super.onDetach();
	}

	@Override
	public final void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public final void onClick(View v) {
		// The checks are independent ifs, each matching its own view, so at most one branch runs
		// per click. Back is taken only when history allows it. Home reloads the original url
		// rather than the current page.
		if (v == closeText) {
			finishActivity();
		}
		if (v == goBackButton && webView.canGoBack()) {
			webView.goBack();
		}
		if (v == homeButton) {
			webView.loadUrl(url);
		}
		if (v == refreshButton) {
			webView.reload();
		}
		if (v == forwardButton) {
			webView.goForward();
		}
	}

	/**
	 * Receives page-level events. It creates child windows, scales load progress for the activity
	 * window and copies page titles into the activity.
	 */
	private final class HtmlChromeClient extends WebChromeClient {
		@Override
		public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
			// The new window is added as a child of the requesting view, so onDestroy's
			// removeAllViews also removes it. It gets a plain WebViewClient, so its links skip the
			// override below, but it shares this chrome client. Handing it over through the
			// transport and sending the message completes the window creation that returning true
			// promises.
			WebView newWebView = new WebView(view.getContext());
			view.addView(newWebView);
			newWebView.setWebViewClient(new WebViewClient());
			newWebView.setWebChromeClient(this);
			WebViewTransport transport = (WebViewTransport) resultMsg.obj;
			transport.setWebView(newWebView);
			resultMsg.sendToTarget();
			return true;
		}

		@Override
		public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
			return super.onJsConfirm(view, url, message, result);
		}

		@Override
		public final void onProgressChanged(WebView view, int progress) {
			// WebView reports progress from 0 to 100, while the window progress feature expects 0
			// to 10000; for example, 45 becomes 4500.
			getActivity().getWindow().setFeatureInt(Window.FEATURE_PROGRESS, progress * 100);
			super.onProgressChanged(view, progress);
		}

		@Override
		public final void onReceivedTitle(WebView view, String title) {
			// The page title goes to the activity title, not to titleText.
			getActivity().setTitle(title);
			super.onReceivedTitle(view, title);
		}
	}

	private final class HtmlWebViewClient extends WebViewClient {
		@Override
		public final void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (null != url) {
				logger.logDebug("new URL==" + url);
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public final void onPageFinished(WebView view, String url) {
			// Runs for every finished page, including later navigations, after the dialog is
			// already gone.
			dismissLoading();
			super.onPageFinished(view, url);
		}
	}
}
