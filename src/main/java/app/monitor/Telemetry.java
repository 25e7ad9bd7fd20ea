package app.monitor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.startup.ProvidingDependency;

/**
 * 使用時間追蹤器。
 */
public abstract class Telemetry extends ProvidingDependency {
  /**
   * 設定計時器回調。
   *
   * @param listener 計時器回調。
   */
  public abstract void setTickListener(@NonNull TickListener listener);

  /**
   * 設定 delay 回調。
   *
   * @param listener 回調。
   */
  public abstract void setDelayListener(@NonNull DelayListener listener);

  /**
   * 設定 flush 回調。
   *
   * @param callback 回調。
   */
  public abstract void setFlushListener(@NonNull FlushListener callback);

  /**
   * 註冊計時器回調。
   *
   * @param listener 回調。
   */
  public abstract void addTickListener(@NonNull TickListener listener);

  /**
   * 註冊 delay 回調。
   *
   * @param listener 回調。
   */
  public abstract void addDelayListener(@NonNull DelayListener listener);

  /**
   * 註冊 session 回調。
   *
   * @param callback session 生命週期回調。
   */
  public abstract void addSessionListener(@NonNull SessionListener callback);

  /**
   * 註冊 flush 回調。
   *
   * @param listener flush 回調。
   */
  public abstract void addFlushListener(@NonNull FlushListener listener);

  /**
   * 取得累積的 session 時間。
   *
   * @return session 的累積時間。
   */
  public abstract double getElapsedTime();

  /**
   * 取得 session id。
   *
   * @return session id。
   */
  @Nullable
  public abstract String getSessionId();

  /**
   * 取得追蹤器的執行狀態。
   *
   * @return <b>true</b> 為執行中。
   */
  public abstract boolean isEnabled();

  /**
   * 執行 session 開始的邏輯。
   *
   * @param startMillis session 開始時間。(毫秒)
   */
  public abstract void onSessionStart(long startMillis);

  /**
   * 執行 session 結束的邏輯。
   *
   * @param timeMillis 停止的時間。(毫秒)
   */
  public abstract void onSessionEnd(long timeMillis);

  /**
   * 開始使用時間追蹤。
   */
  public abstract void startTracking();

  /**
   * 停止使用時間追蹤。
   */
  public abstract void stopTracking();
}
