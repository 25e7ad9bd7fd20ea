/*
 * Builds a read-only snapshot of configuration values and serves it through the ValueSource
 * getters. Each value is fetched once from the local preference store, the remote preference store
 * or the settings. The constructor calls populateDefaults, which runs getTypedValue over a fixed
 * list of keys. getTypedValue picks a source and a rule by the key's group and stores each
 * non-null result in the cache map. The typed getters then only read that map through
 * getCachedValue and never reach the stores again. Some groups are stored only when they differ
 * from the settings' ValueProvider or when the last active day is not today.
 */
package app.property;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.config2.NamedValueSet;
import app.config2.ValueProvider;
import app.config2.ValueSource;
import app.platform.DateUtils;
import model.ContentMetadata;
import model.PreferenceStore;
import model.PrimitiveKey;
import settings.SettingsManager;

import java.util.HashMap;
import java.util.Map;

public class ConfigCache implements ValueSource {

    @NonNull
    protected final PreferenceStore localStore;
    @NonNull
    protected final prefs.PreferenceStore remoteStore;
    @NonNull
    protected final SettingsManager settings;
    @NonNull
    protected final ContentMetadata defaults;
    /**
     * Memo for isExpired: null until the first call, then fixed for the life of this instance even
     * if the day changes later.
     */
    @Nullable
    private Boolean fresh;
    /**
     * Maps each key to the last non-null entry getTypedValue loaded for it. A later lookup that
     * yields null leaves an earlier entry in place, and getEntries hands out this same map.
     */
    protected @NonNull HashMap<String, ValueEntry> cache = new HashMap<>();
    /**
     * Baseline values for the change checks, set lazily by getCacheStore.
     */
    private ValueProvider store;

    ConfigCache(@NonNull PreferenceStore store, @NonNull prefs.PreferenceStore remote, @NonNull SettingsManager settings, @NonNull ContentMetadata defaults) {
        this.localStore = store;
        this.remoteStore = remote;
        this.settings = settings;
        this.defaults = defaults;

        populateDefaults();
    }

    /**
     * Null-tolerant equality: two nulls are equal, exactly one null is not, and otherwise equals
     * decides.
     */
    private <T> boolean valuesEqual(@Nullable T value1, @Nullable T value2) {
        if (value1 == value2) return true;
        if ((value1 == null) || (value2 == null)) return false;
        return value1.equals(value2);
    }

    /**
     * True when the settings' last active day is not the same calendar day as now, as judged by
     * DateUtils.isSameDay. For example, if the last active day was yesterday, isSameDay is false,
     * so this returns true and every change-checked key is reloaded even if its value is
     * unchanged.
     */
    private boolean isExpired() {
        if (fresh == null) {
            fresh = !DateUtils.isSameDay(settings.getLastActiveDay(), System.currentTimeMillis());
        }
        return fresh;
    }

    /**
     * Wraps the remote store's value for key in an entry. Returns null when the store has none, so
     * callers treat a missing value as no entry.
     */
    @Nullable
    private <T> ValueEntry<T> fromRemote(@NonNull String key, @NonNull PrimitiveKey<T> type) {

        T value = remoteStore.getValue(key, type);
        if (value == null) {
            return null;
        }
        return new ValueEntry<>(key, value, type);
    }

    /**
     * Returns the remote entry only when the day has rolled over or the value differs from the one
     * held by getCacheStore; otherwise returns null, so an unchanged value is not cached. For
     * example, a stored "a" and a remote "a" on the same day give null, while a remote "b" gives
     * the entry.
     */
    @Nullable
    private <T> ValueEntry<T> fromRemoteIfChanged(@NonNull String key, @NonNull PrimitiveKey<T> type) {

        ValueEntry<T> entry = fromRemote(key, type);
        if (entry == null) {
            return null;
        }

        T oldValue = getCacheStore().getTypedValue(key, type);
        T newValue = entry.getValue();
        if (isExpired() || !valuesEqual(oldValue, newValue)) {
            return entry;
        }
        return null;
    }

    /**
     * Same rule as fromRemoteIfChanged, but reads the local store.
     */
    @Nullable
    private <T> ValueEntry<T> fromLocalIfChanged(@NonNull String key, @NonNull PrimitiveKey<T> type) {

        ValueEntry<T> entry = fromLocal(key, type);
        if (entry == null) {
            return null;
        }

        T oldValue = getCacheStore().getTypedValue(key, type);
        T newValue = entry.getValue();
        if (isExpired() || !valuesEqual(oldValue, newValue)) {
            return entry;
        }
        return null;
    }

    /**
     * Local counterpart of fromRemote, reading through getOption.
     */
    @Nullable
    private <T> ValueEntry<T> fromLocal(@NonNull String key, @NonNull PrimitiveKey<T> type) {

        T value = localStore.getOption(key, type);
        if (value == null) {
            return null;
        }
        return new ValueEntry<>(key, value, type);
    }

