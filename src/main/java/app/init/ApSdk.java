/*
 * Single process-wide entry point that starts the SDK core and then hands out facades over it.
 * init records identity and logging settings, runs the module initializers, and on the main thread
 * creates a ServiceManager. Only when that succeeds does it set initialized. Every other public
 * method checks initialized first; before then it logs a warning and returns null or does nothing.
 * After a successful init it wraps the core's components in a new facade per call, and can
 * schedule a recurring heartbeat event.
 */
package app.init;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import facade.AccountFacade;
import facade.ConfigFacade;
import facade.ProfileEditorFactory;
import facade.SessionTimer;
import fetch.FetchPolicy;
import app.model.EventType;
import app.monitor.Telemetry;
import app.session3.ServiceManager;
import app.startup.DependencyProvider;
import app.startup.Initializer;
import properties.UserPropertiesProvider;
import events.BaseEventHandler;
import logging.Logger2;
import logging.MainThread;
import app.platform.AppExecutors;

import java.util.List;

/**
 * ApSDK入口
 *
 */
public final class ApSdk implements SdkDelegate {

    /**
     * Assigned only inside init's main-thread task; other methods read it only after initialized
     * is true.
     */
    private ServiceManager core;
    /**
     * Set true only after core.init succeeds and never reset, so every accessor works from then
     * on.
     */
    private volatile boolean initialized = false;
    /** Set from an init's start until its core start fails, so a second init is refused. */
    private volatile boolean started = false;
    /**
     * Once true, repeated startHeartbeat calls return without scheduling a second task.
     */
    private volatile boolean heartbeatStarted = false;

    /**
     * The holder idiom: the JVM initializes Holder on first access, creating the single instance
     * without explicit locking.
     */
    public static ApSdk getInstance() {
        return Holder.instance;
    }

    private static class Holder {
        private static final ApSdk instance = new ApSdk();
    }

    private ApSdk() {
    }

    @Override
    public void setDisabledModules(@NonNull List<String> target) {
        // Each delegating call builds a fresh facade; before init succeeds the call is dropped
        // after a warning.
        SdkDelegate sdk = getDelegate();
        if (null != sdk) {
            sdk.setDisabledModules(target);
        }
    }

    @Override
    public void start() {
        SdkDelegate sdk = getDelegate();
        if (null != sdk) {
            sdk.start();
        }
    }

    @Override
    @Nullable
    public Module getModule(@NonNull String name) {
        SdkDelegate sdk = getDelegate();
        // Null before init, otherwise whatever the facade returns for that name.
        return null == sdk ? null : sdk.getModule(name);
    }

    @Override
    @Nullable
    public MetricReporter getMetricReporter() {
        SdkDelegate sdk = getDelegate();
        return null == sdk ? null : sdk.getMetricReporter();
    }

    @Override
    @Nullable
    public PrefsProvider getPreferences() {
        SdkDelegate sdk = getDelegate();
        return null == sdk ? null : sdk.getPreferences();
    }

    /**
     * 开启计频调度, 初始化未完成时不执行
     */
    public void startHeartbeat() {
        if (!initialized) {
            Logger2.warn("The ApSDK initialization has not completed!");
            return;
        }

        if (heartbeatStarted) {
            return;
        }

        // Without a FetchPolicy in the root component nothing is scheduled and heartbeatStarted
        // stays false, so a later call tries again.
        FetchPolicy policy = core.getRootComponent().getDependency(FetchPolicy.class);
        if (null == policy) {
            return;
        }

        // The TTL is multiplied by 1000 to get milliseconds; for example a TTL of 300 gives a
        // 300000 ms period after the first 20000 ms delay.
        int interval = policy.getExpiryTtl() * 1000;
        // 首次延迟 20 秒, 之后按配置间隔执行
        MainThread.schedule(new Runnable() {
            @Override
            public void run() {
                // The current component is fetched on every tick rather than captured, so each
                // tick uses whatever scope is current then; a null scope or missing handler skips
                // just that tick.
                DependencyProvider scope = core.getCurrentComponent();
                if (null != scope) {
                    BaseEventHandler eventHandler = scope.getDependency(BaseEventHandler.class);
                    if (null != eventHandler) {
                        eventHandler.handleEvent(EventType.TYPE_F);
                    }
                }
            }
        }, 20000L, interval);

        heartbeatStarted = true;
    }

