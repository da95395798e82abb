// Stand-in for the Naver login SDK (not served): told whether a sign-in succeeded.
package com.nhn.android.naverlogin;

public abstract class OAuthLoginHandler {
	public abstract void run(boolean success);
}
