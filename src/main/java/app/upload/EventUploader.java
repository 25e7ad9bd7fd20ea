package app.upload;

import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.ActionType;
import app.model.EventData;
import app.model.Tally;
import app.monitor.Telemetry;
import app.monitor.BackgroundListener;

import java.util.ArrayList;
import java.util.List;

import clock.ClockModule;
import events.EventStore;
import repository.EventRepository;
import logging.Logger2;
import app.platform.AppExecutors;
import model.ContentMetadata;
import model.FetchService;
import model.PreferenceStore;
import network.NetworkState;
import time.TimeUtils;
import app.config.json.CollectionUtils;

/**
 * <pre>
 * 判斷是否要執行事件上傳。
 * - 資料庫中尚未上傳的事件累積達到 20 個。
 * - 使用者指定事件發生時。
 * - 進入背景且距上次上傳的時間已到達時。
 * 1) 初始化時執行一次上傳。
 * 2) 存取上傳資料 (詳見 {@link EventBatchQueue})。
 * 3) 發動上傳。
 * 4) 成功上傳時，負責將事件由資料庫中移除。
 * </pre>
 */
public final class EventUploader implements EventRepository.Listener, BackgroundListener {

  private static final String NETWORK_TAG = "AP_Sdk_Network_Submit";

  @NonNull
  private final EventStore store;
  @NonNull
  private final EventBatchQueue queue;
  @NonNull
  private List<String> allowedEventNames = new ArrayList<>();
  @NonNull
  private final FetchService network;
  @NonNull
  private final PreferenceStore deviceInfo;
  @NonNull
  private final ClockModule account;
  @NonNull
  private final ContentMetadata appInfo;
  @NonNull
  private final NetworkState settings;
  @NonNull
  private final Handler handler;

  /**
   * 上傳事件。
   *
   * @param store      資料庫
   * @param telemetry  追蹤器
   * @param network    網路指令發送器
   * @param deviceInfo 手機資訊
   * @param account    帳號設定
   * @param appInfo    應用程式環境資訊
   * @param settings   事件上傳設定
   */
  public EventUploader(@NonNull EventStore store, @NonNull Telemetry telemetry,
                       @NonNull FetchService network,
                       @NonNull PreferenceStore deviceInfo, @NonNull ClockModule account,
                       @NonNull ContentMetadata appInfo, @NonNull NetworkState settings) {
    // The launch upload runs last in the constructor because upload() uses queue and handler. new
    // Handler() binds to the calling thread's Looper, so construction needs a thread that has one.
    this.store = store;
    this.network = network;
    this.deviceInfo = deviceInfo;
    this.account = account;
    this.appInfo = appInfo;
    this.settings = settings;

    // 上傳判斷
    telemetry.addBackgroundListener(this);
    store.addListener(this);

    // 初始化要上傳的狀態
    this.queue = new EventBatchQueue(store, this.account);

    // handler
    handler = new Handler();

    //首次上傳
    uploadOnLaunch();
  }

  /**
   * 初始化時執行一次上傳。
   */
  private void uploadOnLaunch() {
    upload(ActionType.TYPE_E);
  }

  private void onBatchUploaded(@NonNull final EventBatch batch, final boolean success) {
    AppExecutors.postToMain(new Runnable() {
      @Override
      public void run() {
        queue.completeBatch(batch, success);
      }
    });
  }

