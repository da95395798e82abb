/*
 * Stores two string settings in a private SharedPreferences file whose name includes the client ID
 * when one is given. It also records the device's ANDROID_ID when constructed. A single instance
 * is created lazily by getInstance(context, clientID), and the no-argument getInstance returns
 * null until that has run. Reads and writes use a lazily opened preferences object and one reused
 * editor, and each write is committed synchronously.
 */
package kr.co.callalin.npaccount;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

public class NPCommonPrefCtl {
	
	
	private SharedPreferences.Editor editor;
	
	/**
	 * With clientID "abc" the file is NPACommon.abc; with a null clientID it is just NPACommon.
	 */
	private String NAME = "NPACommon";
	private SharedPreferences pref;
	private String clientID;
	private String androidID;
	private Context context;
	
	private static volatile NPCommonPrefCtl instance;
	
	public NPCommonPrefCtl(Context context, String clientID) {
		this.context = context;
		this.clientID = clientID;
		androidID = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
		
	}
	public static  NPCommonPrefCtl getInstance(Context context, String clientID) {		
        if(instance == null) {
            synchronized(NPCommonPrefCtl.class) {
                if(instance == null) {                	
                    // Keeps the application context, not the caller's context. Only the first
                    // caller's clientID is used.
                    instance = new NPCommonPrefCtl(context.getApplicationContext(), clientID);
                }
            }
        }
        return instance;
        
	}
	public String getAndroidID() {
		return androidID;
	}
	public static NPCommonPrefCtl getInstance() {
		if(instance == null)
			return null;
		return instance;
	}
	private SharedPreferences getPref() {
		if(pref == null) {			
			synchronized(NPCommonPrefCtl.class) {
				pref = context.getSharedPreferences(clientID != null ? NAME +"."+clientID : NAME, Context.MODE_PRIVATE);
			}					
		}
		return pref;
	}
	
	/**
	 * One editor is created and reused, and each setter commits it at once.
	 */
	private SharedPreferences.Editor getEditor() {
		if(editor == null) {
			synchronized(NPCommonPrefCtl.class) {
				editor = getPref().edit();	
			}			
		}
		return editor;
	}
	public void removeAll() {
		// Clears every key in this file, including both settings below.
		getEditor().clear().commit();
	}		
	
	
	public String getEndingBanner() {		
		// Returns an empty string when the value was never set or after removeAll.
		return getPref().getString("endingBanner", "");
	}
	public void setEndingBanner(String endingbanner) {
		getEditor().putString("endingBanner", endingbanner).commit();
	}
	
	
	public String getCustomerService() {		
		return getPref().getString("customerService", "");
	}
	public void setCustomerService(String customerService) {
		getEditor().putString("customerService", customerService).commit();
	}
	
}
