/*
 * Wraps the Facebook Session SDK for the account library. login opens a session and, once it is
 * open, serializes it into NPPrefCtl storage and reports the user id and access token. Later calls
 * (user info, access token, posting, removal) rebuild the Session from those stored bytes through
 * loadFBSession instead of keeping one in memory, so a successful login must come first. Posting
 * checks for a publish permission, asks for it when none is granted, and then continues to the
 * feed or photo request. Results reach callers as NP result objects with numeric error codes, and
 * a Graph error 190 clears the token and calls prefCtl.removeAll.
 */
package kr.co.callalin.npaccount.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.List;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NPPrefCtl;
import kr.co.callalin.npaccount.NPResource;
import kr.co.callalin.npaccount.request.NPRequestType;
import kr.co.callalin.npaccount.resultset.NPLoginResult;
import kr.co.callalin.npaccount.resultset.NPResult;
import kr.co.callalin.npaccount.resultset.NPUserInfo;
import kr.co.callalin.npaccount.resultset.NPUserInfoResult;
import kr.co.callalin.util.NXLog;

import org.json.JSONException;
import org.json.JSONObject;

public class NPFacebook {

	/**
	 * Receives the login outcome; errorCode 0 means fbID and accessToken are filled, any other
	 * code comes with errorText and errorDetail.
	 */
	public interface OnFacebookLoginListener {
		void onComplete(final NPFacebookOpenSessionResult facebookResponce);
	}

	/**
	 * Plain holder filled by login: 0 on success, 31202 for an authorization failure or
	 * CLOSED_LOGIN_FAILED, 31203 for any other exception.
	 */
	public static class NPFacebookOpenSessionResult {
		public String fbID;
		public String accessToken;
		public int errorCode;
		public String errorText;
		public String errorDetail;
	}

	/**
	 * Needs bytes saved by a previous login, since the session is restored from storage rather
	 * than taken from the active one.
	 */
	public static void remove(Context context, final NPPrefCtl prefCtl) {
		final Session session = loadFBSession(context, prefCtl);
		session.closeAndClearTokenInformation();
	}

	/**
	 * Puts the stored bytes under the SDK's own save key so Session.restoreSession reads them as
	 * if from an instance-state bundle; returns null when nothing has been stored.
	 */
	public static Session loadFBSession(Context context, final NPPrefCtl prefCtl) {
		Session session = null;
		final Bundle savedInstanceState = new Bundle();
		final byte[] fbData = prefCtl.getFBSession();
		if (fbData != null) {
			savedInstanceState.putByteArray("com.facebook.sdk.Session.saveSessionKey", fbData);
			session = Session.restoreSession(context, null, null, savedInstanceState);
		}
		return session;
	}

