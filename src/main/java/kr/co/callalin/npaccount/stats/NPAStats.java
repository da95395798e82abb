/*
 * Keeps Google Analytics trackers, one per tracking ID, in a static map so that repeated lookups
 * reuse the same instance. Callers get an instance in one of three ways: from the manifest's
 * "GoogleAnalyticsID" metadata, from an ID they pass in, or from a key already in the map. Each
 * send method tags the hit with the user ID from NPPrefCtl. It then clears the session-control
 * field set by startSession or endSession.
 */
package kr.co.callalin.npaccount.stats;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.NPPrefCtl;

public class NPAStats {

	/**
	 * The keys are tracking IDs. The map is created lazily by whichever synchronized static getter
	 * runs first.
	 */
	public static Map<String, NPAStats> trackers;
	 
	/**
	 * Returns null if the package lookup fails or the manifest has no string metadata under
	 * "GoogleAnalyticsID". Otherwise it creates or reuses the cached instance for that ID.
	 */
	public synchronized static NPAStats getDefaultStats(Context c) {
		
		NPAStats stats=null;
		if (trackers==null) {
			trackers = new HashMap<String, NPAStats>();
		}
		ApplicationInfo ai=null;
		try {
			ai= c.getPackageManager().getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String gaid = (ai==null || ai.metaData==null) ? null : ai.metaData.getString("GoogleAnalyticsID");
		if (gaid==null) {
			return null;
		}
		
		stats = trackers.get(gaid);
		if (stats==null) {
			stats = new NPAStats(c,gaid);
			trackers.put(gaid, stats);
		}
			
		return stats;
	}

	public synchronized static NPAStats getStats(Context c, String uacode) {
		
		NPAStats stats=null;
		if (trackers==null) {
			trackers = new HashMap<String, NPAStats>();
		}
		
		stats = trackers.get(uacode);
		if (stats==null) {
			stats = new NPAStats(c,uacode);
			trackers.put(uacode, stats);
		}
			
		return stats;
	}

	/**
	 * Never creates an instance, so it returns null until another getter has stored one under this
	 * key.
	 */
	public static synchronized NPAStats getStats(String savedTrackerKey) {
		NPAStats stats=null;
		if (trackers==null) {
			trackers = new HashMap<String, NPAStats>();
		}
		stats = trackers.get(savedTrackerKey);
		return stats;
	}
	
	private NPAStats(Context c, String trackingID ) {
		tracker = GoogleAnalytics.getInstance(c).getTracker(trackingID );
		GoogleAnalytics.getInstance(c).getLogger().setLogLevel(Logger.LogLevel.INFO);
	}
	
	private Tracker tracker;
	
	public void sendEvent(String category, String action, String label, Long value) {
		Log.d("AAA", "TRACKER " + tracker);
		// Concatenating with "" turns whatever getNPSN returns into the string sent as the user
		// ID.
		tracker.set("&uid",""+NPPrefCtl.getInstance().getNPSN());
		tracker.send(MapBuilder.createEvent(category, action, label, value).build());
		// Clearing "&sc" after the send means a session start or end marker rides on exactly one
		// hit.
		tracker.set("&sc",null);
	};
	
	public void sendScreen(String screenName) {
		
		Log.d("AAA", "TRACKER " + tracker);
		tracker.set("&uid",""+NPPrefCtl.getInstance().getNPSN());
        tracker.send(MapBuilder
        	      .createAppView()
        	      .set("&cd", screenName)
        	      .build());
		tracker.set("&sc",null);
	};
	
	public void sendEcommerceTransaction(String transactionID,String affiliation,Double revenue,Double tax,Double shipping,String currencyCode) {
		Log.d("AAA", "TRACKER " + tracker);
		tracker.set("&uid",""+NPPrefCtl.getInstance().getNPSN());
		tracker.send(MapBuilder.createTransaction(transactionID, affiliation, revenue, tax, shipping, currencyCode).build());
		tracker.set("&sc",null);
	};
	
	public void sendEcommerceItem(String transactionID, String name, String sku,String category, Double price, Long quantity, String currencyCode ) {
		tracker.set("&uid",""+NPPrefCtl.getInstance().getNPSN());
		tracker.send(MapBuilder.createItem(transactionID, name, sku, category, price, quantity, currencyCode).build());
		tracker.set("&sc",null);
	};
	
	public void startSession() {
		// Only sets the session field. It is sent with the next hit, not on its own, and each send clears it.
		tracker.set("&sc","start");
	};
	
	public void endSession() {
		// Like startSession, this takes effect only on the next send.
		tracker.set("&sc","end");
	}
	
	

}
