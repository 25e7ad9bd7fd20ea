/*
 * Holds one upload batch: its events, the reason they are sent and the topic id they share, which
 * may be null. The list is kept as passed, so the queue and the uploader see the same list object.
 */
package app.upload;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.ActionType;
import app.model.EventData;

import java.util.List;

/**
 * 上傳事件列表。
 */
final class EventBatch {
  @Nullable
  private final String topicId;
  @NonNull
  private final List<EventData> events;
  @NonNull
  private final ActionType reason;

  /**
   * 建構子。
   *
   * @param topicId topicId
   * @param reason 上傳事件原因
   * @param events 事件列表
   */
  EventBatch(@Nullable String topicId, @NonNull ActionType reason,
      @NonNull List<EventData> events) {
    this.topicId = topicId;
    this.events = events;
    this.reason = reason;
  }

  @Nullable
  String getTopicId() {
    return topicId;
  }

  @NonNull
  List<EventData> getEvents() {
    return events;
  }

  @NonNull
  ActionType getReason() {
    return reason;
  }
}
