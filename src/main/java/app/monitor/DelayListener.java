package app.monitor;

/**
 * 計時器 delay 的回調。
 */
public interface DelayListener {
  /**
   * delay 回調。
   *
   * @param elapsedTimeMillis 經過的時間。(毫秒)
   */
  void onDelay(long elapsedTimeMillis);
}
