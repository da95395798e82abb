/*
 * Connects the account SDK (NPAccount) to native engine code through JNI. Static entry points use
 * one shared instance, created by getInstance, to start SDK requests against the stored activity.
 * Each SDK result is turned into JSON with Gson and passed to a matching native callback on the UI
 * thread. getInstance(activity) must run before the other static methods, because they read
 * instance.activity; onActivityResult calls it itself. A regular banner click stores the activity
 * the SDK supplies, so that dismissBanner can finish it later.
 */
package kr.co.callalin.npaccount;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;

import kr.co.callalin.npaccount.request.NPRequestType;
import kr.co.callalin.npaccount.resultset.NPGetFriendsResult;
import kr.co.callalin.npaccount.resultset.NPGetLoginTypeResult;
import kr.co.callalin.npaccount.resultset.NPGetLoginTypeResultSet;
import kr.co.callalin.npaccount.resultset.NPResult;
import kr.co.callalin.npaccount.resultset.NPUserInfoResult;
import kr.co.callalin.util.NXLog;

/**
 * Nexon Platform Account plugin
 */
public class NPAForGideros {

	/**
	 * Host activity from the first getInstance call. It is used for SDK calls and for posting
	 * callbacks to the UI thread.
	 */
	private Activity activity;
	/**
	 * Shared singleton, null until getInstance runs. Apart from getInstance and
	 * sendMessageToGideros, the static methods read it without a null check, so getInstance has to
	 * come first.
	 */
	private static NPAForGideros instance = null;
	/**
	 * Listener from the latest login request. Each login call replaces it, so this field holds the
	 * listener most recently given to the SDK.
	 */
	private NPAccount.NPListener loginListener;
	/**
	 * Activity reported by the last regular banner click. showBanner clears it, and dismissBanner
	 * finishes it.
	 */
	private Activity bannerActivity;
	/**
	 * Cleared by showEndingBanner and read by dismissEndingBanner.
	 */
	private Activity endingBannerActivity;
	

	private NPAForGideros(Activity activity) {
		this.activity = activity;
		bannerActivity = null;
		endingBannerActivity = null;
	}
	/**
	 * Leaves activity null. sendMessageToGideros uses this constructor only to reach the native
	 * push callback before getInstance has run.
	 */
	private NPAForGideros() {
	}
	
	/**
	 * 인스턴스 가져옴
	 *
	 */
	public static NPAForGideros getInstance(Activity activity) {
		// Double-checked lazy creation. Only the first caller's activity is stored, and later
		// calls with a different activity get back the same unchanged instance.
		if(instance == null) {
            synchronized(NPAForGideros.class) {
                if(instance == null) {
                    instance = new NPAForGideros(activity);
                }
            }
        }		
		return instance;		
	}
	
	/**
	 * Looks up the SDK object from the stored activity on every call, so getInstance must already
	 * have run.
	 */
	public static NPAccount npaInstance() {
		return NPAccount.getInstance(instance.activity);
	}
	
