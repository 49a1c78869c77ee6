/*
 * Stand-in for the Unity engine's player, which the engine ships and no registry serves. There is
 * no game here to receive messages, so each one is printed on a line of its own.
 */
package com.unity3d.player;

public class UnityPlayer {
	public static void UnitySendMessage(String object, String method, String arg) {
		System.out.println("UnitySendMessage " + object + "." + method + "(\"" + arg + "\")");
	}
}
