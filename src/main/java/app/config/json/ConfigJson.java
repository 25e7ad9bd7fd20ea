/*
 * Converts the app's configuration and event models to and from JSON text with Gson, mostly as
 * pairs of a static parser and a serializer. The models covered are parameter tables, event
 * catalogs, topic responses with their variations, tracked events, content fields, user-property
 * snapshots, typed parameter entries and maps of those entries. Parsers read fields through
 * JsonUtils helpers, put in defaults such as 0, false or a fallback enum for many missing fields,
 * and skip single entries that lack required parts. Several formats store an encoded JSON document
 * as a string property inside another document, so the matching parser turns that string back into
 * text and parses it again. This applies to event-catalog entries, to typed entries inside a
 * parameter map, and to snapshots or named value sets inside a typed entry. The class holds no
 * state, so its methods can be called in any order.
 */
package app.config.json;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.briverex.alliance.base.data.topic.x.Member;
import com.briverex.alliance.base.data.topic.x.MembersValue;
import com.briverex.alliance.base.data.topic.x.ResourceType;
import com.briverex.alliance.base.data.topic.x.ResourceValue;

import app.config2.ConfigSnapshot;
import app.config2.NamedValueSet;
import app.config2.ValueProvider;
import app.config2.ValueSource;
import app.model.ActionType;
import app.model.EventData;
import app.model2.Level;
import app.model2.Rank;
import app.model2.Response;
import app.model2.Table;
import app.model2.Verdict;
import app.model3.EventPayload;
import app.model3.ReadOnlyList;
import app.model3.Status;
import app.remote.model.Catalog;
import app.remote.model.ContentBlock;
import app.result.ItemKey;
import app.result.Variant;
import data.norsatec.EventDataBuilder;
import logging.Logger2;
import model.PrimitiveKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({
        "unused",
        "UnnecessaryLocalVariable",
        "SpellCheckingInspection"
})
public class ConfigJson {

    // Reads the flat parameter layout shown below into a Table; null or empty input gives null. A
    // missing VERSION becomes 0, and a PARAMS entry is kept only when getInt yields a number for
    // it. Example: {"PARAMS":{"a":2}} gives a Table with version 0 and one Rank, built from ("a",
    // 2) and stored under "a".
    @SuppressWarnings("DanglingJavadoc")
    @Nullable
    public static Table parseParamConfig(String input) {
        if (TextUtils.isEmpty(input)) {
            return null;
        }
        /**
         * VERSION: int,
         * PARAMS: {
         *   param_key: rank
         * }
         */
        JsonObject jsonObject = JsonUtils.parseJsonObject(input);
        Integer rawVersion = JsonUtils.getInt(jsonObject, "VERSION");
        int version = rawVersion != null ? rawVersion : 0;
        final String RANK_LIST_KEY = "PARAMS";
        // A missing PARAMS object leaves the map empty instead of returning null, so a Table is
        // still returned with just its version.
        JsonObject ranksJson = JsonUtils.getJsonObject(jsonObject, RANK_LIST_KEY);
        Map<String, Rank> params = new HashMap<>();
        if (ranksJson != null) {
            for (String key : ranksJson.keySet()) {
                Integer rank = JsonUtils.getInt(ranksJson, key);
                if (rank != null) {
                    Rank r = new Rank(key, rank);
                    // The JSON key is stored both as the map key and inside the Rank, so
                    // paramConfigToJson can rebuild each property name from the map entry.
                    params.put(key, r);
                }
            }
        }
        Table table = new Table(version, params);
        return table;
    }

    // Writes the inverse of parseParamConfig: the version under VERSION and each Rank's integer
    // under its map key inside PARAMS, so a Table round-trips through the two methods. PARAMS is
    // always written, as an empty object when the table has no entries.
    @NonNull
    public static String paramConfigToJson(Table config) {
        /**
         * VERSION: int,
         * PARAMS: {
         *   param_key: rank
         * }
         */
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("VERSION", config.getVersion());
        JsonObject rankJson = new JsonObject();
        for (Map.Entry<String, Rank> entry : config.getEntries().entrySet()) {
            rankJson.addProperty(entry.getKey(), entry.getValue().getRank());
        }
        jsonObject.add("PARAMS", rankJson);

        return jsonObject.toString();
    }

    // Parses one catalog entry from its own JSON text. Both fields are required: an empty
    // event_name or a missing isSampleEvent gives null, and callers then drop the entry. Example:
    // {"event_name":"open","isSampleEvent":true} builds an Entry from ("open", true).
    @Nullable
    private static Catalog.Entry parseAppEvent(@NonNull String input) {
        /**
         * "event_name": string,
         * "isSampleEvent": boolean
         */
        JsonObject jsonObject = JsonUtils.parseJsonObject(input);
        String eventName = JsonUtils.getString(jsonObject, "event_name");
        Boolean isSampleEvent = JsonUtils.getBoolean(jsonObject, "isSampleEvent");
        if (TextUtils.isEmpty(eventName) || isSampleEvent == null) return null;
        return new Catalog.Entry(eventName, isSampleEvent);
    }

    // Parses one topic group. topicEventStatus must be an object, otherwise the result is null.
    // Each of its values is itself JSON text for one entry, parsed by parseAppEvent and kept under
    // its own key only when valid. topicId is passed on as read, with no emptiness check, so a
    // group may carry a null or empty id.
    @Nullable
    private static Catalog.Group parseTopicEvents(@NonNull String input) {
        /**
         * "topicId": string,
         * "topicEventStatus": {...}
         */
        JsonObject jsonObject = JsonUtils.parseJsonObject(input);
        String topicId = JsonUtils.getString(jsonObject, "topicId");
        Map<String, Catalog.Entry> events = new HashMap<>();
        JsonObject eventsJson = JsonUtils.getJsonObject(jsonObject, "topicEventStatus");
        if (eventsJson == null) {
            return null;
        }
        for (Map.Entry<String, JsonElement> je : eventsJson.entrySet()) {
            // The values here are strings that hold encoded JSON, as topicEventsToJson writes
            // them, so they are turned back into text before being parsed again.
            Catalog.Entry parsedEvent = parseAppEvent(JsonUtils.toStringOrEmpty(je.getValue()));
            if (parsedEvent != null) {
                events.put(je.getKey(), parsedEvent);
            }
        }

        return new Catalog.Group(topicId, events);
    }

    // Parses the whole event catalog. It returns null for empty input, or when either appEvents or
    // topicEvents is missing, even if the other is present. Invalid entries and groups are skipped
    // one by one, so one bad entry does not discard the catalog.
    @Nullable
    public static Catalog parseEventConfig(@NonNull String input) {
        if (TextUtils.isEmpty(input)) return null;
        JsonObject jsonObject = JsonUtils.parseJsonObject(input);
        JsonObject appEventsJson = JsonUtils.getJsonObject(jsonObject, "appEvents");
        JsonObject topicEventsJson = JsonUtils.getJsonObject(jsonObject, "topicEvents");
        if (appEventsJson == null || topicEventsJson == null) {
            return null;
        }
        Boolean sampleDefault = JsonUtils.getBoolean(jsonObject, "isSampleEventDefault");
        Boolean isActive = sampleDefault != null ? sampleDefault : false;

        Map<String, Catalog.Entry> events = new HashMap<>();
        Map<String, Catalog.Group> groups = new HashMap<>();
        // Map keys come from the outer object, not from event_name inside each entry, so the two
        // can differ.
        for (Map.Entry<String, JsonElement> entry : appEventsJson.entrySet()) {
            Catalog.Entry event = parseAppEvent(JsonUtils.toStringOrEmpty(entry.getValue()));
            if (event != null) {
                events.put(entry.getKey(), event);
            }
        }

        for (Map.Entry<String, JsonElement> entry : topicEventsJson.entrySet()) {
            Catalog.Group group = parseTopicEvents(JsonUtils.toStringOrEmpty(entry.getValue()));
            if (group != null) {
                groups.put(entry.getKey(), group);
            }
        }

        return new Catalog(events, groups, isActive);
    }

