/*
 * Holds a list of banners; also the type of NPServiceInfoResult.endingBanner.
 */
package kr.co.callalin.npaccount.resultset;

import java.util.List;

public class NPGetBannerListResultSet {
	public List<NPBanner> bannerList;
}
