/*
 * Result of a banner list request, with its banners under result.bannerList.
 */
package kr.co.callalin.npaccount.resultset;

public class NPGetBannerListResult extends NPResult {
	public NPGetBannerListResultSet result;
}
