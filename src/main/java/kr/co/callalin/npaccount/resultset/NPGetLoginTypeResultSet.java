/*
 * Body of a login-type result, holding one int loginType.
 */
package kr.co.callalin.npaccount.resultset;

public class NPGetLoginTypeResultSet {
	public int loginType;
}
