/*
 * Builds the JSON bodies for two POST endpoints: one submits recorded events, the other fetches
 * server settings. Each body is sent through ApiRequest with an X-APP-KEY header taken from the
 * ValueSource, and the reply is turned into a callback result. fetchData sends link urls as a
 * capacity array plus a url-to-label map. It parses the reply into a Notice carrying a timestamp,
 * the sampling Catalog, topics, two uid strings and a string list. fetchItems serializes each
 * EventData through buildEventJson and fillEventData and reports only a Tally. Both requests use
 * an /integration path when the manifest marks an integration build, and on failure they yield a
 * Tally only if the error extras hold a meta_code.
 */
package app.autopilot;

import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.api.ApiRequest;
import app.config.json.ConfigJson;
import app.config.json.ErrorInfo;
import app.config.json.JsonUtils;
import app.config.json.ManifestReader;
import app.config.json.ServiceConfig;
import app.net.HttpClientRequest;
import app.config2.ValueSource;
import app.model.ActionType;
import app.model.EventData;
import app.model.EventType;
import app.model.Tally;
import app.model2.Verdict;
import app.remote.model.Catalog;
import app.remote.model.Link;
import app.remote.model.Notice;
import app.result.ItemKey;
import app.result.Variant;
import logging.Logger2;
import app.platform.AppExecutors;
import model.FetchService;

/**
 * Talks to the AutoPilot submit / fetch endpoints, translating model objects to JSON
 * and parsed responses back to {@link Tally} / {@link Notice}.
 */
public class AutoPilotClient extends FetchService {

    /**
     * Reads the optional sample object into a Catalog and returns null when it is absent, so "no
     * sampling config" differs from an empty one. Every flag whose value is missing or unreadable
     * as a boolean counts as true, so only an explicit false turns an entry off. Example:
     * {"sample":{"event":{"app_event":{"open":false}}}} gives entry open=false and default=true.
     */
    @Nullable
    private Catalog parseSampleConfig(@NonNull JsonObject json) {
        final JsonObject sampleDict = JsonUtils.getJsonObject(json, "sample");
        if (sampleDict == null) return null;
        Boolean eventField;
        Map<String, Catalog.Entry> appEvents = new HashMap<>();
        Map<String, Catalog.Group> topicEvents = new HashMap<>();
        JsonObject eventDict = JsonUtils.getJsonObject(sampleDict, "event");
        if (eventDict != null) {
            JsonObject appEvent = JsonUtils.getJsonObject(eventDict, "app_event");
            if (appEvent != null) {
                for (Map.Entry<String, JsonElement> entry : appEvent.entrySet()) {
                    // app_event values are converted from the raw element, while the topic loop
                    // below reads each value by key; both fall back to true on null.
                    eventField = JsonUtils.toBooleanOrNull(entry.getValue());
                    if (eventField == null) eventField = true;
                    appEvents.put(entry.getKey(), new Catalog.Entry(entry.getKey(), eventField));
                }
            }
            JsonObject topicEvent = JsonUtils.getJsonObject(eventDict, "topic_event");
            if (topicEvent != null) {
                // Every topic key becomes a Group even when its value is not an object, in which
                // case the group holds an empty entry map.
                for (String topicKey : topicEvent.keySet()) {
                    Map<String, Catalog.Entry> topicKeys = new HashMap<>();
                    JsonObject topicsDict = JsonUtils.getJsonObject(topicEvent, topicKey);
                    if (topicsDict != null) {
                        for (String key : topicsDict.keySet()) {
                            eventField = JsonUtils.getBoolean(topicsDict, key);
                            if (eventField == null) eventField = true;
                            topicKeys.put(key, new Catalog.Entry(key, eventField));
                        }
                    }
                    topicEvents.put(topicKey, new Catalog.Group(topicKey, topicKeys));
                }
            }
        }
        // The sample-level default is read even when no event object exists and also falls back to
        // true.
        eventField = JsonUtils.getBoolean(sampleDict, "default");
        if (eventField == null) eventField = true;
        return new Catalog(appEvents, topicEvents, eventField);
    }

    /**
     * Starts from the shared body produced by JsonUtils.buildRequestBody and adds req_meta and
     * events to it. request_event_count is items.size(), so it always equals the events array
     * length. Example: three items with reason "launch" give req_meta {request_reason:"launch",
     * request_event_count:3}. With a null reason, only the count is written.
     */
    @NonNull
    private JsonObject buildSubmitBody(@NonNull ValueSource value, @NonNull List<EventData> items,
                                       @Nullable String qualifier) {
        JsonArray eventsArray = new JsonArray();
        JsonObject jsonObject = JsonUtils.buildRequestBody(getContext(), value);
        for (EventData item : items) {
            eventsArray.add(buildEventJson(item));
        }
        JsonObject thisObj = new JsonObject();
        if (!TextUtils.isEmpty(qualifier)) {
            thisObj.addProperty("request_reason", qualifier);
        }
        thisObj.addProperty("request_event_count", items.size());
        jsonObject.add("req_meta", thisObj);
        jsonObject.add("events", eventsArray);
        return jsonObject;
    }

