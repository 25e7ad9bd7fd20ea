package app.monitor;

/**
 * 計時器的回調。
 */
public interface TickListener {
  /**
   * 計時器回調。
   *
   * @param elapsedTimeMillis 經過的時間。(毫秒)
   */
  void onTick(long elapsedTimeMillis);
}
