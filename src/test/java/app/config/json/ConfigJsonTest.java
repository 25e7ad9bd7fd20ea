/*
 * Checks how ConfigJson parses variation maps, parameter tables, tracked events and topic types;
 * each test feeds it a literal JSON string or a freshly built event and asserts on the parsed
 * objects, with no state shared between tests.
 */
package app.config.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.model2.Table;
import app.model2.Verdict;
import app.model3.EventPayload;
import app.result.ItemKey;
import app.result.Variant;
import data.norsatec.EventDataBuilder;

/** The JsonUtils defaults that ConfigJson's parsing rests on. */
@RunWith(RobolectricTestRunner.class)
public class ConfigJsonTest {

    @Test
    public void variationWithoutTypeIsKeptAsNullWhileTypedOnesParse() {
        // The "untyped" entry has no "type" field, while "words" is typed as a string and holds
        // two values, the second an empty object.
        Map<String, EventPayload<?>> variations = ConfigJson.parseVariations(
                "{\"untyped\":{\"values\":[{\"value\":\"a\"}]},"
                        + "\"words\":{\"type\":\"string\",\"values\":[{\"value\":\"a\"},{}]}}");

        // The untyped key stays in the map but maps to null, so containsKey is what tells it apart
        // from a key that is absent.
        assertTrue(variations.containsKey("untyped"));
        assertNull(variations.get("untyped"));
        EventPayload<?> words = variations.get("words");
        assertNotNull(words);
        // A value without "value" reads as "".
        assertEquals(Arrays.asList("a", ""), words.getParams().getItems());
    }

    @Test
    public void paramConfigSkipsRanksThatAreNoWholeNumbers() {
        // Of the four PARAMS entries only "level" holds a whole number; 1.5, "x" and true are
        // skipped, which leaves one entry at index 3, and with no version in the JSON the version
        // reads 0.
        Table table = ConfigJson.parseParamConfig(
                "{\"PARAMS\":{\"level\":3,\"ratio\":1.5,\"name\":\"x\",\"flag\":true}}");

        assertNotNull(table);
        assertEquals(0, table.getVersion());
        assertEquals(1, table.getEntries().size());
        assertEquals(3, table.getIndex("level"));
    }

    @Test
    public void caseTypesOfAnEventWithSeveralCasesAreReadBack() {
        // A round trip: an event with two cases is written to JSON and parsed back, and the cases
        // must come back in order with each one's type intact.
        String json = ConfigJson.trackEventToJson(new EventDataBuilder("level_start", Variant.VARIANT_A)
                .addItem(new ItemKey(null, "case-1", Verdict.SUCCESS))
                .addItem(new ItemKey(null, "case-2", Verdict.WARNING)).build());

        List<ItemKey> cases = ConfigJson.parseTrackEvent(null, json, "").getCases();
        assertEquals(Verdict.SUCCESS, cases.get(0).getTopicType());
        assertEquals(Verdict.WARNING, cases.get(1).getTopicType());
    }

    @Test
    public void onlyKnownTopicTypesCountAsSuccess() {
        // The name "local_life_time" parses as a known topic type, while an empty name does not.
        assertTrue(ConfigJson.parseTopicType("local_life_time").isSuccess());
        assertFalse(ConfigJson.parseTopicType("").isSuccess());
    }
}
