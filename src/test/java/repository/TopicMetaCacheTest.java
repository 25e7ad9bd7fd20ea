/*
 * Checks that TopicMetaCache, built over a TopicMetaModelImpl store, lists the topics already in
 * the store together with those arriving in a change batch.
 */
package repository;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.event.store.TopicMetaModelImpl;
import app.model.ProviderEvent;
import app.model2.Verdict;
import app.session3.StorageHelper;
import q4.RequestConfig;

/** The topic metadata cache over its store, as TopicMetaProvider runs it. */
@RunWith(RobolectricTestRunner.class)
public class TopicMetaCacheTest {

    @Test
    public void storedTopicsAreListedAfterAnEarlierChangeBatch() {
        Context context = RuntimeEnvironment.getApplication();
        // StorageHelper is initialized before the store is opened on the same context.
        StorageHelper.initialize(context);
        TopicMetaModelImpl store = new TopicMetaModelImpl();
        store.init(context);
        // topic-1 goes into the store directly, before the cache exists.
        store.insertAll(Collections.singletonList(new ProviderEvent("topic-1", Verdict.SUCCESS, "One", null)));

        TopicMetaCache repository = new TopicMetaCache(store);
        // topic-2 arrives only through the change batch.
        repository.handleChanges(new RequestConfig.RequestConfigBuilder().setTopicMetas(
                Collections.singletonList(new ProviderEvent("topic-2", Verdict.SUCCESS, "Two", null))).build());

        // A sorted set makes the check independent of the order getAll returns, and a duplicate
        // key would collapse into one entry.
        Set<String> keys = new TreeSet<>();
        for (ProviderEvent topic : repository.getAll()) {
            keys.add(topic.getKey());
        }
        assertEquals(new TreeSet<>(Arrays.asList("topic-1", "topic-2")), keys);
    }
}
