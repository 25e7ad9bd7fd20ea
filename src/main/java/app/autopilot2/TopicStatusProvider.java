/*
 * Answers whether a topic is running and active. The account id selects the session, using the
 * global ApSdk instance when the id is empty, and the topic id selects that session's module. The
 * module's status is then parcelled as a TopicStatusImpl under CALL_GET_TOPIC_STATUS. A missing
 * topic id, module or status yields an empty bundle, while a null session yields null instead of a
 * bundle.
 */
package app.autopilot2;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.briverex.alliance.core.TopicStatusImpl;

import ads.scar.registry.BaseCallHandler;
import ads.scar.registry.LazySdkProvider;
import app.config.json.StringUtils;
import app.init.ApSdk;
import app.init.Module;
import app.init.ModuleStatus;
import app.init.SdkDelegate;

public class TopicStatusProvider extends LazySdkProvider<BaseCallHandler> {

    @Override public BaseCallHandler create(Context context) {
        return new BaseCallHandler(context) {
            @Override public Bundle handle(Bundle data) {
                Bundle result = new Bundle();

                if (data != null) {
                    String accountId = data.getString("EXTRA_KEY_ACCOUNT_ID");
                    SdkDelegate sessionDelegate = null;

                    if (StringUtils.isEmpty(accountId)) {
                        sessionDelegate = ApSdk.getInstance();
                    } else {
                        sessionDelegate = ApSdk.getInstance().openSession(accountId);
                    }

                    // Returns null here, whereas the other failure paths return the empty result
                    // bundle, so callers see two different "no answer" shapes.
                    if (sessionDelegate == null) {
                        return null;
                    }

                    String topicId = data.getString("EXTRA_KEY_TOPIC_ID");

                    ModuleStatus moduleStatus = null;
                    // An empty or missing topic id skips the module lookup, and moduleStatus stays
                    // null.
                    if (!TextUtils.isEmpty(topicId)) {
                        Module module = sessionDelegate.getModule(topicId);
                        if (module != null) {
                            moduleStatus = module.getStatus();
                        }
                    }

                    if (moduleStatus != null) {
                        // Only the two flags are copied into the new object, so the reply carries
                        // their values at this moment.
                        result.putParcelable("CALL_GET_TOPIC_STATUS",
                                new TopicStatusImpl(moduleStatus.isRunning(), moduleStatus.isActive()));
                    }
                }

                return result;
            }
        };
    }

}
