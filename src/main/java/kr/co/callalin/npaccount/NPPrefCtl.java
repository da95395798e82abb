/*
 * Keeps account and device values in one private SharedPreferences file behind a lazily created
 * singleton. getInstance(Context) must run first, because it is what opens the file. Each setter
 * writes its single key and commits synchronously. removeAll drops only the five user keys, so
 * pushID and the per-banner dates survive it. The Facebook session's bytes are stored as Base64
 * text, since the file holds strings.
 */
package kr.co.callalin.npaccount;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

/**
 * The signed-in user's stored values (login type, npsn, token, Facebook session and id) and the
 * device's (push registration id and the banners' "don't show today" dates).
 */
public class NPPrefCtl {

	/**
	 * Name of the preferences file; changing it would leave values written under the old name
	 * unread.
	 */
	private static final String NAME = "NPAPref";
	/**
	 * Set once by the first getInstance(Context) call and reused after that.
	 */
	private static NPPrefCtl instance;

	private final SharedPreferences pref;

	private NPPrefCtl(Context context) {
		pref = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Synchronized so two threads calling at once cannot each build their own instance.
	 */
	public static synchronized NPPrefCtl getInstance(Context context) {
		if (instance == null) {
			// The application context lives as long as the process, so the singleton holds no
			// Activity that was passed in.
			instance = new NPPrefCtl(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Returns null until getInstance(Context) has run.
	 */
	public static NPPrefCtl getInstance() {
		return instance;
	}

	/**
	 * Forgets the signed-in user's values; the device's stay.
	 */
	public void removeAll() {
		// commit writes before returning; its boolean result is not read here.
		pref.edit().remove("loginType").remove("npsn").remove("npToken").remove("fbSession").remove("fbID").commit();
	}

	public int getLoginType() {
		// 0 when nothing is stored; 0 matches no LOGIN_TYPE_ constant, so
		// NPRequestType.fromLoginType(0) gives null.
		return pref.getInt("loginType", 0);
	}

	public void setLoginType(int loginType) {
		pref.edit().putInt("loginType", loginType).commit();
	}

	public long getNPSN() {
		return pref.getLong("npsn", 0);
	}

	public void setNPSN(long npsn) {
		pref.edit().putLong("npsn", npsn).commit();
	}

	public String getNPToken() {
		return pref.getString("npToken", "");
	}

	public void setNPToken(String npToken) {
		pref.edit().putString("npToken", npToken).commit();
	}

	public byte[] getFBSession() {
		String data = pref.getString("fbSession", null);
		// null when the key was never set or removeAll cleared it. For example, bytes {1,2,3} are
		// stored as "AQID" plus the newline DEFAULT appends, and decode back to {1,2,3}.
		return data == null ? null : Base64.decode(data, Base64.DEFAULT);
	}

	public void setFBSession(byte[] fbSession) {
		pref.edit().putString("fbSession", Base64.encodeToString(fbSession, Base64.DEFAULT)).commit();
	}

	public String getFBID() {
		return pref.getString("fbID", "");
	}

	public void setFBID(String fbID) {
		pref.edit().putString("fbID", fbID).commit();
	}

	public String getPushID() {
		return pref.getString("pushID", "");
	}

	public void setPushID(String pushID) {
		pref.edit().putString("pushID", pushID).commit();
	}

	public String getNotShowDateForBanner(int sn) {
		// One key per banner: sn 7 reads "bannerNotShow.7". The result is empty when no date was
		// set.
		return pref.getString("bannerNotShow." + sn, "");
	}

	public void setNotShowDateForBanner(int sn, String date) {
		pref.edit().putString("bannerNotShow." + sn, date).commit();
	}
}