    @Override
    @Nullable
    public Integer getSessionCount() {
        // Reads the entry populateDefaults cached under the weight key as INTEGER_KEY; null if
        // that load produced nothing.
        return this.<Integer>getCachedValue(defaults.getWeight());
    }

    @Override
    @Nullable
    public Integer getSessionDuration() {
        return this.<Integer>getCachedValue(defaults.getYield());
    }

    @Override
    @Nullable
    public Integer getLaunchCount() {
        return this.<Integer>getCachedValue(defaults.getZone());
    }

    @Override
    @Nullable
    public Integer getCrashCount() {
        return this.<Integer>getCachedValue(defaults.getExtra());
    }

    @Nullable
    @Override
    public <T> T getTypedValue(@NonNull String key, @NonNull PrimitiveKey<T> type) {
        ValueEntry entry = null;

        if (defaults.getDevice().equals(key) || defaults.getSection().equals(key) || defaults.getSubtitle().equals(key)
                || defaults.getOs().equals(key) || defaults.getVideo().equals(key)) {
            // Device, section, subtitle, os and video are always read from the local store, with
            // no change check.
            entry = fromLocal(key, type);
        } else if (defaults.getWidth().equals(key) || defaults.getUnit().equals(key) || defaults.getNetwork().equals(key)
                || defaults.getTimezone().equals(key) || defaults.getWallet().equals(key) || defaults.getEvent().equals(key)
                || defaults.getDate().equals(key) || defaults.getPrefix().equals(key) || defaults.getSuffix().equals(key)
                || defaults.getPlatform().equals(key) || defaults.getTag().equals(key) || defaults.getQuality().equals(key)
                || defaults.getSummary().equals(key) || defaults.getYield().equals(key) || defaults.getWeight().equals(key)
                || defaults.getZone().equals(key) || defaults.getExtra().equals(key) || defaults.getCity().equals(key)
                || defaults.getCountry().equals(key) || defaults.getKeyword().equals(key) || defaults.getSize().equals(key)
                || defaults.getRating().equals(key) || defaults.getLanguage().equals(key) || defaults.getYearly().equals(key)
                || defaults.getZip().equals(key) || defaults.getHost().equals(key) || defaults.getRange().equals(key)
                || defaults.getGender().equals(key)) {
            // These keys are cached only when their value is new or isExpired is true, as decided
            // by fromLocalIfChanged.
            entry = fromLocalIfChanged(key, type);
        } else if (defaults.getThumbnail().equals(key) || defaults.getAddress().equals(key)) {
            // Thumbnail and address load only while no session id is cached, so they depend on the
            // device key having been loaded first.
            if (TextUtils.isEmpty(getSessionId())) {
                entry = fromLocal(key, type);
            }
        } else if (defaults.getBrand().equals(key) || defaults.getModel().equals(key)) {
            entry = fromRemoteIfChanged(key, type);
        } else if (defaults.getNickname().equals(key)) {
            entry = fromRemote(key, type);
        } else if (defaults.getVendor().equals(key)) {
            // A missing or negative sample rate returns null before the remote read, so vendor is
            // not cached in that case. A rate of zero still leads to the read.
            Double value = settings.getSampleRate();
            if ((value == null) || (value < 0)) {
                return null;
            }
            entry = fromRemote(key, type);
        } else if (defaults.getIdentifier().equals(key)) {
            // The identifier is cached as true only while no last fetch time is recorded; once one
            // exists, the key yields null.
            if (settings.getLastFetchTime() != null) {
                return null;
            }
            entry = new ValueEntry<>(key, true, PrimitiveKey.BOOLEAN_KEY);
        }
        if (entry == null) {
            return null;
        }

        // Unchecked cast: a caller whose type does not match the entry gets a ClassCastException
        // where it uses the value.
        @SuppressWarnings({"unchecked", "UnnecessaryLocalVariable"})
        T value = (T) entry.getValue();

        // Overwrites any earlier entry for the key, so the newest successful load wins.
        cache.put(key, entry);
        return value;
    }

    @Nullable
    @Override
    public NamedValueSet getNamedSet() {
        return this.<NamedValueSet>getCachedValue(defaults.getLanguage());
    }

    @Nullable
    @Override
    public String getString() {
        return this.<String>getCachedValue(defaults.getVideo());
    }

    @NonNull
    @Override
    public Map<String, ValueEntry> getEntries() {
        // Returns the live cache map, not a copy, so changes made through it affect later getter
        // results.
        return cache;
    }

    @Nullable
    public String getSessionId() {
        // The session id is the cached device value; null or empty means there is none yet, which
        // allows the thumbnail and address loads.
        return this.<String>getCachedValue(defaults.getDevice());
    }

