/*
 * Handles link clicks in the help dialog's WebView. Mailto links start ACTION_SENDTO from the host
 * dialog's context, and other URLs are shown by loading the URL text itself as UTF-8 HTML.
 */
package com.zenvifen.snaptimelite;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class MailLinkWebViewClient extends WebViewClient {

	final HelpDialog host;

	MailLinkWebViewClient(HelpDialog host) {
		this.host = host;
	}

	@Override
	public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
		if (url.startsWith("mailto:")){
			final Intent intent = new Intent(Intent.ACTION_SENDTO,Uri.parse(url));
			host.getContext().startActivity(intent);
		} else {
			final String mimeType = "text/html";
			final String encoding = "utf-8";
			final String html = "<meta http-equiv='Content-Type' content='text/html; charset=utf-8' />" + url;
			view.loadData(html, mimeType, encoding);
		}
		// Returning true stops the WebView from loading the URL itself.
		return true;
	} // shouldOverrideUrlLoading()
} // MailLinkWebViewClient
