/*
 * Result carrying a login type; the two-argument constructor builds an error result.
 */
package kr.co.callalin.npaccount.resultset;

public class NPGetLoginTypeResult extends NPResult {
	public NPGetLoginTypeResultSet result;

	public NPGetLoginTypeResult() {
	}

	public NPGetLoginTypeResult(int errorCode, String errorText) {
		super(errorCode, errorText);
	}
}
