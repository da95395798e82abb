/*
 * Result of a friends request, with each friend an NPUserInfo in result.
 */
package kr.co.callalin.npaccount.resultset;

import java.util.List;

public class NPGetFriendsResult extends NPResult {
	public List<NPUserInfo> result;
}
