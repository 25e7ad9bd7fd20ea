package app.monitor;

/**
 * 獲取 Session 事件的回調。
 */
public interface SessionCallback {
  /**
   * Session 結束。
   *
   * @param durationMillis session 的時長。(毫秒)
   */
  void onSessionEnd(long durationMillis);

  /**
   * 回到前景。
   */
  void onEnterForeground();

  /**
   * 進入背景。
   */
  void onEnterBackground();

  /**
   * Session 開始。
   */
  void onSessionStart();
}
