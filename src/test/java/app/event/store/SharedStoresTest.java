/*
 * Exercises the stores of the shared database: each test calls init on a store, writes model
 * objects with insertAll, reads them back with findByKey or findAll, and removes them with
 * deleteByKeys or clear. The database must be set up through StorageHelper before any store's
 * init, which setUp does for every test. The tests cover read order, replacement of rows under an
 * existing key, and the separation between tables that hold the same topic.
 */
package app.event.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model.ActionEvent;
import app.model.EventData;
import app.model.GroupEvent;
import app.model.ListEvent;
import app.model.ProviderEvent;
import app.model2.Verdict;
import app.result.Variant;
import app.session3.StorageHelper;
import data.norsatec.NorsaTecBuilder;
import data.norsatec.EventDataBuilder;

/**
 * The stores of the shared database, each used through the repository calls the SDK makes.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedStoresTest {

    private Context context;

    /**
     * StorageHelper.initialize runs before each test, ahead of every store's init call.
     */
    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        StorageHelper.initialize(context);
    }

    /**
     * Builds a topic case with an empty map and a false flag, so only the topic id and the case id
     * differ between calls.
     */
    private static ActionEvent topicCase(String topicId, String caseId) {
        return new NorsaTecBuilder(topicId, new HashMap<>(), false).setCaseId(caseId).build();
    }

    /**
     * The case id comes from the name (for example "uuid-first"), needToFix is passed through
     * setEnabled, and the language "account-1" is what getLabel later returns.
     */
    private static EventData event(String name, boolean needToFix) {
        return new EventDataBuilder(name, Variant.VARIANT_A).setCaseId("uuid-" + name)
                .setEnabled(needToFix).setLanguage("account-1").build();
    }

    @Test
    public void eventsAreSavedReadOldestFirstAndDeletedById() {
        EventModel store = new EventModel();
        assertTrue(store.init(context));
        // "first" is inserted before "second", and findAll must return them in that order.
        store.insertAll(Arrays.asList(event("first", false), event("second", true)));

        List<EventData> events = store.findAll();
        assertEquals(2, events.size());
        assertEquals("first", events.get(0).getName());
        assertEquals("account-1", events.get(0).getLabel());
        // Only the event flagged needToFix counts as unfixed.
        List<EventData> unfixed = store.getUnfixedEvents();
        assertEquals(1, unfixed.size());
        assertEquals("second", unfixed.get(0).getName());

        // The first event is deleted by the id the store assigned, read back from findAll rather
        // than built by the test.
        store.deleteByKeys(Collections.singletonList(events.get(0).getEventId()));
        assertEquals(Collections.singletonList("second"), names(store.findAll()));
        // An empty list of keys deletes nothing, and the call still returns true.
        assertTrue(store.deleteByKeys(Collections.emptyList()));
    }

    @Test
    public void appEventMetaIsReplacedByEventName() {
        AppEventMetaStore store = new AppEventMetaStore();
        store.init(context);
        store.insertAll(Collections.singletonList(new ListEvent("open", Arrays.asList("t1", "t2"))));
        // A second insert under "open" replaces the earlier row rather than merging it, so only
        // "t3" remains.
        store.insertAll(Collections.singletonList(new ListEvent("open", Collections.singletonList("t3"))));

        assertEquals(Collections.singletonList("t3"), store.findByKey("open").getTopics());
        store.deleteByKeys(Collections.singletonList("open"));
        assertNull(store.findByKey("open"));
    }

    @Test
    public void topicMetaAndTopicEventMetaAreReadBackByTopic() {
        TopicMetaModelImpl metas = new TopicMetaModelImpl();
        metas.init(context);
        metas.insertAll(Collections.singletonList(new ProviderEvent("topic-1", Verdict.WARNING, "Topic One", null)));
        ProviderEvent meta = metas.findByKey("topic-1");
        assertEquals("Topic One", meta.getName());
        assertEquals(Verdict.WARNING, meta.getTopicType());
        // Exactly one row is expected, so the insert did not create duplicates.
        assertEquals(1, metas.findAll().size());

        TopicEventMetaModelImpl eventMetas = new TopicEventMetaModelImpl();
        eventMetas.init(context);
        eventMetas.insertAll(Collections.singletonList(new GroupEvent("topic-1", Arrays.asList("e1", "e2"))));
        assertEquals(Arrays.asList("e1", "e2"), eventMetas.findByKey("topic-1").getEventNames());
    }

    @Test
    public void defaultAndLocalLifeTopicCasesKeepToTheirOwnTables() {
        // The default store and the local-life store keep separate tables even when they hold the
        // same topic id.
        DefaultTopicEventMetaStore defaults = new DefaultTopicEventMetaStore();
        defaults.init(context);
        LocalLifeTopicEventMetaStore localLife = new LocalLifeTopicEventMetaStore();
        localLife.init(context);

        defaults.insertAll(Collections.singletonList(topicCase("topic-1", "default-case")));
        localLife.insertAll(Arrays.asList(topicCase("topic-1", "rule-case"), topicCase("topic-2", "case-2")));

        assertEquals("default-case", defaults.findByKey("topic-1").getCaseId());
        // The case read back from the default store reports isDefault.
        assertTrue(defaults.findByKey("topic-1").isDefault());
        assertEquals("rule-case", localLife.findByKey("topic-1").getCaseId());
        assertEquals(2, localLife.findAll().size());

        // clear empties only the local-life table; the default store's row for topic-1 must
        // survive it.
        localLife.clear();
        assertTrue(localLife.findAll().isEmpty());
        assertEquals("default-case", defaults.findByKey("topic-1").getCaseId());
    }

    /**
     * Collects the event names in list order so a whole list can be compared in a single
     * assertion.
     */
    private static List<String> names(List<EventData> events) {
        String[] names = new String[events.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = events.get(i).getName();
        }
        return Arrays.asList(names);
    }
}
