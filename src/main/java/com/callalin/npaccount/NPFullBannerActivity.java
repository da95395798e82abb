package com.callalin.npaccount;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.List;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.resultset.NPBanner;
import kr.co.callalin.npaccount.resultset.NPGetBannerListResultSet;
import kr.co.callalin.util.NXUtil;

/**
 * Full Banner activity 를 사용하기 위한 class
 */
public class NPFullBannerActivity extends Activity {

	private ProgressDialog progressDialog;

	private WebView wv;
	private ImageView ivClose;

	private LinearLayout llToggle, llToggleStatus, llGo;
	private TextView tvGoText;
	private ImageView ivImg;
	private ImageView ivGoIcon;

	private NPAccount account;

	/**
	 * Read-only after onCreate. The index below must stay inside it whenever a banner is shown.
	 */
	private List<NPBanner> bannerList;
	private int currentBannerIdx;

	/**
	 * %s receives the image URL. %% is String.format's escape, so "100%%" renders as "100%".
	 */
	private String formattedHtml = "<html><head>"
			+ "<meta name=\"viewport\" content=\"initial-scale=1.0,minimum-scale=1.0,maximum-scale=1.0\">"
			+ "</head>" + "<body style='margin:0;padding:0; background-color:darkgray;'>"
			+ "<script>function c(){document.location.href='npbanner://clickimg';}</script>"
			+ "<style type='text/css'>img { width: 100%% ; height: auto; }</style>"
			+ "<img onclick='c()' src=\"%s\"/></body></html>";

	@Override
	public void onBackPressed() {
		// With 3 banners, pressing back on index 2 moves it to 3, which equals the size, so the
		// activity is dismissed instead of loading a banner.
		currentBannerIdx++;

		if (currentBannerIdx >= bannerList.size()) {
			account.dismissBannerActivity(this);
		} else {
			loadBanner();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.banner);
		// Starts at the first banner. loadBanner at the end of onCreate reads index 0, so the list
		// must not be empty.
		currentBannerIdx = 0;
		account = NPAccount.getInstance(NPFullBannerActivity.this);

		wv = (WebView) findViewById(R.id.npbanner_webview);
		wv.setWebViewClient(new NPBannerWebViewClient());
		wv.setVerticalScrollbarOverlay(true);
		wv.setBackgroundColor(Color.DKGRAY);

		WebSettings settings = wv.getSettings();

		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);

		progressDialog = new ProgressDialog(this);
		progressDialog.setOwnerActivity(this);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getString(R.string.progress_loading));

		String data = getIntent().getStringExtra("NPGetBannerListResultSet");
		Gson gson = new Gson();
		NPGetBannerListResultSet result = gson.fromJson(data, NPGetBannerListResultSet.class);

		bannerList = result.bannerList;

		ivClose = (ImageView) findViewById(R.id.npbanner_close_iv);
		ivClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentBannerIdx++;

				if (currentBannerIdx >= bannerList.size()) {
					account.dismissBannerActivity(NPFullBannerActivity.this);
				} else {
					loadBanner();
				}
			}
		});

		llToggleStatus = (LinearLayout) findViewById(R.id.npbanner_toggle_status_ll);
		llToggle = (LinearLayout) findViewById(R.id.npbanner_toggle_ll);
		llToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (llToggleStatus.getVisibility() == View.GONE) {
					toggleOn();
					Toast.makeText(NPFullBannerActivity.this, R.string.dont_show_today, Toast.LENGTH_SHORT).show();
					// Records today's date for this banner's serial number. Clearing it below
					// stores "".
					account.setNotShowDateForBanner(bannerList.get(currentBannerIdx).sn,
							NXUtil.getCurrentTimeFormat("yyyyMMdd"));
				} else {
					toggleOff();
					account.setNotShowDateForBanner(bannerList.get(currentBannerIdx).sn, "");
				}
			}
		});

		llGo = (LinearLayout) findViewById(R.id.npbanner_go_ll);
		llGo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reports click type 1 for the go button, while an image tap reports type 0.
				account.clickBanner(NPFullBannerActivity.this, bannerList.get(currentBannerIdx), 1);
			}
		});

		tvGoText = (TextView) findViewById(R.id.npbanner_go_text_tv);
		ivGoIcon = (ImageView) findViewById(R.id.npbanner_go_icon_img);

		// Caps the button text at half the screen width in pixels. For example, 1080 pixels gives
		// 540.
		tvGoText.setMaxWidth((int) (getResources().getDisplayMetrics().widthPixels * 0.5));
		loadBanner();
	}

	@Override
	protected void onDestroy() {
		// Dismisses a still-showing dialog so it does not outlive the activity's window.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	private void loadBanner() {
		// Base URL and history URL are null, so the page has no origin beyond the inlined image
		// src.
		wv.loadDataWithBaseURL(null, String.format(formattedHtml, bannerList.get(currentBannerIdx).imgURL), "text/html",
				"UTF8", null);

		// Every banner starts with the toggle shown off, whatever date was stored earlier.
		toggleOff();

		// INVISIBLE rather than GONE, so the go button's space stays in the layout when there is
		// no text.
		if (bannerList.get(currentBannerIdx).buttonText == null
				|| bannerList.get(currentBannerIdx).buttonText.equals("")) {
			llGo.setVisibility(View.INVISIBLE);
		} else {
			llGo.setVisibility(View.VISIBLE);
			tvGoText.setText(bannerList.get(currentBannerIdx).buttonText);
		}
	}

	private void toggleOn() {
		llToggleStatus.setVisibility(View.VISIBLE);
		llToggle.setBackgroundResource(R.drawable.toggle_bg_t);
	}

	private void toggleOff() {
		llToggleStatus.setVisibility(View.GONE);
		llToggle.setBackgroundResource(R.drawable.toggle_bg_n);
	}

	class NPBannerWebViewClient extends WebViewClient {

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Creates the dialog if it is absent, so a page load can show progress in any case.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(NPFullBannerActivity.this);
				progressDialog.setOwnerActivity(NPFullBannerActivity.this);
				progressDialog.setCancelable(false);
				progressDialog.setMessage(getString(R.string.progress_loading));
			}

			progressDialog.show();

		}

		public void onPageFinished(WebView view, String url) {
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		}

		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean ret = true;

			// Returning true stops the WebView from loading the custom scheme and turns the tap
			// into a click report.
			if (url.startsWith("npbanner://clickimg")) {
				account.clickBanner(NPFullBannerActivity.this, bannerList.get(currentBannerIdx), 0);
			} else {
				ret = super.shouldOverrideUrlLoading(view, url);
			}

			return ret;
		}

		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

			Log.e("BANNERERROR", "errorCode " + errorCode + " description " + description + " url " + failingUrl);
		}
	}

}
