package app.config.json;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.config2.ConfigSnapshot;
import app.config2.NamedValueSet;
import app.config2.ValueSource;

/**
 * Gson helpers for the SDK's JSON. Every getter accepts a null object and a missing key: objects,
 * arrays and numbers come back as null, strings as "" (the parsers switch on them directly).
 */
public class JsonUtils {

    @Nullable
    public static JsonObject parseJsonObject(@Nullable String input) {
        if (input == null || input.isEmpty()) {
            return null;
        }
        try {
            return toJsonObjectOrNull(JsonParser.parseString(input));
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Nullable
    public static JsonObject getJsonObject(@Nullable JsonObject object, @NonNull String key) {
        return object == null ? null : toJsonObjectOrNull(object.get(key));
    }

    @Nullable
    public static JsonArray getJsonArray(@Nullable JsonObject object, @NonNull String key) {
        JsonElement element = object == null ? null : object.get(key);
        return element != null && element.isJsonArray() ? element.getAsJsonArray() : null;
    }

    /** "" when the object, the key or a primitive value is missing. */
    @NonNull
    public static String getString(@Nullable JsonObject object, @NonNull String key) {
        return toStringOrEmpty(object == null ? null : object.get(key));
    }

    @Nullable
    public static Integer getInt(@Nullable JsonObject object, @NonNull String key) {
        return toIntOrNull(object == null ? null : object.get(key));
    }

    @Nullable
    public static Long getLong(@Nullable JsonObject object, @NonNull String key) {
        BigDecimal number = toNumber(object == null ? null : object.get(key));
        try {
            return number == null ? null : number.longValueExact();
        } catch (ArithmeticException e) {
            return null;
        }
    }

    @Nullable
    public static Double getDouble(@Nullable JsonObject object, @NonNull String key) {
        BigDecimal number = toNumber(object == null ? null : object.get(key));
        return number == null ? null : number.doubleValue();
    }

    @Nullable
    public static Boolean getBoolean(@Nullable JsonObject object, @NonNull String key) {
        return toBooleanOrNull(object == null ? null : object.get(key));
    }

    /** The string items of the array under key; empty when there is none. */
    @NonNull
    public static List<String> getStringList(@Nullable JsonObject object, @NonNull String key) {
        List<String> list = new ArrayList<>();
        JsonArray array = getJsonArray(object, key);
        if (array != null) {
            for (JsonElement element : array) {
                if (isString(element)) {
                    list.add(element.getAsString());
                }
            }
        }
        return list;
    }

    /** The string at index, or null when it is out of range or not a string. */
    @Nullable
    public static String getStringAt(@NonNull JsonArray array, int index) {
        if (index < 0 || index >= array.size()) {
            return null;
        }
        JsonElement element = array.get(index);
        return isString(element) ? element.getAsString() : null;
    }

    @Nullable
    public static JsonObject toJsonObjectOrNull(@Nullable JsonElement element) {
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    /** Only a JSON boolean counts; anything else is null. */
    @Nullable
    public static Boolean toBooleanOrNull(@Nullable JsonElement element) {
        if (element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isBoolean()) {
            return element.getAsBoolean();
        }
        return null;
    }

    /** A whole number that fits an int; fractions, text and overflow are null. */
    @Nullable
    public static Integer toIntOrNull(@Nullable JsonElement element) {
        BigDecimal number = toNumber(element);
        try {
            return number == null ? null : number.intValueExact();
        } catch (ArithmeticException e) {
            return null;
        }
    }

    /** A primitive as text, "" for null, JSON null, objects and arrays. */
    @NonNull
    public static String toStringOrEmpty(@Nullable JsonElement element) {
        return element != null && element.isJsonPrimitive() ? element.getAsString() : "";
    }

    @NonNull
    public static JsonArray listToJsonArray(@NonNull List<String> list) {
        JsonArray array = new JsonArray();
        for (String item : list) {
            array.add(item);
        }
        return array;
    }

    /** Indented JSON for the logs; text that is not JSON is returned as it is. */
    @NonNull
    public static String formatJson(@Nullable JsonElement json) {
        return json == null ? "null" : new GsonBuilder().setPrettyPrinting().create().toJson(json);
    }

    @NonNull
    public static String formatJson(@Nullable String json) {
        try {
            return formatJson(JsonParser.parseString(json));
        } catch (RuntimeException e) {
            return String.valueOf(json);
        }
    }

    /**
     * Reads the SDK's default config asset. The project ships it as plain JSON, so nothing is
     * decrypted and the test-environment flag does not change the read. Null when it cannot be
     * read or is no JSON object.
     */
    @Nullable
    public static JsonObject readEncryptedJson(@NonNull Context context, @NonNull String assetName,
                                               boolean isTestEnvironment) {
        try (InputStream in = context.getAssets().open(assetName)) {
            return readJson(in);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** The JSON object in the file at path, or null when it cannot be read or parsed. */
    @Nullable
    public static JsonObject readJsonFile(@NonNull String path) {
        try (InputStream in = new FileInputStream(path)) {
            return readJson(in);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /**
     * The body every request starts from: each entry of the source under its own key, plus the
     * app's package name.
     */
    @NonNull
    public static JsonObject buildRequestBody(@NonNull Context context, @NonNull ValueSource source) {
        JsonObject body = new JsonObject();
        body.addProperty("package_name", context.getPackageName());
        for (Map.Entry<String, ValueSource.ValueEntry> entry : source.getEntries().entrySet()) {
            Object value = entry.getValue().getValue();
            if (value instanceof NamedValueSet) {
                body.add(entry.getKey(), namedValueSetToJson((NamedValueSet) value));
            } else if (value instanceof Number) {
                body.addProperty(entry.getKey(), (Number) value);
            } else if (value instanceof Boolean) {
                body.addProperty(entry.getKey(), (Boolean) value);
            } else if (value instanceof ConfigSnapshot) {
                body.add(entry.getKey(), parseJsonObject(ConfigJson.userPropertiesToJson((ConfigSnapshot) value)));
            } else {
                body.addProperty(entry.getKey(), String.valueOf(value));
            }
        }
        return body;
    }

    /** Reads {"name": ..., "values": [...]}; null without a name. */
    @Nullable
    public static NamedValueSet parseNamedValueSet(@Nullable JsonObject json) {
        if (json == null || !isString(json.get("name"))) {
            return null;
        }
        Set<String> values = new LinkedHashSet<>(getStringList(json, "values"));
        return new NamedValueSet(json.get("name").getAsString(), values);
    }

    @NonNull
    public static JsonElement namedValueSetToJson(@NonNull NamedValueSet set) {
        JsonObject json = new JsonObject();
        json.addProperty("name", set.getName());
        json.add("values", listToJsonArray(new ArrayList<>(set.getValues())));
        return json;
    }

    @Nullable
    private static JsonObject readJson(@NonNull InputStream in) {
        Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
        return toJsonObjectOrNull(JsonParser.parseReader(reader));
    }

    private static boolean isString(@Nullable JsonElement element) {
        return element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isString();
    }

    /** A JSON number, or a string holding one; null otherwise. */
    @Nullable
    private static BigDecimal toNumber(@Nullable JsonElement element) {
        if (element == null || !element.isJsonPrimitive()) {
            return null;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return null;
        }
        try {
            return new BigDecimal(primitive.getAsString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
