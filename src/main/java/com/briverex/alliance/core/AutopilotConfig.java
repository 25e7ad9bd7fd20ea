package com.briverex.alliance.core;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * One config value asked of a topic: the topic, the variation key and the type of the answer. The
 * type crosses the parcel by class name.
 */
public final class AutopilotConfig implements Parcelable {

    @NonNull
    private final String topicId;
    @NonNull
    private final String variationKey;
    @Nullable
    private final Class<?> valueType;

    AutopilotConfig(@NonNull String topicId, @NonNull String variationKey, @Nullable Class<?> valueType) {
        this.topicId = topicId;
        this.variationKey = variationKey;
        this.valueType = valueType;
    }

    @NonNull
    public String getTopicId() {
        return topicId;
    }

    @NonNull
    public String getVariationKey() {
        return variationKey;
    }

    /**
     * Null when the class named in the parcel is not known to this process.
     */
    @Nullable
    public Class<?> getValueType() {
        return valueType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(topicId);
        dest.writeString(variationKey);
        dest.writeString(valueType == null ? null : valueType.getName());
    }

    public static final Creator<AutopilotConfig> CREATOR = new Creator<AutopilotConfig>() {
        @Override
        public AutopilotConfig createFromParcel(Parcel in) {
            String topicId = in.readString();
            String variationKey = in.readString();
            String typeName = in.readString();
            Class<?> type = null;
            if (typeName != null) {
                try {
                    type = Class.forName(typeName, false, AutopilotConfig.class.getClassLoader());
                } catch (ClassNotFoundException ignored) {
                }
            }
            return new AutopilotConfig(topicId, variationKey, type);
        }

        @Override
        public AutopilotConfig[] newArray(int size) {
            return new AutopilotConfig[size];
        }
    };
}
