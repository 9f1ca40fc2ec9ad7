package com.obsalio.app.fragment;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * A download started inside the page is handed to the system (the browser), since the WebView
 * cannot save files itself.
 */
final class HtmlDownloadListener implements DownloadListener {
	private final HtmlFragment owner;

	HtmlDownloadListener(HtmlFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		owner.activity.startActivity(intent);
	}
}
