package autopilot;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * What Autopilot.initialize needs: the app's context and its AB config list, the topic ids that
 * the SDK's config refresh is given (an empty list starts the SDK's fetch).
 */
public final class AutopilotConfig {

    @NonNull
    private final Context context;
    @NonNull
    private final ArrayList<String> abConfigs;

    private AutopilotConfig(@NonNull Context context, @NonNull List<String> abConfigs) {
        this.context = context;
        this.abConfigs = new ArrayList<>(abConfigs);
    }

    @NonNull
    Context getContext() {
        return context;
    }

    @NonNull
    ArrayList<String> getAbConfigs() {
        return abConfigs;
    }

    public static final class Builder {

        @NonNull
        private final Context context;
        @NonNull
        private final List<String> abConfigs;

        public Builder(@NonNull Context context, @NonNull List<String> abConfigs) {
            this.context = context;
            this.abConfigs = abConfigs;
        }

        @NonNull
        public AutopilotConfig build() {
            return new AutopilotConfig(context, abConfigs);
        }
    }
}
