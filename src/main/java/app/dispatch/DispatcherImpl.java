/*
 * Implements the dispatcher by building an EventUploader from eight dependencies looked up in
 * create, then forwarding each call to it. create must succeed before any other method runs,
 * because the uploader field is only set there. A missing dependency makes create return false and
 * leaves the field null.
 */
package app.dispatch;

import androidx.annotation.Nullable;

import app.monitor.Telemetry;
import app.upload.EventUploader;

import java.util.List;

import clock.ClockModule;
import events.EventStore;
import model.ContentMetadata;
import model.BundledConfig;
import model.FetchService;
import model.PreferenceStore;
import network.NetworkState;

/**
 * {@link Dispatcher} 實作。
 */
public final class DispatcherImpl extends Dispatcher {
  private EventUploader uploader;

  @Override
  public boolean create() {
    // Each lookup returns false on null, so the uploader and the foreground listener are set up
    // only when all eight dependencies are present.
    EventStore db = getDependency(EventStore.class);
    if (db == null) {
      return false;
    }
    Telemetry telemetry = getDependency(Telemetry.class);
    if (telemetry == null) {
      return false;
    }
    FetchService network = getDependency(FetchService.class);
    if (network == null) {
      return false;
    }
    BundledConfig config = getDependency(BundledConfig.class);
    if (config == null) {
      return false;
    }
    PreferenceStore deviceInfo = getDependency(PreferenceStore.class);
    if (deviceInfo == null) {
      return false;
    }
    ClockModule account = getDependency(ClockModule.class);
    if (account == null) {
      return false;
    }
    ContentMetadata appInfo = getDependency(ContentMetadata.class);
    if (appInfo == null) {
      return false;
    }
    NetworkState settings = getDependency(NetworkState.class);
    if (settings == null) {
      return false;
    }

    // Constructing the uploader also registers it for background and stored-event callbacks and
    // runs a first upload.
    uploader = new EventUploader(
        db,
        telemetry,
        network,
        deviceInfo,
        account,
        appInfo,
        settings);
    // Each time the session comes to the foreground, the stored events are uploaded.
    telemetry.addForegroundListener(this::uploadOnForeground);
    return true;
  }

  @Override
  public void setAllowedEvents(@Nullable List<String> allowedEventNames) {
    // An empty list is ignored by the uploader, which then keeps its previous names.
    uploader.setAllowedEventNames(allowedEventNames);
  }

  @Override
  public void uploadOnForeground() {
    uploader.uploadOnForegroundEvent();
  }

  @Override
  public void uploadOnBackground() {
    uploader.uploadOnTimer();
  }
}
