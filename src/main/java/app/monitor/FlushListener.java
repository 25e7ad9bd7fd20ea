package app.monitor;

/**
 * {@link Telemetry} 的 flush 回調。
 */
public interface FlushListener {
  /**
   * Flush 回調事件。
   */
  void flush();
}
