/*
 * Serves values for a fixed set of keys named by ContentMetadata. Device, section, subtitle and
 * video are read from the preference store, while the nickname key answers with the device id
 * given at construction. getTypedValue looks up one key, getEntries builds a map of every key that
 * has a value, and getString returns the video value. The count and named-set getters always
 * return null.
 */
package app.upload;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.config2.NamedValueSet;
import app.config2.ValueSource;

import java.util.HashMap;
import java.util.Map;

import model.ContentMetadata;
import model.PreferenceStore;
import model.PrimitiveKey;

/**
 *  {@link ValueSource.ValueEntry} 的取得方式。
 */
public final class ConfigProvider implements ValueSource {

  /**
   * 取值的儲存空間。
   */
  @NonNull
  private final PreferenceStore keyStore;

  /**
   * Device id。
   */
  @Nullable
  private final String deviceId;

  /**
   * keys
   */
  @NonNull
  private final ContentMetadata keys;

  /**
   * 建構子。
   *
   * @param keyStore 取值的儲存空間。
   * @param deviceId Device id。
   * @param keys 各值的 key
   */
  ConfigProvider(@NonNull PreferenceStore keyStore, @Nullable String deviceId,
      @NonNull ContentMetadata keys) {
    this.keyStore = keyStore;
    this.deviceId = deviceId;
    this.keys = keys;

  }

  /**
   * 當有值時，放到 entries 中。
   *
   * @param entries 清單
   * @param key String
   * @param nullableEntry {@link ValueSource.ValueEntry}
   */
  private void putIfPresent(@NonNull Map<String, ValueEntry> entries, @NonNull String key,
      @Nullable ValueEntry nullableEntry) {
    // Absent values are dropped rather than stored as null, so every key in the map has an entry
    // object.
    if (nullableEntry == null) {
      return;
    }

    entries.put(key, nullableEntry);
  }

  /**
   * 試著尋找 ValueEntry 資訊。
   *
   * @param key String
   * @param keyType 資料型態。
   * @param <T> 資料型態。
   * @return ValueEntry 資訊。
   */
  @Nullable
  private <T> ValueEntry<T> readEntry(@NonNull String key, @NonNull PrimitiveKey<T> keyType) {
    // A null from the store means the key is absent, so no entry is made and putIfPresent skips
    // it.
    T value = keyStore.getOption(key, keyType);
    if (value == null) {
      return null;
    }

    return new ValueEntry<>(key, value, keyType);
  }


  @Override
  public <T> T getTypedValue(@NonNull String key, @NonNull PrimitiveKey<T> type) {
    // Keys are compared in the order device, section, subtitle, video, nickname; the first match
    // wins, and any other key yields null.
    if (keys.getDevice().equals(key)) {
      return keyStore.getOption(this.keys.getDevice(), type);
    }
    if (keys.getSection().equals(key)) {
      return keyStore.getOption(this.keys.getSection(), type);
    }
    if (keys.getSubtitle().equals(key)) {
      return keyStore.getOption(this.keys.getSubtitle(), type);
    }
    if (keys.getVideo().equals(key)) {
      return keyStore.getOption(this.keys.getVideo(), type);
    }
    if (keys.getNickname().equals(key)) {
      // Returns the constructor's device id, which may be null, without reading the store.
      return (T) this.deviceId;
    }


    return null;
  }

  @Nullable
  @Override
  public String getString() {
    return getTypedValue(keys.getVideo(), PrimitiveKey.STRING_KEY);
  }

  @Nullable
  @Override
  public Integer getSessionCount() {
    return null;
  }

  @Nullable
  @Override
  public Integer getSessionDuration() {
    return null;
  }

  @Nullable
  @Override
  public Integer getLaunchCount() {
    return null;
  }

  @Nullable
  @Override
  public Integer getCrashCount() {
    return null;
  }

  @Nullable
  @Override
  public NamedValueSet getNamedSet() {
    return null;
  }

  @NonNull
  @Override
  public Map<String, ValueEntry> getEntries() {
    Map<String, ValueEntry> entries = new HashMap<>();
    putIfPresent(entries, keys.getDevice(), readEntry(keys.getDevice(), PrimitiveKey.STRING_KEY));
    // The section value is read as an integer, while the other stored keys are read as strings.
    putIfPresent(entries, keys.getSection(), readEntry(keys.getSection(), PrimitiveKey.INTEGER_KEY));
    putIfPresent(entries, keys.getSubtitle(), readEntry(keys.getSubtitle(), PrimitiveKey.STRING_KEY));
    putIfPresent(entries, keys.getVideo(), readEntry(keys.getVideo(), PrimitiveKey.STRING_KEY));
    // The nickname entry appears only when a device id was given; it is never read from the store.
    if (deviceId != null) {
      entries.put(keys.getNickname(),
          new ValueEntry<>(keys.getNickname(), deviceId, PrimitiveKey.STRING_KEY));
    }

    return entries;
  }
}
