/*
 * Keeps one shared wrapper around Naver's OAuthLogin for the account library. init reads the OAuth
 * client credentials from the app's manifest meta-data, initializes OAuthLogin once, and builds
 * one handler that turns the login outcome into an NPResult for the listener stored by
 * naverChannelLogin. Logout, token deletion and refresh each make sure OAuthLogin exists before
 * using it, and token deletion runs on an AsyncTask.
 */
package kr.co.callalin.npaccount.sns;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NPResource;
import kr.co.callalin.npaccount.request.NPRequestType;
import kr.co.callalin.npaccount.resultset.NPResult;
import kr.co.callalin.util.NXLog;

public class NPNaverChannel {
	
	private static NPNaverChannel instance = null;
	
	/**
	 * Context for the handler's error lookups and the background tasks; replaced by init,
	 * naverChannelLogin and naverChannelDeleteToken.
	 */
	private Context mContext;
	private OAuthLogin mOAuthLoginInstance;
	private OAuthLoginHandler mOAuthLoginHandler = null;
	
	/**
	 * Set by naverChannelLogin before the login activity starts, and read by the handler when the
	 * login finishes.
	 */
	private NPAccount.NPListener mLoginListener = null;
	
	private String clientID = null;
	private String clientName = null;
	private String clientSecret = null;
	private String callbackURL = null;
	
