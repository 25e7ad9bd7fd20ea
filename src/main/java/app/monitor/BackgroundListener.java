package app.monitor;

/**
 * {@link Telemetry} 的 session 進入背景回調。
 */
public interface BackgroundListener {
  /**
   * Session 進入背景時的回調。
   *
   * @param elapsedTimeMillis 經過的時間。(毫秒)
   */
  void onEnterBackground(long elapsedTimeMillis);
}
