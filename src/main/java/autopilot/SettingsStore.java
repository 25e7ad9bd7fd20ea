package autopilot;

import androidx.annotation.NonNull;

/**
 * The user properties that identify the app's user to the SDK.
 */
public interface SettingsStore {

    Transaction edit();

    /**
     * Buffers the values; apply() hands them to the SDK.
     */
    interface Transaction {

        @NonNull
        Transaction setCustomAdId(@NonNull String id);

        @NonNull
        Transaction setAppsFlyerId(@NonNull String id);

        @NonNull
        Transaction setInitialized(boolean initialized);

        @NonNull
        Transaction markAsUpgradeUser();

        void apply();
    }
}
