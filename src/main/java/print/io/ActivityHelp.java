/*
 * Shows the help page from PIO.getHelpUrl in a WebView with JavaScript enabled, keeping every
 * followed link inside it. Back steps through the page history first, and leaves the screen with a
 * slide animation only when there is none.
 */
package print.io;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import unnamed.AnalyticsTracker;

@SuppressLint("SetJavaScriptEnabled")
public class ActivityHelp extends ActivitySideMenu {

	private WebView webView;

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			// The WebView is passed only to satisfy the click-handler signature; onClickBack
			// ignores its argument.
			onClickBack(webView);
		}
	}

	public void onClickBack(View v) {
		// Calls the base back handling directly, skipping this class's history check, so the
		// screen really closes.
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);

		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.requestFocus(View.FOCUS_DOWN);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps each link inside this WebView.
				view.loadUrl(url);
				return true;
			}
		});
		webView.loadUrl(PIO.getHelpUrl());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsTracker.getInstance(this).trackScreen("Help");
	}
}