  /**
   * 發送上傳事件。
   *
   * @param reason 上傳事件的原因
   */
  private void upload(@NonNull final ActionType reason) {
    // Runs before the enabled check, so even a skipped upload clears everything pending on this
    // handler.
    handler.removeCallbacksAndMessages(null);
    //若非允許上傳事件，忽略不上傳事件
    if (!settings.isUploadEnabled()) {

      return;
    }
    // The Runnable is invoked directly, not posted, so batching and the fetch calls start on the
    // caller's thread.
    new Runnable() {
      @Override
      public void run() {
        List<EventBatch> batches = queue.takeBatches(reason);
        // The device-id check applies only when there is something to send.
        if (batches.size() > 0 && TextUtils.isEmpty(account.getDeviceId())) {
          Logger2.log(NETWORK_TAG, "Upload events: device_id should not be null!");
          // Taken batches are given back, so a later upload takes their events again.
          for (EventBatch batch : batches) {
            queue.completeBatch(batch, false);
          }
          return;
        }
        for (EventBatch batch : batches) {
          Logger2.log(NETWORK_TAG, "Start to upload events, requestId = '%s', uploadReason = '%s', eventCount = %s",
              batch.hashCode(), batch.getReason().getValue(), batch.getEvents().size());
          final long startTime = System.currentTimeMillis();
          // The batch's topic id goes into ConfigProvider's deviceId slot and is reported under
          // keys.getNickname().
          String targetId = batch.getTopicId();
          network.fetchItems(batch.getReason(), batch.getEvents(),
              new ConfigProvider(deviceInfo, targetId, appInfo),
              new FetchService.ResultCallback() {
                @Override
                public void onResult(Tally tally) {
                  final boolean uploadSucceed;
                  // Only a tally with count 200 counts as success; a null tally or any other count
                  // leaves the events in the store.
                  if (tally != null && tally.getCount() == 200) {
                    uploadSucceed = true;
                  } else {
                    uploadSucceed = false;
                  }
                  // Completion goes through AppExecutors.postToMain rather than running in the callback.
                  // The queue's ArrayList has no locking of its own, so its updates are kept off
                  // the callback thread.
                  onBatchUploaded(batch, uploadSucceed);
                  Logger2.log(NETWORK_TAG, "Upload events end, requestId = '%s', uploadReason = '%s', eventCount = %s, duration = %s ms, isSucceed = %s",
                      batch.hashCode(), batch.getReason().getValue(),
                      batch.getEvents().size(), System.currentTimeMillis() - startTime,
                      uploadSucceed);
                }
              });
        }
      }
    }.run();
  }

  /**
   * 追蹤到事件有 onEvent 後的判斷。
   *
   * <pre>
   * 1) 判斷資料庫中尚未上傳的事件數是否達到 20 筆，如果達到就立即上傳。
   * 2) 判斷事件名稱是否為指定事件，如果是就立即上傳。
   * </pre>
   *
   * @param event 包含事件資訊。
   */
  @Override
  public void onEvent(@NonNull EventData event) {
    // 1) 判斷資料庫中尚未在佇列中的事件如果累積為 20 個，立即上傳
    if (store.countExcluding(queue.pendingEvents()) >= 20) {
      // Counts only events not already in flight. A single event can trigger both uploads; the
      // second call then excludes whatever the first one queued.
      upload(ActionType.TYPE_A);
    }

    // 2) 判斷事件名稱，決定是否要立即上傳
    if (allowedEventNames.contains(event.getName())) {
      upload(ActionType.TYPE_G);
    }
  }

  /**
   * 每次進入背景時，判斷是否到達上傳時間。
   *
   * @param elapsedTimeMillis 目前累積使用時間
   */
  @Override
  public void onEnterBackground(long elapsedTimeMillis) {
    // The elapsed argument is not used; the check compares the wall clock with the last upload
    // time.
    if (TimeUtils.hasElapsed(account.getLastUploadTime(), System.currentTimeMillis())) {
      upload(ActionType.INTERVAL);
    }
  }

  /**
   * 觸發事件上傳。
   */
  public void uploadOnForegroundEvent() {
    upload(ActionType.FOREGROUND);
  }

  /**
   * 設定允許上傳事件的名稱列表，空列表時不更新。
   *
   * @param allowedEventNames 允許上傳事件的名稱列表。
   */
  public void setAllowedEventNames(@Nullable List<String> allowedEventNames) {
    // A null or empty list keeps the previous names, so the list can never be cleared this way. A
    // non-empty list is stored by reference.
    if (CollectionUtils.isEmpty(allowedEventNames)) {
      return;
    }
    this.allowedEventNames = allowedEventNames;
  }

  /**
   * 觸發事件上傳。
   */
  public void uploadOnTimer() {
    // 立即上傳
    upload(ActionType.TYPE_D);
  }
}