    /**
     * 打开账户信息
     *
     * @param uin 户id
     * @return null表示初始化还未完成
     */
    @Nullable
    public AccountDelegate openSession(@NonNull String uin) {
        if (!initialized) {
            Logger2.warn("The ApSDK initialization has not completed!");
            return null;
        }

        // Returns a new AccountFacade bound to the shared core and this uin on every call; nothing
        // is cached per uin.
        return new AccountFacade(core, uin);
    }

    /**
     * 打开配置
     *
     * @return null表示初始化还未完成
     */
    @Nullable
    public SettingsProvider openPrefs() {
        if (!initialized) {
            Logger2.warn("The ApSDK initialization has not completed.");
            return null;
        }
        // Null both before init and when the root component has no UserPropertiesProvider.
        UserPropertiesProvider state = core.getRootComponent().getDependency(UserPropertiesProvider.class);
        return null == state ? null : new ProfileEditorFactory(state, core);
    }


    /**
     * 初始化成功后, 为事件流挂载监听
     *
     * @param option 事件流
     */
    private void attachHandler(SessionNotifier option) {
        // Without Telemetry the dispatcher gets no listener, so its notify tasks find nothing to
        // call.
        Telemetry telemetry = core.getRootComponent().getDependency(Telemetry.class);
        if (null != telemetry) {
            option.setListener(new SessionTimer(telemetry));
        }
    }

    @Nullable
    private SdkDelegate getDelegate() {
        if (!initialized) {
            Logger2.warn("The ApSDK initialization has not completed!");
            return null;
        }

        // Wraps the default component, while the heartbeat uses the current component.
        return new ConfigFacade(core.getDefaultComponent());
    }

    /**
     * 初始化
     *
     * @param option 初始化参数
     */
    public synchronized void init(@NonNull InitOption option, @Nullable InitCallback callback) {
        // A repeated init, even one made before the first one's start ran, leaves the existing
        // core untouched and reports failure asynchronously on the main thread.
        if (started) {
            if (null != callback) {
                AppExecutors.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure();
                    }
                });
            }
            return;
        }
        // Set before any work so a later call, serialized by synchronized, is refused. It is reset
        // only when core.init fails, which allows a retry. An exception from a module initializer
        // below leaves it true.
        started = true;

        final Application application = option.getApplication();
        // These values are applied before the module initializers and core start run.
        MainThread.setUserId(option.getUserId());
        MainThread.setVersion(option.getVersion());
        MainThread.setAppId(option.getAppId());
        // A null log callback leaves any previously set Logger2 callback in place.
        if (null != option.getCallback()) {
            Logger2.setCallback(option.getCallback());
        }

        // Initializers run synchronously on the calling thread, in the order they were added to
        // the builder.
        for (Initializer creator : option.getModules()) {
            creator.initialize(application);
        }

        // Inline when called on the main thread (the provider's start), so the app's calls that
        // follow in Application.onCreate find the SDK ready.
        AppExecutors.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Logger2.info("AP_GT_Online_Inspection", "This log is for Grand Terminal online inspection! Please don't modify it.");
                Logger2.info("AP_Sdk_Init_Upgrade", "Initialize start!");
                long startTime = System.currentTimeMillis();
                // The new ServiceManager is assigned before its init; if init fails it stays
                // assigned but unused, since initialized stays false.
                core = new ServiceManager();
                if (core.init(application, option.isDebug())) {
                    // Set before the listener is attached and onSuccess fires, so the callback can
                    // already use the accessors.
                    initialized = true;
                    attachHandler(option.getDispatcher());
                    if (null != callback) {
                        callback.onSuccess();
                    }
                } else {
                    started = false;
                    if (null != callback) {
                        callback.onFailure();
                    }
                }
                // Logs the elapsed wall-clock time of the core start, whether it succeeded or
                // failed.
                Logger2.info("AP_Sdk_Init_Upgrade", "Initialize end, duration = %s ms", (System.currentTimeMillis() - startTime));
            }
        });
    }

    /**
     * 初始化结果回调接口
     */
    public interface InitCallback {
        /**
         * 初始化成功
         */
        void onSuccess();

        /**
         * 初始化失败
         */
        void onFailure();
    }
}