    // Inverse of parseAppEvent. The result is JSON text that callers embed as a string property,
    // not as a nested object.
    @NonNull
    private static String appEventToJson(@NonNull Catalog.Entry event) {
        /**
         * "event_name": string,
         * "isSampleEvent": boolean
         */
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("event_name", event.getKey());
        jsonObject.addProperty("isSampleEvent", event.isActive());

        return jsonObject.toString();
    }

    // Writes a group in the layout parseTopicEvents reads. Each entry becomes an encoded string
    // under its map key, and eventConfigToJson then wraps the whole group as a string too, giving
    // two levels of string-in-object nesting.
    @NonNull
    private static String topicEventsToJson(@NonNull Catalog.Group group) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("topicId", group.getName());
        JsonObject eventsJson = new JsonObject();
        for (Map.Entry<String, Catalog.Entry> entry : group.getEntries().entrySet()) {
            eventsJson.addProperty(entry.getKey(), appEventToJson(entry.getValue()));
        }
        jsonObject.add("topicEventStatus", eventsJson);

        return jsonObject.toString();
    }

    // Always writes both appEvents and topicEvents, even when empty, because parseEventConfig
    // returns null if either is missing; this lets an empty Catalog survive a round trip. The
    // catalog's isEnabled flag goes to isSampleEventDefault, which parseEventConfig passes back as
    // the Catalog's third constructor argument.
    @NonNull
    public static String eventConfigToJson(@NonNull Catalog config) {
        /**
         * "isSampleEventDefault": true
         */
        JsonObject jsonObject = new JsonObject();
        JsonObject appEvents = new JsonObject();
        JsonObject topicEvents = new JsonObject();
        for (Map.Entry<String, Catalog.Entry> entry : config.getEntries().entrySet()) {
            appEvents.addProperty(entry.getKey(), appEventToJson(entry.getValue()));
        }
        for (Map.Entry<String, Catalog.Group> entry : config.getGroups().entrySet()) {
            topicEvents.addProperty(entry.getKey(), topicEventsToJson(entry.getValue()));
        }
        jsonObject.add("appEvents", appEvents);
        jsonObject.add("topicEvents", topicEvents);
        jsonObject.addProperty("isSampleEventDefault", config.isEnabled());

        return jsonObject.toString();
    }

    // Maps topic_type text to a Verdict; any text other than the two known keys falls through to
    // ERROR_OUTCOME. The key must be non-null, because a switch on a null String throws
    // NullPointerException.
    @NonNull
    public static Verdict parseTopicType(String key) {
        switch (key) {
            case "life_time":
                return Verdict.SUCCESS;
            case "local_life_time":
                return Verdict.WARNING;
            default:
                return Verdict.ERROR_OUTCOME;
        }
    }

    // Inverse of parseTopicType for the two known verdicts. ERROR_OUTCOME, null or any other value
    // gives "". putIfNotEmpty then leaves that key out, and "" parses back to ERROR_OUTCOME.
    @SuppressWarnings("DataFlowIssue")
    @NonNull
    public static String topicTypeToKey(Verdict topicType) {
        if (Verdict.SUCCESS.equals(topicType)) {
            return "life_time";
        }
        if (Verdict.WARNING.equals(topicType)) {
            return "local_life_time";
        }
        return "";
    }

    // Writes a tracked event with the short keys that parseTrackEvent reads. sid is written only
    // when the extra text is non-empty, val only when present, and needToFix only when true, so
    // absent keys read back as null or false. The data object is always added, even when empty; an
    // empty data object parses back as VARIANT_A with no items.
    @NonNull
    public static String trackEventToJson(@NonNull EventData eventData) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id", eventData.getUuid());
        jsonObject.addProperty("name", eventData.getName());
        jsonObject.addProperty("ts", eventData.getTimestamp());
        if (!TextUtils.isEmpty(eventData.getExtra())) {
            jsonObject.addProperty("sid", eventData.getExtra());
        }
        if (eventData.getValue() != null) {
            jsonObject.addProperty("val", eventData.getValue());
        }
        if (eventData.isNeedToFix()) {
            jsonObject.addProperty("needToFix", Boolean.TRUE);
        }
        addEventData(eventData, jsonObject);

        return jsonObject.toString();
    }

    // Fills the data object according to the variant. VARIANT_B writes single tp_id, tp_type and
    // ca_id keys, VARIANT_A writes parallel cases and tp_types arrays, and any other variant
    // leaves data empty. These key names match the tp_id branch and the array branch of
    // parseTrackEvent.
    @SuppressWarnings("DanglingJavadoc")
    private static void addEventData(
            @NonNull EventData eventData,
            @NonNull JsonObject jsonObject
    ) {
        /**
         * "tp_id": topic id,
         * "tp_type": "life_time",
         * "ca_id": case id,
         */
        JsonObject caseJson = new JsonObject();
        List<ItemKey> cases = eventData.getCases();
        Variant caseType = eventData.getEventType();
        if (Variant.VARIANT_B.equals(caseType)) {
            // Only the first case is written for VARIANT_B; any later cases in the list are not
            // serialized.
            if (cases.size() > 0) {
                ItemKey caseData = cases.get(0);
                putIfNotEmpty(caseJson, "tp_id", caseData.getTopicId());
                putIfNotEmpty(caseJson, "tp_type", topicTypeToKey(caseData.getTopicType()));
                putIfNotEmpty(caseJson, "ca_id", caseData.getCaseId());
            }
        } else if (Variant.VARIANT_A.equals(caseType)) {
            /**
             * "cases": [case id,...]
             */
            if (cases.size() > 0) {
                List<String> cs = new ArrayList<>();
                List<String> cts = new ArrayList<>();
                for (ItemKey c : cases) {
                    // Cases with an empty case id are skipped. The cases array can therefore be
                    // shorter than the case list, and it is omitted when no case remains.
                    if (!TextUtils.isEmpty(c.getCaseId())) {
                        cs.add(c.getCaseId());
                        // A type is added for every kept case id, even when topicTypeToKey gives
                        // "", so tp_types stays index-aligned with cases; parseTrackEvent pairs
                        // the two arrays by index. Example: cases (c1, SUCCESS) and (c2,
                        // ERROR_OUTCOME) give cases ["c1","c2"] and tp_types ["life_time",""].
                        cts.add(topicTypeToKey(c.getTopicType()));
                    }
                }
                if (cs.size() > 0) {
                    caseJson.add("cases", JsonUtils.listToJsonArray(cs));
                    caseJson.add("tp_types", JsonUtils.listToJsonArray(cts));
                }
            }
        }

        jsonObject.add("data", caseJson);
    }

    // Skips null and empty values, so a parser sees a missing key rather than an empty string.
    private static void putIfNotEmpty(
            @NonNull JsonObject jsonObject,
            @NonNull String key,
            @Nullable String value
    ) {
        if (!TextUtils.isEmpty(value)) {
            jsonObject.addProperty(key, value);
        }
    }

    // Maps six action types to fixed event names. Any other action type, and null, yields null, so
    // callers must handle a missing name.
    @SuppressWarnings("unused")
    @Nullable
    public static String lifecycleEventName(@Nullable ActionType actionType) {
        if (ActionType.TYPE_A.equals(actionType)) {
            return "storage_20";
        }
        if (ActionType.TYPE_C.equals(actionType)) {
            return "session_end";
        }
        if (ActionType.TYPE_D.equals(actionType)) {
            return "enter_bg";
        }
        if (ActionType.TYPE_E.equals(actionType)) {
            return "sdk_init";
        }
        if (ActionType.TYPE_F.equals(actionType)) {
            return "initial_completed";
        }
        if (ActionType.TYPE_G.equals(actionType)) {
            return "frequent_events";
        }

        return null;
    }

    // Builds the variation list for parseTopic from the variations object, whose keys become the
    // payload names. Non-object values, and entries whose type parseVariation does not recognize,
    // are dropped. A null object gives an empty list.
    @NonNull
    private static List<EventPayload<?>> parseVariationList(@Nullable JsonObject jsonObject) {
        List<EventPayload<?>> variations = new ArrayList<>();
        if (jsonObject == null) {
            return variations;
        }
        for (Map.Entry<String, JsonElement> je : jsonObject.entrySet()) {
            JsonObject variationJson = JsonUtils.toJsonObjectOrNull(je.getValue());
            if (variationJson == null) {
                continue;
            }
            EventPayload<?> vr = parseVariation(je.getKey(), variationJson);
            if (vr != null) {
                variations.add(vr);
            }
        }

        return variations;
    }

    // Writes a payload in the layout parseVariation reads. The value type is chosen from the first
    // param only, and every item is then cast to that type, so a payload must hold items of one
    // type or the cast throws ClassCastException. With no params, or a first param of another
    // type, only strategy is written.
    @NonNull
    static JsonObject variationToJson(@NonNull EventPayload<?> event) {
        /**
         * "strategy": "random",
         * "type": "double",
         * "values": [{"value": 3.6},...]
         */
        JsonObject jsonObject = new JsonObject();
        String strategy = "random";
        // Pending maps to "random" and every other status to "sole". parseVariation maps "random"
        // back to Pending and any other text to Ok, so the pair round-trips.
        if (Status.Pending.equals(event.getStatus())) {
            strategy = "random";
        } else {
            strategy = "sole";
        }
        jsonObject.addProperty("strategy", strategy);
        ReadOnlyList<?> params = event.getParams();
        if (params.size() > 0) {
            Object param = params.get(0);
            if (param instanceof String) {
                jsonObject.addProperty("type", "string");
                JsonArray valuesJson = new JsonArray();
                for (Object p : params.getItems()) {
                    JsonObject itemJson = new JsonObject();
                    itemJson.addProperty("value", (String) p);
                    valuesJson.add(itemJson);
                }
                jsonObject.add("values", valuesJson);
            } else if (param instanceof Double) {
                jsonObject.addProperty("type", "double");
                JsonArray valuesJson = new JsonArray();
                for (Object p : params.getItems()) {
                    JsonObject itemJson = new JsonObject();
                    itemJson.addProperty("value", (Double) p);
                    valuesJson.add(itemJson);
                }
                jsonObject.add("values", valuesJson);
            } else if (param instanceof Boolean) {
                jsonObject.addProperty("type", "boolean");
                JsonArray valuesJson = new JsonArray();
                for (Object p : params.getItems()) {
                    JsonObject itemJson = new JsonObject();
                    itemJson.addProperty("value", (Boolean) p);
                    valuesJson.add(itemJson);
                }
                jsonObject.add("values", valuesJson);
            } else if (param instanceof MembersValue) {
                // Struct items are written as one object per item, mapping member names to value
                // objects, plus a members_type object giving each member name's type. Because
                // members_type is shared by all items, a name's type is the one seen last.
                // Example: an item with age 30.0 and name "a" gives values
                // [{"age":{"value":30.0},"name":{"value":"a"}}] and members_type
                // {"age":"double","name":"string"}.
                jsonObject.addProperty("type", "struct");
                JsonArray valuesJson = new JsonArray();
                JsonObject memberMap = new JsonObject();
                for (Object p : params.getItems()) {
                    // e.g. <name, <pmType, pmValue' s jsonObject>>
                    JsonObject pmList = new JsonObject();
                    MembersValue pm = (MembersValue) p;
                    // e.g. {age: <String>}
                    Map<String, Member<?>> pmMap = pm.getMembers();
                    for (Member<?> member : pmMap.values()) {
                        /**
                         * {
                         * pmType: member_type,
                         * pmValue: member_value
                         * }
                         */
                        Object pmObject = member.getValue();
                        JsonObject pmItemValue = new JsonObject();
                        // A url member is written as the full resource object, not wrapped in a
                        // value key, so parseResource can read it directly.
                        if (pmObject instanceof ResourceValue) {
                            memberMap.addProperty(member.getName(), "url");
                            pmItemValue = resourceToJson((ResourceValue) pmObject);
                        } else if (pmObject instanceof String) {
                            memberMap.addProperty(member.getName(), "string");
                            pmItemValue.addProperty("value", (String) pmObject);
                        } else if (pmObject instanceof Double) {
                            memberMap.addProperty(member.getName(), "double");
                            pmItemValue.addProperty("value", (Double) pmObject);
                        } else if (pmObject instanceof Boolean) {
                            memberMap.addProperty(member.getName(), "boolean");
                            pmItemValue.addProperty("value", (Boolean) pmObject);
                        } else {
                            // A member whose value is none of the four handled types is left out
                            // of both the item and members_type.
                            continue;
                        }
                        pmList.add(member.getName(), pmItemValue);
                    }
                    valuesJson.add(pmList);
                }
                jsonObject.add("values", valuesJson);
                jsonObject.add("members_type", memberMap);
            } else if (param instanceof ResourceValue) {
                // Each url item is the full object from resourceToJson, whose value already
                // carries the local prefix where one applies.
                jsonObject.addProperty("type", "url");
                JsonArray valuesJson = new JsonArray();
                for (Object p : params.getItems()) {
                    valuesJson.add(resourceToJson((ResourceValue) p));
                }
                jsonObject.add("values", valuesJson);
            }
        }
        return jsonObject;
    }

    // Parses a top-level object of named variations into a map keyed by the JSON keys. Empty
    // input, or a null result from parseJsonObject, gives an empty map. Unlike parseVariationList,
    // a null result from parseVariation is still stored under its key; variationsToJson later
    // skips such null values.
    @NonNull
    public static Map<String, EventPayload<?>> parseVariations(String input) {
        Map<String, EventPayload<?>> variations = new HashMap<>();
        if (TextUtils.isEmpty(input)) {
            return variations;
        }
        JsonObject jsonObject = JsonUtils.parseJsonObject(input);
        if (jsonObject == null) {
            return variations;
        }
        for (Map.Entry<String, JsonElement> je : jsonObject.entrySet()) {
            JsonObject jo = JsonUtils.toJsonObjectOrNull(je.getValue());
            if (jo == null) {
                continue;
            }
            String k = je.getKey();
            EventPayload<?> ed = parseVariation(k, jo);
            variations.put(k, ed);
        }

        return variations;
    }

    @NonNull
    public static String variationsToJson(Map<String, EventPayload<?>> variations) {
        JsonObject jsonObject = new JsonObject();
        for (EventPayload<?> variation : variations.values()) {
            if (variation == null) {
                continue;
            }
            // Output is keyed by each payload's own name, not by the map key it was stored under.
            jsonObject.add(variation.getName(), variationToJson(variation));
        }

        return jsonObject.toString();
    }

    // Rebuilds one payload named key from its strategy, type and values. It returns null when type
    // is not struct, double, string, boolean or url, or when the arrays that type needs are
    // missing. type must be non-null for the String switch. Missing doubles become 0d and missing
    // booleans false, and strings are added as getString returns them.
    @SuppressWarnings("unchecked")
    @Nullable
    static EventPayload<?> parseVariation(
            @NonNull String key,
            @NonNull JsonObject jsonObject
    ) {
        String strategy = JsonUtils.getString(jsonObject, "strategy");
        Status status = "random".equals(strategy) ? Status.Pending : Status.Ok;
        String type = JsonUtils.getString(jsonObject, "type");
        switch (type) {
            case "struct":
                JsonArray valueList = JsonUtils.getJsonArray(jsonObject, "values");
                JsonObject memberTypeList = JsonUtils.getJsonObject(jsonObject, "members_type");
                // Struct needs both values and members_type; if either is missing, the code breaks
                // out of the switch and returns null.
                if (valueList != null && memberTypeList != null) {
                    List<MembersValue> vList = new ArrayList<>();
                    for (JsonElement ve : valueList) {
                        JsonObject vj = JsonUtils.toJsonObjectOrNull(ve);
                        // Non-object items are skipped, so the struct list can be shorter than the
                        // values array.
                        if (vj == null) {
                            continue;
                        }
                        Map<String, Member<?>> memberMap = new HashMap<>();
                        // name: {"value": xx}
                        for (Map.Entry<String, JsonElement> memberElement : vj.entrySet()) {
                            // Each member's type comes from members_type, looked up by member
                            // name. A type text with no matching case leaves that member out of
                            // the item's map.
                            String mType = JsonUtils.getString(memberTypeList, memberElement.getKey());
                            switch (mType) {
                                case "string":
                                    String mSV = JsonUtils.getString(
                                            JsonUtils.toJsonObjectOrNull(memberElement.getValue()),
                                            "value"
                                    );
                                    Member<String> member = new Member<>(memberElement.getKey(), mSV);
                                    memberMap.put(memberElement.getKey(), member);
                                    break;
                                case "double":
                                    Double mDV = JsonUtils.getDouble(
                                            JsonUtils.toJsonObjectOrNull(memberElement.getValue()),
                                            "value"
                                    );
                                    // A member without a readable number is stored as 0d rather
                                    // than null, so every double member holds a value.
                                    mDV = mDV != null ? mDV : 0d;
                                    Member<Double> memberD = new Member<>(memberElement.getKey(), mDV);
                                    memberMap.put(memberElement.getKey(), memberD);
                                    break;
                                case "boolean":
                                    Boolean mBV = JsonUtils.getBoolean(
                                            JsonUtils.toJsonObjectOrNull(memberElement.getValue()),
                                            "value"
                                    );
                                    mBV = mBV != null ? mBV : false;
                                    Member<Boolean> memberB = new Member<>(memberElement.getKey(), mBV);
                                    memberMap.put(memberElement.getKey(), memberB);
                                    break;
                                case "url":
                                    JsonObject memberJson = JsonUtils.toJsonObjectOrNull(memberElement.getValue());
                                    // The member's value object goes straight to parseResource,
                                    // which applies the same local-path prefix rule as for
                                    // top-level url values.
                                    ResourceValue resourceValue = parseResource(memberJson);
                                    Member<ResourceValue> memberR = new Member<>(memberElement.getKey(), resourceValue);
                                    memberMap.put(memberElement.getKey(), memberR);
                                    break;
                            }
                        }
                        MembersValue mValue = new MembersValue(memberMap);
                        vList.add(mValue);
                    }

                    return new EventPayload<>(key, vList, status);
                }
                break;
            case "double":
                valueList = JsonUtils.getJsonArray(jsonObject, "values");
                if (valueList != null) {
                    List<Double> vList = new ArrayList<>();
                    for (JsonElement ve : valueList) {
                        JsonObject vj = JsonUtils.toJsonObjectOrNull(ve);
                        // Every array element adds exactly one value, 0d when no number is read,
                        // so list positions match the JSON array.
                        Double doubleValue = JsonUtils.getDouble(vj, "value");
                        doubleValue = doubleValue != null ? doubleValue : 0d;
                        vList.add(doubleValue);
                    }

                    return new EventPayload<>(key, vList, status);
                }
                break;
            case "string":
                valueList = JsonUtils.getJsonArray(jsonObject, "values");
                if (valueList != null) {
                    List<String> vList = new ArrayList<>();
                    for (JsonElement ve : valueList) {
                        JsonObject vj = JsonUtils.toJsonObjectOrNull(ve);
                        // String values are added without a null check, so an element without a
                        // readable value still takes its position in the list.
                        String stringValue = JsonUtils.getString(vj, "value");
                        vList.add(stringValue);
                    }
                    //noinspection unchecked
                    return new EventPayload<>(key, vList, status);
                }
                break;
            case "boolean":
                valueList = JsonUtils.getJsonArray(jsonObject, "values");
                if (valueList != null) {
                    List<Boolean> vList = new ArrayList<>();
                    for (JsonElement ve : valueList) {
                        JsonObject vj = JsonUtils.toJsonObjectOrNull(ve);
                        Boolean isSelected = JsonUtils.getBoolean(vj, "value");
                        isSelected = isSelected != null ? isSelected : false;
                        vList.add(isSelected);
                    }

                    return new EventPayload<>(key, vList, status);
                }
                break;
            case "url":
                valueList = JsonUtils.getJsonArray(jsonObject, "values");
                if (valueList != null) {
                    List<ResourceValue> vList = new ArrayList<>();
                    for (JsonElement ve : valueList) {
                        JsonObject vj = JsonUtils.toJsonObjectOrNull(ve);
                        // Local paths get the resource folder prefix through parseResource, the
                        // same as url members inside structs.
                        ResourceValue stringValue = parseResource(vj);
                        vList.add(stringValue);
                    }

                    // noinspection unchecked
                    return new EventPayload<>(key, vList, status);
                }
                break;
        }

        return null;
    }

    // Writes the three resource fields; any type other than LOCAL is written as "remote". A local
    // value already carries the resource prefix, and parseResource detects it, so the prefix is
    // not added twice on the way back.
    @NonNull
    private static JsonObject resourceToJson(
            @NonNull ResourceValue value
    ) {
        /**
         * "type": "local" | "remote",
         * "value": path,
         * "checksum": string
         */
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("value", value.getValue());
        jsonObject.addProperty("checksum", value.getChecksum());
        jsonObject.addProperty("type", value.getType().equals(ResourceType.LOCAL) ? "local" : "remote");

        return jsonObject;
    }

    // Reads a resource, treating any type other than "remote", including a missing one, as LOCAL.
    // A non-empty local path is placed under autopilot/resource/ unless it already starts with
    // that prefix. Example: "img.png" becomes "autopilot/resource/img.png", and that path parses
    // to itself, so repeated round trips keep a single prefix.
    @NonNull
    private static ResourceValue parseResource(@Nullable JsonObject jsonObject) {
        /**
         * "type": "local" | "remote",
         * "value": path,
         * "checksum": string
         */
        String checksum = JsonUtils.getString(jsonObject, "checksum");
        String value = JsonUtils.getString(jsonObject, "value");
        String typeString = JsonUtils.getString(jsonObject, "type");
        ResourceType rType = "remote".equals(typeString) ? ResourceType.REMOTE : ResourceType.LOCAL;
        // local resources are resolved under the resource folder
        if (
                rType.equals(ResourceType.LOCAL) &&
                        !TextUtils.isEmpty(value) &&
                        !value.startsWith("autopilot/resource/")
        ) {
            value = "autopilot/resource/" + value;
        }

        return new ResourceValue(value, checksum, rType);
    }

    // Parses every entry under topics into a Response, using the JSON key as its id. A non-object
    // entry still produces a Response, built from an empty object, so the list has one item per
    // key. A missing topics object gives an empty list.
    @NonNull
    public static List<Response> parseTopics(@NonNull JsonObject jsonObject) {
        List<Response> topics = new ArrayList<>();
        JsonObject topicList = JsonUtils.getJsonObject(jsonObject, "topics");
        if (topicList == null) {
            return topics;
        }
        for (Map.Entry<String, JsonElement> entry : topicList.entrySet()) {
            JsonObject convertEntry = JsonUtils.toJsonObjectOrNull(entry.getValue());
            String id = entry.getKey();
            Response topic = convertEntry == null ?
                    parseTopic(id, new JsonObject()) :
                    parseTopic(id, convertEntry);
            topics.add(topic);
        }

        return topics;
    }

    // Builds a Response from one topic object. The case id comes from case_id, or from config_id
    // when case_id is empty. params is optional: when absent the Response gets a null Table; when
    // present, ver defaults to 0, and each param_keys item needs both an index and a non-empty
    // name, with a later duplicate name replacing an earlier one. This params layout is an array
    // of name/index pairs, unlike the key-to-rank object that parseParamConfig reads.
    @NonNull
    public static Response parseTopic(@NonNull String id, @NonNull JsonObject jsonObject) {
        /**
         * "case_id": string,
         * "config_id": string,
         * "topic_type": "life_time",
         * "case_type": "abtest",
         * "params": {
         * "ver": 1,
         * "param_keys": [
         * {"name": "test_NI", "index": 0},
         * {"name": "test_ST", "index": 1},
         * ]
         * },
         * "events": [],
         * "app_events": [],
         * "variations": {
         * "var_name_1": {...},
         * "var_name_2": {...},
         * }
         */
        String norsaTec = JsonUtils.getString(jsonObject, "case_id");
        norsaTec = TextUtils.isEmpty(norsaTec) ? JsonUtils.getString(jsonObject, "config_id") : norsaTec;
        Verdict verdict = parseTopicType(JsonUtils.getString(jsonObject, "topic_type"));
        JsonObject paramsJson = JsonUtils.getJsonObject(jsonObject, "params");
        Table params = null;
        if (paramsJson != null) {
            Integer rawVersion = JsonUtils.getInt(paramsJson, "ver");
            int version = rawVersion != null ? rawVersion : 0;
            JsonArray jsonArray = JsonUtils.getJsonArray(paramsJson, "param_keys");
            Map<String, Rank> index = new HashMap<>();
            if (jsonArray != null) {
                for (JsonElement je : jsonArray) {
                    JsonObject itemJson = JsonUtils.toJsonObjectOrNull(je);
                    Integer rank = JsonUtils.getInt(itemJson, "index");
                    String key = JsonUtils.getString(itemJson, "name");
                    if (rank != null && !TextUtils.isEmpty(key)) {
                        Rank r = new Rank(key, rank);
                        index.put(key, r);
                    }
                }
            }

            params = new Table(version, index);
        }
        JsonObject variationsJson = JsonUtils.getJsonObject(jsonObject, "variations");
        List<EventPayload<?>> variations = parseVariationList(variationsJson);
        List<String> appEvents = parseAppEventNames(jsonObject);
        // Both name lists keep every array element in order, including items that have no name.
        List<String> topicEvents = parseEventNames(jsonObject);
        String ct = JsonUtils.getString(jsonObject, "case_type");
        Level caseType = parseCaseType(ct);

        return new Response(
                id,
                norsaTec,
                verdict,
                params,
                variations,
                topicEvents,
                appEvents,
                caseType
        );
    }

    // Maps case_type text to a Level; any text other than abtest or text_rtot, such as "rule",
    // gives TYPE_B. key must be non-null for the String switch.
    @NonNull
    public static Level parseCaseType(String key) {
        switch (key) {
            case "abtest":
                return Level.TYPE_A;
            case "text_rtot":
                return Level.TYPE_C;
            default:
                return Level.TYPE_B;
        }
    }

    // Inverse of parseCaseType: TYPE_B and any other level write "rule", which parses back to
    // TYPE_B through the default branch.
    @SuppressWarnings("DataFlowIssue")
    @NonNull
    public static String caseTypeToKey(Level caseType) {
        if (Level.TYPE_C.equals(caseType)) {
            return "text_rtot";
        }
        if (Level.TYPE_A.equals(caseType)) {
            return "abtest";
        }
        return "rule";
    }

    // Collects the name field of each events item without filtering, so a non-object item, or one
    // lacking name, adds whatever getString returns for it, and list positions follow the array.
    @NonNull
    private static List<String> parseEventNames(@NonNull JsonObject jsonObject) {
        List<String> events = new ArrayList<>();
        JsonArray eventList = JsonUtils.getJsonArray(jsonObject, "events");
        if (eventList != null) {
            for (JsonElement je : eventList) {
                JsonObject itemJson = JsonUtils.toJsonObjectOrNull(je);
                String ek = JsonUtils.getString(itemJson, "name");
                events.add(ek);
            }
        }

        return events;
    }

    // Same as parseEventNames, but reads the app_events array.
    @NonNull
    private static List<String> parseAppEventNames(@NonNull JsonObject jsonObject) {
        List<String> appEvents = new ArrayList<>();
        JsonArray eventList = JsonUtils.getJsonArray(jsonObject, "app_events");
        if (eventList != null) {
            for (JsonElement je : eventList) {
                JsonObject itemJson = JsonUtils.toJsonObjectOrNull(je);
                String ek = JsonUtils.getString(itemJson, "name");
                appEvents.add(ek);
            }
        }

        return appEvents;
    }

    /**
     * For event
     */
    @Nullable
    public static EventData parseTrackEvent(
            @Nullable Long trackerId,
            @NonNull String input,
            @NonNull String language
    ) {
        /**
         * "id": string,
         * "name": "event_name",
         * "ts": timestamp,
         * "sid": "string_id",
         * "val": 3.6,
         * "needToFix": true,
         * "data": {
         * "tp_id": topic id,
         * "tp_type": "life_time",
         * "ca_id": case id,
         * }
         * // or {
         * "cases": [case id,...],
         * "tp_types": ["life_time",...]
         * }
         * // or null
         */
        JsonObject jsonObject = JsonUtils.parseJsonObject(input);
        // Returns null only when the text does not parse to an object. Each field read below may
        // be missing; missing values fall back to null, false or 0 as the code shows.
        if (jsonObject == null) {
            return null;
        }
        String name = JsonUtils.getString(jsonObject, "name");
        String id = JsonUtils.getString(jsonObject, "id");
        String stringId = JsonUtils.getString(jsonObject, "sid");
        Double val = JsonUtils.getDouble(jsonObject, "val");
        Long timestamp = JsonUtils.getLong(jsonObject, "ts");
        Boolean needToFix = JsonUtils.getBoolean(jsonObject, "needToFix");
        needToFix = needToFix != null ? needToFix : false;
        JsonObject caseJson = JsonUtils.getJsonObject(jsonObject, "data");
        // The data object decides the variant. No data gives VARIANT_A with no items. A topic_id
        // key selects a VARIANT_B form with long key names. A tp_id key selects the short-key
        // VARIANT_B form that trackEventToJson writes. Any other object is read as VARIANT_A with
        // parallel cases and tp_types arrays.
        EventDataBuilder builder;
        if (caseJson == null) {
            builder = new EventDataBuilder(name, Variant.VARIANT_A);
        } else if (caseJson.has("topic_id")) {
            builder = new EventDataBuilder(name, Variant.VARIANT_B);
            String topicId = JsonUtils.getString(caseJson, "topic_id");
            String caseId = JsonUtils.getString(caseJson, "case_id");
            String topicType = JsonUtils.getString(caseJson, "topic_type");
            Verdict verdict = parseTopicType(topicType);
            builder.addItem(new ItemKey(topicId, caseId, verdict));
        } else if (caseJson.has("tp_id")) {
            builder = new EventDataBuilder(name, Variant.VARIANT_B);
            String topicId = JsonUtils.getString(caseJson, "tp_id");
            String caseId = JsonUtils.getString(caseJson, "ca_id");
            Verdict verdict = parseTopicType(JsonUtils.getString(caseJson, "tp_type"));
            builder.addItem(new ItemKey(topicId, caseId, verdict));
        } else {
            builder = new EventDataBuilder(name, Variant.VARIANT_A);
            JsonArray arrayCase = JsonUtils.getJsonArray(caseJson, "cases");
            JsonArray arrayType = JsonUtils.getJsonArray(caseJson, "tp_types");
            if (arrayCase != null) {
                // Types are matched by index. With cases ["c1","c2"] and tp_types ["life_time"],
                // c1 gets SUCCESS, and c2 gets a null type and a logged warning. With no tp_types
                // array, every case gets a null type and no warning is logged.
                int size = arrayCase.size();
                for (int index = 0; index < size; index++) {
                    String caseName = JsonUtils.toStringOrEmpty(arrayCase.get(index));
                    Verdict type = null;
                    if (arrayType != null) {
                        if (arrayType.size() > index) {
                            String tn = JsonUtils.toStringOrEmpty(arrayType.get(index));
                            type = parseTopicType(tn);
                        } else {
                            Logger2.warn("AP_ConfigParseUtils fromJson cases.length does not equal topicTypes.length \ncases: " + arrayCase.toString() + "\ntopicTypes: " + arrayType.toString());
                        }
                    }
                    // Items in the array form carry no topic id, only the case name and its type.
                    builder.addItem(new ItemKey(null, caseName, type));
                }
            }
        }

        // The tracker id is narrowed to int for the priority, so only its low 32 bits are kept; a
        // null tracker id leaves the priority unset here.
        if (trackerId != null) {
            builder.setPriority(trackerId.intValue());
        }

        // Field names change on the way in: id goes to setCaseId, needToFix to setEnabled, sid to
        // setTag and val to setScore. A missing timestamp becomes 0.
        return builder
                .setCaseId(id)
                .setEnabled(needToFix)
                .setTag(stringId)
                .setScore(val)
                .setTimestamp(timestamp == null ? 0 : timestamp)
                .setLanguage(language)
                .build();
    }

    /**
     * "field": "text_field",
     * "content_type": "string",
     * "select_value": [{"name": "1"},...]
     */
    @Nullable
    public static ContentBlock parseEventField(@NonNull String input) {
        // Empty input gives null. Otherwise a ContentBlock is returned, with items gathered from
        // select_value when that array is present.
        if (TextUtils.isEmpty(input)) {
            return null;
        }
        JsonObject jsonObject = JsonUtils.parseJsonObject(input);
        List<ContentBlock.ContentItem> selectList = new ArrayList<>();
        // { "field": "text_field",
        String field = JsonUtils.getString(jsonObject, "field");
        // "content_type": "string",
        String fieldType = JsonUtils.getString(jsonObject, "content_type");
        // "select_value": [{"name": "1"},...]
        JsonArray selectValue = JsonUtils.getJsonArray(jsonObject, "select_value");
        if (selectValue != null) {
            for (JsonElement je : selectValue) {
                JsonObject itemJson = JsonUtils.toJsonObjectOrNull(je);
                String name = null;
                // For number fields the name is read as a double and turned back into text, so
                // {"name": 1} becomes "1.0". For other types the name is read as a string. Items
                // whose name ends up null or empty are dropped.
                if ("number".equals(fieldType)) {
                    Double tempName = JsonUtils.getDouble(itemJson, "name");
                    name = tempName != null ? tempName.toString() : null;
                } else {
                    name = JsonUtils.getString(itemJson, "name");
                }
                if (!TextUtils.isEmpty(name)) {
                    selectList.add(new ContentBlock.ContentItem(name));
                }
            }
        }

        // The content_type text is mapped to a ContentType by parseFieldType, which falls back to
        // ERROR for unknown text.
        return new ContentBlock(field, parseFieldType(fieldType), selectList);
    }

    /**
     * config value to json string
     */
    @NonNull
    public static String eventFieldToJson(@NonNull ContentBlock input) {
        /**
         * "field": "text_field",
         * "content_type": "string",
         * "select_value": [{"name": "1"},...]
         */
        JsonObject jsonObject = new JsonObject();
        // "field": "text_field",
        jsonObject.addProperty("field", input.getKey());
        // "content_type": "string",
        jsonObject.addProperty("content_type", fieldTypeName(input.getType()));
        // "select_value": [{"name": "1"},...]
        JsonArray selectValue = new JsonArray();
        // Item values are always written as string names, whatever the field's content type, and
        // content_type comes from fieldTypeName.
        for (ContentBlock.ContentItem cb : input.getItems()) {
            JsonObject itemJson = new JsonObject();
            itemJson.addProperty("name", cb.getValue());
            selectValue.add(itemJson);
        }
        jsonObject.add("select_value", selectValue);

        return jsonObject.toString();
    }

    // Inverse of parseFieldType for the four known types. ERROR or any other type gives "", which
    // parseFieldType maps back to ERROR.
    @SuppressWarnings("SameReturnValue")
    @NonNull
    private static String fieldTypeName(@NonNull ContentBlock.ContentType type) {
        if (ContentBlock.ContentType.ARTICLE.equals(type)) {
            return "string";
        }
        if (ContentBlock.ContentType.VIDEO.equals(type)) {
            return "number";
        }
        if (ContentBlock.ContentType.GALLERY.equals(type)) {
            return "boolean";
        }
        if (ContentBlock.ContentType.AUDIO.equals(type)) {
            return "level";
        }

        return "";
    }

    // fieldType must be non-null for the String switch; any text other than the four known names
    // falls through to ERROR.
    @SuppressWarnings("SameReturnValue")
    @NonNull
    private static ContentBlock.ContentType parseFieldType(@NonNull String fieldType) {
        switch (fieldType) {
            case "level":
                return ContentBlock.ContentType.AUDIO;
            case "number":
                return ContentBlock.ContentType.VIDEO;
            case "boolean":
                return ContentBlock.ContentType.GALLERY;
            case "string":
                return ContentBlock.ContentType.ARTICLE;
        }
        return ContentBlock.ContentType.ERROR;
    }

    /**
     * config value to json string
     */
    @SuppressWarnings("DataFlowIssue")
    @NonNull
    public static String userPropertiesToJson(@NonNull ConfigSnapshot input) {
        /**
         * "KEY_VERSION": 1,
         * "KEY_USER_PROPERTY": {
         * property_name: {
         * "KEY_USER_PROPERTY_CONTENT_TYPE": "",
         * "KEY_USER_PROPERTY_VALUE": ""
         * }
         * }
         */
        JsonObject jsonObject = new JsonObject();
        // "KEY_VERSION": 1
        jsonObject.addProperty("KEY_VERSION", input.getVersion());
        // "KEY_USER_PROPERTY": {
        Map<String, ConfigSnapshot.ConfigEntry> entryMap = input.getEntries();
        // KEY_USER_PROPERTY is written only when the snapshot has entries. parseUserProperties
        // treats its absence as an empty map, so an empty snapshot still round-trips with its
        // version.
        if (entryMap.size() > 0) {
            JsonObject userProperty = new JsonObject();
            for (Map.Entry<String, ConfigSnapshot.ConfigEntry> entry : entryMap.entrySet()) {
                ConfigSnapshot.ConfigEntry ce = entry.getValue();
                JsonObject oneItem = new JsonObject();
                // The content type's own value text is stored so that ContentType.fromValue can
                // restore it when parsing.
                oneItem.addProperty("KEY_USER_PROPERTY_CONTENT_TYPE", ce.getType().getValue());
                // The value is cast to the Java type each content type holds: Boolean for GALLERY,
                // Number for VIDEO, Integer for AUDIO and String for all others. Entries must hold
                // matching values, or the cast throws ClassCastException.
                if (ContentBlock.ContentType.GALLERY.equals(ce.getType())) {
                    oneItem.addProperty("KEY_USER_PROPERTY_VALUE", (Boolean) ce.getValue());
                } else if (ContentBlock.ContentType.VIDEO.equals(ce.getType())) {
                    oneItem.addProperty("KEY_USER_PROPERTY_VALUE", (Number) ce.getValue());
                } else if (ContentBlock.ContentType.AUDIO.equals(ce.getType())) {
                    oneItem.addProperty("KEY_USER_PROPERTY_VALUE", (Integer) ce.getValue());
                } else {
                    oneItem.addProperty("KEY_USER_PROPERTY_VALUE", (String) ce.getValue());
                }
                userProperty.add(entry.getKey(), oneItem);
            }
            jsonObject.add("KEY_USER_PROPERTY", userProperty);
        }

        return jsonObject.toString();
    }

    // Parses a snapshot. A missing KEY_VERSION becomes 0, and a missing KEY_USER_PROPERTY gives an
    // empty map. Each property may be a typed object with content type and value keys, or a bare
    // JSON primitive whose type is inferred. Arrays, JSON nulls and objects with an unrecognized
    // content type are skipped.
    @NonNull
    public static ConfigSnapshot parseUserProperties(@NonNull String input) {
        /**
         * "KEY_VERSION": 1,
         * "KEY_USER_PROPERTY": {
         * property_name: {
         * "KEY_USER_PROPERTY_CONTENT_TYPE": "",
         * "KEY_USER_PROPERTY_VALUE": ""
         * }
         * }
         */
        JsonObject jsonObject = JsonUtils.parseJsonObject(input);
        Map<String, ConfigSnapshot.ConfigEntry> entryMap = new HashMap<>();
        Integer rawVersion = JsonUtils.getInt(jsonObject, "KEY_VERSION");
        JsonObject userProperty = JsonUtils.getJsonObject(jsonObject, "KEY_USER_PROPERTY");
        int version = rawVersion != null ? rawVersion : 0;
        // Putting an empty object in place of a missing one lets the loop run zero times instead
        // of needing a separate null branch.
        for (Map.Entry<String, JsonElement> je : (userProperty == null ? new JsonObject() : userProperty).entrySet()) {
            if (je.getValue().isJsonObject()) {
                JsonObject item = je.getValue().getAsJsonObject();
                String type = JsonUtils.getString(item, "KEY_USER_PROPERTY_CONTENT_TYPE");
                ContentBlock.ContentType contentType = ContentBlock.ContentType.fromValue(type);
                if (ContentBlock.ContentType.GALLERY.equals(contentType)) {
                    ConfigSnapshot.ConfigEntry pce = new ConfigSnapshot.ConfigEntry(ContentBlock.ContentType.GALLERY);
                    // Typed values are read with the getter for their content type, so AUDIO
                    // stores what getInt returns, VIDEO what getDouble returns, and ARTICLE what
                    // getString returns.
                    pce.setValue(JsonUtils.getBoolean(item, "KEY_USER_PROPERTY_VALUE"));
                    entryMap.put(je.getKey(), pce);
                } else if (ContentBlock.ContentType.AUDIO.equals(contentType)) {
                    ConfigSnapshot.ConfigEntry pce = new ConfigSnapshot.ConfigEntry(ContentBlock.ContentType.AUDIO);
                    pce.setValue(JsonUtils.getInt(item, "KEY_USER_PROPERTY_VALUE"));
                    entryMap.put(je.getKey(), pce);
                } else if (ContentBlock.ContentType.VIDEO.equals(contentType)) {
                    ConfigSnapshot.ConfigEntry pce = new ConfigSnapshot.ConfigEntry(ContentBlock.ContentType.VIDEO);
                    pce.setValue(JsonUtils.getDouble(item, "KEY_USER_PROPERTY_VALUE"));
                    entryMap.put(je.getKey(), pce);
                } else if (ContentBlock.ContentType.ARTICLE.equals(contentType)) {
                    ConfigSnapshot.ConfigEntry pce = new ConfigSnapshot.ConfigEntry(ContentBlock.ContentType.ARTICLE);
                    pce.setValue(JsonUtils.getString(item, "KEY_USER_PROPERTY_VALUE"));
                    entryMap.put(je.getKey(), pce);
                }
            } else if (je.getValue().isJsonPrimitive()) {
                JsonPrimitive item = je.getValue().getAsJsonPrimitive();
                if (item.isBoolean()) {
                    ConfigSnapshot.ConfigEntry pce = new ConfigSnapshot.ConfigEntry(ContentBlock.ContentType.GALLERY);
                    pce.setValue(item.getAsBoolean());
                    entryMap.put(je.getKey(), pce);
                } else if (item.isNumber()) {
                    Number tempValue = item.getAsNumber();
                    ConfigSnapshot.ConfigEntry pce = new ConfigSnapshot.ConfigEntry(ContentBlock.ContentType.VIDEO);
                    pce.setValue(tempValue);
                    entryMap.put(je.getKey(), pce);
                } else if (item.isString()) {
                    ConfigSnapshot.ConfigEntry pce = new ConfigSnapshot.ConfigEntry(ContentBlock.ContentType.ARTICLE);
                    pce.setValue(item.getAsString());
                    entryMap.put(je.getKey(), pce);
                }
            }
        }

        return new ConfigSnapshot(entryMap, version);
    }

    // Parses the text and hands the object to JsonUtils.parseNamedValueSet. A null result here
    // makes parseTypedParam drop the whole entry.
    @Nullable
    public static NamedValueSet parseReference(@NonNull String reference) {
        JsonObject jsonObject = JsonUtils.parseJsonObject(reference);
        return JsonUtils.parseNamedValueSet(jsonObject);
    }

    /**
     * config value to json string
     */
    @SuppressWarnings("DataFlowIssue")
    @NonNull
    public static String referenceToJson(@NonNull NamedValueSet reference) {
        JsonElement jsonObject = JsonUtils.namedValueSetToJson(reference);
        // "" stands for a reference that namedValueSetToJson could not convert.
        return jsonObject != null ? jsonObject.toString() : "";
    }

    // Reads one typed entry. The type field is matched against the simple class name of each
    // PrimitiveKey's type, and the value is read with the matching getter. Missing numbers become
    // 0 and a missing boolean false, while strings are kept as read. Snapshot and named-value-set
    // values are themselves JSON text stored as strings, and are parsed again. Unparsable input,
    // an unknown type or an unreadable named value set gives null.
    @Nullable
    public static ValueSource.ValueEntry parseTypedParam(@NonNull String input) {
        /**
         * type: string,
         * key: Key,
         * value: Any
         */
        JsonObject jsonFrom = JsonUtils.parseJsonObject(input);
        if (jsonFrom == null) {
            return null;
        }
        String type = JsonUtils.getString(jsonFrom, "type");
        String key = JsonUtils.getString(jsonFrom, "key");
        ValueSource.ValueEntry entry;
        // The match uses the same getSimpleName text that typedParamToJson writes, so reading and
        // writing stay in step only while each PrimitiveKey has a distinct simple class name.
        if (PrimitiveKey.STRING_KEY.getType().getSimpleName().equals(type)) {
            String value = JsonUtils.getString(jsonFrom, "value");
            entry = new ValueSource.ValueEntry(key, value, PrimitiveKey.STRING_KEY);
        } else if (PrimitiveKey.DOUBLE_KEY.getType().getSimpleName().equals(type)) {
            Double value = JsonUtils.getDouble(jsonFrom, "value");
            value = value != null ? value : 0;
            entry = new ValueSource.ValueEntry(key, value, PrimitiveKey.DOUBLE_KEY);
        } else if (PrimitiveKey.BOOLEAN_KEY.getType().getSimpleName().equals(type)) {
            Boolean value = JsonUtils.getBoolean(jsonFrom, "value");
            value = value != null ? value : false;
            entry = new ValueSource.ValueEntry(key, value, PrimitiveKey.BOOLEAN_KEY);
        } else if (PrimitiveKey.INTEGER_KEY.getType().getSimpleName().equals(type)) {
            Integer value = JsonUtils.getInt(jsonFrom, "value");
            value = value != null ? value : 0;
            entry = new ValueSource.ValueEntry(key, value, PrimitiveKey.INTEGER_KEY);
        } else if (PrimitiveKey.CONFIG_SNAPSHOT_KEY.getType().getSimpleName().equals(type)) {
            String value = JsonUtils.getString(jsonFrom, "value");
            // The nested snapshot text is parsed on its own, so its version and entries travel
            // inside this entry's value string.
            ConfigSnapshot value2 = parseUserProperties(value);
            entry = new ValueSource.ValueEntry(key, value2, PrimitiveKey.CONFIG_SNAPSHOT_KEY);
        } else if (PrimitiveKey.LONG_KEY.getType().getSimpleName().equals(type)) {
            Long value = JsonUtils.getLong(jsonFrom, "value");
            value = value != null ? value : 0;
            entry = new ValueSource.ValueEntry(key, value, PrimitiveKey.LONG_KEY);
        } else if (PrimitiveKey.NAMED_VALUE_SET_KEY.getType().getSimpleName().equals(type)) {
            String value = JsonUtils.getString(jsonFrom, "value");
            NamedValueSet namedValueSet = parseReference(value);
            if (namedValueSet == null) {
                return null;
            }
            entry = new ValueSource.ValueEntry(key, namedValueSet, PrimitiveKey.NAMED_VALUE_SET_KEY);
        } else {
            return null;
        }

        return entry;
    }

    // Writes an entry in the layout parseTypedParam reads, casting the value to the Java type its
    // PrimitiveKey names. Snapshots and named value sets are first serialized to JSON text and
    // stored as string values, which Gson escapes inside the outer document. An unrecognized key
    // type gives "" instead of JSON.
    @NonNull
    public static String typedParamToJson(@NonNull ValueSource.ValueEntry input) {
        /**
         * type: string,
         * key: Key,
         * value: Any
         */
        JsonObject jsonFrom = new JsonObject();
        // type and key are added before the type is checked, but for an unknown type they are
        // discarded when "" is returned.
        jsonFrom.addProperty("type", input.getType().getType().getSimpleName());
        jsonFrom.addProperty("key", input.getKey());
        PrimitiveKey type = input.getType();
        if (PrimitiveKey.STRING_KEY.equals(type)) {
            jsonFrom.addProperty("value", (String) input.getValue());
        } else if (PrimitiveKey.DOUBLE_KEY.equals(type)) {
            jsonFrom.addProperty("value", (Double) input.getValue());
        } else if (PrimitiveKey.BOOLEAN_KEY.equals(type)) {
            jsonFrom.addProperty("value", (Boolean) input.getValue());
        } else if (PrimitiveKey.INTEGER_KEY.equals(type)) {
            jsonFrom.addProperty("value", (Integer) input.getValue());
        } else if (PrimitiveKey.CONFIG_SNAPSHOT_KEY.equals(type)) {
            ConfigSnapshot snapshot = (ConfigSnapshot) input.getValue();
            jsonFrom.addProperty("value", ConfigJson.userPropertiesToJson(snapshot));
        } else if (PrimitiveKey.LONG_KEY.equals(type)) {
            jsonFrom.addProperty("value", (Long) input.getValue());
        } else if (PrimitiveKey.NAMED_VALUE_SET_KEY.equals(type)) {
            NamedValueSet reference = (NamedValueSet) input.getValue();
            jsonFrom.addProperty("value", referenceToJson(reference));
        } else {
            return "";
        }

        return jsonFrom.toString();
    }

    // Parses a map whose values are typed-entry JSON strings, as paramMapToJson writes them. Each
    // value is turned back into text and passed to parseTypedParam, and entries it rejects are
    // skipped, so one bad entry does not drop the map. The result is null only when the outer text
    // is not an object.
    @Nullable
    public static ValueProvider parseParamMap(@NonNull String input) {
        /**
         * key: TypedParam.json
         */
        JsonObject jsonFrom = JsonUtils.parseJsonObject(input);
        if (jsonFrom == null) {
            return null;
        }
        Map<String, ValueSource.ValueEntry> paramMap = new HashMap<>();
        for (Map.Entry<String, JsonElement> je : jsonFrom.entrySet()) {
            String value = JsonUtils.toStringOrEmpty(je.getValue());
            ValueSource.ValueEntry param = parseTypedParam(value);
            if (param == null) {
                continue;
            }
            // The outer JSON key, not the entry's own key field, becomes the map key, matching how
            // paramMapToJson writes it.
            paramMap.put(je.getKey(), param);
        }

        return new ValueProvider(paramMap);
    }

    // Stores each entry under its map key as a string holding typedParamToJson output, so the
    // result is an object of encoded strings rather than nested objects. An entry whose type
    // typedParamToJson does not recognize is stored as the empty string.
    @NonNull
    @SuppressWarnings("DataFlowIssue")
    public static String paramMapToJson(@NonNull ValueProvider paramMap) {
        /**
         * key: TypedParam.json
         */
        JsonObject jsonFrom = new JsonObject();
        Map<String, ValueSource.ValueEntry> entries = paramMap.getEntries();
        for (Map.Entry<String, ValueSource.ValueEntry> ve : entries.entrySet()) {
            ValueSource.ValueEntry entry = ve.getValue();
            String converted = typedParamToJson(entry);
            jsonFrom.addProperty(ve.getKey(), converted);
        }

        return jsonFrom.toString();
    }
}
