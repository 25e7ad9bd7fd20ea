/*
 * Attaches the account stores to per-account databases through attachWithTag and checks how their
 * repository calls keep rows. Inserts replace by key for cases and topic info but append for
 * new-user events, and each account's tag keeps its rows apart. A version-1 database file is
 * upgraded when a store opens it. StorageHelper.initialize in setUp has to run before any attach.
 */
package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model.EventData;
import app.model.FlagEvent;
import app.model.TimedEvent;
import app.result.Variant;
import app.session3.StorageHelper;
import app.startup.Tag;
import data.norsatec.NorsaTecBuilder;
import data.norsatec.EventDataBuilder;

/**
 * The stores of the per-account databases, each used through the repository calls the SDK makes.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountStoresTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Called in every test before any store is attached.
        StorageHelper.initialize(context);
    }

    /**
     * Asserts that the attach succeeded, so a failed open shows up here rather than as a later
     * null. The type bound hands back the concrete store for chained calls.
     */
    private <T extends app.startup.TaggedRepository<?, ?>> T attach(T store, String account) {
        assertTrue(store.attachWithTag(context, Tag.of(account)));
        return store;
    }

    @Test
    public void currentCasesAreReplacedPerTopicAndKeptApartPerAccount() {
        CurrentCaseModel first = attach(new CurrentCaseModel(), "account-1");
        CurrentCaseModel second = attach(new CurrentCaseModel(), "account-2");

        first.insertAll(Arrays.asList(new FlagEvent("t1", "c1", false), new FlagEvent("t2", "c2", true)));
        // Inserting key t1 again replaces its row, so t1 reads c1-new and default while t2 is
        // untouched.
        first.insertAll(Collections.singletonList(new FlagEvent("t1", "c1-new", true)));
        second.insertAll(Collections.singletonList(new FlagEvent("t1", "other", false)));

        FlagEvent current = first.findByKey("t1");
        assertEquals("c1-new", current.getCaseId());
        assertTrue(current.isDefault());
        // Of the three keys only t1 and t2 exist; the missing t3 is skipped, which gives 2 rows.
        assertEquals(2, first.findAllByKeys(Arrays.asList("t1", "t2", "t3")).size());
        assertEquals("other", second.findByKey("t1").getCaseId());
        assertNull(second.findByKey("t2"));

        // An empty id list deletes nothing; a listed id is deleted in this account only.
        assertTrue(first.deleteByKeys(Collections.emptyList()));
        first.deleteByKeys(Collections.singletonList("t1"));
        // Deleting t1 leaves t2 of this account and t1 of account-2 in place.
        assertNull(first.findByKey("t1"));
        assertEquals("c2", first.findByKey("t2").getCaseId());
        assertEquals("other", second.findByKey("t1").getCaseId());
    }

    @Test
    public void availableCasesAreSavedAndDeletedPerAccount() {
        CurrentCaseDatabase store = attach(new CurrentCaseDatabase(), "account-1");
        store.insertAll(Collections.singletonList(
                new NorsaTecBuilder("t1", new HashMap<>(), false).setCaseId("c1").build()));

        assertEquals("c1", store.findByKey("t1").getCaseId());
        // A store of the same class under another tag sees none of account-1's rows.
        assertNull(attach(new CurrentCaseDatabase(), "account-2").findByKey("t1"));
        store.deleteByKeys(Collections.singletonList("t1"));
        assertNull(store.findByKey("t1"));
    }

    @Test
    public void newUserEventsAreAppendedUpdatedAndRemovedById() {
        NewUserEventModel store = attach(new NewUserEventModel(), "account-1");
        EventData event = new EventDataBuilder("level_start", Variant.VARIANT_A).setCaseId("u1").build();
        // Saving is an insert: the same event twice gives two rows with their own ids.
        store.insertAll(Arrays.asList(event, event));
        List<EventData> stored = store.findAll();
        assertEquals(2, stored.size());
        // The stored rows carry the store's tag as their label, though the builder did not set
        // one.
        assertEquals("account-1", stored.get(0).getLabel());

        Integer firstId = stored.get(0).getEventId();
        // The copy keeps the first row's id, so updateAll changes only that row: after
        // setEnabled(true) its isNeedToFix reads true, while the second row's stays false.
        store.updateAll(Collections.singletonList(new EventDataBuilder(stored.get(0)).setEnabled(true).build()));
        assertTrue(store.findByKey(firstId).isNeedToFix());
        assertFalse(store.findByKey(stored.get(1).getEventId()).isNeedToFix());

        store.deleteByKeys(Collections.singletonList(firstId));
        assertEquals(1, store.findAll().size());
        // An empty key list finds nothing rather than everything.
        assertTrue(store.findAllByKeys(Collections.emptyList()).isEmpty());
        store.clear();
        assertTrue(store.findAll().isEmpty());
    }

    @Test
    public void topicUpdateInfoIsReplacedPerTopic() {
        TopicUpdateInfoModel store = attach(new TopicUpdateInfoModel(), "account-1");
        store.insertAll(Arrays.asList(new TimedEvent("t1", "c1", 100L, false), new TimedEvent("t2", "", 200L, true)));
        // Replacing t1 still leaves 2 rows, with t1 now at fetch time 300.
        store.insertAll(Collections.singletonList(new TimedEvent("t1", "c1", 300L, true)));

        TimedEvent info = store.findByKey("t1");
        assertEquals(300L, info.getLastFetchTime());
        assertTrue(info.isDefault());
        assertEquals(2, store.findAll().size());
        store.deleteByKeys(Collections.singletonList("t2"));
        assertEquals(Collections.singletonList(info.getKey()), Collections.singletonList(store.findAll().get(0).getKey()));
    }

    @Test
    public void aVersionOneAccountDatabaseIsUpgradedWhenItsStoresOpenIt() {
        File file = context.getDatabasePath("autopilot_old.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The version-1 table is created without any default column, so that flag can only come
        // from the upgrade.
        old.execSQL("CREATE TABLE TOPIC_UPDATE_INFO (TOPIC_ID TEXT PRIMARY KEY, CASE_ID TEXT NOT NULL, LAST_FETCH_SUCCESS_TIME LONG DEFAULT 0)");
        old.execSQL("INSERT INTO TOPIC_UPDATE_INFO VALUES ('t1', '', 10), ('t2', 'c2', 20)");
        // Marking the file as version 1 and closing it means the next open sees an older version
        // and upgrades it. The test relies on the store for tag old opening this same file.
        old.setVersion(1);
        old.close();

        TopicUpdateInfoModel infos = attach(new TopicUpdateInfoModel(), "old");
        // Rows without a case id become default ones; the others do not.
        assertTrue(infos.findByKey("t1").isDefault());
        assertFalse(infos.findByKey("t2").isDefault());
        // Existing values survive the upgrade: t2 keeps its fetch time of 20.
        assertEquals(20L, infos.findByKey("t2").getLastFetchTime());
        // A store first used after the upgrade still gets its table.
        CurrentCaseModel cases = attach(new CurrentCaseModel(), "old");
        cases.insertAll(Collections.singletonList(new FlagEvent("t1", "c1", false)));
        assertEquals("c1", cases.findByKey("t1").getCaseId());
    }
}
