/*
 * Carries everything ApSdk.init needs in final fields: the application, the session notifier, the
 * upgrade flag, identity strings, an optional log callback and ordered module initializers.
 * Instances come from Builder, which requires the application and dispatcher, defaults the strings
 * to empty and debug to false, and pre-registers a LocalCaseModule when that class can be loaded.
 * Only getCallback is public; the other getters are package-private for ApSdk.
 */
package app.init;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.localcase.LocalCaseModule;
import app.startup.Initializer;
import logging.Logger2;

import java.util.ArrayList;
import java.util.List;

/**
 * 初始化选项配置
 */
public final class InitOption {

    @NonNull
    private final SessionNotifier dispatcher;

    @NonNull
    private final Application application;

    /**
     * Set only by Builder.enableUpgradeMode and passed to ServiceManager.init as its second
     * argument.
     */
    private final boolean debug;

    @NonNull
    private final String userId;

    @NonNull
    private final String appId;

    @NonNull
    private final String version;

    /**
     * This is the builder's own list, not a copy, so modules added to the Builder after build also
     * appear in options already built.
     */
    @NonNull
    private final List<Initializer> modules;

    /**
     * ApSdk.init hands this to Logger2 only when it is non-null.
     */
    @Nullable
    private final app.startup.Logger2 callback;

    /**
     * 配置项
     *
     * @param application 系统的context
     * @param dispatcher  事件流, 初始化成功后才有效
     * @param debug       是否为升级用户
     * @param userId      用户id
     * @param appId       appId
     * @param version     版本
     * @param callback    日志回调
     * @param modules     模块
     */
    public InitOption(@NonNull Application application,
                      @NonNull SessionNotifier dispatcher,
                      boolean debug,
                      @NonNull String userId,
                      @NonNull String appId,
                      @NonNull String version,
                      @Nullable app.startup.Logger2 callback,
                      @NonNull List<Initializer> modules) {
        this.application = application;
        this.dispatcher = dispatcher;
        this.debug = debug;
        this.userId = userId;
        this.appId = appId;
        this.version = version;
        this.callback = callback;
        // Stored by reference; later changes to the list are visible through getModules.
        this.modules = modules;
    }

    @Nullable
    public app.startup.Logger2 getCallback() {
        return callback;
    }

    @NonNull
    Application getApplication() {
        return application;
    }

    @NonNull
    String getAppId() {
        return appId;
    }

    @NonNull
    String getVersion() {
        return version;
    }

    @NonNull
    List<Initializer> getModules() {
        return modules;
    }

    @NonNull
    String getUserId() {
        return userId;
    }

    @NonNull
    SessionNotifier getDispatcher() {
        return dispatcher;
    }

    boolean isDebug() {
        return debug;
    }

    public static final class Builder {

        @NonNull
        private final SessionNotifier dispatcher;

        @NonNull
        private final Application application;

        private boolean debug;

        /**
         * Stays empty unless setUserId is called; init then passes the empty string to MainThread.
         */
        @NonNull
        private String userId = "";

        @NonNull
        private String appId = "";

        @NonNull
        private String version = "";

        @Nullable
        private app.startup.Logger2 callback;

        @NonNull
        private List<Initializer> modules;

        /**
         * 必须的参数构建
         *
         * @param application 系统的context
         * @param dispatcher  事件流, 初始化成功后才有效
         */
        public Builder(@NonNull Application application,
                       @NonNull SessionNotifier dispatcher) {
            this.application = application;
            this.dispatcher = dispatcher;
            debug = false;
            // One list per builder; build hands it over without copying.
            modules = new ArrayList<>();
            // LocalCaseModule goes first, so it initializes before any caller module. If its class
            // is missing at runtime, the NoClassDefFoundError is logged and the builder continues
            // without it.
            try {
                this.addModule(new LocalCaseModule());
            } catch (NoClassDefFoundError e) {
                Logger2.info("ApInitOption.Builder", "addModule err: %s", e.getMessage());
            }
        }

        /**
         * 添加模块, 按传入顺序初始化
         *
         * @param module 模块
         */
        public Builder addModule(@NonNull Initializer module) {
            // There is no duplicate check, so a module added twice is initialized twice.
            modules.add(module);
            return this;
        }

        /**
         * 构建InitOption
         */
        public InitOption build() {
            // Repeated build calls on one builder share the same modules list.
            return new InitOption(application, dispatcher, debug, userId, appId, version, callback, modules);
        }

        /**
         * 设定 appId
         *
         * @return Builder
         */
        public Builder setAppId(@NonNull String appId) {
            this.appId = appId;
            return this;
        }

        /**
         * 设定 version
         *
         * @return Builder
         */
        public Builder setVersion(@NonNull String version) {
            this.version = version;
            return this;
        }

        /**
         * 设定 UserId
         *
         * @return Builder
         */
        public Builder setUserId(@NonNull String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * 开启升级模式
         *
         * @return Builder
         */
        public Builder enableUpgradeMode() {
            Logger2.info("AP_App_InitOption", "This user is an upgrade user.");
            // Nothing on the builder clears this flag again.
            debug = true;
            return this;
        }
    }
}
