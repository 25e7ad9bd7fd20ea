/*
 * Builds a fresh ServiceManager over the app context, takes its event handler as a
 * ControllerCallback and feeds it RequestConfig objects the way a fetch would. The first test
 * checks that a fetched case overrides the bundled default variation by variation and notifies
 * only that topic's listeners. The second checks that removed topic ids clear the topic's metadata
 * and variables, and that the sampling catalog disables the events it marks.
 */
package app.variation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config.json.ConfigJson;
import app.remote.model.Catalog;
import app.rules.RuleFeature;
import app.session3.ServiceManager;
import controller.ControllerCallback;
import controller.TopicCaseFactory;
import events.BaseEventHandler;
import provider.TopicMetaStore;
import q4.RequestConfig;
import resources.TopicEventMetaStore;
import v4.BaseVariationManager;
import v4.VariationListener;

/**
 * A config reaching the SDK after the bundled one, as the fetch hands it to the account's event
 * handler: the fetched case merged over the default case, and each module updated from its part.
 */
@RunWith(RobolectricTestRunner.class)
public class FetchedConfigTest {

    private ServiceManager sdk;
    private ControllerCallback handler;
    private BaseVariationManager variations;

    @Before
    public void setUp() {
        // The app's own SDK start (the manifest's provider) first stores the bundled config.
        shadowOf(Looper.getMainLooper()).idle();
        sdk = new ServiceManager();
        assertTrue(sdk.init(RuntimeEnvironment.getApplication(), false));
        // The BaseEventHandler dependency is cast to ControllerCallback, whose accept takes a
        // RequestConfig. The cast fails if the handler does not implement that interface.
        handler = (ControllerCallback) sdk.getCurrentComponent().getDependency(BaseEventHandler.class);
        variations = sdk.getCurrentComponent().getDependency(BaseVariationManager.class);
    }

    /** The case the server sends for a topic, as the fetch parses it. */
    private static RequestConfig fetched(String topic, String json) {
        JsonObject node = JsonParser.parseString(json).getAsJsonObject();
        // Wraps one topic case, parsed from the JSON, into a RequestConfig with no other parts.
        return new RequestConfig.RequestConfigBuilder().setTopicCases(Collections.singletonList(
                TopicCaseFactory.create(topic, ConfigJson.parseTopic(topic, node), false))).build();
    }

    /**
     * Counts onChanged calls for the topic id it was built with, so the test can tell which topics
     * a config reached.
     */
    private static final class Listener extends VariationListener {
        int changes;

        Listener(@NonNull String topicId) {
            super(topicId);
        }

        @Override
        public void onChanged() {
            changes++;
        }
    }

    @Test
    public void fetchedCaseOverridesTheDefaultAndKeepsItsOtherVariations() {
        Listener listener = new Listener("game_difficulty");
        Listener other = new Listener("shop_offer");
        variations.addListener(listener);
        variations.addListener(other);

        handler.accept(fetched("game_difficulty", "{\"case_id\":\"case_b\",\"topic_type\":\"life_time\","
                + "\"case_type\":\"abtest\",\"variations\":{\"move_bonus\":{\"type\":\"double\","
                + "\"values\":[{\"value\":9}]}}}"));

        // move_bonus is read from the fetched case, giving 9.
        assertEquals(Double.valueOf(9), variations.getVariable("game_difficulty", "move_bonus", Double.class));
        // Variations the fetched case lacks come from the default case.
        assertEquals("classic", variations.getVariable("game_difficulty", "board_theme", String.class));
        // Only game_difficulty is marked non-default, and only its listener fires, once.
        assertTrue(variations.getVariationFlags("game_difficulty").isNotDefault());
        assertFalse(variations.getVariationFlags("shop_offer").isNotDefault());
        assertEquals(1, listener.changes);
        assertEquals(0, other.changes);

        // A later case for the same topic replaces it.
        handler.accept(fetched("game_difficulty", "{\"case_id\":\"case_c\",\"topic_type\":\"life_time\","
                + "\"variations\":{\"move_bonus\":{\"type\":\"double\",\"values\":[{\"value\":12}]}}}"));
        assertEquals(Double.valueOf(12), variations.getVariable("game_difficulty", "move_bonus", Double.class));
        // The replacing case counts as a second change, and its value of 12 wins.
        assertEquals(2, listener.changes);
        // Idling afterwards runs anything the handler posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fetchedConfigDropsTaggedTopicsAndStoresTheSampling() {
        // The sampling lists level_start with false. The test expects that to disable the event,
        // while level_fail, absent from the map, stays enabled.
        Catalog sampling = new Catalog(Collections.singletonMap("level_start",
                new Catalog.Entry("level_start", false)), Collections.emptyMap(), true);
        handler.accept(new RequestConfig.RequestConfigBuilder()
                .setRemovedTopicIds(Collections.singletonList("shop_offer"))
                .setSampling(sampling)
                .build());
        // Idled before asserting, so any work the handler posted to the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();

        // Topic metadata is read from the root component, while variations and rules are read from
        // the current one.
        TopicMetaStore topics = sdk.getRootComponent().getDependency(TopicMetaStore.class);
        assertNull(topics.findTopicMeta("shop_offer"));
        assertNotNull(topics.findTopicMeta("game_difficulty"));
        assertNull(sdk.getRootComponent().getDependency(TopicEventMetaStore.class).findTopicEventMeta("shop_offer"));
        // The removed topic's variables are gone too, so reading one gives null.
        assertNull(variations.getVariable("shop_offer", "offer_price", Double.class));

        RuleFeature rules = sdk.getCurrentComponent().getDependency(RuleFeature.class);
        assertFalse(rules.isEnabled("level_start"));
        assertTrue(rules.isEnabled("level_fail"));
    }
}
