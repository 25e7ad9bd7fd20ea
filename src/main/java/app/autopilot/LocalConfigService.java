/*
 * Turns a bundled, encrypted JSON config file into a PageResponse. create() must run first: it
 * captures the context, reads the config file name and the test-environment flag from manifest
 * metadata, and returns false when the name is missing. getPageResponse() then loads the file and,
 * as side effects, writes the remote URLs (integration builds only) and the session end delay into
 * the "PREFS_AUTO_PILOT" preferences. Parsing then proceeds from the trigger intervals through
 * custom audience properties, event names, local test sets and topics. Local test sets nest as
 * test set → Category → Section → LayoutDefinition → Screen → Component, and each level has its
 * own parse method here.
 */
package app.autopilot;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import app.config.json.ConfigJson;
import app.config.json.JsonUtils;
import app.config.json.ManifestReader;
import app.model2.Response;
import app.remote.model.Bounds;
import app.remote.model.ContentBlock;
import app.remote.model.ContentBlock.ContentItem;
import app.remote.model.ContentBlock.ContentType;
import app.remote.model.ContentBlockList;
import app.remote.model.PageResponse;
import app.remote.model.SizeConfig;
import app.remote.model.Template;
import app.remote.model.Template.Category;
import app.remote.model.Template.LayoutDefinition;
import app.remote.model.Template.LayoutDefinition.Screen;
import app.remote.model.Template.LayoutDefinition.ScreenMode;
import app.remote.model.Template.LayoutDefinition.ScreenType;
import app.remote.model.Template.Section;
import logging.Logger2;
import model.BundledConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * AutoPilot用ローカル設定実装
 */
public class LocalConfigService extends BundledConfig {
    /**
     * Set only by create() once the file name is found, and passed to readEncryptedJson when the
     * file is loaded; it stays false if create() returns early.
     */
    private boolean isTestEnvironment = false;
    /**
     * Set only by create(). create() must return true before getPageResponse() is called, or there
     * is no file name to load.
     */
    private String configFileName;
    /**
     * Captured in create() and used by loadDefaultConfig in place of calling getContext() again.
     */
    private Context context2;

    /**
     * 文字列リストをパースします。
     *
     * @param jArray JSON配列オブジェクト
     */
    private @NonNull List<String> parseStringList(@NonNull JsonArray jArray) {
        // Builds a new list, keeping the array order and skipping entries whose string is null or
        // empty, so ["a", "", "b"] yields [a, b].
        List<String> list = new ArrayList<>();
        for (int i = 0; i < jArray.size(); i++) {
            String v = JsonUtils.getStringAt(jArray, i);
            // リストに値を格納します。
            if (!TextUtils.isEmpty(v)) {
                list.add(v);
            }
        }
        return list;
    }

    /**
     * テストセットをパースします。
     *
     * @param jObject JsonObject
     * @param jArray  ケース順序のJSON配列
     */
    private @NonNull Category parseTestSet(
            @NonNull String key,
            @NonNull JsonObject jObject,
            @NonNull JsonArray jArray
    ) {
        // ケースを格納するMap
        Map<String, Section> caseMap = new HashMap<>();

        // Each key of the test set object names a case; values that are not JSON objects are
        // skipped. The HashMap drops JSON order, so order is supplied separately by the array.
        for (Map.Entry<String, JsonElement> entry : jObject.entrySet()) {
            JsonObject caseObj = JsonUtils.toJsonObjectOrNull(entry.getValue());
            if (caseObj != null) {
                String caseKey = entry.getKey();
                Section aCase = parseTestCase(key, caseKey, caseObj);
                // A repeated case key would overwrite the earlier Section, though a JsonObject
                // already holds each key only once.
                caseMap.put(caseKey, aCase);
            }
        }

        // The order list comes from local_testsets_order and is stored as parsed; it is not
        // compared with the keys in caseMap.
        return new Category(key, caseMap, parseStringList(jArray));
    }

    /**
     * ルールオペレータ(String op)からパースします
     *
     * @param s オペレータ文字列
     * @return オペレータ
     */
    private @NonNull ScreenType parseOperator(@NonNull String s) {
        // オペレータ
        final ScreenType operator;
        // 演算子別の値
        switch (s) {
            // Maps the short operator codes to ScreenType values: ne→DETAIL, in→GRID, ni→BANNER,
            // gt→SEARCH, ge→PROFILE, lt→SETTINGS, le→LIST.
            case "ne":
                operator = ScreenType.DETAIL;
                break;
            case "in":
                operator = ScreenType.GRID;
                break;
            case "ni":
                operator = ScreenType.BANNER;
                break;
            case "gt":
                operator = ScreenType.SEARCH;
                break;
            case "ge":
                operator = ScreenType.PROFILE;
                break;
            case "lt":
                operator = ScreenType.SETTINGS;
                break;
            case "le":
                operator = ScreenType.LIST;
                break;
            default:
                // Any other string, including an empty one, becomes HOME.
                operator = ScreenType.HOME;
                break;
        }
        return operator;
    }

