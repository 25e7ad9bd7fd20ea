/*
 * Stand-in for Firebase Crashlytics (an AAR, and a service that is not here). It keeps what the
 * app hands it: the custom keys, the user id and each recorded exception, so the start command
 * can show them.
 */
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseCrashlytics {
  private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

  private final Map<String, String> customKeys = new LinkedHashMap<>();
  private final List<Throwable> exceptions = new ArrayList<>();
  private String userId;

  public static FirebaseCrashlytics getInstance() {
    return INSTANCE;
  }

  public synchronized void recordException(Throwable throwable) {
    exceptions.add(throwable);
  }

  public synchronized void setCustomKey(String key, String value) {
    customKeys.put(key, value);
  }

  public synchronized void setUserId(String id) {
    userId = id;
  }

  public synchronized Map<String, String> getCustomKeys() {
    return new LinkedHashMap<>(customKeys);
  }

  public synchronized String getUserId() {
    return userId;
  }

  public synchronized List<Throwable> getRecordedExceptions() {
    return new ArrayList<>(exceptions);
  }
}
