package q4;

import androidx.annotation.Nullable;

import java.util.List;

import app.model.ActionEvent;
import app.model.GroupEvent;
import app.model.ListEvent;
import app.model.ProviderEvent;
import app.remote.model.Catalog;
import app.remote.model.SizeConfig;

/**
 * One config update handed to every ControllerCallback. Each part is null when the update does
 * not carry it.
 */
public final class RequestConfig {
    @Nullable
    private final ApiError errorHandler;
    @Nullable
    private final SizeConfig cache;
    @Nullable
    private final List<GroupEvent> listeners;
    @Nullable
    private final List<String> tags;
    @Nullable
    private final List<ListEvent> factories;
    @Nullable
    private final List<ProviderEvent> interceptors;
    @Nullable
    private final List<ActionEvent> extras;
    @Nullable
    private final Catalog dispatcher;

    private RequestConfig(RequestConfigBuilder builder) {
        errorHandler = builder.errorHandler;
        cache = builder.cache;
        listeners = builder.listeners;
        tags = builder.tags;
        factories = builder.factories;
        interceptors = builder.interceptors;
        extras = builder.extras;
        dispatcher = builder.dispatcher;
    }

    /** SDK identity and custom audience definitions. */
    @Nullable
    public ApiError getErrorHandler() {
        return errorHandler;
    }

    /** Fetch trigger intervals. */
    @Nullable
    public SizeConfig getCache() {
        return cache;
    }

    /** Topic event metas. */
    @Nullable
    public List<GroupEvent> getListeners() {
        return listeners;
    }

    /** Ids of the topics to drop. */
    @Nullable
    public List<String> getTags() {
        return tags;
    }

    /** App event metas. */
    @Nullable
    public List<ListEvent> getFactories() {
        return factories;
    }

    /** Topic metas. */
    @Nullable
    public List<ProviderEvent> getInterceptors() {
        return interceptors;
    }

    /** Topic cases. */
    @Nullable
    public List<ActionEvent> getExtras() {
        return extras;
    }

    /** Event sampling config. */
    @Nullable
    public Catalog getDispatcher() {
        return dispatcher;
    }

    public static final class RequestConfigBuilder {
        private ApiError errorHandler;
        private SizeConfig cache;
        private List<GroupEvent> listeners;
        private List<String> tags;
        private List<ListEvent> factories;
        private List<ProviderEvent> interceptors;
        private List<ActionEvent> extras;
        private Catalog dispatcher;

        public RequestConfigBuilder setErrorHandler(@Nullable ApiError errorHandler) {
            this.errorHandler = errorHandler;
            return this;
        }

        public RequestConfigBuilder setCache(@Nullable SizeConfig cache) {
            this.cache = cache;
            return this;
        }

        public RequestConfigBuilder setListeners(@Nullable List<GroupEvent> listeners) {
            this.listeners = listeners;
            return this;
        }

        public RequestConfigBuilder setTags(@Nullable List<String> tags) {
            this.tags = tags;
            return this;
        }

        public RequestConfigBuilder setFactories(@Nullable List<ListEvent> factories) {
            this.factories = factories;
            return this;
        }

        public RequestConfigBuilder setInterceptors(@Nullable List<ProviderEvent> interceptors) {
            this.interceptors = interceptors;
            return this;
        }

        public RequestConfigBuilder setExtras(@Nullable List<ActionEvent> extras) {
            this.extras = extras;
            return this;
        }

        public RequestConfigBuilder setDispatcher(@Nullable Catalog dispatcher) {
            this.dispatcher = dispatcher;
            return this;
        }

        public RequestConfig build() {
            return new RequestConfig(this);
        }
    }
}
