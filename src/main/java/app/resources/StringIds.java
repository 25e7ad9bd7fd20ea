/*
 * Holds int constants whose mbridge_ fields are counted back from alternateStringId, with offsets
 * running from -137 to -112. Each offset is one less negative than the last, so values still rise
 * in the written, alphabetical order. All are compile-time constants and are copied into reading
 * code when it is compiled.
 */
package app.resources;

public final class StringIds {
    /**
     * Not used as a base here; at 2131951664 it sits 310 below the lowest derived value,
     * 2131951974.
     */
    public static final int defaultStringId = 2131951664;
    /**
     * Base for the subtractions below. The derived range, 2131951974 to 2131951999, lies entirely
     * under this value, with the closest field still 112 below it.
     */
    public static final int alternateStringId = 2131952111;

    public static final int mbridge_cm_feedback_btn_text = alternateStringId - 137;
    public static final int mbridge_cm_feedback_dialog_close_close = alternateStringId - 136;
    public static final int mbridge_cm_feedback_dialog_close_submit = alternateStringId - 135;
    public static final int mbridge_cm_feedback_dialog_content_fraud = alternateStringId - 134;
    public static final int mbridge_cm_feedback_dialog_content_misleading = alternateStringId - 133;
    public static final int mbridge_cm_feedback_dialog_content_not_play = alternateStringId - 132;
    public static final int mbridge_cm_feedback_dialog_content_other = alternateStringId - 131;
    public static final int mbridge_cm_feedback_dialog_content_por_violence = alternateStringId - 130;
    public static final int mbridge_cm_feedback_dialog_content_sound_problems = alternateStringId - 129;
    public static final int mbridge_cm_feedback_dialog_privacy_des = alternateStringId - 128;
    public static final int mbridge_cm_feedback_dialog_submit_notice = alternateStringId - 127;
    public static final int mbridge_cm_feedback_dialog_title = alternateStringId - 126;
    /**
     * The name prefix changes here but the numbering carries on without a gap: -125 gives
     * 2131951986, one above the previous field.
     */
    public static final int mbridge_reward_appdesc = alternateStringId - 125;
    public static final int mbridge_reward_apptitle = alternateStringId - 124;
    public static final int mbridge_reward_clickable_cta_btntext = alternateStringId - 123;
    public static final int mbridge_reward_endcard_ad = alternateStringId - 122;
    public static final int mbridge_reward_endcard_vast_notice = alternateStringId - 121;
    public static final int mbridge_reward_heat_count_unit = alternateStringId - 120;
    public static final int mbridge_reward_install = alternateStringId - 119;
    public static final int mbridge_reward_video_view_reward_time_complete = alternateStringId - 118;
    public static final int mbridge_reward_video_view_reward_time_left = alternateStringId - 117;
    public static final int mbridge_reward_video_view_reward_time_left_skip_time = alternateStringId - 116;
    public static final int mbridge_reward_viewed_text_str = alternateStringId - 115;
    public static final int mbridge_splash_count_time_can_skip = alternateStringId - 114;
    public static final int mbridge_splash_count_time_can_skip_not = alternateStringId - 113;
    /**
     * Last and largest derived value, 2131952111 - 112 = 2131951999. A field added after it in
     * name order would use -111.
     */
    public static final int mbridge_splash_count_time_can_skip_s = alternateStringId - 112;
}
