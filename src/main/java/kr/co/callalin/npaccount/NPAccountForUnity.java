/*
 * Lets Unity scripts drive the account SDK by method name. ExecuteMethod maps a name and a JSON
 * argument array onto an NPAccount call, either through a few hand-written cases or through
 * reflection, and posts the reflective call to the UI thread. The class passes itself as listener,
 * so results return through onResult and the banner callbacks. Each is sent with UnitySendMessage
 * to the game object named in NXP_UNITY_GAME_OBJECT. The host must forward onActivityResult here:
 * it answers the request this class started itself and hands every other request code to the SDK.
 */
package kr.co.callalin.npaccount;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kr.co.callalin.npaccount.request.NPRequestType;
import kr.co.callalin.npaccount.resultset.NPGetLoginTypeResult;
import kr.co.callalin.npaccount.resultset.NPGetLoginTypeResultSet;
import kr.co.callalin.npaccount.resultset.NPGetNexonSNResult;
import kr.co.callalin.npaccount.resultset.NPGetNexonSNResultSet;
import kr.co.callalin.npaccount.resultset.NPResult;
import kr.co.callalin.util.NXLog;

public class NPAccountForUnity implements NPAccount.NPListener, NPAccount.NPBannerListener {
	
	/**
	 * Set by the constructor, not by getInstance. The first getInstance call returns the new
	 * object, and later calls return the same one.
	 */
	public static NPAccountForUnity instance = null;	
	/**
	 * Activity from the last regular banner click, finished by dismissBanner.
	 */
	private Activity bannerActivity;
	/**
	 * Set by an ending-banner click and finished by dismissEndingBanner.
	 */
	private Activity endingBannerActivity;
	
