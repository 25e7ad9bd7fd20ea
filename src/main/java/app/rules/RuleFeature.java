/*
 * Abstract startup module that answers whether a feature, or a feature inside a group, is enabled.
 */
package app.rules;

import app.startup.ProvidingModule;

public abstract class RuleFeature extends ProvidingModule {
    public abstract boolean isEnabled(String featureKey);
    public abstract boolean isGroupEnabled(String groupKey, String featureKey);
}
