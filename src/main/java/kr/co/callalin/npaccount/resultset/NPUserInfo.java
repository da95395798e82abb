package kr.co.callalin.npaccount.resultset;

/**
 * A member as the server knows it; npsnUserInfo is the member's channel (Facebook) profile.
 */
public class NPUserInfo {
	public long npsn;
	public int memType;
	public String subID;
	public String name;
	public String pictureUrl;
	public NPUserInfo npsnUserInfo;
}
