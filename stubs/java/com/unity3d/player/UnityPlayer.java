// Stand-in for Unity's UnityPlayer (the Unity engine can't run here): UnitySendMessage prints
// the message it would hand to the named Unity object, one line on standard output.
package com.unity3d.player;

public class UnityPlayer {
	public static void UnitySendMessage(String gameObject, String method, String message) {
		System.out.println("UnitySendMessage(" + gameObject + ", " + method + ", " + message + ")");
	}
}
