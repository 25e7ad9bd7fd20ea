package app.cache;

import androidx.annotation.NonNull;

import controller.ControllerCallback;
import fetch.FetchPolicy;
import q4.RequestConfig;
import clock.ClockModule;

/**
 * CacheConfigPlugin exposes the TTL values of CacheTtlPolicy and
 * applies cache settings from incoming configurations.
 */
public final class CacheConfigPlugin extends FetchPolicy implements ControllerCallback {
    /**
     * Null until create returns true. Every other method dereferences it, so calling one
     * before that throws NullPointerException.
     */
    private CacheTtlPolicy policy;

    /**
     * Applies cache settings from the given configuration.
     * @param config The RequestConfig containing cache parameters.
     */
    @Override
    public void accept(@NonNull RequestConfig config) {
        policy.applyTo(config);
    }

    @Override
    public boolean create() {
        ClockModule settings = getDependency(ClockModule.class);
        // Without a ClockModule, create reports failure and policy stays null.
        if (settings == null) {return false;}

        this.policy = new CacheTtlPolicy(settings);
        return true;
    }

    @Override
    public int getShortTtl() {
        return policy.getShortTtl();
    }

    @Override
    public int getLongTtl() {
        return policy.getLongTtl();
    }

    @Override
    public int getExpiryTtl() {
        return policy.getExpiryTtl();
    }
}
