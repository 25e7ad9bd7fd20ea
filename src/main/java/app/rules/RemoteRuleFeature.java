/*
 * Exposes RuleGate's feature checks as a startup module and passes each incoming RequestConfig on
 * to the gate.
 */
package app.rules;

import androidx.annotation.NonNull;

import controller.ControllerCallback;

import q4.RequestConfig;

import settings.SettingsManager;

public final class RemoteRuleFeature extends RuleFeature implements ControllerCallback {
    private RuleGate ruleGate;

    @Override
    public void accept(@NonNull RequestConfig config) {
        ruleGate.applyConfig(config);
    }

    /**
     * Builds the gate from the SettingsManager dependency. Without that dependency it returns
     * false and leaves ruleGate null, so accept and the checks may only be used after a true
     * result.
     */
    @Override
    public boolean create() {
        SettingsManager settings = getDependency(SettingsManager.class);
        if (settings == null) {
            return false;
        }
        ruleGate = new RuleGate(settings);
        return true;
    }

    @Override
    public void shutdown() {}

    @Override
    public boolean isEnabled(String featureKey) {
        return ruleGate.isEnabled(featureKey);
    }

    @Override
    public boolean isGroupEnabled(String groupKey, String featureKey) {
        return ruleGate.isGroupEnabled(groupKey, featureKey);
    }
}
