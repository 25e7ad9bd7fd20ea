/*
 * Reference-counts topic fetch requests per SDK name and topic in a process-wide singleton. The
 * first acquire of a pair opens the SDK delegate, gets that topic's module and registers a request
 * as its callback. When the module reports done, the request broadcasts the topic to the app's own
 * package. release lowers the count, and at zero it detaches the callback and forgets the request.
 * All shared state is changed under the instance lock.
 */
package app.session3;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.config.json.StringUtils;
import app.init.ApSdk;
import app.init.Module;
import app.init.SdkDelegate;

import java.util.HashMap;
import java.util.Map;

public class TopicRouter {

    /**
     * The holder class builds the singleton on the first getInstance call, and JVM class
     * initialization makes that happen once.
     */
    private static class InstanceHolder {
        private static final TopicRouter INSTANCE = new TopicRouter();
    }

    private Context appContext;

    /**
     * The outer key is the SDK name, empty for the default SDK, and the inner key is the topic;
     * all holders of one pair share one request.
     */
    private final Map<String, Map<String, FetchRequest>> requests = new HashMap<>();

    private TopicRouter() {}

    private static abstract class FetchRequest implements Module.ModuleCallback {

        @NonNull
        private final Context context;

        @NonNull
        private final String topic;

        /**
         * Count of outstanding acquire calls, changed only under the router's lock.
         */
        int refCount = 0;

        @Nullable
        private Releasable cleanup;

        FetchRequest(@NonNull Context context, @NonNull String topic) {
            this.context = context;
            this.topic = topic;
        }

        interface Releasable {
            void clear();
        }

        @NonNull
        protected abstract String getExtraKey();

        @Override
        public void onDone() {
            this.broadcastResult(topic);
        }

        void cancel() {
            if (cleanup != null) {
                cleanup.clear();
            }
        }

        void setCleanup(@Nullable Releasable cleanup) {
            this.cleanup = cleanup;
        }

        private void broadcastResult(@NonNull String topic) {
            try {
                Intent intent = new Intent("com.briverex.alliance.CONFIG_FETCH_FINISHED");
                intent.setPackage(context.getPackageName());
                intent.putExtra(getExtraKey(), topic);
                // Delivery is limited to this app's package, and any exception while sending is
                // swallowed so the module's callback does not throw.
                intent.putExtra("EXTRA_RESULT", true);
                context.sendBroadcast(intent);
            } catch (Exception ignored) {
            }
        }
    }

    private static class TopicRequest extends FetchRequest {

        TopicRequest(@NonNull Context context, @NonNull String topic) {
            super(context, topic);
        }

        @NonNull
        @Override
        protected String getExtraKey() {
            return "EXTRA_UPDATE_TOPICS";
        }
    }

    /**
     * Example: the first acquire of ("", "a") opens the default delegate and stores a request with
     * refCount 1. A second acquire finds it and raises the count to 2 without calling the factory.
     * If the delegate or the factory yields null, nothing is stored.
     */
    private void acquireRequest(@NonNull String sdk, @NonNull String topic, @NonNull RequestFactory factory) {
        synchronized (this) {
            Map<String, FetchRequest> requests = this.requests.get(sdk);
            if (requests == null) {
                requests = new HashMap<>();
                this.requests.put(sdk, requests);
            }
            FetchRequest request = requests.get(topic);
            if (request == null) {
                SdkDelegate delegate;
                if (StringUtils.isEmpty(sdk)) {
                    delegate = ApSdk.getInstance();
                } else {
                    delegate = ApSdk.getInstance().openSession(sdk);
                }
                if (delegate != null) {
                    FetchRequest newRequest = factory.create(delegate);
                    if (newRequest != null) {
                        newRequest.refCount++;
                        requests.put(topic, newRequest);
                    }
                }
            } else {
                request.refCount++;
            }
        }
    }

    private interface RequestFactory {
        @Nullable
        FetchRequest create(@NonNull SdkDelegate delegate);
    }

    public static TopicRouter getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void acquire(@NonNull String sdk, @NonNull final String topic) {
        this.acquireRequest(sdk, topic, new TopicRouter.RequestFactory() {
            @Nullable
            @Override
            public TopicRouter.FetchRequest create(@NonNull SdkDelegate sdk) {
                final Module module = sdk.getModule(topic);
                if (module == null) return null;
                // The request captures appContext as it is now, so init is expected to run before
                // acquire for its broadcast to have a context.
                final FetchRequest request = new TopicRequest(appContext, topic);
                module.setCallback(request);
                // Cleanup detaches this request from the module so it stops receiving onDone.
                request.setCleanup(new FetchRequest.Releasable() {
                    @Override
                    public void clear() {
                        module.setCallback(null);
                    }
                });
                return request;
            }
        });
    }

    public void init(@NonNull Context context) {
        this.appContext = context;
    }

    /**
     * Example: with refCount 2, one release leaves 1 and keeps the request; the next takes it to
     * 0, detaches the callback and removes the entry. Releasing a pair with no request does
     * nothing.
     */
    public void release(@NonNull String sdk, @NonNull String topic) {
        synchronized (this) {
            Map<String, FetchRequest> requests = this.requests.get(sdk);
            if (requests == null) {
                requests = new HashMap<>();
                this.requests.put(sdk, requests);
            }
            FetchRequest request = requests.get(topic);
            if (request == null) return;
            if (--request.refCount <= 0) {
                request.cancel();
                requests.remove(topic);
            }
        }
    }
}