    /**
     * 論理演算子をパースします。
     *
     * @param s 論理演算子文字列
     * @return 論理演算子
     */
    private @NonNull LayoutDefinition.ScreenMode parseLogicalOperator(@NonNull String s) {
        // Only the exact string "or" gives SECONDARY; "and", "OR", an empty string or null all
        // give PRIMARY.
        return ("or".equals(s)) ? ScreenMode.SECONDARY : ScreenMode.PRIMARY;
    }

    /**
     * 条件オブジェクトをパースします。
     *
     * @param jObject 条件JSONオブジェクト
     */
    private @NonNull Screen.Component parseCondition(@NonNull JsonObject jObject) {
        // 演算子を取得する。
        String op = JsonUtils.getString(jObject, "op");
        // The operator is resolved before the value, so a condition whose value cannot be read
        // still keeps its operator.
        ScreenType operator = parseOperator(op);

        // 値はJsonArrayか?
        JsonElement values = new JsonPrimitive("");
        try {
            // JsonObject.get returns null when "value" is absent, and that null is replaced below,
            // so every later branch works with a non-null element.
            values = jObject.get("value");
        } catch (Exception e) {
            // NOP
        }
        // 値がない場合は空文字とする。
        if (values == null) {
            values = new JsonPrimitive("");
        }

        // 値の型別処理
        if (values.isJsonArray()) {
            // 配列型パース
            List<String> govs = new ArrayList<>();

            // An array value becomes a list of strings in the same order. Unlike parseStringList,
            // empty entries are kept, so ["x", ""] gives [x, ""].
            JsonArray jArray = values.getAsJsonArray();
            for (JsonElement jsonElement : jArray) {
                String s = JsonUtils.toStringOrEmpty(jsonElement);
                govs.add(s);
            }
            return new Screen.Component<>(operator, govs);

        } else if (values.isJsonPrimitive()) {
            // A string primitive produces a String payload, a number produces an int payload, and
            // a boolean produces an empty string.
            JsonPrimitive primitive = values.getAsJsonPrimitive();
            if (primitive.isString()) {
                String str = JsonUtils.toStringOrEmpty(values);
                return new Screen.Component<>(operator, str);
            } else if (primitive.isNumber()) {
                Integer intVal = JsonUtils.toIntOrNull(values);
                // When the number cannot be read as an Integer, 0 is used; for example a value of
                // 5 gives 5, and a missing integer gives 0.
                int v = intVal == null ? 0 : intVal;
                return new Screen.Component<>(operator, v);
            } else {
                // それ以外の型は空文字とする。
                return new Screen.Component<>(operator, "");
            }
        } else {
            // それ以外の型は空文字とする。
            return new Screen.Component<>(operator, "");
        }
    }

    /**
     * ルールグループをパースします。
     *
     * @param name             ルール名
     * @param initialRulesObj ルールJSONオブジェクト
     */
    private @NonNull Screen parseRuleGroup(@NonNull String name, @NonNull JsonObject initialRulesObj) {
        // The "operation" string decides whether the conditions are combined as PRIMARY or
        // SECONDARY, through parseLogicalOperator.
        String step = JsonUtils.getString(initialRulesObj, "operation");
        JsonArray values = JsonUtils.getJsonArray(initialRulesObj, "values");
        if (values == null) {
            // A missing "values" array gives a group with no conditions instead of failing.
            values = new JsonArray();
        }
        // ルールリスト
        List<Screen.Component<?>> rules = new ArrayList<>();

        for (JsonElement jsonElement : values) {
            JsonObject jObject = JsonUtils.toJsonObjectOrNull(jsonElement);
            if (jObject == null) {
                // Non-object elements are replaced by empty objects, so every array element still
                // adds exactly one condition and the list keeps the same length as the JSON array.
                jObject = new JsonObject();
            }
            Screen.Component rule = parseCondition(jObject);
            rules.add(rule);
        }
        // ルールを生成します。
        return new Screen(name, parseLogicalOperator(step), rules);
    }

