/*
 * Loads the page named by the "url" extra into a JavaScript-enabled WebView. A non-cancelable
 * progress dialog covers each page load from start to finish. The back key steps back through the
 * WebView's history before it closes the activity, and helpCenterClose finishes it directly.
 */
package com.callalin.npaccount;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import kr.co.callalin.npaccount.NPAccount;

/**
 * 고객센터 WebView 를 사용하기 위한 class<br/>
 * 
 * intent 의 "url" extra 로 전달된 페이지를 띄움.
 */
public class NPHelpCenterActivity extends Activity {

	private ProgressDialog progressDialog;

	private WebView wv;
	private NPAccount account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helpcenter);

		account = NPAccount.getInstance(NPHelpCenterActivity.this);
		String url = getIntent().getStringExtra("url");

		wv = (WebView) findViewById(R.id.nphelpcenter_webview);
		wv.setWebViewClient(new NPHelpCenterWebViewClient());
		wv.setWebChromeClient(new WebChromeClient());
		wv.setVerticalScrollbarOverlay(true);

		WebSettings settings = wv.getSettings();

		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);

		progressDialog = new ProgressDialog(this);
		progressDialog.setOwnerActivity(this);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getString(R.string.progress_loading));

		wv.loadUrl(url);
	}

	/**
	 * Takes a View so it matches the signature of a click handler.
	 */
	public void helpCenterClose(View v) {
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back moves through the page history first. Only when there is no history left does the
		// activity close.
		if (wv.canGoBack()) {
			wv.goBack();
		} else {
			super.onBackPressed();
		}
	}

	class NPHelpCenterWebViewClient extends WebViewClient {

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Creates the dialog if it is absent before showing it, so every page start shows
			// progress.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(NPHelpCenterActivity.this);
				progressDialog.setOwnerActivity(NPHelpCenterActivity.this);
				progressDialog.setCancelable(false);
				progressDialog.setMessage(getString(R.string.progress_loading));
			}

			progressDialog.show();

		}

		public void onPageFinished(WebView view, String url) {
			// Hides the dialog only if it exists and is showing.
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		}

		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Leaves navigation to the WebView's default handling.
			return super.shouldOverrideUrlLoading(view, url);
		}

		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

			Log.e("HELPCENTER", "errorCode " + errorCode + " description " + description + " url " + failingUrl);
		}
	}

}
