/*
 * Holds int constants in which each mbridge_ field is layoutId plus a literal offset from 50 to
 * 95, rising by one per field in alphabetical name order. As compile-time constants they are
 * copied into reading code when it is compiled, so a change to layoutId or an offset reaches that
 * code only after recompiling it.
 */
package app.resources;

public final class LayoutIds {
    /**
     * The only base in this class. Derived values run from 2131558486 + 50 = 2131558536 to
     * 2131558486 + 95 = 2131558581, which is 46 fields with no gaps and no duplicates.
     */
    public static final int layoutId = 2131558486;

    public static final int mbridge_activity = layoutId + 50;
    public static final int mbridge_alertview_layout = layoutId + 51;
    /**
     * Shares its name with ViewIds.mbridge_bt_container but not its value (2131558538 here,
     * 2131362317 there), so the two must be told apart by class name wherever both are in scope.
     */
    public static final int mbridge_bt_container = layoutId + 52;
    public static final int mbridge_cm_alertview = layoutId + 53;
    public static final int mbridge_cm_feedback_notice_layout = layoutId + 54;
    public static final int mbridge_cm_feedbackview = layoutId + 55;
    public static final int mbridge_cm_loading_layout = layoutId + 56;
    public static final int mbridge_more_offer_activity = layoutId + 57;
    public static final int mbridge_nativex_fullbasescreen = layoutId + 58;
    public static final int mbridge_nativex_fullscreen_top = layoutId + 59;
    public static final int mbridge_nativex_mbmediaview = layoutId + 60;
    public static final int mbridge_nativex_playerview = layoutId + 61;
    public static final int mbridge_order_layout_item = layoutId + 62;
    public static final int mbridge_order_layout_list_landscape = layoutId + 63;
    public static final int mbridge_order_layout_list_portrait = layoutId + 64;
    public static final int mbridge_playercommon_player_view = layoutId + 65;
    public static final int mbridge_reward_activity_video_templete = layoutId + 66;
    public static final int mbridge_reward_activity_video_templete_transparent = layoutId + 67;
    public static final int mbridge_reward_clickable_cta = layoutId + 68;
    public static final int mbridge_reward_end_card_layout_landscape = layoutId + 69;
    /**
     * Names with digit suffixes such as _1302 sort directly after their unsuffixed counterparts,
     * and the offsets follow that order; offset 70 here gives 2131558556.
     */
    public static final int mbridge_reward_end_card_layout_landscape_1302 = layoutId + 70;
    public static final int mbridge_reward_end_card_layout_portrait = layoutId + 71;
    public static final int mbridge_reward_end_card_layout_portrait_1302 = layoutId + 72;
    public static final int mbridge_reward_end_card_more_offer_item = layoutId + 73;
    public static final int mbridge_reward_endcard_h5 = layoutId + 74;
    public static final int mbridge_reward_endcard_native_half_landscape = layoutId + 75;
    public static final int mbridge_reward_endcard_native_half_portrait = layoutId + 76;
    public static final int mbridge_reward_endcard_native_hor = layoutId + 77;
    public static final int mbridge_reward_endcard_native_land = layoutId + 78;
    public static final int mbridge_reward_endcard_vast = layoutId + 79;
    public static final int mbridge_reward_layer_floor = layoutId + 80;
    public static final int mbridge_reward_layer_floor_302 = layoutId + 81;
    public static final int mbridge_reward_layer_floor_5002010 = layoutId + 82;
    public static final int mbridge_reward_layer_floor_802 = layoutId + 83;
    public static final int mbridge_reward_layer_floor_902 = layoutId + 84;
    public static final int mbridge_reward_layer_floor_904 = layoutId + 85;
    public static final int mbridge_reward_layer_floor_bottom = layoutId + 86;
    public static final int mbridge_reward_layer_floor_half_portrait = layoutId + 87;
    public static final int mbridge_reward_more_offer_view = layoutId + 88;
    public static final int mbridge_reward_videoend_cover = layoutId + 89;
    public static final int mbridge_reward_videoview_item = layoutId + 90;
    public static final int mbridge_reward_view_tag_item = layoutId + 91;
    public static final int mbridge_same_choice_one_layout_landscape = layoutId + 92;
    public static final int mbridge_same_choice_one_layout_portrait = layoutId + 93;
    public static final int mbridge_splash_landscape = layoutId + 94;
    /**
     * The highest offset, 95, gives 2131558581. A field appended after it in name order would take
     * offset 96 to keep the one-step sequence.
     */
    public static final int mbridge_splash_portrait = layoutId + 95;
}