    /**
     * オーディエンスオブジェクトをパースします。
     *
     * @param jObject オーディエンスJSONオブジェクト
     */
    private @NonNull LayoutDefinition parseAudience(@NonNull JsonObject jObject) {
        // ルールのパース
        Map<String, Screen> rules = new HashMap<>();
        // Each key of the audience object becomes a named rule group. Non-object values become
        // empty groups, with the default logical operator and no conditions.
        for (Map.Entry<String, JsonElement> entry : jObject.entrySet()) {
            JsonObject obj = JsonUtils.toJsonObjectOrNull(entry.getValue());
            if (obj == null) {
                obj = new JsonObject();
            }
            String ruleKey = entry.getKey();
            Screen group = parseRuleGroup(ruleKey, obj);
            rules.put(ruleKey, group);
        }
        // Under an empty audience object, the LayoutDefinition holds an empty rule map.
        return new LayoutDefinition(rules);
    }

    /**
     * トリガー設定をパースします。
     *
     * @param jObject トリガー設定JSONオブジェクト
     */
    private @NonNull SizeConfig parseTriggerConfig(@NonNull JsonObject jObject) {
        // トリガー設定JSONオブジェクト
        JsonObject va = JsonUtils.getJsonObject(jObject, "app_meta");
        // Reads app_meta.remote_config_trigger_interval_secs. The three interval values go
        // straight into Bounds in the order cus_audience, connectivity, timer, and no defaults are
        // applied here.
        JsonObject o = JsonUtils.getJsonObject(va, "remote_config_trigger_interval_secs");
        return new SizeConfig(
                new Bounds(
                        JsonUtils.getInt(o, "cus_audience"),
                        JsonUtils.getInt(o, "connectivity"),
                        JsonUtils.getInt(o, "timer")
                )
        );
    }

    /**
     * カスタム属性定義をパースします。
     *
     * @param jObject カスタム属性定義JSONオブジェクト
     */
    private @NonNull ContentBlockList parseCustomProperties(@NonNull JsonObject jObject) {
        // カスタム属性定義をリスト
        List<ContentBlock> list = new ArrayList<>();
        // JSONの展開
        JsonArray array = JsonUtils.getJsonArray(jObject, "custom_audience_properties");
        // When the array is absent, the result is an empty ContentBlockList.
        if (array != null) {
            for (JsonElement elem : array) {
                // カスタム属性定義JSONオブジェクト
                JsonObject o = JsonUtils.toJsonObjectOrNull(elem);
                String field = JsonUtils.getString(o, "field");
                String contentType = JsonUtils.getString(o, "content_type");
                final ContentType c;
                // The content_type strings are mapped as level→AUDIO, number→VIDEO,
                // boolean→GALLERY; every other string becomes ARTICLE.
                switch (contentType) {
                    case "level":
                        c = ContentType.AUDIO;
                        break;
                    case "number":
                        c = ContentType.VIDEO;
                        break;
                    case "boolean":
                        c = ContentType.GALLERY;
                        break;
                    default:
                        c = ContentType.ARTICLE;
                        break;
                }
                JsonArray selectValues = JsonUtils.getJsonArray(o, "select_value");
                List<ContentItem> selectList = new ArrayList<>();
                if (selectValues != null) {
                    for (JsonElement selectValue : selectValues) {
                        JsonObject sv = JsonUtils.toJsonObjectOrNull(selectValue);
                        String v = JsonUtils.getString(sv, "key");
                        // Selectable values without a non-empty "key" are dropped, so a property
                        // can end up with an empty select list.
                        if (!TextUtils.isEmpty(v)) {
                            selectList.add(new ContentItem(v));
                        }
                    }
                }
                // One ContentBlock is added per array element, in array order.
                list.add(new ContentBlock(field, c, selectList));
            }
        }
        return new ContentBlockList(
                list
        );
    }

    /**
     * リモートURLの保存を行います。
     *
     * @param jsonObj JSONオブジェクト
     */
    private void saveRemoteUrls(@NonNull JsonObject jsonObj) {
        // リモートURL
        String dlUrl = JsonUtils.getString(jsonObj, "integration_get_url");
        String ulUrl = JsonUtils.getString(jsonObj, "integration_submit_url");

        // エディタ
        SharedPreferences.Editor edit = getPrefs().edit();
        // An empty or missing URL removes the stored key rather than writing an empty string, so a
        // URL left over from an earlier config does not survive.
        if (TextUtils.isEmpty(dlUrl)) {
            edit.remove("prefs_key_remote_config_download_url");
        } else {
            edit.putString("prefs_key_remote_config_download_url", dlUrl);
        }
        if (TextUtils.isEmpty(ulUrl)) {
            edit.remove("prefs_key_remote_config_upload_url");
        } else {
            edit.putString("prefs_key_remote_config_upload_url", ulUrl);
        }
        // Both URL changes are committed together with one asynchronous apply.
        edit.apply();
    }

