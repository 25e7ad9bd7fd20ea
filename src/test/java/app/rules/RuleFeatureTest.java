/*
 * Starts the SDK through ServiceManager, hands sampling catalogs to its event handler wrapped in a
 * RequestConfig, and checks what RuleFeature then allows. receive builds each catalog the same
 * way: the event level_start, the same event inside the group game_difficulty with the opposite
 * setting, and a default for anything not listed.
 */
package app.rules;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.remote.model.Catalog;
import app.session3.ServiceManager;
import controller.ControllerCallback;
import events.BaseEventHandler;
import q4.RequestConfig;

/**
 * Event sampling: everything is on until a sampling catalog arrives, then the first catalog
 * decides per event and per group, also after a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class RuleFeatureTest {

    private static ServiceManager start() {
        ServiceManager sdk = new ServiceManager();
        assertTrue(sdk.init(RuntimeEnvironment.getApplication(), false));
        return sdk;
    }

    /**
     * For example, receive(sdk, false, true) turns level_start off on its own, turns it on inside
     * game_difficulty, and leaves every unlisted event on.
     */
    private static void receive(ServiceManager sdk, boolean eventOn, boolean othersOn) {
        RequestConfig config = new RequestConfig.RequestConfigBuilder().setSampling(new Catalog(
                Collections.singletonMap("level_start", new Catalog.Entry("level_start", eventOn)),
                Collections.singletonMap("game_difficulty", new Catalog.Group("game_difficulty",
                        Collections.singletonMap("level_start", new Catalog.Entry("level_start", !eventOn)))),
                othersOn)).build();
        ((ControllerCallback) sdk.getCurrentComponent().getDependency(BaseEventHandler.class)).accept(config);
    }

    private static RuleFeature rules(ServiceManager sdk) {
        return sdk.getCurrentComponent().getDependency(RuleFeature.class);
    }

    @Test
    public void theFirstSamplingCatalogDecidesUntilRestartAndAfter() {
        ServiceManager sdk = start();
        RuleFeature rules = rules(sdk);
        // Before any catalog arrives, events and group events are on, but an empty event name is
        // off.
        assertTrue(rules.isEnabled("level_start"));
        assertTrue(rules.isGroupEnabled("game_difficulty", "level_start"));
        assertFalse(rules.isEnabled(""));

        receive(sdk, false, true);
        assertFalse(rules.isEnabled("level_start"));
        assertTrue(rules.isEnabled("purchase"));
        // Inside game_difficulty the entry is set to the opposite of eventOn, so here it is on.
        assertTrue(rules.isGroupEnabled("game_difficulty", "level_start"));
        // shop_offer is not listed in the catalog, so it falls back to othersOn, which is true.
        assertTrue(rules.isGroupEnabled("shop_offer", "level_start"));

        // A later catalog does not replace the first one.
        receive(sdk, true, false);
        // level_start stays off, so the second catalog did not take effect.
        assertFalse(rules.isEnabled("level_start"));

        // A second ServiceManager started on the same application still applies the first catalog.
        RuleFeature restarted = rules(start());
        assertFalse(restarted.isEnabled("level_start"));
        assertTrue(restarted.isEnabled("purchase"));
    }

    @Test
    public void aDisabledCatalogTurnsOffEventsItDoesNotList() {
        ServiceManager sdk = start();
        // Here level_start is on, its entry inside game_difficulty is off, and every unlisted
        // event or group is off.
        receive(sdk, true, false);
        RuleFeature rules = rules(sdk);
        assertTrue(rules.isEnabled("level_start"));
        assertFalse(rules.isEnabled("purchase"));
        assertFalse(rules.isGroupEnabled("game_difficulty", "level_start"));
        assertFalse(rules.isGroupEnabled("shop_offer", "level_fail"));
    }
}
