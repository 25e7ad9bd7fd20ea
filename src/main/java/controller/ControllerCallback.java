package controller;

import androidx.annotation.NonNull;

import q4.RequestConfig;

/**
 * A module that takes each config update (bundled or fetched) and applies its part of it.
 */
public interface ControllerCallback {
    void accept(@NonNull RequestConfig config);
}