    private void saveSessionEndDelay(JsonObject jsonObj) {
        // app_meta要素の取得
        JsonObject appMeta = JsonUtils.getJsonObject(jsonObj, "app_meta");
        // 値の取り出し
        Integer sessionEndDelay = JsonUtils.getInt(appMeta, "session_end_delay");

        // Same rule as the URLs: a missing delay deletes the stored value, so only the current
        // config's setting is kept.
        if (sessionEndDelay != null) {
            getPrefs().edit()
                    .putInt("prefs_key_session_end_delay", sessionEndDelay)
                    .apply();
        } else {
            getPrefs().edit()
                    .remove("prefs_key_session_end_delay")
                    .apply();
        }
    }

    private @NonNull List<String> parseEventNames(@NonNull JsonObject jObject) {
        ArrayList<String> a = new ArrayList<>();
        // Listの処理
        JsonArray appEvents = JsonUtils.getJsonArray(jObject, "app_events");
        if (appEvents != null) {
            // Every element contributes its "name" with no empty-string filter, so the list has
            // one entry per array element, in order.
            for (JsonElement it : appEvents) {
                JsonObject obj = JsonUtils.toJsonObjectOrNull(it);
                String name =  JsonUtils.getString(obj, "name");
                a.add(name);
            }
        }
        return a;
    }

    /**
     * AutoPilot用のsharedPrefsを返す
     *
     * @return sharedPrefsのインスタンス
     */
    private SharedPreferences getPrefs() {
        // This is the same file name that UserPropertyStore uses for its main preferences when its
        // tag suffix is empty.
        return getContext().getSharedPreferences("PREFS_AUTO_PILOT", Context.MODE_PRIVATE);
    }

    /**
     * テストデータ定義を取り込む。
     *
     * @param jsonObj JSONオブジェクト
     * @return テストデータ定義
     */
    private @Nullable Template parseLocalTestSets(@NonNull JsonObject jsonObj) {
        // local_testsets要素を取得する。
        JsonObject testSetsObj = JsonUtils.getJsonObject(jsonObj, "local_testsets");
        // Both local_testsets and local_testsets_order must be objects. If either is missing, null
        // is returned instead of an empty Template.
        if (testSetsObj == null) {
            return null;
        }

        // local_testsets_order要素を取得する。
        JsonObject testSetOrderObj = JsonUtils.getJsonObject(jsonObj, "local_testsets_order");
        if (testSetOrderObj == null) {
            return null;
        }

        // 中身を見ていく
        Map<String, Category> testSetMap = new HashMap<>();

        for (Map.Entry<String, JsonElement> entry : testSetsObj.entrySet()) {
            // local_testsets > ~~~ 要素を取得する。
            String testSetKey = entry.getKey();

            JsonObject testObj = JsonUtils.toJsonObjectOrNull(entry.getValue());
            if (testObj != null) {
                // A test set is included only if its value is an object and the order object has
                // an array under the same key. For example, sets {a, b} with order {a} produce a
                // Template holding only a.
                JsonArray testSetOrderArray = JsonUtils.getJsonArray(testSetOrderObj, testSetKey);
                if (testSetOrderArray != null) {
                    Category testSet = parseTestSet(testSetKey, testObj, testSetOrderArray);
                    testSetMap.put(testSetKey, testSet);
                }
            }
        }

        return new Template(testSetMap);
    }

