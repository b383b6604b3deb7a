/*
 * Stand-in for Unity's UnityPlayer, the engine that hosts the game and is not rebuilt here.
 * UnitySendMessage prints each message on one line (object, method, text) and keeps them in order
 * so that the game's part, or a test, can read them.
 */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

    public static final List<String[]> messages = new ArrayList<>();

    public static synchronized void UnitySendMessage(String gameObject, String methodName, String message) {
        System.out.println("UnitySendMessage " + gameObject + " " + methodName + " " + message);
        messages.add(new String[]{gameObject, methodName, message});
    }
}