	/**
	 * Push entry point that also works before getInstance. In that case a throwaway instance only
	 * forwards the message to the native callback.
	 */
	public static void sendMessageToGideros(String message) {
		if(instance == null){			
        	new NPAForGideros().onNPARecvPush(message);
        }else{
        	instance.onNPARecvPush(message);			
		}    	
	}
	/**
	 * Builds the listener shared by all the login paths and by onActivityResult. The result is
	 * logged, then turned into JSON on the UI thread and passed to onNPALogin, so native code gets
	 * a string rather than the Java object.
	 */
	public NPAccount.NPListener makeLoginListener() {
		return new NPAccount.NPListener() {
			@Override
			public void onResult(final NPResult info) {
				NXLog.debug("NPAForGideros "+info.toString());
				activity.runOnUiThread(new Runnable() {					
					@Override
					public void run() {								
						onNPALogin((new Gson()).toJson(info));
					}
				});
			}
		};
	}
	/**
	 * 로그인
	 *
	 */
	public static void login(final int logintype){
		// The listener is created and the request started on the UI thread, whatever thread the
		// caller is on. logintype is passed through unchanged.
		instance.activity.runOnUiThread(new Runnable() {					
			@Override
			public void run() {
				instance.loginListener = instance.makeLoginListener();
				npaInstance().login(instance.activity, logintype, instance.loginListener);
			}
		});
	}
	/**
	 * 카카오톡 로그인
	 *
	 */
	public static void loginForKakao(final String kakaoID, final String kakaoAccessToken){
		// Same flow as login, except the caller's ID and access token are passed to the SDK
		// instead of a login type.
		instance.activity.runOnUiThread(new Runnable() {					
			@Override
			public void run() {
				instance.loginListener = instance.makeLoginListener();
				npaInstance().loginForKakao(instance.activity, kakaoID, kakaoAccessToken, instance.loginListener);
			}
		});
	}
	/**
	 * 넥슨 계정으로 로그인
	 *
	 */
	public static void nexonLogin(){
		// Same flow as login, with the login type fixed to LOGIN_TYPE_ACCOUNT.
		instance.activity.runOnUiThread(new Runnable() {					
			@Override
			public void run() {
				instance.loginListener = instance.makeLoginListener();
				npaInstance().login(instance.activity, NPRequestType.LOGIN_TYPE_ACCOUNT, instance.loginListener);
			}
		});
	}
	/**
	 * 비회원 로그인
	 *
	 */
	public static void guestLogin(){
		// Same flow as login, with the login type fixed to LOGIN_TYPE_GUEST.
		instance.activity.runOnUiThread(new Runnable() {					
			@Override
			public void run() {
				instance.loginListener = instance.makeLoginListener();
				npaInstance().login(instance.activity, NPRequestType.LOGIN_TYPE_GUEST, instance.loginListener);
			}
		});
	}
	/**
	 * 링크 공유
	 *
	 */
	public static void share(String title, String content, String url) {
		// Runs on the calling thread, not the UI thread, and reports no result to native code.
		npaInstance().commonShare(instance.activity, title, content, url);
	}
	/**
	 *	GCM 초기화
	 *
	 */
	public static void pushInit(String senderID) {
		npaInstance().gcmInit(instance.activity, senderID);
	}
	/**
	 * 유저 정보
	 *
	 */
	public static void userinfo(){
		// The result is cast to NPUserInfoResult before conversion, so the SDK must deliver that
		// subtype here or the cast throws ClassCastException.
		npaInstance().getUserInfo(new NPAccount.NPListener() {
			@Override
			public void onResult(final NPResult info) {
				final NPUserInfoResult userinfo = (NPUserInfoResult)info;
				instance.activity.runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						instance.onNPAGetUserinfo((new Gson()).toJson(userinfo));
					}
				});
			}
		});
	}
	/**
	 * 친구 정보
	 *
	 */
	public static void friends(){
		// Same pattern as userinfo, but the result must be an NPGetFriendsResult for the cast to
		// succeed.
		npaInstance().getFriends(new NPAccount.NPListener() {
			@Override
			public void onResult(final NPResult info) {
				final NPGetFriendsResult friendResult = (NPGetFriendsResult)info;
				instance.activity.runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						instance.onNPAGetFriends((new Gson()).toJson(friendResult));
					}
				});
			}
		});
	}
	/**
	 * 로그아웃
	 *
	 */
	public static void logout(){	
		// Converts the base NPResult directly, with no cast.
		npaInstance().logout(new NPAccount.NPListener() {
			@Override
			public void onResult(final NPResult info) {							
				instance.activity.runOnUiThread(new Runnable() {					
					@Override
					public void run() {								
						instance.onNPALogout((new Gson()).toJson(info));
					}
				});
			}
		});	
	}
	/**
	 * 유저 정보 삭제
	 *
	 */
	public static void unregisterSVC(){	
		npaInstance().unregisterService(new NPAccount.NPListener() {
			@Override
			public void onResult(final NPResult info) {							
				instance.activity.runOnUiThread(new Runnable() {					
					@Override
					public void run() {								
						instance.onNPAUnregisterService((new Gson()).toJson(info));
					}
				});
			}
		});
	}
	/**
	 * 배너 표시
	 *
	 */
	public static void showBanner(final int groupCode) {
        // Clears the previous click's activity first, so that dismissBanner cannot finish a screen
        // left over from an earlier banner.
        instance.bannerActivity = null;
		npaInstance().showBanner(instance.activity, groupCode, new NPAccount.NPBannerListener() {
			
			@Override
			public void onFailed(final NPResult result) {
				instance.activity.runOnUiThread(new Runnable() {					
					@Override
					public void run() {								
						instance.onNPABannerFailed((new Gson()).toJson(result));
					}
				});
			}

			@Override
			public void onDismissBanner() {
				instance.activity.runOnUiThread(new Runnable() {					
					@Override
					public void run() {								
						instance.onNPABannerDismiss();
					}
				});
			}

			@Override
			public void onBannerClick(final Activity activity, final String linkUrl) {						
				instance.activity.runOnUiThread(new Runnable() {					
					@Override
					public void run() {								
						// Stored before native code is told about the click, so a dismissBanner
						// call made in response to that callback finds it set.
						instance.bannerActivity = activity;	
						instance.onNPABannerClick(linkUrl);
					}
				});
			}
		});
	}
	/**
	 * 공지사항
	 *
	 */
	public static void showNotice() {
		npaInstance().showNotice(instance.activity);
	}

	/**
	 * 자주하는 질문
	 *
	 */
	public static void showFAQ() {
		npaInstance().showFAQ(instance.activity);
	}

	/**
	 * 고객센터
	 *
	 */
	public static void showCustomerService() {
		npaInstance().showCustomerService(instance.activity);
	}
	/**
	 * 종료 배너 표시
	 *
	 */
	public static void showEndingBanner(){		
		// Reset here, but the click and exit handlers below finish the SDK's activity themselves
		// instead of storing it.
		instance.endingBannerActivity = null;
		npaInstance().showEndingBanner(instance.activity, new NPAccount.NPEndingBannerListener() {
			@Override
			public void onFailed(final NPResult result) {
				instance.activity.runOnUiThread(new Runnable() {					
					@Override
					public void run() {								
						instance.onNPAEndingBannerFailed((new Gson()).toJson(result));
					}
				});
			}
			@Override
			public void onDismissBanner() {
				instance.activity.runOnUiThread(new Runnable() {					
					@Override
					public void run() {								
						instance.onNPAEndingBannerDismiss();
					}
				});
			}
			@Override
			public void onBannerClick(final Activity activity, final String linkUrl) {
				instance.activity.runOnUiThread(new Runnable() {					
					@Override
					public void run() {		
						// Closes the banner screen before reporting the link to native code.
						activity.finish();
						instance.onNPAEndingBannerClick(linkUrl);
					}
				});
			}
			@Override
			public void onExit(final Activity activity) {
				instance.activity.runOnUiThread(new Runnable() {					
					@Override
					public void run() {										
						// Closes the banner screen, then reports the exit.
						activity.finish();
						instance.onNPAEndingBannerExit();
					}
				});
			}
		});
	}
	/**
	 * 배너 보기 + 백키 닫기
	 *
	 */
	public static void dismissBanner(){
		// Does nothing unless a banner click has been recorded since the last showBanner.
		if(instance.bannerActivity != null) {
			instance.bannerActivity.finish();
		}
	}
	
	/**
	 * 종료 배너 보기 + 백키 닫기
	 *
	 */
	public static void dismissEndingBanner(){
		if(instance.endingBannerActivity !=null) {
			instance.endingBannerActivity.finish();
		}
	}	
	/**
	 * 로그인 타입 조회
	 *
	 */
	public static void getLoginType(){
		// Synchronous, unlike the other requests. It builds a fresh result, fills in the SDK's
		// current login type and calls the native callback on the calling thread without posting
		// to the UI thread.
		NPGetLoginTypeResult result = new NPGetLoginTypeResult(0, "");
		result.result = new NPGetLoginTypeResultSet();
		result.result.loginType = npaInstance().getLoginType();
		instance.onNPAGetLoginType((new Gson()).toJson(result));
	}
	/**
	 * 쿠폰 입력
	 *
	 */
	public static void showCouponInput(){
		// The coupon result is converted as a base NPResult and delivered on the UI thread.
		npaInstance().showInputCoupon(instance.activity, new NPAccount.NPListener() {
			@Override
			public void onResult(final NPResult result) {				
				instance.activity.runOnUiThread(new Runnable() {					
					@Override
					public void run() {		
						instance.onNPAPutCoupon((new Gson()).toJson(result));
					}
				});
			}
		});
	}
	
	/**
	 * onActivityResult 보내줘야 함.
	 *
	 */
	public static void onActivityResult(Activity activity, int requestCode, int resultCode,	Intent data){
		NXLog.debug("NPAForGideros");
		// Makes sure the singleton exists even if the host forwards activity results before any
		// other call. The login listener is passed, so any result the SDK reports from here
		// reaches native code through onNPALogin.
		getInstance(activity);
		npaInstance().onActivityResult(activity, requestCode, resultCode, data, instance.makeLoginListener());
	}
	
	
	/**
	 * 푸쉬 수신
	 *
	 */
	public native void onNPARecvPush(String json);
	/**
	 * 로그인 응답
	 *
	 */
	public native void onNPALogin(String json);
	/**
	 * 유저정보 요청 응답
	 *
	 */
	public native void onNPAGetUserinfo(String json);
	/**
	 * 친구정보 요청 응답
	 *
	 */
	public native void onNPAGetFriends(String json);
	/**
	 * 로그아웃 응답
	 *
	 */
	public native void onNPALogout(String json);
	/**
	 * 유저 정보 삭제
	 *
	 */
	public native void onNPAUnregisterService(String json);	
	/**
	 *	배너 응답
	 *
	 */
	public native void onNPABannerClick(String linkUrl);
	/**
	 * Has no payload and is posted on the UI thread when the banner closes.
	 */
	public native void onNPABannerDismiss();
	/**
	 * Receives the failure result as Gson JSON.
	 */
	public native void onNPABannerFailed(String info);	
	/**
	 *	종료 배너 응답
	 *
	 */
	public native void onNPAEndingBannerClick(String linkUrl);
	/**
	 * Posted on the UI thread after the ending-banner screen has been closed or dismissed.
	 */
	public native void onNPAEndingBannerDismiss();
	/**
	 * Called only after the exit handler has finished the banner activity.
	 */
	public native void onNPAEndingBannerExit();
	/**
	 * Receives the failure result as Gson JSON.
	 */
	public native void onNPAEndingBannerFailed(String info);
	/**
	 * 로그인 타입 조회
	 *
	 */
	public native void onNPAGetLoginType(String info);
	/**
	 * 쿠폰 입력
	 *
	 */
	public native void onNPAPutCoupon(String info);
}
