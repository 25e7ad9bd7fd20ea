package h5adapter;

import com.unity3d.player.UnityPlayer;

/**
 * The app's bridge to the game: it passes what the app learns about remote config to the game's
 * PlatformBridge object, the way H5Application reports activity starts.
 */
public class H5Adapter {
  private static final String GAME_OBJECT = "PlatformBridge";
  private static final H5Adapter INSTANCE = new H5Adapter();

  public static H5Adapter getInstance() {
    return INSTANCE;
  }

  /** Tells the game that the topic with this key has finished fetching. */
  public void onConfigFetched(String key) {
    UnityPlayer.UnitySendMessage(GAME_OBJECT, "OnConfigFetched", key);
  }

  /** Tells the game whether the flag topic's fetch finished after start-up. */
  public void setConfigFlag(boolean flag) {
    UnityPlayer.UnitySendMessage(GAME_OBJECT, "SetConfigFlag", String.valueOf(flag));
  }
}
