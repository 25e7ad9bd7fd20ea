/*
 * Adds or removes a topic subscription for an account through TopicRouter, using the
 * EXTRA_KEY_IS_ADD flag to choose between acquire and release.
 */
package app.autopilot2;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import ads.scar.registry.BaseCallHandler;
import ads.scar.registry.LazySdkProvider;
import app.session3.TopicRouter;

public class TopicSubscriptionProvider extends LazySdkProvider<BaseCallHandler> {

    @Override public BaseCallHandler create(Context context) {
        return new BaseCallHandler(context) {
            @Override public Bundle handle(Bundle data) {
                Bundle reply = new Bundle();

                if (data != null) {
                    String topicId = data.getString("EXTRA_KEY_TOPIC_ID");

                    // Without the flag the call ends with null rather than the empty reply, and
                    // nothing is acquired or released.
                    if (!data.containsKey("EXTRA_KEY_IS_ADD")) {
                        return null;
                    }

                    // Uses an empty string, not null, when no account id is given, so TopicRouter
                    // always receives a non-null id.
                    String accountId = data.getString("EXTRA_KEY_ACCOUNT_ID", "");

                    if (data.getBoolean("EXTRA_KEY_IS_ADD")) {
                        // An empty topic id skips the router in both directions, but the empty
                        // reply is still returned.
                        if (!TextUtils.isEmpty(topicId)) {
                            TopicRouter.getInstance().acquire(accountId, topicId);
                        }
                    } else {
                        if (!TextUtils.isEmpty(topicId)) {
                            TopicRouter.getInstance().release(accountId, topicId);
                        }
                    }
                }

                return reply;
            }
        };
    }

}
