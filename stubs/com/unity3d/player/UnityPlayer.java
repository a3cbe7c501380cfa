package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Unity's player class: the one call the plug-in makes to send a message to a game
 * object. Each message is printed and kept, so the host playing Unity's part can read it.
 */
public class UnityPlayer {
	private static final List<String[]> sent = new ArrayList<>();

	public static void UnitySendMessage(String gameObject, String method, String message) {
		System.out.println("UnitySendMessage " + gameObject + "." + method + ": " + message);
		synchronized (sent) {
			sent.add(new String[] { gameObject, method, message });
		}
	}

	/** The texts sent so far to the given method, in order. */
	public static List<String> messages(String method) {
		List<String> texts = new ArrayList<>();
		synchronized (sent) {
			for (String[] m : sent) {
				if (m[1].equals(method)) {
					texts.add(m[2]);
				}
			}
		}
		return texts;
	}

	/** Forgets the messages kept so far. */
	public static void clear() {
		synchronized (sent) {
			sent.clear();
		}
	}
}
