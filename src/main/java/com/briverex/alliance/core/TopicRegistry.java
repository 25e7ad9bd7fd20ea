package com.briverex.alliance.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import autopilot.Preferences;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands out the app's topics and keeps those that have a fetched listener. When the SDK broadcasts
 * that a topic's config fetch finished, the listeners of that topic id are called on the main
 * thread, and no others.
 */
public final class TopicRegistry {

    private static final String ACTION_CONFIG_FETCH_FINISHED = "com.briverex.alliance.CONFIG_FETCH_FINISHED";

    @NonNull
    private final Context context;
    /**
     * Copy-on-write, so a listener may remove its topic while the topics are notified.
     */
    private final List<AutopilotTopic> topics = new CopyOnWriteArrayList<>();

    public TopicRegistry(@NonNull Context context) {
        this.context = context.getApplicationContext();
        // Registered without a handler, so onReceive runs on the main thread.
        ContextCompat.registerReceiver(this.context, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String topicId = intent.getStringExtra("EXTRA_UPDATE_TOPICS");
                if (topicId != null) {
                    notifyFetched(topicId);
                }
            }
        }, new IntentFilter(ACTION_CONFIG_FETCH_FINISHED), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @NonNull
    public AutopilotTopic newTopic(@NonNull String topicId) {
        return new AutopilotTopic(context, topicId, null, this);
    }

    /** The custom audience, of no account. */
    @NonNull
    public Preferences newCustomAudience() {
        return new CustomAudienceEditorFactory(context, null);
    }

    void register(@NonNull AutopilotTopic topic) {
        topics.add(topic);
    }

    void unregister(@NonNull AutopilotTopic topic) {
        topics.remove(topic);
    }

    private void notifyFetched(@NonNull String topicId) {
        for (AutopilotTopic topic : topics) {
            if (topicId.equals(topic.getTopicId())) {
                AutopilotTopic.Callback listener = topic.getListener();
                if (listener != null) {
                    listener.onFetched();
                }
            }
        }
    }
}
