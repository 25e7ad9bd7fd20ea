package app.monitor;

/**
 * {@link Telemetry} 的 session 結束回調。
 */
public interface SessionEndListener {
  /**
   * Session 結束時的回調。
   *
   * @param durationMillis session 的時長。(毫秒)
   */
  void onSessionEnd(long durationMillis);
}
