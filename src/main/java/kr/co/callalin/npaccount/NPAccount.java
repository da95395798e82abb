package kr.co.callalin.npaccount;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.request.NPRequestType;
import kr.co.callalin.npaccount.resultset.NPBanner;
import kr.co.callalin.npaccount.resultset.NPResult;
import kr.co.callalin.util.NXLog;

/**
 * The account library's core: one instance per application, reached through getInstance.
 */
public class NPAccount {

	public interface NPListener {
		void onResult(NPResult result);
	}

	public interface NPBannerListener {
		void onBannerClick(Activity bannerActivity, String url);

		void onFailed(NPResult result);

		void onDismissBanner();
	}

	public interface NPEndingBannerListener extends NPBannerListener {
		void onExit(Activity bannerActivity);
	}

	private static NPAccount instance;

	private final Context context;
	private final NPPrefCtl prefCtl;
	private final NPCommonPrefCtl commonPrefCtl;
	private String serverURL;
	private String clientID;

	/**
	 * The server URL and the client id are the manifest meta-data "NPAServerURL" and "NPAClientID".
	 */
	private NPAccount(Context context) {
		this.context = context.getApplicationContext();
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (appInfo.metaData != null) {
				serverURL = appInfo.metaData.getString("NPAServerURL");
				clientID = appInfo.metaData.getString("NPAClientID");
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		prefCtl = NPPrefCtl.getInstance(context);
		commonPrefCtl = NPCommonPrefCtl.getInstance(context, clientID);
	}

	public static synchronized NPAccount getInstance(Context context) {
		if (instance == null) {
			instance = new NPAccount(context);
		}
		return instance;
	}

	/**
	 * Sends one request to the server off the UI thread and reports its reply, read as resultClass,
	 * to the listener on the UI thread, tagged with the request's code. The body carries the client
	 * id and the signed-in user's token beside the given params; a request that can't reach the
	 * server reports 90001.
	 */
	<T extends NPResult> void request(final NPRequestType type, Map<String, Object> params, final Class<T> resultClass, final NPListener listener) {
		final Map<String, Object> body = new HashMap<String, Object>(params);
		body.put("clientID", clientID);
		body.put("npToken", prefCtl.getNPToken());
		new AsyncTask<Void, Void, T>() {
			@Override
			protected T doInBackground(Void... none) {
				Gson gson = new Gson();
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(serverURL + "/" + type.name()).openConnection();
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
					OutputStream out = connection.getOutputStream();
					out.write(gson.toJson(body).getBytes("UTF-8"));
					out.close();
					Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
					try {
						return gson.fromJson(reader, resultClass);
					} finally {
						reader.close();
					}
				} catch (Exception e) {
					NXLog.debug(type + " failed: " + e);
					T result = gson.fromJson("{}", resultClass);
					result.errorCode = 90001;
					result.errorText = NPResource.NPRES.npres_network_error.getText();
					result.errorDetail = e.toString();
					return result;
				}
			}

			@Override
			protected void onPostExecute(T result) {
				result.requestTag = type.getCode();
				listener.onResult(result);
			}
		}.execute();
	}

	// TODO(issue 6)
	public void login(Activity activity, int loginType, NPListener listener) {
	}

	public void login(Activity activity, NPListener listener) {
	}

	public void loginForKakao(Activity activity, String kakaoID, String kakaoAccessToken, NPListener listener) {
	}

	public void getUserInfo(NPListener listener) {
	}

	public void getFriends(NPListener listener) {
	}

	public void getFriends(int memType, NPListener listener) {
	}

	public void logout(NPListener listener) {
	}

	public void unregisterService(NPListener listener) {
	}

	public int getLoginType() {
		return 0;
	}

	public void initAccount() {
	}

	public void gcmInit(Activity activity, String senderID) {
	}

	public void registerPush(NPListener listener) {
	}

	public void unregisterPush(NPListener listener) {
	}

	public void commonShare(Activity activity, String title, String content, String url) {
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, NPListener listener) {
	}

	// TODO(issue 7)
	public void showBanner(Activity activity, int groupCode, NPBannerListener listener) {
	}

	public void showEndingBanner(Activity activity, NPEndingBannerListener listener) {
	}

	public void clickBanner(Activity bannerActivity, NPBanner banner, int target) {
	}

	public void dismissBannerActivity(Activity bannerActivity) {
	}

	public void setNotShowDateForBanner(int sn, String date) {
	}

	public void showNotice(Activity activity) {
	}

	public void showFAQ(Activity activity) {
	}

	public void showCustomerService(Activity activity) {
	}

	public void showCustomerService(Activity activity, Map<String, String> params) {
	}

	public void showInputCoupon(Activity activity, NPListener listener) {
	}
}
