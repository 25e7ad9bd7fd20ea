/*
 * Maps 38 mbridge_ layout names to ids running one apart from 2131558494 to 2131558531, in
 * character-code order of the names. The values are compile-time constants inlined into readers,
 * so a change here affects only classes compiled after it. The private constructor prevents
 * instances.
 */
package com.mitaza.jewelpuzzle.launcher;

public final class R$layout {
    /**
     * Shares its name with mbridge_bt_container in the id holder, but that field is 2131362226;
     * the two are separate constants with different values.
     */
    public static final int mbridge_bt_container = 2131558494;
    public static final int mbridge_cm_alertview = 2131558495;
    public static final int mbridge_cm_feedback_notice_layout = 2131558496;
    public static final int mbridge_cm_feedbackview = 2131558497;
    public static final int mbridge_cm_loading_layout = 2131558498;
    public static final int mbridge_interstitial_activity = 2131558499;
    public static final int mbridge_more_offer_activity = 2131558500;
    public static final int mbridge_nativex_fullbasescreen = 2131558501;
    public static final int mbridge_nativex_fullscreen_top = 2131558502;
    public static final int mbridge_nativex_mbmediaview = 2131558503;
    public static final int mbridge_nativex_playerview = 2131558504;
    public static final int mbridge_order_layout_item = 2131558505;
    public static final int mbridge_order_layout_list_landscape = 2131558506;
    public static final int mbridge_order_layout_list_portrait = 2131558507;
    public static final int mbridge_playercommon_player_view = 2131558508;
    public static final int mbridge_reward_activity_video_templete = 2131558509;
    public static final int mbridge_reward_activity_video_templete_transparent = 2131558510;
    public static final int mbridge_reward_clickable_cta = 2131558511;
    public static final int mbridge_reward_end_card_layout_landscape = 2131558512;
    public static final int mbridge_reward_end_card_layout_portrait = 2131558513;
    public static final int mbridge_reward_end_card_more_offer_item = 2131558514;
    /**
     * endcard_h5 follows end_card_more_offer_item because '_' sorts before 'c'; its id is
     * 2131558515, the first plus 21.
     */
    public static final int mbridge_reward_endcard_h5 = 2131558515;
    public static final int mbridge_reward_endcard_native_half_landscape = 2131558516;
    public static final int mbridge_reward_endcard_native_half_portrait = 2131558517;
    public static final int mbridge_reward_endcard_native_hor = 2131558518;
    public static final int mbridge_reward_endcard_native_land = 2131558519;
    public static final int mbridge_reward_endcard_vast = 2131558520;
    /**
     * layer_floor and its numbered forms 302, 802 and 904 take 2131558521 to 2131558524, and
     * layer_floor_bottom follows at 2131558525 because digits sort before letters.
     */
    public static final int mbridge_reward_layer_floor = 2131558521;
    public static final int mbridge_reward_layer_floor_302 = 2131558522;
    public static final int mbridge_reward_layer_floor_802 = 2131558523;
    public static final int mbridge_reward_layer_floor_904 = 2131558524;
    public static final int mbridge_reward_layer_floor_bottom = 2131558525;
    public static final int mbridge_reward_more_offer_view = 2131558526;
    public static final int mbridge_reward_videoend_cover = 2131558527;
    public static final int mbridge_reward_videoview_item = 2131558528;
    public static final int mbridge_reward_view_tag_item = 2131558529;
    /**
     * The last two ids, 2131558530 and 2131558531, end the range; their landscape and portrait
     * names sort by 'l' before 'p'.
     */
    public static final int mbridge_same_choice_one_layout_landscape = 2131558530;
    public static final int mbridge_same_choice_one_layout_portrait = 2131558531;

    private R$layout() {
    }
}
