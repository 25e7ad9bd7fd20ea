/*
 * Migrates state left by earlier SDK launches into the current stores when the app's version code
 * differs from the config version stored in PREFS_AUTO_PILOT. upgrade first rewrites preference
 * keys, then converts the sample flag, then runs steps gated on the SDK version saved at last
 * launch. Below 6.4.0 it imports two JSON config files, below 6.8.0 it moves topic cases and
 * queued events, and below 7.0.0 it copies matching current cases into the life-topic store. Most
 * database writes and file deletions are handed to AppExecutors.postToMain instead of being done
 * inline.
 */
package com.briverex.alliance.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.model2.Response;
import app.model2.Status;
import app.model2.Verdict;
import data.norsatec.EventDataBuilder;
import controller.TopicCaseFactory;
import logging.Logger2;
import app.platform.AppExecutors;
import app.model.ActionEvent;
import app.model.EventData;
import app.model.FlagEvent;
import app.model.ProviderEvent;
import app.model.TimedEvent;
import app.remote.model.Catalog;
import app.startup.Tag;
import app.storage.CurrentCaseDatabase;
import app.storage.CurrentCaseModel;
import app.storage.NewUserEventModel;
import app.storage.TopicUpdateInfoModel;
import app.event.store.EventModel;
import app.event.store.LocalLifeTopicEventMetaStore;
import app.event.store.TopicMetaModelImpl;
import app.norsatec.NorsaTecDao;
import app.config.json.CollectionUtils;
import app.config.json.ConfigJson;
import app.config.json.JsonUtils;
import app.config.json.VersionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class UpgradeHelper {

    /**
     * Yields -1 when package info cannot be read, which counts as a version change against any
     * stored value other than -1.
     */
    private static int getVersionCode(@NonNull Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        if (packageInfo == null) {
            return -1;
        }
        return packageInfo.versionCode;
    }

    /**
     * The default 0 only applies to an absent key, which shouldSkipUpgrade rules out before
     * isVersionChanged reads it.
     */
    private static int getConfigVersion(@NonNull SharedPreferences sharedPreferences) {
        return sharedPreferences.getInt("prefs_key_auto_pilot_config_version", 0);
    }

    @Nullable
    private static String getSdkVersionOfLastLaunch(@NonNull SharedPreferences
                                                            sharedPreferences) {
        return sharedPreferences.getString("prefs_key_sdk_version_of_last_launch", null);
    }

    private static int getApSegment(@NonNull SharedPreferences sharedPreferences) {
        // -1 marks no stored segment, and a new one is drawn: Math.random() lies in [0,1), so
        // times 100 and truncated gives 0 to 99, e.g. 0.537 gives 53. This method does not save
        // the drawn value; migrateDefaultKeys writes it under KEY_AP_SEGMENT.
        int apSegment = sharedPreferences.getInt("prefs_key_ap_segment", -1);
        if (-1 == apSegment) {
            apSegment = (int) (Math.random() * 100);
        }
        return apSegment;
    }

    private static SharedPreferences getAutoPilotPrefs(@NonNull Context context) {
        return context.getSharedPreferences("PREFS_AUTO_PILOT", Context.MODE_PRIVATE);
    }

    private static SharedPreferences getUserPropertyPrefs(@NonNull Context context) {
        return context
                .getSharedPreferences("PREFS_AUTO_PILOT_USER_PROPERTY", Context.MODE_PRIVATE);
    }

    @Nullable
    private static PackageInfo getPackageInfo(@NonNull Context context) {
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return null;
        }
        PackageInfo packageInfo;
        // Both NameNotFoundException and any RuntimeException from the package manager become
        // null, so callers only ever see null, never an exception.
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);

        } catch (PackageManager.NameNotFoundException | RuntimeException ignore) {
            packageInfo = null;
        }
        return packageInfo;
    }

    private static boolean isConfigVersionMissing(@NonNull SharedPreferences sharedPreferences) {
        return !sharedPreferences.contains("prefs_key_auto_pilot_config_version");
    }

    // True when there is no stored config version or the app version code has not changed.
    private static boolean shouldSkipUpgrade(@NonNull Context context) {
        SharedPreferences sharedPreferences = getAutoPilotPrefs(context);
        return isConfigVersionMissing(sharedPreferences)
                || !isVersionChanged(context, sharedPreferences);
    }

    /**
     * Null or empty ids count as rule ids too: "rule-7" and "" return true, "abc" returns false.
     */
    private static boolean isRuleCaseId(String caseId) {
        return TextUtils.isEmpty(caseId) || caseId.startsWith("rule-");
    }

    private static boolean isVersionChanged(@NonNull Context context,
                                            @NonNull SharedPreferences sharedPreferences) {
        int lastVersionCode = getConfigVersion(sharedPreferences);
        int currentVersionCode = getVersionCode(context);
        return lastVersionCode != currentVersionCode;
    }

    static void upgrade(@NonNull final Context context) {
        // With no stored config version every step is skipped, as it is when the version code is
        // unchanged.
        if (shouldSkipUpgrade(context)) {
            return;
        }
        // Preference keys are rewritten before the version-gated steps, which read the last-launch
        // SDK version from the same preferences.
        migrateSharedPreferences(context);
        migrateSampleStatus(context);
        upgradeByVersion(context);
    }

    private static void upgradeByVersion(@NonNull final Context context) {
        SharedPreferences sharedPreferences = getAutoPilotPrefs(context);
        String sdkVersionOfLastLaunch = getSdkVersionOfLastLaunch(sharedPreferences);
        // Each gate runs when the last-launch SDK version compares below its threshold, and the
        // gates are independent ifs: "6.3.0" runs all three, "6.5.0" runs the 6.8.0 and 7.0.0
        // steps, and "6.9.0" only the 7.0.0 step.
        if (VersionUtils.compareVersions(sdkVersionOfLastLaunch, "6.4.0", 3)
                < 0) {
            migrateLastConfig(context);
            migrateCurrentConfig(context);
        }
        if (VersionUtils.compareVersions(sdkVersionOfLastLaunch, "6.8.0", 3)
                < 0) {
            migrateTopicStatuses(context);
            migrateEventModels(context);
        }
        if (VersionUtils.compareVersions(sdkVersionOfLastLaunch, "7.0.0", 3)
                < 0) {
            // A NoClassDefFoundError from this step is swallowed, so a class missing at runtime
            // skips only the rule-topic copy instead of failing the whole upgrade.
            try {
                migrateRuleTopics(context);
            } catch (NoClassDefFoundError ignore) {
            }
        }
    }

    private static void migrateCurrentConfig(@NonNull final Context context) {
        final String filePath = context.getFilesDir() + "/autopilot/current_config.json";
        final File file = new File(filePath);
        if(file.exists()) {
            // Each topic becomes a FlagEvent holding its case id and a flag that is true when that
            // id is empty.
            JsonObject config = JsonUtils.readJsonFile(filePath);
            final List<FlagEvent> events = new ArrayList<>();
            JsonObject topicsNode = JsonUtils.getJsonObject(config, "topics");
            if(topicsNode != null) {
                for (Map.Entry<String, JsonElement> entry : topicsNode.entrySet()) {
                    String topicId = entry.getKey();
                    JsonObject topicNode = JsonUtils.toJsonObjectOrNull(entry.getValue());
                    String caseId = JsonUtils.getString(topicNode, "case_id");
                    events.add(new FlagEvent(topicId, caseId, TextUtils.isEmpty(caseId)));
                }
            }
            // The save and the file deletion share one posted task, so the file is deleted only
            // after the cases are handed to storage; delete failures are only logged.
            AppExecutors.postToMain(new Runnable() {
                @Override
                public void run() {
                    CurrentCaseModel storage = new CurrentCaseModel();
                    storage.attachWithTag(context, Tag.EMPTY);
                    storage.saveCurrentCases(events);
                    try {
                        if (!file.delete()) {
                            Logger2.warn("AP_UpgradeHelper","Delete current config file failed!");
                        }
                    }catch (Exception e){
                        Logger2.warn("AP_UpgradeHelper","Delete current config file exception! exception = %s", e.getMessage());
                    }
                }
            });
        }
    }

    private static void migrateLastConfig(@NonNull final Context context) {
        final String filePath = context.getFilesDir() + "/autopilot/last_config.json";
        final File file = new File(filePath);
        if (!file.exists()) {
            return;
        }
        JsonObject config = JsonUtils.readJsonFile(filePath);
        JsonObject topicsNode = JsonUtils.getJsonObject(config, "topics");
        if (topicsNode == null) {
            return;
        }
        final List<TimedEvent> timedEvents = new ArrayList<>();
        final List<ActionEvent> events = new ArrayList<>();
        final List<FlagEvent> flagEvents = new ArrayList<>();
        final List<ProviderEvent> metaModels = new ArrayList<>();
        // -1 marks that no last request time was stored.
        final long lastUpgradeTimeStamp = getAutoPilotPrefs(context).getLong("prefs_key_last_request_timestamp", -1L);
        for (Map.Entry<String, JsonElement> entry : topicsNode.entrySet()) {
            String topicId = entry.getKey();
            JsonObject topicNode = JsonUtils.toJsonObjectOrNull(entry.getValue());
            if (topicNode == null) {
                continue;
            }
            // The rule flag comes from the raw case_id, so an empty id counts as a rule case, as
            // in isRuleCaseId.
            final boolean isRuleCase = isRuleCaseId(JsonUtils.getString(topicNode, "case_id"));
            Response remoteConfig = ConfigJson.parseTopic(topicId, topicNode);
            final ActionEvent norsaTec = TopicCaseFactory.create(topicId, remoteConfig, isRuleCase);
            // Default cases are not copied into the current-case store. They still produce timed,
            // flag and meta entries.
            if(!norsaTec.isDefault()){
                events.add(norsaTec);
            }
            Long updateTimestamp = JsonUtils.getLong(topicNode, "autopilot_sdk_last_get_remote_config_time");
            // The topic's own fetch time wins; when it is missing, the stored request time is
            // used, e.g. 1000 gives 1000. With neither, the topic gets no TimedEvent.
            if(updateTimestamp == null && lastUpgradeTimeStamp != -1L){
                updateTimestamp = lastUpgradeTimeStamp;
            }
            if(updateTimestamp != null) {
                timedEvents.add(new TimedEvent(topicId, norsaTec.getCaseId(), updateTimestamp, isRuleCase));
            }
            Verdict status = remoteConfig.getTopicType();
            // A missing topic type becomes ERROR_OUTCOME, so getType and the ProviderEvent below
            // never see null.
            if (status == null) {
                status = Verdict.ERROR_OUTCOME;
            }
            // Only topics whose type is TYPE_A also go into the flag-event store.
            if(Status.TYPE_A.equals(status.getType())) {
                flagEvents.add(new FlagEvent(norsaTec));
            }
            // Every readable topic gets a meta entry, with an empty string as the third argument.
            metaModels.add(new ProviderEvent(topicId, status, "", remoteConfig.getParamConfig()));
        }
        // Each of the four stores gets its own posted task, queued only when its list is
        // non-empty.
        if (!CollectionUtils.isEmpty(metaModels)) {
            AppExecutors.postToMain(new Runnable() {
                @Override
                public void run() {
                    TopicMetaModelImpl metaModelImpl = new TopicMetaModelImpl();
                    metaModelImpl.init(context);
                    metaModelImpl.replace(metaModels);
                }
            });
        }
        if (!CollectionUtils.isEmpty(events)) {
            AppExecutors.postToMain(new Runnable() {
                @Override
                public void run() {
                    CurrentCaseDatabase storage = new CurrentCaseDatabase();
                    storage.attachWithTag(context, Tag.EMPTY);
                    storage.saveCurrentCases(events);
                }
            });
        }
        if (!CollectionUtils.isEmpty(flagEvents)) {
            AppExecutors.postToMain(new Runnable() {
                @Override
                public void run() {
                    CurrentCaseModel storage = new CurrentCaseModel();
                    storage.attachWithTag(context, Tag.EMPTY);
                    storage.saveCurrentCases(flagEvents);
                }
            });
        }
        if(!CollectionUtils.isEmpty(timedEvents)){
            AppExecutors.postToMain(new Runnable() {
                @Override
                public void run() {
                    TopicUpdateInfoModel storage = new TopicUpdateInfoModel();
                    storage.attachWithTag(context, Tag.EMPTY);
                    storage.saveTopicUpdateInfos(timedEvents);
                    try {
                        // The config file is deleted only inside the timed-events task, so it
                        // stays on disk when no topic yields a timestamp.
                        if (!file.delete()) {
                            Logger2.warn("AP_UpgradeHelper","Delete remote config file failed!");
                        }
                    }catch (Exception e){
                        Logger2.warn("AP_UpgradeHelper","Delete remote config file exception! exception = %s", e.getMessage());
                    }
                }
            });
        }
    }

    private static void migrateRuleTopics(@NonNull final Context context) throws NoClassDefFoundError {
        SharedPreferences sharedPreferences = getAutoPilotPrefs(context);
        String sdkVersionOfLastLaunch = getSdkVersionOfLastLaunch(sharedPreferences);
        // Returns for 6.8.0 and above; since upgradeByVersion calls this only below 7.0.0, it acts
        // only when the last-launch version is below 6.8.0.
        if (VersionUtils.compareVersions(sdkVersionOfLastLaunch, "6.8.0", 3) >= 0) {
            return;
        }
        TopicMetaModelImpl storage = new TopicMetaModelImpl();
        storage.init(context);
        List<ProviderEvent> metaModels = storage.queryAll();
        if (metaModels.size() <= 0) {
            return;
        }
        final CurrentCaseDatabase currentCaseStorage =
                new CurrentCaseDatabase();
        currentCaseStorage.attachWithTag(context, Tag.EMPTY);
        final List<ActionEvent> ruleCases = new ArrayList<>();
        for (ProviderEvent metaModel : metaModels){
            // Only WARNING topics are looked at; their current case is kept when it exists and its
            // id is non-empty and lacks the "rule-" prefix.
            if(!Verdict.WARNING.equals(metaModel.getTopicType())){
                continue;
            }
            ActionEvent norsaTec = currentCaseStorage.getCurrentCase(metaModel.getTopicName());
            if(norsaTec != null && !isRuleCaseId(norsaTec.getCaseId())){
                ruleCases.add(norsaTec);
            }
        }
        if (!CollectionUtils.isEmpty(ruleCases)) {
            // The meta read and case lookups run on the calling thread; only the save is posted.
            AppExecutors.postToMain(new Runnable() {
                @Override
                public void run() {
                    LocalLifeTopicEventMetaStore ruleCasesStorage = new LocalLifeTopicEventMetaStore();
                    ruleCasesStorage.init(context);
                    ruleCasesStorage.save(ruleCases);
                }
            });
        }
    }

    private static void migrateEventModels(@NonNull final Context context) {
        EventModel eventModelStorage = new EventModel();
        eventModelStorage.init(context);
        // This migration runs directly on the calling thread, unlike the others, which post to
        // the main thread.
        List<EventData> events = eventModelStorage.getUnfixedEvents();
        if (events.isEmpty()) {
            return;
        }
        // countIds and eventData grow together, one entry each per event that has an id, so events
        // without an id are neither copied nor deleted.
        final List<Integer> countIds = new ArrayList<>();
        final List<EventData> eventData = new ArrayList<>();
        for (EventData event : events) {
            Integer countId = event.getEventId();
            if (countId != null) {
                countIds.add(countId);
                // The copy is the same event with its priority cleared to null.
                eventData.add(new EventDataBuilder(event).setPriority(null).build());
            }else{
                Logger2.error("AP_UpgradeHelperdata from event model storage should have countId!");
            }
        }
        final NewUserEventModel eventStorage = new NewUserEventModel();
        eventStorage.attachWithTag(context, Tag.EMPTY);
        eventStorage.saveEvents(eventData);
        // Old rows are deleted by the collected ids only after the copies are saved.
        eventModelStorage.delete(countIds);
    }

    private static void migrateSampleStatus(@NonNull final Context context) {
        SharedPreferences sharedPreferences = getAutoPilotPrefs(context);
        // The old flag is removed below, so a later run with the key gone does nothing here.
        if (!sharedPreferences.contains("prefs_key_is_sample_user")) {
            return;
        }
        final boolean isSampleUser = sharedPreferences
                .getBoolean("prefs_key_is_sample_user", false);
        // The flag is wrapped in a Catalog with two empty maps and stored as JSON under the new
        // status key.
        Catalog eventConfig = new Catalog(Collections.emptyMap(),
                Collections.emptyMap(), isSampleUser);
        sharedPreferences
                .edit()
                .remove("prefs_key_is_sample_user")
                .putString("prefs_key_events_sample_status",
                        ConfigJson.eventConfigToJson(eventConfig))
                .putString("prefs_key_sample_random", isSampleUser ? "0" : "1")
                .apply();
    }

    private static void migrateSharedPreferences(@NonNull Context context) {
        SharedPreferences sharedPreferences = getAutoPilotPrefs(context);

        String sdkVersionOfLastLaunch = getSdkVersionOfLastLaunch(sharedPreferences);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The branches are exclusive: null runs the default-key copy, "6.5.0" the user-property
        // import, "6.9.0" the login-account rewrite, and "7.1.0" none, though apply still runs.
        if (sdkVersionOfLastLaunch == null) {
            migrateDefaultKeys(sharedPreferences, editor);
        } else if (VersionUtils.compareVersions(sdkVersionOfLastLaunch, "6.8.0", 3)
                < 0) {
            upgradeUserProperties(context, editor);
        } else if (VersionUtils.compareVersions(sdkVersionOfLastLaunch, "7.0.0", 3) < 0) {
            if (sharedPreferences.contains("prefs_key_login_accounts")) {
                // the stored account set is replaced by its first entry
                Set<String> accountSet = sharedPreferences.getStringSet("prefs_key_login_accounts", null);
                if(!CollectionUtils.isEmpty(accountSet)){
                    Iterator<String> iterator = accountSet.iterator();
                    if(iterator.hasNext()){
                        editor.putString("prefs_key_login_accounts", iterator.next());
                    }else{
                        editor.remove("prefs_key_login_accounts");
                    }
                }
            }
        }
        // One apply writes every edit made through this editor, including those made by
        // migrateDefaultKeys and upgradeUserProperties.
        editor.apply();
    }

    private static void migrateDefaultKeys(SharedPreferences sharedPreferences, SharedPreferences.Editor editor) {
        if(sharedPreferences.contains("prefs_key_is_new_initial_user")){
            // Old values are copied under new key names, and the old keys are not removed.
            editor.putBoolean("KEY_NEW_INITIAL_USER", sharedPreferences.getBoolean("prefs_key_is_new_initial_user", false));
        }
        if (sharedPreferences.contains("prefs_key_is_gdpr_consent_granted")) {
            // A granted consent maps to 1 and a denied one to 2.
            editor.putInt("KEY_GDPR_CONSENT_STATUS", sharedPreferences.getBoolean("prefs_key_is_gdpr_consent_granted", false) ? 1 : 2);
        }
        if (sharedPreferences.contains("config.audience_property")) {
            String userPropertyJson = sharedPreferences.getString("config.audience_property", null);
            // Missing, empty or non-object JSON becomes an empty object, so the stored value is
            // always an object holding KEY_USER_PROPERTY.
            JsonElement userPropertyNode = TextUtils.isEmpty(userPropertyJson) ? null : JsonUtils.parseJsonObject(userPropertyJson);
            if (userPropertyNode == null || !userPropertyNode.isJsonObject()) {
                userPropertyNode = new JsonObject();
            }
            JsonObject customUserPropertyNode = new JsonObject();
            customUserPropertyNode.add("KEY_USER_PROPERTY", userPropertyNode);
            editor.putString("KEY_CUSTOM_USER_PROPERTY", customUserPropertyNode.toString());
        }
        if(sharedPreferences.contains("Prefs_key.Customer.UserId")){
            editor.putString("KEY_CUSTOMER_USER_ID", sharedPreferences.getString("Prefs_key.Customer.UserId", null));
        }
        if(sharedPreferences.contains("prefs_key_google_ad_id")){
            editor.putString("KEY_ADVERTISING_ID", sharedPreferences.getString("prefs_key_google_ad_id", null));
        }
        if(sharedPreferences.contains("app.installation.uuid")){
            editor.putString("KEY_DEVICE_ID", sharedPreferences.getString("app.installation.uuid", null));
        }
        // A segment is always written, the stored one or a newly drawn 0 to 99.
        editor.putInt("KEY_AP_SEGMENT", getApSegment(sharedPreferences));
    }

    private static void upgradeUserProperties(@NonNull Context context, SharedPreferences.Editor editor) {
        // Reads from the separate user-property preferences but writes into the autopilot editor
        // passed in, which the caller applies.
        SharedPreferences userPropertyPrefs = getUserPropertyPrefs(context);
        if (userPropertyPrefs.contains("prefs_key_user_property")) {
            JsonObject userPropertyNode = JsonUtils.parseJsonObject(userPropertyPrefs.getString("prefs_key_user_property", ""));
            if (userPropertyNode != null) {
                for (String key : userPropertyNode.keySet()) {
                    switch (key) {
                        // string key migration
                        case "KEY_ACCOUNT_ID":
                        case "KEY_PLATFORM":
                        case "KEY_OS_VERSION":
                        case "KEY_APP_VERSION":
                        case "KEY_SDK_VERSION":
                        case "KEY_DEVICE_TYPE":
                        case "KEY_DEVICE_MODEL":
                        case "KEY_DEVICE_BRAND":
                        case "KEY_DEVICE_ID":
                        case "KEY_CLIENT_DEVICE_ID":
                        case "KEY_CUSTOMER_USER_ID":
                        case "KEY_ADVERTISING_ID":
                        case "KEY_SIM_COUNTRY":
                        case "KEY_LOCALE_COUNTRY":
                        case "KEY_LANGUAGE":
                        case "KEY_BUNDLE_ID":
                        case "KEY_INSTALL_APP_VERSION":
                        case "KEY_JSON_ID":
                        case "KEY_AP_UID":
                        case "KEY_CUSTOM_USER_PROPERTY": {
                            String value = JsonUtils.getString(userPropertyNode, key);
                            // Empty or missing string values are not written.
                            if(!TextUtils.isEmpty(value)) {
                                editor.putString(key, value);
                            }
                            break;
                        }
                        //int key migration
                        case "KEY_AUTOPILOT_ID":
                        case "KEY_SCREEN_WIDTH":
                        case "KEY_SCREEN_HEIGHT":
                        case "KEY_AP_SEGMENT":
                        case "KEY_GDPR_CONSENT_STATUS": {
                            // Int, boolean and long keys are written only when JsonUtils returns a
                            // non-null value for the key.
                            Integer value = JsonUtils.getInt(userPropertyNode, key);
                            if(value != null) {
                                editor.putInt(key, value);
                            }
                            break;
                        }
                        //boolean key migration
                        case "KEY_NEW_INITIAL_USER":
                        case "KEY_IS_UPGRADE_FROM_APP_VERSION_WITH_OUT_AUTOPILOT":
                            Boolean value = JsonUtils.getBoolean(userPropertyNode, key);
                            if(value != null) {
                                editor.putBoolean(key, value);
                            }
                            break;
                        //long key migration
                        case "KEY_TIMEZONE":{
                            Long longValue = JsonUtils.getLong(userPropertyNode, key);
                            if(longValue != null) {
                                editor.putLong(key, longValue);
                            }
                            break;
                        }
                        default:
                            // Keys outside the known lists are only logged and not migrated.
                            Logger2.debug("AP_UpgradeHelper", "upgradeSp6_3_6_4 key: '%s' not handle!", key);
                    }

                }
            }
        }
    }

    private static void migrateTopicStatuses(@NonNull final Context context) {
        final NorsaTecDao dao = new NorsaTecDao(context);
        // The old cases are read on the calling thread; the save and the clear are posted later.
        List<ActionEvent> topicCases = dao.getTopicCases();

        final List<ActionEvent> updatedItems = new ArrayList<>();
        for (ActionEvent norsaTec : topicCases) {
            // Only non-default, enabled cases move to the current-case store.
            if(!norsaTec.isDefault() && norsaTec.isEnabled()){
                updatedItems.add(norsaTec);
            }
        }

        // The save task is queued before the clear task, and the clear task is queued only when
        // the old table had rows.
        if (!updatedItems.isEmpty()) {
            AppExecutors.postToMain(new Runnable() {
                @Override
                public void run() {
                    final CurrentCaseDatabase storage = new CurrentCaseDatabase();
                    storage.attachWithTag(context, Tag.EMPTY);
                    storage.saveCurrentCases(updatedItems);
                }
            });
        }

        // The old table is cleared whenever it had any rows, including default and disabled cases
        // that were not copied.
        if (!topicCases.isEmpty()) {
            AppExecutors.postToMain(new Runnable() {
                @Override
                public void run() {
                    dao.clear();
                }
            });
        }
    }
}
