/*
 * Holds one config update in eight final fields, built through RequestConfigBuilder. Each builder
 * setter stores one part, and build() copies the current parts into a new RequestConfig. A part
 * that was never set stays null, so consumers must check every getter for null. Lists are kept by
 * reference; neither the builder nor the config copies them.
 */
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
    private final SdkIdentity sdkIdentity;
    @Nullable
    private final SizeConfig fetchIntervals;
    @Nullable
    private final List<GroupEvent> topicEventMetas;
    @Nullable
    private final List<String> removedTopicIds;
    @Nullable
    private final List<ListEvent> appEventMetas;
    @Nullable
    private final List<ProviderEvent> topicMetas;
    @Nullable
    private final List<ActionEvent> topicCases;
    @Nullable
    private final Catalog sampling;

    /**
     * Private, so the builder is the only way to make one. The fields are copied once, so setter
     * calls made on the builder afterwards do not change a config that is already built.
     */
    private RequestConfig(RequestConfigBuilder builder) {
        sdkIdentity = builder.sdkIdentity;
        fetchIntervals = builder.fetchIntervals;
        topicEventMetas = builder.topicEventMetas;
        removedTopicIds = builder.removedTopicIds;
        appEventMetas = builder.appEventMetas;
        topicMetas = builder.topicMetas;
        topicCases = builder.topicCases;
        sampling = builder.sampling;
    }

    /** SDK identity and custom audience definitions. */
    @Nullable
    public SdkIdentity getSdkIdentity() {
        return sdkIdentity;
    }

    /** Fetch trigger intervals. */
    @Nullable
    public SizeConfig getFetchIntervals() {
        return fetchIntervals;
    }

    /** Topic event metas. */
    @Nullable
    public List<GroupEvent> getTopicEventMetas() {
        return topicEventMetas;
    }

    /** Ids of the topics to drop. */
    @Nullable
    public List<String> getRemovedTopicIds() {
        return removedTopicIds;
    }

    /** App event metas. */
    @Nullable
    public List<ListEvent> getAppEventMetas() {
        return appEventMetas;
    }

    /** Topic metas. */
    @Nullable
    public List<ProviderEvent> getTopicMetas() {
        return topicMetas;
    }

    /** Topic cases. */
    @Nullable
    public List<ActionEvent> getTopicCases() {
        return topicCases;
    }

    /** Event sampling config. */
    @Nullable
    public Catalog getSampling() {
        return sampling;
    }

    /**
     * A builder can be reused: each build() gives a new config from the builder's fields as they
     * are at that moment, and every setter returns this for chaining.
     */
    public static final class RequestConfigBuilder {
        private SdkIdentity sdkIdentity;
        private SizeConfig fetchIntervals;
        private List<GroupEvent> topicEventMetas;
        private List<String> removedTopicIds;
        private List<ListEvent> appEventMetas;
        private List<ProviderEvent> topicMetas;
        private List<ActionEvent> topicCases;
        private Catalog sampling;

        /**
         * Each setter just overwrites its field, so passing null clears a part that was set
         * earlier.
         */
        public RequestConfigBuilder setSdkIdentity(@Nullable SdkIdentity sdkIdentity) {
            this.sdkIdentity = sdkIdentity;
            return this;
        }

        public RequestConfigBuilder setFetchIntervals(@Nullable SizeConfig fetchIntervals) {
            this.fetchIntervals = fetchIntervals;
            return this;
        }

        public RequestConfigBuilder setTopicEventMetas(@Nullable List<GroupEvent> topicEventMetas) {
            this.topicEventMetas = topicEventMetas;
            return this;
        }

        public RequestConfigBuilder setRemovedTopicIds(@Nullable List<String> removedTopicIds) {
            this.removedTopicIds = removedTopicIds;
            return this;
        }

        public RequestConfigBuilder setAppEventMetas(@Nullable List<ListEvent> appEventMetas) {
            this.appEventMetas = appEventMetas;
            return this;
        }

        public RequestConfigBuilder setTopicMetas(@Nullable List<ProviderEvent> topicMetas) {
            this.topicMetas = topicMetas;
            return this;
        }

        public RequestConfigBuilder setTopicCases(@Nullable List<ActionEvent> topicCases) {
            this.topicCases = topicCases;
            return this;
        }

        public RequestConfigBuilder setSampling(@Nullable Catalog sampling) {
            this.sampling = sampling;
            return this;
        }

        /**
         * Nothing is checked; an empty builder gives a config whose eight parts are all null.
         */
        public RequestConfig build() {
            return new RequestConfig(this);
        }
    }
}
