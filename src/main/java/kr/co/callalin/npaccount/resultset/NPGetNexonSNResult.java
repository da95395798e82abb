/*
 * Result of a serial-number request, with its body in result.
 */
package kr.co.callalin.npaccount.resultset;

public class NPGetNexonSNResult extends NPResult {
	public NPGetNexonSNResultSet result;
}
