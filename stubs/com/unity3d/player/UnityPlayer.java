/*
 * Stand-in for the Unity player's UnityPlayer (the engine's AAR; the game itself is not here).
 * UnitySendMessage records each message that would go to a GameObject of the game, in order, so
 * the start command can show what the game was told.
 */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
  private static final List<String[]> messages = new ArrayList<>();

  public static synchronized void UnitySendMessage(String gameObject, String method, String message) {
    messages.add(new String[] { gameObject, method, message });
  }

  /** Each message sent so far as {gameObject, method, message}. */
  public static synchronized List<String[]> getMessages() {
    return new ArrayList<>(messages);
  }
}
