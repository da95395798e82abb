/*
 * Holds a process-wide referrer string, empty until ReferrerReceiver assigns one.
 */
package com.callalin.devcat.ringtoss;

public class RingtossInfo 
{
	public static String Referrer = "";
}
