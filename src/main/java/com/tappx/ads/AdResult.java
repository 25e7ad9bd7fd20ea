package com.tappx.ads;

/**
 * Represents a result. It contains either a value or an error.
 */
public class AdResult<T> {

    public boolean shown = false;

    public final T value;

    /**
     * Set on success only. Failures are carried in fault.
     */
    public final AdRequestInfo.Kind kind;

    public final AdError fault;

    /**
     * Creates a resolved result
     */
    public static <T> AdResult<T> success(T value, AdRequestInfo.Kind kind) {
        return new AdResult<>(value, kind);
    }

    /**
     * Creates a failed result
     */
    public static <T> AdResult<T> failure(AdError error) {
        return new AdResult<>(error);
    }

    private AdResult(T value, AdRequestInfo.Kind kind) {
        this.value = value;
        this.kind = kind;
        this.fault = null;
    }

    private AdResult(AdError error) {
        this.value = null;
        this.kind = null;
        this.fault = error;
    }
    public boolean isSuccess() {
        // Success means only that fault is null. The value itself may still be null.
        return fault == null;
    }

    public interface ResultCallback {
        void onResult(AdError error);
    }
}
