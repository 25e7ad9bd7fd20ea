package com.pelvinia;

/**
 * Layout ids for setContentView; each value must match the id packaged with the app's resources
 * (pinned in res/values/public.xml).
 */
public final class R$layout {
    public static final int bf_activity_gdpr_consent_read = 2131558432;

    private R$layout() {
    }
}
