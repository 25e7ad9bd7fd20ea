/*
 * Four style ids, 2131952123 to 2131952126; the two transparent_ names follow
 * common_activity_style and reward_theme in name order.
 */
package com.mitaza.jewelpuzzle.launcher;

public final class R$style {
    public static final int mbridge_common_activity_style = 2131952123;
    public static final int mbridge_reward_theme = 2131952124;
    public static final int mbridge_transparent_common_activity_style = 2131952125;
    public static final int mbridge_transparent_theme = 2131952126;

    private R$style() {
    }
}
