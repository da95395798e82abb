package kr.co.callalin.npaccount.resultset;

/**
 * The service's help-page URLs and its ending banner.
 */
public class NPServiceInfoResult extends NPResult {
	public String noticeURL;
	public String faqURL;
	public String customerServiceURL;
	public NPGetBannerListResultSet endingBanner;
}