    /**
     * Integration builds insert /integration before /autopilot on the same submit base URL.
     */
    private String submitUrl() {
        String url = ServiceConfig.getSubmitBaseUrl() + "/autopilot/v6/submit";
        if (ManifestReader.isIntegration(getContext())) {
            url = ServiceConfig.getSubmitBaseUrl() + "/integration/autopilot/v6/submit";
        }
        return url;
    }

    /**
     * Always adds a data object, empty when nothing applies. Topic events (VARIANT_B) carry only
     * the first case's topic type, topic id and case id. App events (VARIANT_A) carry the ids of
     * every case whose id is non-empty. Any other variant gets {}.
     */
    private void fillEventData(@NonNull EventData item, @NonNull JsonObject entity) {
        JsonObject thisObj = new JsonObject();
        app.result.Variant variant = item.getEventType();
        if (Variant.VARIANT_B.equals(variant)) {
            if (!item.getCases().isEmpty()) {
                ItemKey record = item.getCases().get(0);
                addPropertyIfNotEmpty(thisObj, "tp_type", ConfigJson.topicTypeToKey(record.getTopicType()));
                addPropertyIfNotEmpty(thisObj, "tp_id", record.getTopicId());
                addPropertyIfNotEmpty(thisObj, "ca_id", record.getCaseId());
            }
        } else if (Variant.VARIANT_A.equals(variant)) {
            if (!item.getCases().isEmpty()) {
                List<String> cases = new ArrayList<>();
                List<String> types = new ArrayList<>();
                for (ItemKey record : item.getCases()) {
                    String caseId = record.getCaseId();
                    if (!TextUtils.isEmpty(caseId)) {
                        cases.add(caseId);
                        Verdict topicType = record.getTopicType();
                        if (topicType != null) {
                            String code = ConfigJson.topicTypeToKey(topicType);
                            types.add(code);
                        }
                    }
                }
                // When every case id was empty, cases is left out and data stays {}.
                if (!cases.isEmpty()) {
                    thisObj.add("cases", JsonUtils.listToJsonArray(cases));
                }
            }
        }
        entity.add("data", thisObj);
    }

    /**
     * Null and empty strings are skipped, so absent ids are omitted instead of being sent as "".
     */
    private void addPropertyIfNotEmpty(@NonNull JsonObject dict, @NonNull String key,
                                       @Nullable String value) {
        if (!TextUtils.isEmpty(value)) {
            dict.addProperty(key, value);
        }
    }

    /**
     * Every link url goes into capacity in list order; only links with a non-empty label also get
     * a url-to-label entry in scene. A repeated url keeps the later label. With an empty list,
     * neither key is added and the shared base body is sent alone. Example: (u1,"a") and (u2,"")
     * give capacity [u1,u2] and scene {u1:"a"}.
     */
    @NonNull
    private JsonObject buildFetchBody(@NonNull List<Link> items, @NonNull ValueSource values) {
        JsonArray capacityArray = new JsonArray();
        JsonObject capIds = new JsonObject();
        for (Link item : items) {
            String url = item.getUrl();
            String id = item.getLabel();
            capacityArray.add(url);
            if (!TextUtils.isEmpty(id)) {
                capIds.addProperty(url, id);
            }
        }
        JsonObject thisObj = JsonUtils.buildRequestBody(getContext(), values);
        if (capacityArray.size() > 0) {
            if (capacityArray.size() > 0) {
                thisObj.add("capacity", capacityArray);
            }
            thisObj.add("scene", capIds);
        }
        return thisObj;
    }

    /**
     * Uses the same integration switch as submitUrl, but on the API base URL and the get path.
     */
    private String fetchUrl() {
        String url = ServiceConfig.getApiBaseUrl() + "/autopilot/v6/get";
        if (ManifestReader.isIntegration(getContext())) {
            url = ServiceConfig.getApiBaseUrl() + "/integration/autopilot/v6/get";
        }
        return url;
    }

    /**
     * id, cid, name and ts are always written. evt_type is written only for the two known
     * variants. sid, val and needToFix are written only when set, so a false needToFix never
     * appears. data is added last by fillEventData.
     */
    @NonNull
    private JsonObject buildEventJson(@NonNull EventData item) {
        JsonObject thisObj = new JsonObject();
        thisObj.addProperty("id", item.getUuid());
        thisObj.addProperty("cid", item.getEventId());
        thisObj.addProperty("name", item.getName());
        thisObj.addProperty("ts", item.getTimestamp());
        if (Variant.VARIANT_B.equals(item.getEventType())) {
            thisObj.addProperty("evt_type", "topic");
        } else if (Variant.VARIANT_A.equals(item.getEventType())) {
            thisObj.addProperty("evt_type", "app");
        }
        String sid = item.getExtra();
        if (!TextUtils.isEmpty(sid)) {
            thisObj.addProperty("sid", sid);
        }
        Double val = item.getValue();
        if (val != null) {
            thisObj.addProperty("val", val);
        }
        if (item.isNeedToFix()) {
            thisObj.addProperty("needToFix", true);
        }
        fillEventData(item, thisObj);
        return thisObj;
    }

