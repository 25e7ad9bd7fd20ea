/*
 * Routes a parcelled metric event either to the whole session or to one topic's module. The
 * account id picks the session, with an empty id meaning the global ApSdk instance. The event's
 * type then decides whether the value goes to the session's metric reporter or to the module named
 * by the event's topic id. Every path returns null, so callers get no reply.
 */
package app.autopilot2;

import android.content.Context;
import android.os.Bundle;

import com.briverex.alliance.core.AutopilotEvent;

import ads.scar.registry.BaseCallHandler;
import ads.scar.registry.LazySdkProvider;
import app.config.json.StringUtils;
import app.init.ApSdk;
import app.init.MetricReporter;
import app.init.Module;
import app.init.SdkDelegate;

public class AutopilotEventProvider extends LazySdkProvider<BaseCallHandler> {

    @Override public BaseCallHandler create(Context context) {
        return new BaseCallHandler(context) {
            @Override public Bundle handle(Bundle data) {
                if (data != null) {
                    // Set before getParcelable so the bundle unparcels AutopilotEvent with the
                    // class loader that holds that class.
                    data.setClassLoader(AutopilotEvent.class.getClassLoader());

                    String accountId = data.getString("EXTRA_KEY_ACCOUNT_ID");
                    SdkDelegate sessionDelegate = null;

                    if (StringUtils.isEmpty(accountId)) {
                        sessionDelegate = ApSdk.getInstance();
                    } else {
                        sessionDelegate = ApSdk.getInstance().openSession(accountId);
                    }

                    // An account with no session drops the event.
                    if (sessionDelegate == null) {
                        return null;
                    }

                    AutopilotEvent event = data.getParcelable("EXTRA_KEY_EVENT");

                    if (event == null) {
                        return null;
                    }

                    // 0: session-wide metric, 1: metric of a single topic
                    if (event.getType() == 0) {
                        MetricReporter metricReporter = sessionDelegate.getMetricReporter();
                        if (metricReporter != null) {
                            metricReporter.reportMetric(event.getName(), event.getValue());
                        }
                    } else if (event.getType() == 1) {
                        // Any type other than 0 or 1 matches neither branch, and the event is not
                        // recorded.
                        Module module = sessionDelegate.getModule(event.getTopicId());
                        if (module != null) {
                            // An unknown topic id yields no module, and the metric is dropped
                            // without a log entry.
                            module.putMetric(event.getName(), event.getValue());
                        }
                    }

                }

                return null;
            }
        };
    }

}
