package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the game's Unity player: each message that the SDK sends to a game object is
 * printed and kept, as "object.method(message)", for the example and the tests to read.
 */
public class UnityPlayer {
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Nothing reaches a game object here, unlike Unity, where the named method is called on it.
     */
    public static void UnitySendMessage(String object, String method, String message) {
        String line = object + "." + method + "(" + message + ")";
        System.out.println("UnitySendMessage " + line);
        messages.add(line);
    }
}