	/**
	 * Creates the instance on the first call, checking again under the class lock so that
	 * concurrent first calls create only one.
	 */
	public static final NPNaverChannel getInstance () {
		if ( instance == null ) {
			synchronized ( NPNaverChannel.class ) {
				if ( instance == null ) {
					instance = new NPNaverChannel();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Credentials are read before OAuthLogin.init receives them, here and in makeOAuthLogin.
	 * NPAccount calls init when it is created, before any refresh, logout or token deletion.
	 */
	public void init ( final Activity activity ) {
		this.mContext = activity;
		readOAuthClientInfoFromAppInfo( activity );
		makeOAuthLogin( activity );
		makeOAuthLoginHandler();
	}

	/**
	 * Requires mOAuthLoginInstance and mContext, which init sets up.
	 */
	public String getAccessToken () {
		return mOAuthLoginInstance.getAccessToken( mContext );
	}
	
	/**
	 * Built once and reused. Success reports 0; a "user_cancel" error code reports 10006; any
	 * other failure reports 32003, with Naver's code and description in the detail.
	 */
	private void makeOAuthLoginHandler () {
		if ( mOAuthLoginHandler == null ) {
			mOAuthLoginHandler = new OAuthLoginHandler () {
				@Override
				public void run ( boolean success ) {
					if ( success ) {
						NXLog.debug("NAVER OAuthLoginSuccess");
						mLoginListener.onResult( new NPResult ( 0, "" ) );
					} else {
						String errorCode = mOAuthLoginInstance.getLastErrorCode(mContext).getCode();
						String errorDesc = mOAuthLoginInstance.getLastErrorDesc(mContext);
						NXLog.debug("NAVER OAuthLoginFailed errorCode:" + errorCode + ", errorDesc:" + errorDesc);
						
						if ( "user_cancel".equals( errorCode ) ) {
							mLoginListener.onResult( new NPResult ( 10006, NPResource.NPRES.npres_logincancel.getText(), "naver errcode "+errorCode + " errdesc"+errorDesc ) );
						} else {
							mLoginListener.onResult( new NPResult ( 32003, NPResource.NPRES.npres_naverchn_login_failed.getText(), "naver errcode "+errorCode + " errdesc"+errorDesc ) );
						}
						
					}
				}
			};
		}
	}
	
	/**
	 * Only the first call reads credentials and initializes OAuthLogin; later calls keep the
	 * credentials given then.
	 */
	private void makeOAuthLogin ( final Context ctx ) {
		if ( mOAuthLoginInstance == null ) {
			readOAuthClientInfoFromAppInfo( ctx );
			mOAuthLoginInstance = OAuthLogin.getInstance();
			mOAuthLoginInstance.init( ctx, clientID, clientSecret, clientName, callbackURL );
			mOAuthLoginInstance.setMarketLinkWorking( false );
		}
	}
	
	/**
	 * A missing meta-data key leaves its field null, which naverChannelLogin then reports as
	 * 32002. If the package lookup fails or there is no meta-data, the fields keep their previous values.
	 */
	private void readOAuthClientInfoFromAppInfo ( final Context ctx )  {
		try {
			ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
			if ( appInfo.metaData == null ) {
				return;
			}
			clientID = appInfo.metaData.getString("NAVER_OAUTH_CLIENT_ID"); 
			clientSecret = appInfo.metaData.getString("NAVER_OAUTH_CLIENT_SECRET");
			clientName = appInfo.metaData.getString("NAVER_OAUTH_CLIENT_NAME");
			callbackURL = appInfo.metaData.getString("NAVER_OAUTH_CALLBACK_URL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Calls init again, so credentials are reread from the meta-data on every login. If any of the
	 * four is null, it reports 32002 with the values read and does not start the login activity.
	 */
	public void naverChannelLogin(final Activity activity, NPAccount.NPListener listener) {
		this.mContext = activity;
		this.mLoginListener = listener;
		
		init( activity );
		
		if ( clientID == null || clientSecret == null || clientName == null || callbackURL == null ) {
			NPResult npResult = new NPResult( 32002, NPResource.NPRES.npres_need_naver_client_info.getText(), "clientID = "+clientID + " clientSecret ="+clientSecret + " clientName = "+clientName + " callbackURL = "+callbackURL   );
			listener.onResult(npResult);
		} else {
			mOAuthLoginInstance.startOauthLoginActivity(activity, mOAuthLoginHandler);
		}
	}
	
	public void naverChannelLogout(Context ctx) {
		makeOAuthLogin( ctx );
		mOAuthLoginInstance.logout(ctx);
	}
	
	/**
	 * Deletion runs in DeleteTokenTask off the calling thread, and no result is reported to the
	 * caller.
	 */
	public void naverChannelDeleteToken(Context ctx) {
		this.mContext = ctx;
		makeOAuthLogin( ctx );
		new DeleteTokenTask().execute();
	}
	
	/**
	 * Refreshes on the calling thread; a null token from refreshAccessToken means failure and is
	 * reported as 32004 tagged GetUserInfo with Naver's last error code and description, otherwise
	 * 0.
	 */
	public void naverChannelRefreshToken ( Context applicationContext, final NPAccount.NPListener npListener ) {
		makeOAuthLogin( applicationContext );
		String result = mOAuthLoginInstance.refreshAccessToken(applicationContext);
		if ( result == null ) {
			NPResult npResult = new NPResult( 32004, NPResource.NPRES.npres_naverchn_refresh_token_failed.getText(), String.valueOf(mOAuthLoginInstance.getLastErrorCode( applicationContext )) + " " + mOAuthLoginInstance.getLastErrorDesc( applicationContext ) );
			npResult.requestTag = NPRequestType.GetUserInfo.getCode() ;
			npListener.onResult( npResult );
		} else {
			npListener.onResult( new NPResult ( 0, "" ) );
		}
	}

	private class RefreshTokenTask extends AsyncTask<Void, Void, String> { 
		@Override
		protected String doInBackground(Void... params) { 
			return mOAuthLoginInstance.refreshAccessToken(mContext);  
		}
		@Override
		protected void onPostExecute(String res) {
		}
	} 

	/**
	 * doInBackground reads mContext when it runs, not when the task is created; onPostExecute does
	 * nothing, so there is no completion signal.
	 */
	private class DeleteTokenTask extends AsyncTask<Void, Void, Void> { 
		@Override
		protected Void doInBackground(Void... params) { 
			mOAuthLoginInstance.logoutAndDeleteToken( mContext ); 
			return null; 
		}
		@Override 
		protected void onPostExecute(Void v) {
		} 
	}
	
	private class RequestApiTask extends AsyncTask<Void, Void, String> {
		@Override 
		protected void onPreExecute() 
		{ }
		@Override 
		protected String doInBackground(Void... params) {
			String url = "https://apis.naver.com/nidlogin/nid/getHashId_v2.xml";
			String at = mOAuthLoginInstance.getAccessToken(mContext); 
			return mOAuthLoginInstance.requestApi(mContext, at, url);
		}
		
		@Override 
		protected void onPostExecute(String content) {
		}
	}
}
