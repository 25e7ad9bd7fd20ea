package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model.ProviderEvent;
import app.remote.model.Link;
import app.session3.ServiceManager;
import clock.ClockModule;
import controller.ControllerCallback;
import events.BaseEventHandler;
import fetch.FetchPolicy;
import provider.TopicMetaStore;
import q4.RequestConfig;
import resources.TopicEventMetaStore;
import v4.BaseVariationManager;

/**
 * The bundled SDK config: read from the asset the manifest names when the SDK starts, turned into
 * config updates on the first launch and after an upgrade, and answered by the modules it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class BundledConfigTest {

    private static ServiceManager start() {
        ServiceManager sdk = new ServiceManager();
        assertTrue(sdk.init(RuntimeEnvironment.getApplication(), false));
        return sdk;
    }

    @Test
    public void firstLaunchTurnsTheBundledConfigIntoTopicsAndVariables() {
        ServiceManager sdk = start();

        ProviderEvent topic = sdk.getRootComponent().getDependency(TopicMetaStore.class)
                .findTopicMeta("game_difficulty");
        assertNotNull(topic);
        assertTrue(topic.getTopicType().isSuccess());
        assertEquals(Arrays.asList("level_start", "level_fail"),
                sdk.getRootComponent().getDependency(TopicEventMetaStore.class).findTopicEventMeta("game_difficulty").getEventNames());

        BaseVariationManager variations = sdk.getCurrentComponent().getDependency(BaseVariationManager.class);
        assertEquals(Double.valueOf(5), variations.getVariable("game_difficulty", "move_bonus", Double.class));
        assertEquals("classic", variations.getVariable("game_difficulty", "board_theme", String.class));
        assertEquals(Boolean.TRUE, variations.getVariable("game_difficulty", "hint_enabled", Boolean.class));
        // A bundled case is the default one.
        assertFalse(variations.getVariationFlags("shop_offer").isNotDefault());
        assertNull(variations.getVariable("game_difficulty", "missing", String.class));
        assertNull(variations.getVariable("no_such_topic", "move_bonus", Double.class));
        // The topics came with the config, so they are asked for on the next fetch.
        List<String> links = new ArrayList<>();
        for (Link link : variations.getAllTopics()) {
            links.add(link.getUrl());
        }
        assertEquals(11, links.size());
        assertTrue(links.containsAll(Arrays.asList("game_difficulty", "shop_offer", "topic-8i8anz65e")));

        // The trigger intervals: custom audience, connectivity, timer.
        FetchPolicy policy = sdk.getRootComponent().getDependency(FetchPolicy.class);
        assertEquals(300, policy.getShortTtl());
        assertEquals(600, policy.getLongTtl());
        assertEquals(3600, policy.getExpiryTtl());
    }

    @Test
    public void theBundledConfigIsParsedAgainOnlyAfterAnUpgrade() {
        ServiceManager sdk = start();
        ClockModule clock = sdk.getRootComponent().getDependency(ClockModule.class);
        // The start recorded this app version.
        assertFalse(clock.isFirstLaunch());
        assertFalse(clock.isUpgrade());

        // A fetched config drops a topic, and a restart of the same version keeps it dropped.
        ((ControllerCallback) sdk.getCurrentComponent().getDependency(BaseEventHandler.class)).accept(
                new RequestConfig.RequestConfigBuilder().setRemovedTopicIds(Collections.singletonList("shop_offer")).build());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(start().getRootComponent().getDependency(TopicMetaStore.class).findTopicMeta("shop_offer"));

        // Stored by another app version: the next start reads the bundled config again.
        clock.edit().setLastVersionCode(7).apply();
        assertTrue(clock.isUpgrade());
        ServiceManager upgraded = start();
        assertNotNull(upgraded.getRootComponent().getDependency(TopicMetaStore.class).findTopicMeta("shop_offer"));
        assertEquals(Double.valueOf(0.99), upgraded.getCurrentComponent().getDependency(BaseVariationManager.class)
                .getVariable("shop_offer", "offer_price", Double.class));
    }
}
