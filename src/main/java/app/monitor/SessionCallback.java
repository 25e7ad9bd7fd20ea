package app.monitor;

/**
 * 獲取 Session 事件的回調。
 */
public interface SessionCallback {
  /**
   * 追蹤開始。
   *
   * @param startTimeMillis 開始追蹤的時間。(毫秒)
   */
  void onStart(long startTimeMillis);

  /**
   * 追蹤結束。
   */
  void onStop();

  /**
   * 暫停。
   */
  void onPause();

  /**
   * 繼續使用。
   */
  void onResume();
}
