/*
 * Result of a user-info request: the member is in result, and the three-argument constructor also
 * sets errorDetail.
 */
package kr.co.callalin.npaccount.resultset;

public class NPUserInfoResult extends NPResult {
	public NPUserInfo result;

	public NPUserInfoResult() {
	}

	public NPUserInfoResult(int errorCode, String errorText, String errorDetail) {
		super(errorCode, errorText, errorDetail);
	}
}
