package app.monitor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.startup.ProvidingDependency;

/**
 * 使用時間追蹤器。
 */
public abstract class Telemetry extends ProvidingDependency {
  /**
   * 移除進入背景回調。
   *
   * @param listener 進入背景回調。
   */
  public abstract void removeBackgroundListener(@NonNull BackgroundListener listener);

  /**
   * 移除 session 結束回調。
   *
   * @param listener 回調。
   */
  public abstract void removeSessionEndListener(@NonNull SessionEndListener listener);

  /**
   * 移除 session 開始回調。
   *
   * @param callback 回調。
   */
  public abstract void removeSessionStartListener(@NonNull SessionStartListener callback);

  /**
   * 註冊進入背景回調。
   *
   * @param listener 回調。
   */
  public abstract void addBackgroundListener(@NonNull BackgroundListener listener);

  /**
   * 註冊 session 結束回調。
   *
   * @param listener 回調。
   */
  public abstract void addSessionEndListener(@NonNull SessionEndListener listener);

  /**
   * 註冊回到前景回調。
   *
   * @param callback 回到前景回調。
   */
  public abstract void addForegroundListener(@NonNull ForegroundListener callback);

  /**
   * 註冊 session 開始回調。
   *
   * @param listener session 開始回調。
   */
  public abstract void addSessionStartListener(@NonNull SessionStartListener listener);

  /**
   * 取得上一個結束的 session 的時長。
   *
   * @return session 的時長。(秒)
   */
  public abstract double getLastSessionDuration();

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
  public abstract boolean isSessionActive();

  /**
   * 執行 session 結束的邏輯。
   *
   * @param durationMillis session 的時長。(毫秒)
   */
  public abstract void endSession(long durationMillis);

  /**
   * 通知 session 進入背景。
   *
   * @param elapsedMillis 自 session 開始經過的時間。(毫秒)
   */
  public abstract void enterBackground(long elapsedMillis);

  /**
   * 通知 session 回到前景。
   */
  public abstract void enterForeground();

  /**
   * 開始新的 session。
   */
  public abstract void startSession();
}