    /**
     * Lazily takes the settings' ValueProvider, or a new one backed by an empty map when settings
     * has none, and binds it to defaults once. Once set, it is reused, so a provider that settings
     * returns later is not picked up.
     */
    protected ValueProvider getCacheStore() {
        if (store == null) {
            ValueProvider ret = settings.getValueProvider();
            if (ret != null) {
                store = ret;
            } else {
                store = new ValueProvider(new HashMap<>());
            }

            store.setSource(defaults);
        }
        return store;
    }

    /**
     * Order matters: the device key is loaded before thumbnail and address, whose branch reads
     * getSessionId(). Each type here must match the cast in the typed getters, e.g. weight as
     * INTEGER_KEY for getSessionCount.
     */
    protected void populateDefaults() {
        getTypedValue(defaults.getSuffix(), PrimitiveKey.LONG_KEY);
        getTypedValue(defaults.getDevice(), PrimitiveKey.STRING_KEY);
        getTypedValue(defaults.getThumbnail(), PrimitiveKey.STRING_KEY);
        getTypedValue(defaults.getAddress(), PrimitiveKey.STRING_KEY);
        getTypedValue(defaults.getWidth(), PrimitiveKey.STRING_KEY);
        getTypedValue(defaults.getUnit(), PrimitiveKey.STRING_KEY);
        getTypedValue(defaults.getNetwork(), PrimitiveKey.BOOLEAN_KEY);
        getTypedValue(defaults.getCity(), PrimitiveKey.STRING_KEY);
        getTypedValue(defaults.getCountry(), PrimitiveKey.STRING_KEY);
        getTypedValue(defaults.getBrand(), PrimitiveKey.CONFIG_SNAPSHOT_KEY);

        getTypedValue(defaults.getSection(), PrimitiveKey.INTEGER_KEY);
        getTypedValue(defaults.getTimezone(), PrimitiveKey.STRING_KEY);
        getTypedValue(defaults.getWallet(), PrimitiveKey.STRING_KEY);
        getTypedValue(defaults.getFile(), PrimitiveKey.STRING_KEY);
        getTypedValue(defaults.getDate(), PrimitiveKey.STRING_KEY);
        getTypedValue(defaults.getEvent(), PrimitiveKey.STRING_KEY);
        getTypedValue(defaults.getSubtitle(), PrimitiveKey.STRING_KEY);
        getTypedValue(defaults.getOs(), PrimitiveKey.STRING_KEY);
        getTypedValue(defaults.getPrefix(), PrimitiveKey.STRING_KEY);
        getTypedValue(defaults.getPlatform(), PrimitiveKey.STRING_KEY);
        getTypedValue(defaults.getTag(), PrimitiveKey.INTEGER_KEY);
        getTypedValue(defaults.getModel(), PrimitiveKey.STRING_KEY);
        getTypedValue(defaults.getQuality(), PrimitiveKey.STRING_KEY);
        getTypedValue(defaults.getSummary(), PrimitiveKey.STRING_KEY);
        getTypedValue(defaults.getVendor(), PrimitiveKey.DOUBLE_KEY);
        // Loaded with BOOLEAN_KEY, matching the entry its branch builds regardless of the type
        // passed.
        getTypedValue(defaults.getIdentifier(), PrimitiveKey.BOOLEAN_KEY);
        getTypedValue(defaults.getNickname(), PrimitiveKey.STRING_KEY);
        getTypedValue(defaults.getYield(), PrimitiveKey.INTEGER_KEY);
        getTypedValue(defaults.getWeight(), PrimitiveKey.INTEGER_KEY);
        getTypedValue(defaults.getZone(), PrimitiveKey.INTEGER_KEY);
        getTypedValue(defaults.getExtra(), PrimitiveKey.INTEGER_KEY);
        getTypedValue(defaults.getRating(), PrimitiveKey.STRING_KEY);
        getTypedValue(defaults.getSize(), PrimitiveKey.STRING_KEY);
        getTypedValue(defaults.getLanguage(), PrimitiveKey.NAMED_VALUE_SET_KEY);
        getTypedValue(defaults.getHost(), PrimitiveKey.DOUBLE_KEY);
        getTypedValue(defaults.getZip(), PrimitiveKey.INTEGER_KEY);
        getTypedValue(defaults.getYearly(), PrimitiveKey.INTEGER_KEY);
        getTypedValue(defaults.getRange(), PrimitiveKey.LONG_KEY);
        getTypedValue(defaults.getGender(), PrimitiveKey.STRING_KEY);
        getTypedValue(defaults.getKeyword(), PrimitiveKey.STRING_KEY);
        getTypedValue(defaults.getVideo(), PrimitiveKey.STRING_KEY);
    }

    @Nullable
    protected <T> T getCachedValue(String key) {
        // Looks only in the cache and loads nothing, so a key not filled by populateDefaults or a
        // later getTypedValue reads as null.
        ValueEntry entry = cache.get(key);
        if (entry != null) {
            @SuppressWarnings({"unchecked", "UnnecessaryLocalVariable"})
            T value = (T) entry.getValue();
            return value;
        }
        return null;
    }
}
