/*
 * Validates user property changes against a fixed set of property definitions, stages them, and
 * commits them with apply. Each setter looks up the key's definition and checks the expected
 * content type. For string and double values it also checks an optional list of allowed values,
 * then writes an updated ConfigSnapshot into a single settings editor. The snapshot is loaded from
 * settings by the first setter that passes validation and then reused, so several sets before
 * apply accumulate in one snapshot. apply commits the editor and, if any setter succeeded, reports
 * USER_PROPERTIES_CHANGED to the analytics handler when one is present.
 */
package app.property;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.config2.ConfigSnapshot;
import app.model.EventType;
import app.remote.model.ContentBlock;
import app.remote.model.ContentBlockList;
import events.BaseEventHandler;
import logging.ImmutableMaps;
import logging.Logger2;
import settings.SettingsManager;
import userproperty.UserProperties;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class UserPropertyEditor implements UserProperties {
    @NonNull
    private final SettingsManager settings;
    /**
     * The one editor, opened in the constructor, that receives every staged write; apply is the
     * only place it is committed.
     */
    @NonNull
    private final SettingsManager.Editor editor;
    /**
     * Definitions by key; when the block list repeats a key, the later block wins. The map is
     * empty when no list is given, and then every setter logs not found and fails.
     */
    @NonNull
    private final Map<String, ContentBlock> definitions;
    @Nullable
    private final BaseEventHandler analytics;

    /**
     * Working snapshot shared by all setters; null until a setter first passes validation.
     */
    @Nullable
    private ConfigSnapshot properties;

    /**
     * True once any setter has succeeded; apply reads it to decide whether to send the change
     * event.
     */
    private boolean changed = false;

    UserPropertyEditor(@NonNull SettingsManager settings, @Nullable BaseEventHandler analytics, @Nullable ContentBlockList definitions) {
        this.settings = settings;
        this.editor = settings.edit();
        this.analytics = analytics;

        HashMap<String, ContentBlock> map = new HashMap<>();
        if (definitions != null) {
            for (ContentBlock definition : definitions.getBlocks()) {
                map.put(definition.getKey(), definition);
            }
        }
        this.definitions = ImmutableMaps.immutableMap(map);
    }

    private void warnNotFound(String key) {
        Logger2.error("setUserProperty error: user property '%s' is not found.", key);
    }

    /**
     * Accepts only keys typed VIDEO. When the definition lists items, the value must equal one of
     * them after both are normalized through Double. For example, item "1.50" parses to 1.5 and
     * prints "1.5", matching the value 1.5, while item "2" becomes "2.0" and matches 2.0. A
     * passing value is put into the snapshot, and the whole snapshot is handed to the editor.
     */
    private boolean setDoubleProperty(@NonNull String key, double value) {
        ContentBlock definition = definitions.get(key);
        if (definition != null) {
            if (!definition.getType().equals(ContentBlock.ContentType.VIDEO)) {

                warnTypeMismatch(key, definition.getType(), ContentBlock.ContentType.VIDEO);
                return false;
            }

            if (definition.getItems().size() > 0) {
                boolean found = false;
                for (ContentBlock.ContentItem valueItem : definition.getItems()) {
                    String keyValue = valueItem.getValue();
                    if (String.valueOf(Double.parseDouble(keyValue)).equals(String.valueOf(value))) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    warnValueNotFound(key, String.valueOf(value));
                    return false;
                }
            }

            // Loads the stored snapshot once, falling back to an empty one with 0, so the put
            // below always has a base.
            if (properties == null) {
                properties = settings.getUserProperties();
                if (properties == null) {
                    properties = new ConfigSnapshot(Collections.emptyMap(), 0);
                }
            }
            properties = PrefsKeys.putDouble(properties, key, value);
            editor.putUserProperties(properties);
            return true;

        } else {
            warnNotFound(key);
        }
        return false;
    }

    /**
     * Accepts only ARTICLE keys. When items are listed, the value must equal one of them exactly,
     * so a null value never matches.
     */
    private boolean setStringProperty(@NonNull String key, String value) {
        ContentBlock definition = definitions.get(key);
        if (definition != null) {
            if (!definition.getType().equals(ContentBlock.ContentType.ARTICLE)) {

                warnTypeMismatch(key, definition.getType(), ContentBlock.ContentType.ARTICLE);
                return false;
            }

            if (definition.getItems().size() > 0) {
                boolean found = false;
                for (ContentBlock.ContentItem valueItem : definition.getItems()) {
                    String keyValue = valueItem.getValue();
                    if (keyValue.equals(value)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    warnValueNotFound(key, value);
                    return false;
                }
            }

            if (properties == null) {
                properties = settings.getUserProperties();
                if (properties == null) {
                    properties = new ConfigSnapshot(Collections.emptyMap(), 0);
                }
            }
            properties = PrefsKeys.putString(properties, key, value);
            editor.putUserProperties(properties);
            return true;

        } else {
            warnNotFound(key);
        }
        return false;
    }

    /**
     * Accepts only GALLERY keys; booleans have no allowed-value list.
     */
    private boolean setBooleanProperty(@NonNull String key, boolean value) {
        ContentBlock definition = definitions.get(key);
        if (definition != null) {
            if (!definition.getType().equals(ContentBlock.ContentType.GALLERY)) {

                warnTypeMismatch(key, definition.getType(), ContentBlock.ContentType.GALLERY);
                return false;
            }

            if (properties == null) {
                properties = settings.getUserProperties();
                if (properties == null) {
                    properties = new ConfigSnapshot(Collections.emptyMap(), 0);
                }
            }
            properties = PrefsKeys.putBoolean(properties, key, value);
            editor.putUserProperties(properties);
            return true;

        } else {
            warnNotFound(key);
        }
        return false;
    }

    /**
     * Accepts only AUDIO keys and stores the int through putLevel, with no allowed-value list.
     */
    private boolean setLevelProperty(@NonNull String key, int value) {
        ContentBlock definition = definitions.get(key);
        if (definition != null) {
            if (!definition.getType().equals(ContentBlock.ContentType.AUDIO)) {

                warnTypeMismatch(key, definition.getType(), ContentBlock.ContentType.AUDIO);
                return false;
            }

            if (properties == null) {
                properties = settings.getUserProperties();
                if (properties == null) {
                    properties = new ConfigSnapshot(Collections.emptyMap(), 0);
                }
            }
            properties = PrefsKeys.putLevel(properties, key, value);
            editor.putUserProperties(properties);
            return true;

        } else {
            warnNotFound(key);
        }
        return false;
    }

    private void warnValueNotFound(String key, String value) {
        Logger2.error("setUserProperty error: value '%s' is not found in user property '%s'.", value, key);
    }

    /**
     * The message gives the type the setter expected as the value's type and the definition's type
     * as the property's type.
     */
    private void warnTypeMismatch(String key, ContentBlock.ContentType actual, ContentBlock.ContentType expected) {
        Logger2.error("setUserProperty error: set user property '%s' with a value of type '%s', but the type of the user property is '%s'.",
                key, expected.getValue(), actual.getValue());
    }

    @Override
    @NonNull
    public UserProperties reset() {
        editor.setNewUser(false);
        return this;
    }

    @Override
    public void apply() {
        // Commits the editor first, then raises the event only when analytics exists and a setter
        // succeeded.
        editor.apply();

        if ((analytics != null) && changed) {
            analytics.handleEvent(EventType.USER_PROPERTIES_CHANGED);
        }
    }

    @Override
    @NonNull
    public UserProperties setUserProperty(@NonNull String key, String value) {
        Logger2.log("AP_App_UserProperty", "Set userProperty, propertyName = '%s', propertyValue = '%s'", key, value);
        // Or-ing keeps changed true once it is set, so a failed setter cannot clear it.
        changed |= setStringProperty(key, value);

        return this;
    }

    @Override
    @NonNull
    public UserProperties setLevelUserProperty(@NonNull String key, int value) {
        Logger2.log("AP_App_UserProperty", "Set levelProperty, propertyName = '%s', propertyValue = '%s'", key, value);
        changed |= setLevelProperty(key, value);
        return this;
    }

    @Override
    @NonNull
    public UserProperties setDoubleUserProperty(@NonNull String key, double value) {
        Logger2.log("AP_App_UserProperty", "Set userProperty, propertyName = '%s', propertyValue = '%s'", key, value);
        changed |= setDoubleProperty(key, value);
        return this;
    }

    @Override
    @NonNull
    public UserProperties setBooleanUserProperty(@NonNull String key, boolean value) {
        Logger2.log("AP_App_UserProperty", "Set userProperty, propertyName = '%s', propertyValue = '%s'", key, value);
        changed |= setBooleanProperty(key, value);
        return this;
    }
}