    /**
     * Builds and logs the fetch body, then runs the request. The outcome reaches callback only
     * through onSuccess or onFailure.
     */
    @Override
    public void fetchData(@NonNull EventType eventType, @NonNull List<Link> items,
                          @NonNull ValueSource values, @NonNull DataCallback<Notice> callback) {
        final JsonObject body = buildFetchBody(items, values);
        Logger2.log("AP_Fetch_Request", "Fetch url: " + fetchUrl() + "\nrequest: \n%s", JsonUtils.formatJson(body));
        Map<String, String> headers = new HashMap<>();
        headers.put("X-APP-KEY", values.getString());
        ApiRequest request = new ApiRequest(getContext(), fetchUrl(), HttpClientRequest.Method.POST, body, headers);
        request.setCallback(new ApiRequest.ResponseCallback() {
            @Override
            public void onSuccess(JsonObject json) {
                Logger2.log("AP_Fetch_Response", "Success: %s\n%s", fetchUrl(), JsonUtils.formatJson(json));
                // A success with no body is reported as (null, null), exactly like a failure that
                // carries no meta_code.
                if (json == null) {
                    callback.onData(null, null);
                    return;
                }
                final Long timestamp = JsonUtils.getLong(json, "timestamp");
                // uids may be absent; uidsDict is passed to getString as is for both ap_uid and
                // device_id.
                JsonObject uidsDict = JsonUtils.getJsonObject(json, "uids");
                final String apUid = JsonUtils.getString(uidsDict, "ap_uid");
                final List<String> accountList = JsonUtils.getStringList(json, "frequent_events");
                final String deviceId = JsonUtils.getString(uidsDict, "device_id");
                // Success always reports code 200 with no message. The Notice may hold a null
                // Catalog when the reply has no sample object.
                callback.onData(new Tally(200, null),
                        new Notice(timestamp,
                                parseSampleConfig(json),
                                ConfigJson.parseTopics(json), apUid, deviceId, accountList));
                // Only integration builds show a short toast with the first two characters of
                // device_id. The toast is posted to the main thread because it is a UI call.
                if (ManifestReader.isIntegration(getContext())) {
                    AppExecutors.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(deviceId)) {
                                Toast.makeText(getContext(), "device_id前两位为: " + deviceId.substring(0, 2) + "...", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(ErrorInfo error) {
                // Only a present meta_code yields a Tally carrying the error message. Otherwise,
                // or when error is null, both arguments are null.
                if (error != null) {
                    Map<String, Object> extra = error.getExtras();
                    Integer metaCode = (Integer) extra.get("meta_code");
                    String errorMessage = (String) extra.get("error_message");
                    Logger2.log("AP_Fetch_Response", "Failed: \n%s", error);
                    if (metaCode != null) {
                        callback.onData(new Tally(metaCode, errorMessage), null);
                        return;
                    }
                }
                callback.onData(null, null);
            }
        });
        request.execute();
    }

    /**
     * Submits the events with the lifecycle name of actionType as request_reason. The response
     * body is only logged, and any success reports Tally 200.
     */
    @Override
    public void fetchItems(@NonNull ActionType actionType, @NonNull List<EventData> items,
                           @NonNull ValueSource values, @NonNull ResultCallback callback) {
        final JsonObject body = buildSubmitBody(values, items, ConfigJson.lifecycleEventName(actionType));
        Logger2.log("AP_Submit_Request", "Submit url: %s\nrequest: \n%s", submitUrl(), JsonUtils.formatJson(body));
        Map<String, String> headers = new HashMap<>();
        headers.put("X-APP-KEY", values.getString());
        ApiRequest request = new ApiRequest(getContext(), submitUrl(), HttpClientRequest.Method.POST, body, headers);
        request.setCallback(new ApiRequest.ResponseCallback() {
            @Override
            public void onSuccess(JsonObject json) {
                Logger2.log("AP_Submit_Response", "Success: %s\n%s", submitUrl(), JsonUtils.formatJson(json));
                callback.onResult(new Tally(200, null));
            }

            @Override
            public void onFailure(@Nullable ErrorInfo error) {
                // Matches the fetch failure path: with a meta_code the Tally carries it and the
                // message, otherwise the result is null.
                if (error != null) {
                    Map<String, Object> extra = error.getExtras();
                    Integer metaCode = (Integer) extra.get("meta_code");
                    String errorMessage = (String) extra.get("error_message");
                    Logger2.log("AP_Submit_Response", "Failed: \n%s", error);
                    if (metaCode != null) {
                        callback.onResult(new Tally(metaCode, errorMessage));
                        return;
                    }
                }
                callback.onResult(null);
            }
        });
        request.execute();
    }
}
