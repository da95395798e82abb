package kr.co.callalin.npaccount;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Map;

import kr.co.callalin.npaccount.resultset.NPBanner;
import kr.co.callalin.npaccount.resultset.NPResult;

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

	private NPAccount(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized NPAccount getInstance(Context context) {
		if (instance == null) {
			instance = new NPAccount(context);
		}
		return instance;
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