	/**
	 * Target game object for every UnitySendMessage call in this class.
	 */
	private static String NXP_UNITY_GAME_OBJECT = "NPAccount";
	private NPAccount account;
	public static final NPAccountForUnity getInstance(Activity activity) {
		if(instance == null) {
            synchronized(NPAccountForUnity.class) {
                if(instance == null) {
                	return new NPAccountForUnity(activity);
                }
            }
        }
		return instance;
	}
	private NPAccountForUnity(Activity activity) {
		instance = this;
		account  = NPAccount.getInstance(activity);	 
	}	
	/**
	 * jsonArgs must be empty or a JSON array. Gson turns it into a List, and JSON numbers arrive
	 * as Double, which is why the conversions below narrow doubles. If parsing throws, the error
	 * is logged and args stays null.
	 */
	public void ExecuteMethod(Activity activity, String methodName, String jsonArgs) {
		Method[] methods = NPAccount.class.getMethods();
		List<Object> args = null;		
		try{
			// An empty string means no arguments. An empty list keeps the size checks in the
			// reflective branch working.
			if(jsonArgs.equals("")) {
				args = new ArrayList<Object>();
			} else {				
				args = new Gson().fromJson(jsonArgs, List.class);
			}			
		}catch (Exception ex) {
			NXLog.debug(ex.toString());
		}
		
		if(methodName.equalsIgnoreCase("getNexonSN")) {
			Class clazz = null;
			try {
				// The class is looked up by name at run time. If it is absent, the stack trace is
				// printed, nothing starts and no result reaches Unity.
				clazz = Class.forName("com.callalin.npaccount.NPGetNexonSNActivity");
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			if(clazz != null) {
				Intent intent = new Intent(activity, clazz);
				// onActivityResult matches this request code to build and send its own result.
				activity.startActivityForResult(intent, 38935);
			}
		} else if(methodName.equalsIgnoreCase("getLoginType")) {
			// Answered at once from the SDK's stored login type and sent straight to OnResult. It
			// carries the GetLoginType request code as its tag, so Unity can tell it apart from
			// other results.
			NPGetLoginTypeResult getLoginTypeResult = new NPGetLoginTypeResult();
			getLoginTypeResult.requestTag =  NPRequestType.GetLoginType.getCode();
			getLoginTypeResult.result = new NPGetLoginTypeResultSet();
			getLoginTypeResult.result.loginType = account.getLoginType();			
			UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnResult", new Gson().toJson(getLoginTypeResult));
		} else if(methodName.equalsIgnoreCase("initAccount")) {
			account.initAccount();
		} else if(methodName.equalsIgnoreCase("registerPush")) {
			// The class itself is the listener, so the outcome arrives through onResult.
			account.registerPush(this);
		} else if(methodName.equalsIgnoreCase("unregisterPush")) {
			account.unregisterPush(this);
		} else if(methodName.equalsIgnoreCase("showCustomerService")) {
			// Empty arguments pass null params. Otherwise jsonArgs must be a JSON object of string
			// values; if parsing fails, the SDK is still called, with null params.
			if("".equals(jsonArgs)) {
				account.showCustomerService(activity, null);	
			} else {
				Map<String, String> params = null;
				try{
					params = new Gson().fromJson(jsonArgs, new TypeToken<Map<String, String>>(){}.getType());
				} catch (Exception e) {
					e.printStackTrace();
				}
				account.showCustomerService(activity, params);
			}
		} else {		
			// Reflective fallback. It calls the first public NPAccount method whose name matches
			// exactly, checking methods in the order getMethods lists them (inherited ones
			// included). Unlike the cases above, this match is case-sensitive.
			for(final Method method : methods) { 
				if(method.getName().equals(methodName)) { //메소드 찾음		
					Class[] parameterTypes = method.getParameterTypes();
					int listIndex = 0;
					final ArrayList<Object> arrObjs = new ArrayList<Object>();
					// login and getFriends have overloads, so the argument count chooses one. For
					// login, no JSON argument needs two parameters and one argument needs three.
					// For getFriends, zero and one argument need one and two parameters. Any other
					// count takes whichever overload getMethods lists first.
					if(methodName.equalsIgnoreCase("login") && args.size() == 0 && parameterTypes.length != 2) {
						continue;
					}
					if(methodName.equalsIgnoreCase("login") && args.size() == 1 && parameterTypes.length != 3) {
						continue;
					}
					if(methodName.equalsIgnoreCase("getFriends") && args.size() == 0 && parameterTypes.length != 1) {
						continue;
					}
					if(methodName.equalsIgnoreCase("getFriends") && args.size() == 1 && parameterTypes.length != 2) {
						continue;
					}
					
					NXLog.debug("ORG ARGS " + jsonArgs);
					NXLog.debug("ARGS "+ args.toString());			   		
					
					// Parameters are filled in declaration order, and listIndex moves on only for
					// values taken from args. Example: login(Activity, int, NPListener) with args
					// [1.0] receives the activity, then 1 narrowed from the Double, then this.
					for(Class parameterType : parameterTypes) {
						
						// Activity and listener parameters are supplied here and do not consume a JSON argument
						if(parameterType.getName().contains("Activity")) {
							arrObjs.add(activity);
							continue;
						} else if(parameterType.getName().contains("NPListener")) {
							arrObjs.add(this);
							continue;
						} else if(parameterType.getName().contains("NPBannerListener")) {
							arrObjs.add(this);
							continue;
						} else if(parameterType.getName().contains("int")) {
							Object argValue = args.get(listIndex);
							NXLog.debug("inarg name = " + argValue.getClass());
							if(argValue.getClass().getName().contains("double") || argValue.getClass().getName().contains("Double")) {
								arrObjs.add(((Double)argValue).intValue());
							} else if(argValue.getClass().getName().contains("String")){
								arrObjs.add(Integer.parseInt((String)argValue));
							} else {
								arrObjs.add(argValue);
							}
						} else if(parameterType.getName().contains("long") || parameterType.getName().contains("Long")) {
							Object argValue = args.get(listIndex);
							NXLog.debug("inarg name = " + argValue.getClass());
							if(argValue.getClass().getName().contains("double") || argValue.getClass().getName().contains("Double")) {
								arrObjs.add(((Double)argValue).longValue());
							} else if(argValue.getClass().getName().contains("String")){
								arrObjs.add(Long.parseLong((String)argValue));
							} else {
								arrObjs.add(argValue);
							} 
						} else if(parameterType.getName().contains("double") || parameterType.getName().contains("Double")) {
							Object argValue = args.get(listIndex);
							NXLog.debug("inarg name = " + argValue.getClass());
							if(argValue.getClass().getName().contains("double") || argValue.getClass().getName().contains("Double")) {
								arrObjs.add(((Double)argValue).doubleValue());
							} else if(argValue.getClass().getName().contains("String")){
								arrObjs.add(Double.parseDouble((String)argValue));
							} else {
								arrObjs.add(argValue);
							} 
						} else {
							// Any other parameter type, such as String, receives the parsed JSON
							// value unchanged.
							Object argValue = args.get(listIndex);
							arrObjs.add(argValue);
						}						
						listIndex++;
					}
					
					// Posted to the UI thread, so ExecuteMethod returns before the SDK runs.
					// Invocation errors are only printed, and results come back through this
					// object's listener methods.
					activity.runOnUiThread(new Runnable() {						
						@Override
						public void run() {
							try {
								method.invoke(account,arrObjs.toArray());
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							} catch (InvocationTargetException e) {
								e.printStackTrace();
							}
						}
					});	
					// Stops after the first matching method, so a method is never invoked twice
					// for one request.
					break;				
				} 
			} 			
		}		
	}	
	
	public void onActivityResult(Activity activity, int requestCode, int resultCode,
			Intent data) {
			
		// Request code started in ExecuteMethod. Its result goes to Unity directly instead of to
		// the SDK.
		if(requestCode == 38935) {
			NPGetNexonSNResult result = new NPGetNexonSNResult();
			// On success, errorCode is 0 and the result holds the long extra read from data, left
			// at its default when data is null. Any other result code gives errorCode -1 and no
			// result set. Both carry the same request tag.
			if(resultCode == Activity.RESULT_OK){
				result.errorCode = 0;
				result.result = new NPGetNexonSNResultSet();
				result.requestTag = NPRequestType.GetNexonSN.getCode();
				if(data != null) {
					result.result.nexonSN = data.getLongExtra("nexonSN", 0);
				}
			} else {
				result.errorCode = -1;
				result.requestTag = NPRequestType.GetNexonSN.getCode();
			}
			UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnResult", new Gson().toJson(result));			
		}else{
			// Every other request code goes to the SDK with this object as listener, so its
			// outcome arrives through onResult.
			account.onActivityResult(activity, requestCode, resultCode, data,this);		
		}			
	}   
    public void dismissBanner() {
    	// Does nothing until a banner click has stored an activity.
    	if(bannerActivity != null) {
    		bannerActivity.finish();
    	}    		
    }
    
    public void dismissEndingBanner() {
    	// Does nothing until an ending-banner click has stored an activity.
    	if(endingBannerActivity != null ) {
    		endingBannerActivity.finish();
    	}
    }
    public void showEndingBanner(final Activity activity) {		
		// Uses a separate listener because this class's own onBannerClick serves regular banners.
		// Only the click handler stores its activity, for dismissEndingBanner.
		account.showEndingBanner(activity, new NPAccount.NPEndingBannerListener() {

			@Override
			public void onBannerClick(final Activity bannerActivity, String url) {
				endingBannerActivity = bannerActivity;
				UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnEndingBannerClick", url);				
				NXLog.debug("onbannerclick " + url);
				
			}

			@Override
			public void onFailed(NPResult result) {
				UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnEndingBannerFailed", new Gson().toJson(result));				
				NXLog.debug(result.toString());
				
			}

			@Override
			public void onDismissBanner() {
				UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnEndingBannerDismiss", "");
				NXLog.debug("onDismissBanner");				
			}

			@Override
			public void onExit(final Activity bannerActivity) {
				UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnEndingBannerExit", "");
				NXLog.debug("OnExit");				
			}
		});
	}
	@Override
	public void onBannerClick(final Activity bannerActivity, String url) {
		// Kept so a later dismissBanner call can finish the banner screen the user clicked.
		this.bannerActivity = bannerActivity;
		UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnBannerClick", url);
		NXLog.debug("onbannerclick " + url);	
	}
	@Override
	public void onFailed(NPResult result) {
		// The failure result is sent as Gson JSON to OnBannerFailed.
		UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnBannerFailed", new Gson().toJson(result));
		NXLog.debug(result.toString());
	}
	@Override
	public void onDismissBanner() {
		// Sends an empty string to OnBannerDismiss, since UnitySendMessage needs a message
		// argument.
		UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnBannerDismiss", "");
		NXLog.debug("onDismissBanner");
	}
	@Override
	public void onResult(NPResult result) {
		// Receives results from every call given this object as listener. It sends them as Gson
		// JSON to OnResult, the same method the getLoginType case uses.
		UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnResult", new Gson().toJson(result));
		NXLog.debug(result.toString());
	}
	
}
