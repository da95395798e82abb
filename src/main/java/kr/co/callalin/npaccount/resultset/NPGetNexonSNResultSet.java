/*
 * Body of the serial-number result, holding a single long.
 */
package kr.co.callalin.npaccount.resultset;

public class NPGetNexonSNResultSet {
	public long nexonSN;
}