	/**
	 * Uses Java object serialization of the Session; on an IOException it returns without calling
	 * setFBSession, so any previously stored bytes stay in place.
	 */
	public static void saveFBSession(Session session, final NPPrefCtl prefCtl) {

		Bundle outState = new Bundle();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(session);
		} catch (IOException e) {
			return;
		}
		byte[] fbData = bos.toByteArray();
		prefCtl.setFBSession(fbData);
	}

	/**
	 * Hands the login activity's result to the session, preferring the SDK's active session and
	 * falling back to the stored one. Reports 31204 when neither exists, 10006 when the result is
	 * RESULT_CANCELED, and -1 on FacebookAuthorizationException, each tagged with the request code
	 * of the saved login type; any other throwable is only printed.
	 */
	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, final NPPrefCtl prefCtl, final NPAccount.NPListener listener) {
		try {
			NXLog.debug("OnActivityResult " + resultCode);
			Session session;
			if (Session.getActiveSession() == null)
				session = loadFBSession(activity, prefCtl);
			else
				session = Session.getActiveSession();

			if (session == null) {
				final NPLoginResult onCompleteResult = new NPLoginResult(31204, NPResource.NPRES.npres_loginfailed.getText());
				onCompleteResult.requestTag = NPRequestType.getCodeFromLoginType(prefCtl.getLoginType());
				listener.onResult(onCompleteResult);
			} else {
				// Passing the result to the session is what moves it on to the state changes that
				// the StatusCallback given in login reacts to.
				session.onActivityResult(activity, requestCode, resultCode, data);

				if (resultCode == Activity.RESULT_CANCELED) {
					final NPLoginResult onCompleteResult = new NPLoginResult(10006, NPResource.NPRES.npres_loginfailed.getText());
					onCompleteResult.requestTag = NPRequestType.getCodeFromLoginType(prefCtl.getLoginType());
					listener.onResult(onCompleteResult);
				}
			}
		} catch (FacebookAuthorizationException e) {
			final NPLoginResult onCompleteResult = new NPLoginResult(-1, NPResource.NPRES.npres_loginfailed.getText());
			onCompleteResult.requestTag = NPRequestType.getCodeFromLoginType(prefCtl.getLoginType());
			listener.onResult(onCompleteResult);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Permissions are only logged; the token comes from the session restored from storage, not
	 * from the active session.
	 */
	public static String getAccessToken(Context context, final NPPrefCtl prefCtl) {

		final Session session = loadFBSession(context, prefCtl);
		List<String> fbPerms = session.getPermissions();
		NXLog.debug("fbPerms " + fbPerms);

		return session.getAccessToken();
	}

	/**
	 * Fetches the user's profile fields from the Graph "me" endpoint with the stored session and
	 * writes them into result, which must be an NPUserInfoResult whose result.npsn is already set
	 * because it is cast and copied. executeAndWait runs the request and its callback before this
	 * method returns, blocking the calling thread.
	 */
	public static void getUserInfo(final NPResult result, Context context, final NPPrefCtl prefCtl, final NPAccount.NPListener listener) {
		final Session session = loadFBSession(context, prefCtl);
		final Bundle parameters = new Bundle();
		parameters.putString("fields", "picture,id,first_name,last_name,birthday,email,link,name,gender");

		Request request = new Request(session, "me", parameters, HttpMethod.GET);
		request.setCallback(new Request.Callback() {
			public void onCompleted(Response response) {
				if (response.getError() == null && response.getGraphObject() != null && response.getGraphObject().getInnerJSONObject() != null) {
					NXLog.debug("ACCESSTOKEN " + session.getAccessToken());
					String pictureURL = "";
					final JSONObject graphObject = response.getGraphObject().getInnerJSONObject();
					NXLog.debug("graphObject = " + graphObject.toString());
					try {
						// The url sits at picture.data.url; if any level is missing the exception
						// is swallowed and pictureUrl stays the empty string.
						final JSONObject pictureJSONObject = graphObject.getJSONObject("picture");
						final JSONObject dataJSONObject = pictureJSONObject.getJSONObject("data");

						pictureURL = dataJSONObject.getString("url");
					} catch (Exception e) {

					}

					((NPUserInfoResult) result).result.npsnUserInfo = new NPUserInfo();
					NPUserInfo fbUserInfo = ((NPUserInfoResult) result).result.npsnUserInfo;
					fbUserInfo.memType = NPRequestType.LOGIN_TYPE_FACEBOOK;
					fbUserInfo.npsn = ((NPUserInfoResult) result).result.npsn;
					fbUserInfo.pictureUrl = pictureURL;

					// id and name are read separately, so a missing key leaves only that field
					// unset and the result is still delivered.
					try {
						fbUserInfo.subID = graphObject.getString("id");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						fbUserInfo.name = graphObject.getString("name");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (listener != null)
						listener.onResult(result);
				} else {
					final FacebookRequestError fberror = response.getError();
					if (listener != null) {
						// Code 190 is treated as an unusable token: the session token and the
						// stored preferences are cleared and 31201 reported. Any other error
						// passes Facebook's own code and message through, tagged GetUserInfo.
						if (fberror.getErrorCode() == 190) {
							session.closeAndClearTokenInformation();
							prefCtl.removeAll();
							NPUserInfoResult tmpresult = new NPUserInfoResult(31201, NPResource.NPRES.npres_fbsession_error.getText(), fberror.getException() != null ? fberror.getException().toString() : "");
							tmpresult.requestTag = NPRequestType.GetUserInfo.getCode();
							listener.onResult(tmpresult);
						} else {
							NPUserInfoResult tmpresult = new NPUserInfoResult(fberror.getErrorCode(), fberror.getErrorMessage(), fberror.getException() != null ? fberror.getException().toString() : "");
							tmpresult.requestTag = NPRequestType.GetUserInfo.getCode();
							listener.onResult(tmpresult);
						}
					}
				}
			}
		});

		request.executeAndWait();
	}

	/**
	 * With allowLoginUI true, openActiveSession may show Facebook's login screen; the callback
	 * runs on session state changes, and only an exception, CLOSED_LOGIN_FAILED or an opened
	 * session produce a result.
	 */
	public static void login(Activity activity, final NPPrefCtl prefCtl, final OnFacebookLoginListener fbLoginListener) {
		Session.openActiveSession(activity, true, new Session.StatusCallback() {

			public void call(final Session session, SessionState state, Exception exception) {
				if (exception != null) { // 정상처리가 아니면서, login failed가 아닐 경우. 현재는 appid나 keyhash가 잘못 되었을 경우.
					NXLog.debug("Facebook Exception" + (exception == null ? "null" : (" " + exception.getClass().getName() + " " + exception.toString())));

					if (exception instanceof FacebookAuthorizationException) {
						final NPFacebookOpenSessionResult result = new NPFacebookOpenSessionResult();

						result.errorCode = 31202;
						result.errorText = NPResource.NPRES.npres_fbappid_or_hashkey_invalid.getText();
						result.errorDetail = exception.toString();

						fbLoginListener.onComplete(result);
					} else if (!(exception instanceof FacebookOperationCanceledException)) {
						final NPFacebookOpenSessionResult result = new NPFacebookOpenSessionResult();

						result.errorCode = 31203;
						result.errorText = NPResource.NPRES.npres_fbunknown_error.getText();
						result.errorDetail = exception.toString();

						fbLoginListener.onComplete(result);
					}
				} else {

					if (state == SessionState.CLOSED_LOGIN_FAILED) {
						if (fbLoginListener != null) {
							final NPFacebookOpenSessionResult result = new NPFacebookOpenSessionResult();

							result.errorCode = 31202;
							result.errorText = NPResource.NPRES.npres_fbappid_or_hashkey_invalid.getText();
							result.errorDetail = "";
							fbLoginListener.onComplete(result);
						}
					} else if (session != null && session.isOpened()) { // 로그인 성공하면..

						// The session is stored before the me request, so later calls can restore
						// it even if that request does not complete.
						saveFBSession(session, prefCtl);
						Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {

							public void onCompleted(GraphUser user, Response response) {
								// The Facebook user id is kept through prefCtl as well as returned
								// in the result.
								prefCtl.setFBID(user.getId());
								NXLog.debug("AccessToken " + session.getAccessToken());
								final NPFacebookOpenSessionResult result = new NPFacebookOpenSessionResult();
								result.errorCode = 0;
								result.fbID = user.getId();
								result.accessToken = session.getAccessToken();

								if (fbLoginListener != null)
									fbLoginListener.onComplete(result);
							}
						});
						// Success reaches fbLoginListener only when this asynchronous me request
						// returns, not when the session opens.
						request.executeAsync();
					}
				}
			}
		});
	}
	
	/**
	 * Asks for publish_actions on the given session and reports through listener: 31205 on an
	 * exception, 31206 when the state is CLOSED_LOGIN_FAILED, and 0 after saving the opened
	 * session so the new permission survives the next restore.
	 */
	private static void registerWritePermission(Activity activity, final NPPrefCtl prefCtl, final Session session,
			final NPAccount.NPListener listener) {
		final List<String> permissions = Arrays.asList("publish_actions");
		Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(activity, permissions);
		final Session.StatusCallback permissionCallback = new Session.StatusCallback() {

			public void call(final Session session, SessionState state, Exception exception) {
				
				NPResult npResult = new NPResult();
				
				if (exception != null) {
					
					NXLog.debug(exception.toString());
					
					npResult.errorCode = 31205;
					npResult.errorText = NPResource.NPRES.npres_facebook_get_write_perm_failed.getText();
					npResult.errorDetail = exception.toString();
					
					listener.onResult(npResult);
				} else {

					if (state == SessionState.CLOSED_LOGIN_FAILED) {
						
						NXLog.debug("CLOSED_LOGIN_FAILED");
						
						npResult.errorCode = 31206;
						npResult.errorText = NPResource.NPRES.npres_facebook_session_closed_during_feed.getText();
						npResult.errorDetail = "";
						
						listener.onResult(npResult);
					} else if (session != null && session.isOpened()) {

						saveFBSession(session, prefCtl);
						

						npResult.errorCode = 0;
						npResult.errorDetail = "";
						npResult.errorText = "";
						
						listener.onResult(npResult);
					}
				}
			}
		};
		session.addCallback(permissionCallback);
		session.requestNewPublishPermissions(newPermissionsRequest);
	}

	/**
	 * True as soon as one granted permission name starts with "publish", e.g. publish_actions; an
	 * empty permission list gives false.
	 */
	private static boolean hasWritePerms(Session session) {
		
		NXLog.debug(session.getPermissions().toString());

		boolean writePerm = false;

		for (String perm : session.getPermissions()) {
			if (perm.startsWith("publish")) {
				writePerm = true;
				break;
			}
		}
		return writePerm;
	}

	/**
	 * Restores the stored session and makes it the active one, then posts the image by url, first
	 * asking for publish permission if none is granted. A failed permission request is re-tagged
	 * PostFacebook before reaching listener.
	 */
	public static void postImage(Activity activity, final NPPrefCtl prefCtl, final String msg, final String imageURL, final NPAccount.NPListener listener) {
		Session session = loadFBSession(activity, prefCtl);
		Session.setActiveSession(session);

		boolean canWrite = hasWritePerms(session);
		NXLog.debug("Facebook canWrite " + canWrite);
		if (canWrite == false) {
			registerWritePermission(activity, prefCtl, session, new NPAccount.NPListener() {

				public void onResult(NPResult result) {
					if (result.errorCode == 0)
						photos(Session.getActiveSession(), prefCtl, msg, imageURL, listener);
					else {
						result.requestTag = NPRequestType.PostFacebook.getCode();
						listener.onResult(result);
					}
				}
			});
		} else {
			photos(Session.getActiveSession(), prefCtl, msg, imageURL, listener);
		}
	}

	/**
	 * Same permission flow as postImage, ending in a feed post instead of a photo.
	 */
	public static void post(Activity activity, final NPPrefCtl prefCtl, final String msg, final String description, final String link, final NPAccount.NPListener listener) {
		Session session = loadFBSession(activity, prefCtl);
		Session.setActiveSession(session);

		boolean canWrite = hasWritePerms(session);
		NXLog.debug("Facebook canWrite " + canWrite);
		if (canWrite == false) {
			registerWritePermission(activity, prefCtl, session, new NPAccount.NPListener() {

				public void onResult(NPResult result) {
					if (result.errorCode == 0)
						feed(Session.getActiveSession(), prefCtl, msg, description, link, listener);
					else {
						result.requestTag = NPRequestType.PostFacebook.getCode();
						listener.onResult(result);
					}
				}
			});
		} else {
			// session was just made active above, so this is the same object photos receives
			// through getActiveSession.
			feed(session, prefCtl, msg, description, link, listener);
		}

	}

	/**
	 * Posts to me/feed. message is always sent (empty when null); description and link are added
	 * only when non-empty. The 190 handling matches getUserInfo, with results tagged PostFacebook.
	 */
	private static void feed(final Session session, final NPPrefCtl prefCtl, final String msg, final String description, final String link, final NPAccount.NPListener listener) {
		NXLog.debug("let's feed");
		Bundle postParams = new Bundle();
		postParams.putString("message", msg == null ? "" : msg);
		if (description != null && !description.equals(""))
			postParams.putString("description", description);
		if (link != null && !link.equals(""))
			postParams.putString("link", link);

		Request.Callback callback = new Request.Callback() {

			public void onCompleted(Response response) {
				NXLog.debug(response.toString());

				// Starts as a success result and is overwritten field by field on error, so the
				// request tag is set once for both paths.
				NPResult npResult = new NPResult(0, "", "");
				npResult.requestTag = NPRequestType.PostFacebook.getCode();
				
				if (response.getError() == null) {
					if (listener != null) {
						listener.onResult(npResult);
					}
				} else {
					final FacebookRequestError fberror = response.getError();
					if (listener != null) {
						if (fberror.getErrorCode() == 190) {
							session.closeAndClearTokenInformation();
							prefCtl.removeAll();
							npResult.errorCode = 31201;
							npResult.errorText = NPResource.NPRES.npres_fbsession_error.getText();
							npResult.errorDetail = fberror.getException() != null ? fberror.getException().toString() : "";

							listener.onResult(npResult);
						} else {
							npResult.errorCode = fberror.getErrorCode();
							npResult.errorText = fberror.getErrorMessage();
							npResult.errorDetail = fberror.getException() != null ? fberror.getException().toString() : "";

							listener.onResult(npResult);
						}
					}
				}
			}
		};

		Request request = new Request(session, "me/feed", postParams, HttpMethod.POST, callback);
		request.executeAsync();
	}

	/**
	 * Posts to me/photos, giving the image through the url parameter rather than uploading bytes;
	 * results are tagged PostImageFacebook, with the same 190 handling as feed.
	 */
	private static void photos(final Session session, final NPPrefCtl prefCtl, final String msg, final String url, final NPAccount.NPListener listener) {
		NXLog.debug("let's upload photo");

		Bundle postParams = new Bundle();
		postParams.putString("message", msg == null ? "" : msg);
		postParams.putString("url", url);

		Request.Callback callback = new Request.Callback() {

			public void onCompleted(Response response) {
				NXLog.debug(response.toString());
				
				NPResult npResult = new NPResult(0, "", "");
				npResult.requestTag = NPRequestType.PostImageFacebook.getCode();
				
				if (response.getError() == null) {
					if (listener != null) {
						listener.onResult(npResult);
					}
				} else {
					final FacebookRequestError fberror = response.getError();
					if (listener != null) {
						if (fberror.getErrorCode() == 190) {
							session.closeAndClearTokenInformation();
							prefCtl.removeAll();
							npResult.errorCode = 31201;
							npResult.errorText = NPResource.NPRES.npres_fbsession_error.getText();
							npResult.errorDetail = fberror.getException() != null ? fberror.getException().toString() : "";

							listener.onResult(npResult);
						} else {
							npResult.errorCode = fberror.getErrorCode();
							npResult.errorText = fberror.getErrorMessage();
							npResult.errorDetail = fberror.getException() != null ? fberror.getException().toString() : "";

							listener.onResult(npResult);
						}
					}
				}
			}
		};

		Request request = new Request(session, "me/photos", postParams, HttpMethod.POST, callback);
		request.executeAsync();
	}

}
