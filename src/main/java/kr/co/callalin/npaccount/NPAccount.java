package kr.co.callalin.npaccount;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.callalin.npaccount.NPFullBannerActivity;
import com.callalin.npaccount.NPHelpCenterActivity;
import com.callalin.npaccount.R;
import com.facebook.Session;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.nhn.android.naverlogin.OAuthLogin;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.request.NPRequestType;
import kr.co.callalin.npaccount.resultset.NPBanner;
import kr.co.callalin.npaccount.resultset.NPGetBannerListResult;
import kr.co.callalin.npaccount.resultset.NPGetBannerListResultSet;
import kr.co.callalin.npaccount.resultset.NPGetFriendsResult;
import kr.co.callalin.npaccount.resultset.NPGetNexonSNResult;
import kr.co.callalin.npaccount.resultset.NPLoginResult;
import kr.co.callalin.npaccount.resultset.NPResult;
import kr.co.callalin.npaccount.resultset.NPServiceInfoResult;
import kr.co.callalin.npaccount.resultset.NPUserInfoResult;
import kr.co.callalin.npaccount.sns.NPFacebook;
import kr.co.callalin.npaccount.sns.NPNaverChannel;
import kr.co.callalin.util.NXLog;
import kr.co.callalin.util.NXUtil;

import org.json.JSONException;
import org.json.JSONObject;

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
	private boolean facebookLoginPending;
	private static final String EXTRA_ENDING_BANNER = "NPEndingBanner";
	// The listeners of the banner screen and of the ending banner screen.
	private NPBannerListener bannerListener;
	private NPEndingBannerListener endingBannerListener;

	/**
	 * The server URL and the client id are the manifest meta-data "NPAServerURL" and "NPAClientID".
	 * Created with the bridges' activity, it initialises the Naver channel, so its refresh, logout
	 * and token deletion have the client info after a restart.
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
		if (context instanceof Activity) {
			NPNaverChannel.getInstance().init((Activity) context);
		}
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

	/**
	 * Logs in with the given type: 1 asks id and password in a dialog, 101 signs in through
	 * Facebook (finished through onActivityResult), 201 through Naver, 9999 as the device's guest.
	 * Kakao logs in through loginForKakao only.
	 */
	public void login(final Activity activity, int loginType, final NPListener listener) {
		switch (loginType) {
		case NPRequestType.LOGIN_TYPE_ACCOUNT:
			showAccountDialog(activity, listener);
			break;
		case NPRequestType.LOGIN_TYPE_FACEBOOK:
			facebookLoginPending = true;
			NPFacebook.login(activity, prefCtl, new NPFacebook.OnFacebookLoginListener() {
				public void onComplete(NPFacebook.NPFacebookOpenSessionResult fbResult) {
					facebookLoginPending = false;
					if (fbResult.errorCode != 0) {
						reportLoginError(NPRequestType.LoginFacebook, fbResult.errorCode, fbResult.errorText, fbResult.errorDetail, listener);
					} else {
						serverLogin(NPRequestType.LOGIN_TYPE_FACEBOOK, fbResult.fbID, null, fbResult.accessToken, listener);
					}
				}
			});
			break;
		case NPRequestType.LOGIN_TYPE_NAVER:
			NPNaverChannel.getInstance().naverChannelLogin(activity, new NPListener() {
				public void onResult(NPResult naverResult) {
					if (naverResult.errorCode != 0) {
						reportLoginError(NPRequestType.LoginNaver, naverResult.errorCode, naverResult.errorText, naverResult.errorDetail, listener);
					} else {
						naverServerLogin(listener);
					}
				}
			});
			break;
		case NPRequestType.LOGIN_TYPE_GUEST:
			serverLogin(NPRequestType.LOGIN_TYPE_GUEST, commonPrefCtl.getAndroidID(), null, null, listener);
			break;
		default:
			// Kakao needs the id and token that only loginForKakao is given.
			reportLoginError(NPRequestType.fromLoginType(loginType), 10002, NPResource.NPRES.npres_unsupported_login_type.getText(), "loginType " + loginType, listener);
			break;
		}
	}

	/**
	 * Logs in again with the saved login type, or asks the user to pick one when none is saved.
	 */
	public void login(final Activity activity, final NPListener listener) {
		int loginType = prefCtl.getLoginType();
		if (loginType != 0) {
			login(activity, loginType, listener);
			return;
		}
		new AlertDialog.Builder(activity)
				.setMessage(R.string.nplogin_select_desc)
				.setPositiveButton(R.string.nplogin_nxcom_btn, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						login(activity, NPRequestType.LOGIN_TYPE_ACCOUNT, listener);
					}
				})
				.setNeutralButton(R.string.nplogin_fb_btn, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						login(activity, NPRequestType.LOGIN_TYPE_FACEBOOK, listener);
					}
				})
				.setNegativeButton(R.string.nplogin_guest_btn, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						login(activity, NPRequestType.LOGIN_TYPE_GUEST, listener);
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						reportLoginError(null, 10006, NPResource.NPRES.npres_logincancel.getText(), "", listener);
					}
				})
				.show();
	}

	public void loginForKakao(Activity activity, String kakaoID, String kakaoAccessToken, NPListener listener) {
		serverLogin(NPRequestType.LOGIN_TYPE_KAKAO, kakaoID, null, kakaoAccessToken, listener);
	}

	/**
	 * The signed-in user from the server; a Facebook member's Facebook profile is added as
	 * npsnUserInfo, and a Naver member's token is refreshed first.
	 */
	public void getUserInfo(final NPListener listener) {
		final int loginType = prefCtl.getLoginType();
		if (loginType != NPRequestType.LOGIN_TYPE_NAVER) {
			requestUserInfo(loginType, listener);
			return;
		}
		new AsyncTask<Void, Void, NPResult>() {
			@Override
			protected NPResult doInBackground(Void... none) {
				final NPResult[] refreshed = new NPResult[1];
				NPNaverChannel.getInstance().naverChannelRefreshToken(context, new NPListener() {
					public void onResult(NPResult result) {
						refreshed[0] = result;
					}
				});
				return refreshed[0];
			}

			@Override
			protected void onPostExecute(NPResult refreshed) {
				if (refreshed.errorCode == 0) {
					requestUserInfo(loginType, listener);
				} else {
					NPUserInfoResult result = new NPUserInfoResult(refreshed.errorCode, refreshed.errorText, refreshed.errorDetail);
					result.requestTag = refreshed.requestTag;
					listener.onResult(result);
				}
			}
		}.execute();
	}

	public void getFriends(NPListener listener) {
		request(NPRequestType.GetFriends, new HashMap<String, Object>(), NPGetFriendsResult.class, listener);
	}

	public void getFriends(int memType, NPListener listener) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memType", memType);
		request(NPRequestType.GetFriends, params, NPGetFriendsResult.class, listener);
	}

	/**
	 * Signs out at the server, ends the channel's session and forgets the user here, whatever the
	 * server answers.
	 */
	public void logout(final NPListener listener) {
		request(NPRequestType.Logout, new HashMap<String, Object>(), NPResult.class, new NPListener() {
			public void onResult(NPResult result) {
				endSession(false);
				listener.onResult(result);
			}
		});
	}

	/**
	 * Removes the user's account at the server; once it is gone, ends the channel's session
	 * (deleting a Naver token) and forgets the user here.
	 */
	public void unregisterService(final NPListener listener) {
		request(NPRequestType.UnregisterService, new HashMap<String, Object>(), NPResult.class, new NPListener() {
			public void onResult(NPResult result) {
				if (result.errorCode == 0) {
					endSession(true);
				}
				listener.onResult(result);
			}
		});
	}

	public int getLoginType() {
		return prefCtl.getLoginType();
	}

	/**
	 * Fetches the service info and keeps the help-page URLs and the ending banner.
	 */
	public void initAccount() {
		request(NPRequestType.GetServiceInfo, new HashMap<String, Object>(), NPServiceInfoResult.class, new NPListener() {
			public void onResult(NPResult result) {
				if (result.errorCode != 0) {
					NXLog.debug("initAccount: " + result);
					return;
				}
				NPServiceInfoResult info = (NPServiceInfoResult) result;
				Gson gson = new Gson();
				commonPrefCtl.setEndingBanner(info.endingBanner == null ? "" : gson.toJson(info.endingBanner));
				info.endingBanner = null;
				commonPrefCtl.setCustomerService(gson.toJson(info));
			}
		});
	}

	/**
	 * Registers with GCM off the UI thread and keeps the registration id.
	 */
	public void gcmInit(Activity activity, final String senderID) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... none) {
				try {
					prefCtl.setPushID(GoogleCloudMessaging.getInstance(context).register(senderID));
				} catch (Exception e) {
					NXLog.debug("gcmInit failed: " + e);
				}
				return null;
			}
		}.execute();
	}

	public void registerPush(NPListener listener) {
		String pushID = prefCtl.getPushID();
		if (pushID.isEmpty()) {
			NPResult result = new NPResult(10003, NPResource.NPRES.npres_need_push_id.getText());
			result.requestTag = NPRequestType.RegisterPush.getCode();
			listener.onResult(result);
			return;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pushID", pushID);
		request(NPRequestType.RegisterPush, params, NPResult.class, listener);
	}

	public void unregisterPush(NPListener listener) {
		request(NPRequestType.UnregisterPush, new HashMap<String, Object>(), NPResult.class, listener);
	}

	public void commonShare(Activity activity, String title, String content, String url) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, url == null || url.isEmpty() ? content : content + "\n" + url);
		activity.startActivity(Intent.createChooser(send, activity.getString(R.string.npshare_text)));
	}

	/**
	 * Hands the result of a pending Facebook login (its request code) to NPFacebook; other results are not ours.
	 */
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, NPListener listener) {
		if (facebookLoginPending && requestCode == Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE) {
			if (resultCode != Activity.RESULT_OK) {
				facebookLoginPending = false;
			}
			NPFacebook.onActivityResult(activity, requestCode, resultCode, data, prefCtl, listener);
		}
	}

	/**
	 * The id and password dialog of an account login. An empty id or password is refused without
	 * asking the server.
	 */
	private void showAccountDialog(Activity activity, final NPListener listener) {
		final EditText idText = new EditText(activity);
		idText.setHint(R.string.nplogin_id_hint);
		idText.setSingleLine();
		final EditText pwText = new EditText(activity);
		pwText.setHint(R.string.nplogin_pw_hint);
		pwText.setSingleLine();
		pwText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		LinearLayout box = new LinearLayout(activity);
		box.setOrientation(LinearLayout.VERTICAL);
		box.addView(idText);
		box.addView(pwText);
		new AlertDialog.Builder(activity)
				.setTitle(R.string.nplogin_login)
				.setView(box)
				.setPositiveButton(R.string.nplogin_login_btn, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String id = idText.getText().toString().trim();
						String pw = pwText.getText().toString();
						if (id.isEmpty() || pw.isEmpty()) {
							reportLoginError(NPRequestType.LoginAccount, 10001, context.getString(id.isEmpty() ? R.string.nplogin_need_id : R.string.nplogin_need_pw), "", listener);
						} else {
							serverLogin(NPRequestType.LOGIN_TYPE_ACCOUNT, id, pw, null, listener);
						}
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						reportLoginError(NPRequestType.LoginAccount, 10006, NPResource.NPRES.npres_logincancel.getText(), "", listener);
					}
				})
				.show();
	}

	/**
	 * Logs in at the server with a login type's id; on success keeps the type, npsn and token.
	 */
	private void serverLogin(final int loginType, String subID, String password, String accessToken, final NPListener listener) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("subID", subID);
		if (password != null) {
			params.put("password", password);
		}
		if (accessToken != null) {
			params.put("accessToken", accessToken);
		}
		request(NPRequestType.fromLoginType(loginType), params, NPLoginResult.class, new NPListener() {
			public void onResult(NPResult result) {
				if (result.errorCode == 0) {
					NPLoginResult loginResult = (NPLoginResult) result;
					prefCtl.setLoginType(loginType);
					prefCtl.setNPSN(loginResult.npsn);
					prefCtl.setNPToken(loginResult.npToken);
				}
				listener.onResult(result);
			}
		});
	}

	/**
	 * Asks Naver (off the UI thread) for the account of the access token just issued, then logs
	 * in at the server with it.
	 */
	private void naverServerLogin(final NPListener listener) {
		final String accessToken = NPNaverChannel.getInstance().getAccessToken();
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... none) {
				try {
					String reply = OAuthLogin.getInstance().requestApi(context, accessToken, "https://apis.naver.com/nidlogin/nid/getHashId_v2.xml");
					return reply == null ? null : new JSONObject(reply).getJSONObject("response").getString("id");
				} catch (JSONException e) {
					NXLog.debug("Naver account: " + e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(String naverID) {
				if (naverID == null) {
					reportLoginError(NPRequestType.LoginNaver, 32003, NPResource.NPRES.npres_naverchn_login_failed.getText(), "no account for the access token", listener);
				} else {
					serverLogin(NPRequestType.LOGIN_TYPE_NAVER, naverID, null, accessToken, listener);
				}
			}
		}.execute();
	}

	private void reportLoginError(NPRequestType type, int errorCode, String errorText, String errorDetail, NPListener listener) {
		NPLoginResult result = new NPLoginResult(errorCode, errorText);
		result.errorDetail = errorDetail;
		result.requestTag = type == null ? 0 : type.getCode();
		listener.onResult(result);
	}

	/**
	 * The server's user; for a Facebook member NPFacebook then adds the Facebook profile (its
	 * request blocks, so it runs off the UI thread).
	 */
	private void requestUserInfo(final int loginType, final NPListener listener) {
		request(NPRequestType.GetUserInfo, new HashMap<String, Object>(), NPUserInfoResult.class, new NPListener() {
			public void onResult(final NPResult result) {
				if (result.errorCode != 0 || loginType != NPRequestType.LOGIN_TYPE_FACEBOOK) {
					listener.onResult(result);
					return;
				}
				new AsyncTask<Void, Void, NPResult>() {
					@Override
					protected NPResult doInBackground(Void... none) {
						final NPResult[] filled = new NPResult[1];
						NPFacebook.getUserInfo(result, context, prefCtl, new NPListener() {
							public void onResult(NPResult fbResult) {
								filled[0] = fbResult;
							}
						});
						return filled[0];
					}

					@Override
					protected void onPostExecute(NPResult filled) {
						listener.onResult(filled);
					}
				}.execute();
			}
		});
	}

	/**
	 * Ends the signed-in channel's session and forgets the user's stored values.
	 */
	private void endSession(boolean deleteToken) {
		int loginType = prefCtl.getLoginType();
		if (loginType == NPRequestType.LOGIN_TYPE_FACEBOOK && prefCtl.getFBSession() != null) {
			NPFacebook.remove(context, prefCtl);
		} else if (loginType == NPRequestType.LOGIN_TYPE_NAVER) {
			if (deleteToken) {
				NPNaverChannel.getInstance().naverChannelDeleteToken(context);
			} else {
				NPNaverChannel.getInstance().naverChannelLogout(context);
			}
		}
		prefCtl.removeAll();
	}

	/**
	 * Gets the group's banners from the server and shows those not put off for today in
	 * NPFullBannerActivity; with none left the banners count as dismissed.
	 */
	public void showBanner(final Activity activity, int groupCode, final NPBannerListener listener) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("groupCode", groupCode);
		request(NPRequestType.GetBannerList, params, NPGetBannerListResult.class, new NPListener() {
			public void onResult(NPResult result) {
				NPGetBannerListResultSet banners = ((NPGetBannerListResult) result).result;
				if (result.errorCode != 0 || banners == null) {
					listener.onFailed(result);
				} else if (!startBannerActivity(activity, banners, false)) {
					listener.onDismissBanner();
				} else {
					bannerListener = listener;
				}
			}
		});
	}

	/**
	 * Shows the ending banner kept by initAccount the same way; leaving it past its last banner
	 * is the game's exit. With none kept it fails; with all put off for today it counts as dismissed.
	 */
	public void showEndingBanner(Activity activity, NPEndingBannerListener listener) {
		String kept = commonPrefCtl.getEndingBanner();
		NPGetBannerListResultSet banners = kept.isEmpty() ? null : new Gson().fromJson(kept, NPGetBannerListResultSet.class);
		if (banners == null || banners.bannerList == null || banners.bannerList.isEmpty()) {
			NPGetBannerListResult result = new NPGetBannerListResult();
			result.errorCode = 10004;
			result.errorText = NPResource.NPRES.npres_no_ending_banner.getText();
			result.requestTag = NPRequestType.GetServiceInfo.getCode();
			listener.onFailed(result);
			return;
		}
		if (!startBannerActivity(activity, banners, true)) {
			listener.onDismissBanner();
			return;
		}
		endingBannerListener = listener;
	}

	/**
	 * A click on the banner's image (target 0) or on its button (target 1) hands that link to the
	 * listener of the shown banners; a part without a link does nothing.
	 */
	public void clickBanner(Activity bannerActivity, NPBanner banner, int target) {
		String url = target == 0 ? banner.imgLandURL : banner.buttonLandURL;
		NPBannerListener listener = bannerListenerOf(bannerActivity);
		if (listener != null && url != null && !url.isEmpty()) {
			listener.onBannerClick(bannerActivity, url);
		}
	}

	/**
	 * Closes the banner screen left past its last banner: the ending banner's is the exit.
	 */
	public void dismissBannerActivity(Activity bannerActivity) {
		bannerActivity.finish();
		if (isEndingBanner(bannerActivity)) {
			NPEndingBannerListener listener = endingBannerListener;
			endingBannerListener = null;
			if (listener != null) {
				listener.onExit(bannerActivity);
			}
		} else {
			NPBannerListener listener = bannerListener;
			bannerListener = null;
			if (listener != null) {
				listener.onDismissBanner();
			}
		}
	}

	/**
	 * Keeps the day (yyyyMMdd) on which banner sn is not shown; "" shows it again.
	 */
	public void setNotShowDateForBanner(int sn, String date) {
		prefCtl.setNotShowDateForBanner(sn, date);
	}

	public void showNotice(Activity activity) {
		NPServiceInfoResult urls = keptServiceURLs();
		showHelpCenter(activity, urls == null ? null : urls.noticeURL, null);
	}

	public void showFAQ(Activity activity) {
		NPServiceInfoResult urls = keptServiceURLs();
		showHelpCenter(activity, urls == null ? null : urls.faqURL, null);
	}

	public void showCustomerService(Activity activity) {
		showCustomerService(activity, null);
	}

	/**
	 * The customer-service page, with the params (if any) appended as its query.
	 */
	public void showCustomerService(Activity activity, Map<String, String> params) {
		NPServiceInfoResult urls = keptServiceURLs();
		showHelpCenter(activity, urls == null ? null : urls.customerServiceURL, params);
	}

	/**
	 * Asks for a coupon code in a dialog and registers it at the server for the signed-in user.
	 * An empty code is refused without asking the server; cancelling reports 10006.
	 */
	public void showInputCoupon(final Activity activity, final NPListener listener) {
		final EditText codeText = new EditText(activity);
		codeText.setHint(R.string.npcoupon_reg_hint);
		codeText.setSingleLine();
		new AlertDialog.Builder(activity)
				.setMessage(R.string.npcoupon_reg_description)
				.setView(codeText)
				.setPositiveButton(R.string.npcoupon_reg_confirm_btn, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String code = codeText.getText().toString().trim();
						if (code.isEmpty()) {
							reportCouponError(10001, context.getString(R.string.npcoupon_reg_error_desc), listener);
						} else {
							Map<String, Object> params = new HashMap<String, Object>();
							params.put("couponCode", code);
							request(NPRequestType.RegisterCoupon, params, NPResult.class, listener);
						}
					}
				})
				.setNegativeButton(R.string.npcoupon_reg_cancel_btn, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						reportCouponError(10006, NPResource.NPRES.npres_coupon_cancel.getText(), listener);
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						reportCouponError(10006, NPResource.NPRES.npres_coupon_cancel.getText(), listener);
					}
				})
				.show();
	}

	/**
	 * The signed-in user's nexonSN from the server (asked by NPGetNexonSNActivity).
	 */
	public void getNexonSN(NPListener listener) {
		request(NPRequestType.GetNexonSN, new HashMap<String, Object>(), NPGetNexonSNResult.class, listener);
	}

	/**
	 * Starts NPFullBannerActivity with the banners not put off for today; false when none is left.
	 */
	private boolean startBannerActivity(Activity activity, NPGetBannerListResultSet banners, boolean ending) {
		String today = NXUtil.getCurrentTimeFormat("yyyyMMdd");
		NPGetBannerListResultSet shown = new NPGetBannerListResultSet();
		shown.bannerList = new ArrayList<NPBanner>();
		if (banners.bannerList != null) {
			for (NPBanner banner : banners.bannerList) {
				if (!today.equals(prefCtl.getNotShowDateForBanner(banner.sn))) {
					shown.bannerList.add(banner);
				}
			}
		}
		if (shown.bannerList.isEmpty()) {
			return false;
		}
		Intent intent = new Intent(activity, NPFullBannerActivity.class);
		intent.putExtra("NPGetBannerListResultSet", new Gson().toJson(shown));
		intent.putExtra(EXTRA_ENDING_BANNER, ending);
		activity.startActivity(intent);
		return true;
	}

	/**
	 * The listener of the banners a banner screen shows: the ending banner's or showBanner's.
	 */
	private NPBannerListener bannerListenerOf(Activity bannerActivity) {
		return isEndingBanner(bannerActivity) ? endingBannerListener : bannerListener;
	}

	private static boolean isEndingBanner(Activity bannerActivity) {
		return bannerActivity.getIntent().getBooleanExtra(EXTRA_ENDING_BANNER, false);
	}

	private NPServiceInfoResult keptServiceURLs() {
		String kept = commonPrefCtl.getCustomerService();
		return kept.isEmpty() ? null : new Gson().fromJson(kept, NPServiceInfoResult.class);
	}

	/**
	 * Opens a help page in NPHelpCenterActivity; without a kept URL (initAccount not done) nothing opens.
	 */
	private void showHelpCenter(Activity activity, String url, Map<String, String> params) {
		if (url == null || url.isEmpty()) {
			NXLog.debug("no help page URL kept; call initAccount first");
			return;
		}
		if (params != null && !params.isEmpty()) {
			StringBuilder query = new StringBuilder();
			for (Map.Entry<String, String> param : params.entrySet()) {
				try {
					query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
							.append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					throw new RuntimeException(e);
				}
			}
			url += (url.contains("?") ? "&" : "?") + query;
		}
		Intent intent = new Intent(activity, NPHelpCenterActivity.class);
		intent.putExtra("url", url);
		activity.startActivity(intent);
	}

	private void reportCouponError(int errorCode, String errorText, NPListener listener) {
		NPResult result = new NPResult(errorCode, errorText);
		result.requestTag = NPRequestType.RegisterCoupon.getCode();
		listener.onResult(result);
	}
}
