/*
 * Triggers a manual config refresh for the session chosen by account id, which is the global ApSdk
 * instance when the id is empty. With no topic ids the session is started; with topic ids, the
 * list is passed to setDisabledModules instead. A null session ends the call, and every path
 * replies null.
 */
package app.autopilot2;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import ads.scar.registry.BaseCallHandler;
import ads.scar.registry.SdkProvider;
import app.config.json.CollectionUtils;
import app.config.json.StringUtils;
import app.init.ApSdk;
import app.init.SdkDelegate;
import logging.Logger2;

public class ConfigRefreshProvider implements SdkProvider<BaseCallHandler> {

    @Override public BaseCallHandler get(Context context) {
        return new BaseCallHandler(context) {
            @Override public Bundle handle(Bundle data) {
                Logger2.debug("Autopilot-Fetch-Config", "Refresh config manually!");

                String accountId = data != null ? data.getString("EXTRA_KEY_ACCOUNT_ID") : null;
                // A null data bundle leaves both the account id and the topic ids null, which
                // leads to the global instance being started.
                ArrayList<String> topicIds = data != null ? data.getStringArrayList(
                        "EXTRA_KEY_TOPIC_IDS") : null;

                SdkDelegate sessionDelegate = null;

                if (StringUtils.isEmpty(accountId)) {
                    sessionDelegate = ApSdk.getInstance();
                } else {
                    sessionDelegate = ApSdk.getInstance().openSession(accountId);
                }

                if (sessionDelegate == null) {
                    return null;
                }

                // The two branches exclude each other, so a single call never both starts the
                // session and sets disabled modules.
                if (CollectionUtils.isEmpty(topicIds)) {
                    sessionDelegate.start();
                } else {
                    sessionDelegate.setDisabledModules(topicIds);
                }

                return null;
            }
        };
    }

}
