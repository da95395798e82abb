/*
 * Tests NPAStats, whose default tracker uses the manifest's GoogleAnalyticsID. Each hit is read
 * back from the log under tag "GAV3" as a map of parameters, printed in sorted key order and
 * closed by "}".
 */
package kr.co.callalin.npaccount.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.NPPrefCtl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * NPAStats: the tracker named by the manifest's GoogleAnalyticsID sends hits that carry the
 * signed-in npsn and the session control set before them.
 */
@RunWith(RobolectricTestRunner.class)
public class NPAStatsTest {

	@Test
	public void hitsCarryTheSignedInNpsnAndTheirParameters() {
		Application app = RuntimeEnvironment.getApplication();
		// The npsn has to be stored before the hits are sent; each hit then carries it as
		// &uid=31337.
		NPPrefCtl.getInstance(app).setNPSN(31337L);
		NPAStats stats = NPAStats.getDefaultStats(app);
		// Lookups by the manifest id, with or without a context, return the same tracker; an
		// unknown id gives null.
		assertSame(stats, NPAStats.getStats(app, "UA-00000000-1"));
		assertSame(stats, NPAStats.getStats("UA-00000000-1"));
		assertNull(NPAStats.getStats("UA-99999999-9"));

		// Session control rides on the next hit only: start on the event, end on the transaction.
		// The screen and item hits carry no &sc.
		stats.startSession();
		stats.sendEvent("game", "toss", "ring", 3L);
		stats.sendScreen("Stage1");
		stats.endSession();
		// The null argument adds no parameter, so the transaction hit has only &ta, &tr and &tt
		// beside its id and currency.
		stats.sendEcommerceTransaction("T-1", "shop", 1.99, 0.2, null, "USD");
		stats.sendEcommerceItem("T-1", "Gold ring", "ring_gold", "rings", 1.99, 2L, "USD");

		// &uid comes last in sorted order, so its string includes the map's closing brace.
		String tid = "&tid=UA-00000000-1", uid = "&uid=31337}";
		List<String> hits = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAV3")) {
			hits.add(item.msg);
		}
		// Four hits: the two session calls send none of their own.
		assertEquals(4, hits.size());
		assertEquals("Hit {&ea=toss, &ec=game, &el=ring, &ev=3, &sc=start, &t=event, " + tid + ", " + uid, hits.get(0));
		assertEquals("Hit {&cd=Stage1, &t=appview, " + tid + ", " + uid, hits.get(1));
		assertEquals("Hit {&cu=USD, &sc=end, &t=transaction, &ta=shop, &ti=T-1, " + tid + ", &tr=1.99, &tt=0.2, " + uid,
				hits.get(2));
		assertEquals("Hit {&cu=USD, &ic=ring_gold, &in=Gold ring, &ip=1.99, &iq=2, &iv=rings, &t=item, &ti=T-1, "
				+ tid + ", " + uid, hits.get(3));
	}

	@Test
	public void noGoogleAnalyticsIdGivesNoStats() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Without GoogleAnalyticsID in the meta-data there is no default tracker.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.remove("GoogleAnalyticsID");
		assertNull(NPAStats.getDefaultStats(app));
	}
}