    /**
     * テストケース要素からSectionを生成します。
     *
     * @param testSetName テストセット名
     * @param caseKey    ケースキー
     * @param caseObj    テストケース JSON定義
     * @return テストケース
     */
    private @NonNull Section parseTestCase(
            @NonNull String testSetName,
            @NonNull String caseKey,
            @NonNull JsonObject caseObj
    ) {
        // cases要素を取得する。
        JsonArray casesArray = JsonUtils.getJsonArray(caseObj, "cases");
        // A missing "cases" array gives a Section with no cases.
        if (casesArray == null) {
            casesArray = new JsonArray();
        }
        // ケース要素を格納する配列
        List<Response> cases = new ArrayList<>();

        // テストを取り出す。
        for (JsonElement jsonElement : casesArray) {
            // ケース要素
            JsonObject jsonObject = JsonUtils.toJsonObjectOrNull(jsonElement);
            if (jsonObject != null) {
                // Each case object is parsed as a topic tagged with the test set name. Non-object
                // entries are skipped.
                Response aCase = ConfigJson.parseTopic(testSetName, jsonObject);
                cases.add(aCase);
            }
        }

        // ユーザー最大割合を取り出す。
        Integer maxUserSegmentRatio = JsonUtils.getInt(caseObj, "max_test_user_ratio");
        // A missing max_test_user_ratio gives 0.
        int maxRatio = maxUserSegmentRatio == null ? 0 : maxUserSegmentRatio;

        JsonObject audience = JsonUtils.getJsonObject(caseObj, "audience");
        if (audience == null) {
            // A missing audience is parsed as an empty object, so the Section always has a
            // LayoutDefinition, possibly with no rules.
            audience = new JsonObject();
        }

        return new Section(
                caseKey,
                maxRatio,
                cases,
                parseAudience(audience)
        );
    }

    /**
     * コンテキストと、設定ファイル名を保存します
     *
     * @return 設定ファイル名がマニフェストに定義されていない場合はfalse
     */
    @Override
    public boolean create() {
        // The context is stored before the file name check, so it is set even when create()
        // returns false.
        this.context2 = getContext();

        // 設定ファイル名の取得
        this.configFileName = ManifestReader.getMetaData(getContext())
                .getString("com.briverex.alliance.SDKConfigFileName");

        // A missing or empty file name stops setup here, and the test-environment flag is not
        // read.
        if (TextUtils.isEmpty(configFileName)) {
            Logger2.log("AP_LocalConfigServiceImplcom.wisdom.alliance.SDKConfigFileName is not defined in AndroidManifest.xml");
            return false;
        }

        // テストモードの判定
        isTestEnvironment = ManifestReader.getMetaData(getContext())
                .getBoolean("com.briverex.alliance.IsTestEnvironment", false);

        // Reaching this point means configFileName is non-empty and getPageResponse() has a file
        // to load.
        return true;
    }

    /**
     * デフォルトconfigファイルを取り込む。
     *
     * @param encryptedFileKey 暗号化ファイルキー
     * @return 読み込んだ設定
     */
    private @Nullable JsonObject loadDefaultConfig(@NonNull String encryptedFileKey) {
        // The test flag from create() is passed along with the file key. Any read or parse failure
        // shows up only as a null result.
        final JsonObject config = JsonUtils.readEncryptedJson(
                context2,
                encryptedFileKey,
                isTestEnvironment
        );
        if (config == null) {
            Logger2.log("AP_LocalConfigServiceImpldefaultConfig config parse failed!");
        }
        return config;
    }

    /**
     * コンフィグファイルを取得します。
     *
     * @return レスポンス
     */
    @Override
    public @NonNull PageResponse getPageResponse() {
        // Relies on create() having set configFileName.
        JsonObject config = loadDefaultConfig(configFileName);

        // When loading fails, every field is null except the two list fields, which are empty. No
        // preferences are touched on this path.
        if (config == null) {
            return new PageResponse(
                    null,
                    null,
                    null,
                    null,
                    null,
                    Collections.emptyList(),
                    null,
                    Collections.emptyList()
            );
        } else {
            // URLs are persisted only in integration builds (manifest flag). Otherwise previously
            // stored URLs stay as they were.
            if (ManifestReader.isIntegration(getContext())) {
                // remoteURL永続化
                saveRemoteUrls(config);
            }
            // autopilotId
            Integer autopilotId = JsonUtils.getInt(config, "autopilot_id");
            // appKey
            String appKey = JsonUtils.getString(config, "app_key");
            // jsonId
            String jsonId = JsonUtils.getString(config, "json_id");
            // session_end_delayの保存
            saveSessionEndDelay(config);
            // triggerConfig
            SizeConfig triggerConfig = parseTriggerConfig(config);
            // custom_audience_properties
            ContentBlockList customProperties = parseCustomProperties(config);
            // getEventNames
            @NonNull List<String> eventNames = parseEventNames(config);
            // local_testsets
            Template localTestSets = parseLocalTestSets(config);
            //topics
            @NonNull List<Response> topics = ConfigJson.parseTopics(config);

            // The arguments follow the PageResponse constructor order: ids and key first, then
            // trigger config, custom properties, event names, test sets and topics.
            return new PageResponse(
                    autopilotId,
                    appKey,
                    jsonId,
                    triggerConfig,
                    customProperties,
                    eventNames,
                    localTestSets,
                    topics
            );
        }
    }
}
