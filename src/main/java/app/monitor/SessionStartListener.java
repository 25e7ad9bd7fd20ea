package app.monitor;

/**
 * {@link Telemetry} 的 session 開始回調。
 */
public interface SessionStartListener {
  /**
   * Session 開始時的回調事件。
   */
  void onSessionStart();
}
