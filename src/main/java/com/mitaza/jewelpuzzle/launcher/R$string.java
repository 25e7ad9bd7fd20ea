/*
 * Holds 22 mbridge_ string ids, one apart from 2131886337 to 2131886358 in character-code order of
 * the names, as compile-time constants inlined into any class that reads them; the private
 * constructor blocks instances.
 */
package com.mitaza.jewelpuzzle.launcher;

public final class R$string {
    public static final int mbridge_cm_feedback_btn_text = 2131886337;
    public static final int mbridge_cm_feedback_dialog_close_close = 2131886338;
    public static final int mbridge_cm_feedback_dialog_close_submit = 2131886339;
    /**
     * The six dialog_content_ names sit together at 2131886340 to 2131886345, sorted by their last
     * word.
     */
    public static final int mbridge_cm_feedback_dialog_content_fraud = 2131886340;
    public static final int mbridge_cm_feedback_dialog_content_misleading = 2131886341;
    public static final int mbridge_cm_feedback_dialog_content_not_play = 2131886342;
    public static final int mbridge_cm_feedback_dialog_content_other = 2131886343;
    public static final int mbridge_cm_feedback_dialog_content_por_violence = 2131886344;
    public static final int mbridge_cm_feedback_dialog_content_sound_problems = 2131886345;
    public static final int mbridge_cm_feedback_dialog_privacy_des = 2131886346;
    public static final int mbridge_cm_feedback_dialog_submit_notice = 2131886347;
    public static final int mbridge_cm_feedback_dialog_title = 2131886348;
    /**
     * The reward_ strings start at 2131886349, the first plus 12, and run to
     * mbridge_reward_viewed_text_str at 2131886358.
     */
    public static final int mbridge_reward_appdesc = 2131886349;
    public static final int mbridge_reward_apptitle = 2131886350;
    public static final int mbridge_reward_clickable_cta_btntext = 2131886351;
    public static final int mbridge_reward_endcard_ad = 2131886352;
    public static final int mbridge_reward_endcard_vast_notice = 2131886353;
    public static final int mbridge_reward_heat_count_unit = 2131886354;
    public static final int mbridge_reward_install = 2131886355;
    /**
     * time_complete sorts before time_left, 'c' before 'l', so they hold 2131886356 and
     * 2131886357.
     */
    public static final int mbridge_reward_video_view_reward_time_complete = 2131886356;
    public static final int mbridge_reward_video_view_reward_time_left = 2131886357;
    public static final int mbridge_reward_viewed_text_str = 2131886358;

    private R$string() {
    }
}
