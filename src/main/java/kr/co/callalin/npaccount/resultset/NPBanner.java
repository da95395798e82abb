package kr.co.callalin.npaccount.resultset;

/**
 * One banner: its image, the image's link, and the optional button with its link.
 */
public class NPBanner {
	public int sn;
	public String imgURL;
	public String imgLandURL;
	public String buttonText;
	public String buttonLandURL;
}
