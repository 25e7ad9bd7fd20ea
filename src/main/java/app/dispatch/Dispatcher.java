package app.dispatch;

import androidx.annotation.Nullable;

import app.startup.ProvidingDependency;

import java.util.List;

/**
 * 事件上報器。
 */
public abstract class Dispatcher extends ProvidingDependency {

  /**
   * 設定允許上報的事件名稱列表。
   *
   * @param allowedEventNames 允許上報的事件名稱列表。
   */
  public abstract void setAllowedEvents(@Nullable List<String> allowedEventNames);

  /**
   * 觸發事件上報。
   */
  public abstract void uploadOnForeground();

  /**
   * 觸發事件上報。
   */
  public abstract void uploadOnBackground();
}
