/*
 * Login result: npsn and npToken on success, or errorCode and errorText otherwise.
 */
package kr.co.callalin.npaccount.resultset;

public class NPLoginResult extends NPResult {
	public long npsn;
	public String npToken;
	public NPLoginResult() {
	}

	public NPLoginResult(int errorCode, String errorText) {
		super(errorCode, errorText);
	}
}
