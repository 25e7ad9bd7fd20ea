/*
 * Turns stored events into upload batches and tracks which batches are in flight, so that no event
 * is taken twice. takeBatches reads every stored event not already pending, splits the events into
 * batches and records those batches as pending. completeBatch drops a batch from the pending list
 * and deletes its events from the store only on success. pendingEvents flattens the pending
 * batches for the store's exclusion query.
 */
package app.upload;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.config2.ConfigStatus;
import app.model.ActionType;
import app.model.EventData;

import java.util.ArrayList;
import java.util.List;

import clock.ClockModule;
import events.EventStore;

final class EventBatchQueue {
  @NonNull
  private final EventStore store;
  @NonNull
  private final ClockModule config;
  private List<EventBatch> pendingBatches;

  /**
   * 建立上傳事件佇列。
   *
   * @param store  資料庫存取
   * @param config 帳號資訊
   */
  EventBatchQueue(@NonNull EventStore store, @NonNull ClockModule config) {
    this.store = store;
    this.config = config;
    pendingBatches = new ArrayList<>();
  }

  private EventBatch createBatch(@Nullable String topicId,
      @NonNull List<EventData> events,
      @NonNull ActionType reason) {
    return new EventBatch(topicId, reason, events);
  }

  private List<EventBatch> getPendingBatches() {
    return pendingBatches;
  }

  /**
   * 依據狀態由資料庫取出尚未在佇列中的事件並封裝成事件批次列表，同時將此批次放入佇列。
   *
   * @param reason 準備上傳事件原因
   * @return 事件列表
   */
  @NonNull
  List<EventBatch> takeBatches(@NonNull ActionType reason) {
    List<EventBatch> batches = new ArrayList<>();
    Boolean optimize;
    Boolean optimizeEnabled = this.config.isLimitTrackingEnabled();
    // A null limit-tracking flag is treated as off.
    optimize = (optimizeEnabled == null) ? Boolean.FALSE : optimizeEnabled;
    // 僅在狀態 B 且未開啟最佳化時才產生上傳事件批次
    if (!(this.config.getConfigStatus() == ConfigStatus.STATE_B && !optimize)) {

      return batches;
    }

    // 1) 取出資料表中尚未在佇列中的事件
    List<EventData> events = store.getEventsExcluding(pendingEvents());

    // 2) 依照 targetId 進行分割，每 20 筆進行分割
    String currentTargetId = null;
    List<EventData> subEvents = new ArrayList<>();
    if (!events.isEmpty()) {
      currentTargetId = events.get(0).getLabel();
      for (EventData event : events) {
        // A new batch starts when the label changes from a non-null current label, or when the
        // current batch already has 20 events. For example, labels A, A, B give [A, A] and [B],
        // and 45 events with one label give batches of 20, 20 and 5.
        if (currentTargetId != null && !TextUtils.equals(currentTargetId, event.getLabel())
            || subEvents.size() >= 20) {
          batches.add(createBatch(currentTargetId, subEvents, reason));
          subEvents = new ArrayList<>();
          // After a split, the new batch takes the label of the event that started it, which may
          // be null.
          currentTargetId = event.getLabel();
        }
        subEvents.add(event);
      }
    }

    // 3) 將剩下不足 20 筆的也加進去
    if (subEvents.size() > 0) {
      batches.add(createBatch(currentTargetId, subEvents, reason));
    }

    // 4) 批次放進佇列
    getPendingBatches().addAll(batches);
    return batches;
  }

  List<EventData> pendingEvents() {
    List<EventData> events = new ArrayList<>();
    for (EventBatch batch : getPendingBatches()) {
      events.addAll(batch.getEvents());
    }
    return events;
  }

  /**
   * 將批次由佇列中移除；成功上傳時，一併移除資料庫中的事件。
   *
   * @param batch 事件批次
   * @param success 是否成功上傳事件
   */
  void completeBatch(@NonNull final EventBatch batch, final boolean success) {
    // Removal uses equals, which EventBatch does not override, so only the same batch object taken
    // earlier is removed.
    getPendingBatches().remove(batch);
    if (success) {
      store.deleteEvents(batch.getEvents());
    }
  }
}
