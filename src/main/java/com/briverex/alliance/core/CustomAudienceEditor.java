/*
 * Collects custom audience values in memory, split by type, and sends them all in one provider
 * call on apply. Each type's values go into their own nested bundle, and a type with no values
 * adds no nested bundle. The account id is added only when non-empty.
 */
package com.briverex.alliance.core;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.briverex.alliance.session.ContentProviderUtils;
import autopilot.Preferences;

import java.util.HashMap;
import java.util.Map;

public class CustomAudienceEditor implements Preferences.Editor {

  private final @NonNull Context context;
  private final @Nullable String accountId;

  /**
   * Each map holds the latest value per key, since a repeated put on the same key replaces the
   * earlier one; a key put under two types lands in both nested bundles.
   */
  private Map<String, String> stringProperties = new HashMap<>();
  private Map<String, Double> doubleProperties = new HashMap<>();
  private Map<String, Boolean> booleanProperties = new HashMap<>();
  private Map<String, Integer> levelProperties = new HashMap<>();

  private CustomAudienceEditor(
      @NonNull Context context,
      @Nullable String accountId
  ) {
    this.context = context;
    this.accountId = accountId;
  }

  static CustomAudienceEditor create(@NonNull Context context,@Nullable String accountId) {
    return new CustomAudienceEditor(context, accountId);
  }

  @Override
  public Preferences.Editor putString(@NonNull String key, @Nullable String value) {
    // A null string value is stored and later put into the bundle as null.
    stringProperties.put(key, value);
    return this;
  }

  @Override
  public void apply() {
      // The maps are not cleared after sending, so a second apply resends every earlier value plus
      // any added since.
      Bundle bundle = new Bundle();
      if (!TextUtils.isEmpty(accountId)) {
          bundle.putString("EXTRA_KEY_ACCOUNT_ID", accountId);
      }
      if(stringProperties.size() > 0){
          Bundle stringBundle = new Bundle();
          for(Map.Entry<String, String> entry : stringProperties.entrySet()){
              stringBundle.putString(entry.getKey(), entry.getValue());
          }
          bundle.putBundle("EXTRA_KEY_STRING_PROPERTIES", stringBundle);
      }
      if(doubleProperties.size() > 0){
          Bundle doubleBundle = new Bundle();
          for(Map.Entry<String, Double> entry : doubleProperties.entrySet()){
              // Values are unboxed here; doubles and booleans enter their maps only from primitive
              // parameters, so they are never null.
              doubleBundle.putDouble(entry.getKey(), entry.getValue());
          }
          bundle.putBundle("EXTRA_KEY_DOUBLE_PROPERTIES", doubleBundle);
      }
      if(booleanProperties.size() > 0){
          Bundle booleanBundle = new Bundle();
          for(Map.Entry<String, Boolean> entry : booleanProperties.entrySet()){
              booleanBundle.putBoolean(entry.getKey(), entry.getValue());
          }
          bundle.putBundle("EXTRA_KEY_BOOLEAN_PROPERTIES", booleanBundle);
      }
      if(levelProperties.size() > 0){
          Bundle levelBundle = new Bundle();
          for(Map.Entry<String, Integer> entry : levelProperties.entrySet()){
              // Ints from putInt travel under the level key rather than a separate int key.
              levelBundle.putInt(entry.getKey(), entry.getValue());
          }
          bundle.putBundle("EXTRA_KEY_LEVEL_PROPERTIES", levelBundle);
      }
      ContentProviderUtils.call(
              context,
              AutopilotProvider.createContentUri(context),
              "CALL_EDIT_CUSTOM_AUDIENCE",
              null,
              bundle
      );
  }

  @Override
  public Preferences.Editor putBoolean(@NonNull String key, boolean value) {
    booleanProperties.put(key, value);
    return this;
  }

  @Override
  public Preferences.Editor putDouble(@NonNull String key, double value) {
    doubleProperties.put(key, value);
    return this;
  }

  @Override
  public Preferences.Editor putInt(@NonNull String key, int value) {
    levelProperties.put(key, value);
    return this;
  }

  @Override
  @Deprecated
  public void commit() {
    // Delegates to apply, so it sends the same request and gives no result.
    apply();
  }
}
