/*
 * Holds a flat table of int constants with no methods or state: four standalone base values, and a
 * run of mbridge_ prefixed fields each defined as tertiaryViewId plus a literal offset. Every
 * field is a compile-time constant, so code that reads one gets the number copied in when that
 * code is compiled, and a changed value reaches it only after it is recompiled too. The offsets
 * rise by exactly one per field in the order written, from 40 to 221, which keeps every derived
 * value distinct within the class.
 */
package app.resources;

/**
 * Declared final with only static members, so it serves purely as a namespace; nothing here needs
 * or keeps an instance.
 */
public final class ViewIds {
    /**
     * Standalone value; no field in this class is derived from it. The four standalone values are
     * in ascending order: 2131362039 here, 120 higher for secondaryViewId, 106 higher again for
     * tertiaryViewId, and quaternaryViewId highest of all.
     */
    public static final int primaryViewId = 2131362039;
    /**
     * Standalone value lying between primaryViewId and tertiaryViewId; like primaryViewId, no
     * field here is computed from it.
     */
    public static final int secondaryViewId = 2131362159;
    /**
     * Anchor for every derived field below. Each field is written as this value plus its own
     * literal offset rather than as a separate number, so changing this one value shifts all of
     * them by the same amount and keeps their spacing intact.
     */
    public static final int tertiaryViewId = 2131362265;

    /**
     * The derived run starts at offset 40, so its lowest value is 2131362265 + 40 = 2131362305;
     * the values from tertiaryViewId up to 2131362304 are not assigned to any field in this class.
     */
    public static final int mbridge_alertview_close_button = tertiaryViewId + 40;
    public static final int mbridge_alertview_contentview = tertiaryViewId + 41;
    public static final int mbridge_alertview_continue_button = tertiaryViewId + 42;
    public static final int mbridge_alertview_titleview = tertiaryViewId + 43;
    public static final int mbridge_animation_click_view = tertiaryViewId + 44;
    public static final int mbridge_bottom_finger_bg = tertiaryViewId + 45;
    public static final int mbridge_bottom_icon_iv = tertiaryViewId + 46;
    public static final int mbridge_bottom_item_rl = tertiaryViewId + 47;
    public static final int mbridge_bottom_iv = tertiaryViewId + 48;
    public static final int mbridge_bottom_play_bg = tertiaryViewId + 49;
    public static final int mbridge_bottom_ration = tertiaryViewId + 50;
    public static final int mbridge_bottom_title_tv = tertiaryViewId + 51;
    /**
     * Has the same name as LayoutIds.mbridge_bt_container but a different value: 2131362265 + 52 =
     * 2131362317 here, against 2131558486 + 52 = 2131558538 there. A static import of both classes
     * would make the bare name ambiguous, so qualify it with the class name.
     */
    public static final int mbridge_bt_container = tertiaryViewId + 52;
    public static final int mbridge_bt_container_root = tertiaryViewId + 53;
    public static final int mbridge_center_view = tertiaryViewId + 54;
    public static final int mbridge_choice_frl = tertiaryViewId + 55;
    public static final int mbridge_choice_one_countdown_tv = tertiaryViewId + 56;
    public static final int mbridge_cta_layout = tertiaryViewId + 57;
    public static final int mbridge_ec_layout_center = tertiaryViewId + 58;
    public static final int mbridge_ec_layout_top = tertiaryViewId + 59;
    public static final int mbridge_full_animation_content = tertiaryViewId + 60;
    public static final int mbridge_full_animation_player = tertiaryViewId + 61;
    public static final int mbridge_full_iv_close = tertiaryViewId + 62;
    public static final int mbridge_full_pb_loading = tertiaryViewId + 63;
    public static final int mbridge_full_player_parent = tertiaryViewId + 64;
    public static final int mbridge_full_rl_close = tertiaryViewId + 65;
    public static final int mbridge_full_rl_playcontainer = tertiaryViewId + 66;
    public static final int mbridge_full_tv_display_content = tertiaryViewId + 67;
    public static final int mbridge_full_tv_display_description = tertiaryViewId + 68;
    public static final int mbridge_full_tv_display_icon = tertiaryViewId + 69;
    public static final int mbridge_full_tv_display_title = tertiaryViewId + 70;
    public static final int mbridge_full_tv_feeds_star = tertiaryViewId + 71;
    public static final int mbridge_full_tv_install = tertiaryViewId + 72;
    public static final int mbridge_interstitial_pb = tertiaryViewId + 73;
    public static final int mbridge_iv_adbanner = tertiaryViewId + 74;
    public static final int mbridge_iv_adbanner_bg = tertiaryViewId + 75;
    public static final int mbridge_iv_appicon = tertiaryViewId + 76;
    public static final int mbridge_iv_close = tertiaryViewId + 77;
    public static final int mbridge_iv_flag = tertiaryViewId + 78;
    public static final int mbridge_iv_icon = tertiaryViewId + 79;
    public static final int mbridge_iv_iconbg = tertiaryViewId + 80;
    public static final int mbridge_iv_link = tertiaryViewId + 81;
    public static final int mbridge_iv_logo = tertiaryViewId + 82;
    public static final int mbridge_iv_pause = tertiaryViewId + 83;
    public static final int mbridge_iv_play = tertiaryViewId + 84;
    public static final int mbridge_iv_playend_pic = tertiaryViewId + 85;
    public static final int mbridge_iv_sound = tertiaryViewId + 86;
    public static final int mbridge_iv_sound_animation = tertiaryViewId + 87;
    public static final int mbridge_iv_vastclose = tertiaryViewId + 88;
    public static final int mbridge_iv_vastok = tertiaryViewId + 89;
    /**
     * Fields follow alphabetical name order regardless of letter case, which is why this name,
     * with an upper-case letter inside it, sits between the iv_ and ll_ names. Adding a field
     * mid-list while keeping that order means renumbering every field after it by one; otherwise
     * two fields end up with the same value.
     */
    public static final int mbridge_layout_bottomLayout = tertiaryViewId + 90;
    public static final int mbridge_ll_loading = tertiaryViewId + 91;
    public static final int mbridge_ll_playerview_container = tertiaryViewId + 92;
    public static final int mbridge_lv_desc_tv = tertiaryViewId + 93;
    public static final int mbridge_lv_icon_iv = tertiaryViewId + 94;
    public static final int mbridge_lv_item_rl = tertiaryViewId + 95;
    public static final int mbridge_lv_iv = tertiaryViewId + 96;
    public static final int mbridge_lv_iv_bg = tertiaryViewId + 97;
    public static final int mbridge_lv_iv_burl = tertiaryViewId + 98;
    public static final int mbridge_lv_iv_cover = tertiaryViewId + 99;
    /**
     * Offset 100 gives 2131362365. Any value in the run converts back to its offset by subtracting
     * 2131362265.
     */
    public static final int mbridge_lv_sv_starlevel = tertiaryViewId + 100;
    public static final int mbridge_lv_title_tv = tertiaryViewId + 101;
    public static final int mbridge_lv_tv_install = tertiaryViewId + 102;
    public static final int mbridge_more_offer_ll_item = tertiaryViewId + 103;
    public static final int mbridge_moreoffer_hls = tertiaryViewId + 104;
    public static final int mbridge_my_big_img = tertiaryViewId + 105;
    public static final int mbridge_native_ec_controller = tertiaryViewId + 106;
    public static final int mbridge_native_ec_layer_layout = tertiaryViewId + 107;
    public static final int mbridge_native_ec_layout = tertiaryViewId + 108;
    public static final int mbridge_native_ec_rl = tertiaryViewId + 109;
    public static final int mbridge_native_endcard_feed_btn = tertiaryViewId + 110;
    public static final int mbridge_native_order_camp_controller = tertiaryViewId + 111;
    public static final int mbridge_native_order_camp_feed_btn = tertiaryViewId + 112;
    public static final int mbridge_native_pb = tertiaryViewId + 113;
    public static final int mbridge_native_rl_root = tertiaryViewId + 114;
    public static final int mbridge_nativex_webview_layout = tertiaryViewId + 115;
    public static final int mbridge_nativex_webview_layout_webview = tertiaryViewId + 116;
    public static final int mbridge_order_view_h_lv = tertiaryViewId + 117;
    public static final int mbridge_order_view_iv_close = tertiaryViewId + 118;
    public static final int mbridge_order_view_lv = tertiaryViewId + 119;
    public static final int mbridge_order_viewed_tv = tertiaryViewId + 120;
    public static final int mbridge_playercommon_ll_loading = tertiaryViewId + 121;
    public static final int mbridge_playercommon_ll_sur_container = tertiaryViewId + 122;
    public static final int mbridge_playercommon_rl_root = tertiaryViewId + 123;
    /**
     * Three names sharing a prefix take consecutive offsets 124, 125 and 126, giving 2131362389,
     * 2131362390 and 2131362391.
     */
    public static final int mbridge_progress = tertiaryViewId + 124;
    public static final int mbridge_progressBar = tertiaryViewId + 125;
    public static final int mbridge_progressBar1 = tertiaryViewId + 126;
    public static final int mbridge_reward_bottom_layout = tertiaryViewId + 127;
    public static final int mbridge_reward_bottom_widget = tertiaryViewId + 128;
    public static final int mbridge_reward_choice_one_like_iv = tertiaryViewId + 129;
    public static final int mbridge_reward_click_tv = tertiaryViewId + 130;
    public static final int mbridge_reward_cta_layout = tertiaryViewId + 131;
    public static final int mbridge_reward_desc_tv = tertiaryViewId + 132;
    public static final int mbridge_reward_end_card_item_iv = tertiaryViewId + 133;
    public static final int mbridge_reward_end_card_item_title_tv = tertiaryViewId + 134;
    public static final int mbridge_reward_end_card_like_tv = tertiaryViewId + 135;
    public static final int mbridge_reward_end_card_more_offer_rl = tertiaryViewId + 136;
    public static final int mbridge_reward_end_card_offer_title_rl = tertiaryViewId + 137;
    public static final int mbridge_reward_header_layout = tertiaryViewId + 138;
    public static final int mbridge_reward_icon_riv = tertiaryViewId + 139;
    public static final int mbridge_reward_logo_iv = tertiaryViewId + 140;
    public static final int mbridge_reward_popview = tertiaryViewId + 141;
    public static final int mbridge_reward_root_container = tertiaryViewId + 142;
    public static final int mbridge_reward_scale_webview_layout = tertiaryViewId + 143;
    public static final int mbridge_reward_segment_progressbar = tertiaryViewId + 144;
    public static final int mbridge_reward_stars_mllv = tertiaryViewId + 145;
    public static final int mbridge_reward_title_tv = tertiaryViewId + 146;
    public static final int mbridge_rl_content = tertiaryViewId + 147;
    public static final int mbridge_rl_mediaview_root = tertiaryViewId + 148;
    public static final int mbridge_rl_playing_close = tertiaryViewId + 149;
    /**
     * Offset 150 gives 2131362415. Because every derived value is a constant expression, fields
     * like this can serve as case labels in a switch, and the compiler rejects a switch whose
     * labels resolve to the same number, which catches a duplicated offset there.
     */
    public static final int mbridge_sound_switch = tertiaryViewId + 150;
    public static final int mbridge_splash_feedback = tertiaryViewId + 151;
    public static final int mbridge_splash_iv_foregroundimage = tertiaryViewId + 152;
    public static final int mbridge_splash_iv_icon = tertiaryViewId + 153;
    public static final int mbridge_splash_iv_image = tertiaryViewId + 154;
    public static final int mbridge_splash_iv_image_bg = tertiaryViewId + 155;
    public static final int mbridge_splash_iv_link = tertiaryViewId + 156;
    public static final int mbridge_splash_landscape_foreground = tertiaryViewId + 157;
    public static final int mbridge_splash_layout_appinfo = tertiaryViewId + 158;
    public static final int mbridge_splash_layout_foreground = tertiaryViewId + 159;
    public static final int mbridge_splash_topcontroller = tertiaryViewId + 160;
    public static final int mbridge_splash_tv_adcircle = tertiaryViewId + 161;
    public static final int mbridge_splash_tv_adrect = tertiaryViewId + 162;
    public static final int mbridge_splash_tv_app_desc = tertiaryViewId + 163;
    public static final int mbridge_splash_tv_appinfo = tertiaryViewId + 164;
    public static final int mbridge_splash_tv_click = tertiaryViewId + 165;
    public static final int mbridge_splash_tv_permission = tertiaryViewId + 166;
    public static final int mbridge_splash_tv_privacy = tertiaryViewId + 167;
    public static final int mbridge_splash_tv_skip = tertiaryViewId + 168;
    public static final int mbridge_splash_tv_title = tertiaryViewId + 169;
    public static final int mbridge_sv_starlevel = tertiaryViewId + 170;
    /**
     * Offsets 171 and 172 give 2131362436 and 2131362437. Every field in the run is public, static
     * and final, so callers read it without an instance and cannot reassign it.
     */
    public static final int mbridge_tag_icon = tertiaryViewId + 171;
    public static final int mbridge_tag_title = tertiaryViewId + 172;
    public static final int mbridge_temp_container = tertiaryViewId + 173;
    public static final int mbridge_textView = tertiaryViewId + 174;
    public static final int mbridge_text_layout = tertiaryViewId + 175;
    public static final int mbridge_textureview = tertiaryViewId + 176;
    public static final int mbridge_title_layout = tertiaryViewId + 177;
    public static final int mbridge_top_control = tertiaryViewId + 178;
    public static final int mbridge_top_finger_bg = tertiaryViewId + 179;
    public static final int mbridge_top_icon_iv = tertiaryViewId + 180;
    public static final int mbridge_top_item_rl = tertiaryViewId + 181;
    public static final int mbridge_top_iv = tertiaryViewId + 182;
    public static final int mbridge_top_play_bg = tertiaryViewId + 183;
    public static final int mbridge_top_ration = tertiaryViewId + 184;
    public static final int mbridge_top_title_tv = tertiaryViewId + 185;
    public static final int mbridge_tv_appdesc = tertiaryViewId + 186;
    public static final int mbridge_tv_apptitle = tertiaryViewId + 187;
    public static final int mbridge_tv_count = tertiaryViewId + 188;
    public static final int mbridge_tv_cta = tertiaryViewId + 189;
    public static final int mbridge_tv_desc = tertiaryViewId + 190;
    public static final int mbridge_tv_flag = tertiaryViewId + 191;
    public static final int mbridge_tv_install = tertiaryViewId + 192;
    public static final int mbridge_tv_number = tertiaryViewId + 193;
    public static final int mbridge_tv_number_layout = tertiaryViewId + 194;
    public static final int mbridge_tv_reward_status = tertiaryViewId + 195;
    public static final int mbridge_tv_title = tertiaryViewId + 196;
    public static final int mbridge_tv_vasttag = tertiaryViewId + 197;
    public static final int mbridge_tv_vasttitle = tertiaryViewId + 198;
    public static final int mbridge_vec_btn = tertiaryViewId + 199;
    public static final int mbridge_vec_iv_close = tertiaryViewId + 200;
    public static final int mbridge_vec_iv_icon = tertiaryViewId + 201;
    public static final int mbridge_vec_tv_desc = tertiaryViewId + 202;
    public static final int mbridge_vec_tv_title = tertiaryViewId + 203;
    public static final int mbridge_vfpv = tertiaryViewId + 204;
    public static final int mbridge_vfpv_fl = tertiaryViewId + 205;
    /**
     * The longest names follow the same scheme: the six video_common_alertview fields take offsets
     * 206 to 211, which is values 2131362471 to 2131362476.
     */
    public static final int mbridge_video_common_alertview_cancel_button = tertiaryViewId + 206;
    public static final int mbridge_video_common_alertview_confirm_button = tertiaryViewId + 207;
    public static final int mbridge_video_common_alertview_contentview = tertiaryViewId + 208;
    public static final int mbridge_video_common_alertview_contentview_scrollview = tertiaryViewId + 209;
    public static final int mbridge_video_common_alertview_private_action_button = tertiaryViewId + 210;
    public static final int mbridge_video_common_alertview_titleview = tertiaryViewId + 211;
    public static final int mbridge_video_progress_bar = tertiaryViewId + 212;
    public static final int mbridge_video_templete_container = tertiaryViewId + 213;
    public static final int mbridge_video_templete_progressbar = tertiaryViewId + 214;
    public static final int mbridge_video_templete_videoview = tertiaryViewId + 215;
    public static final int mbridge_video_templete_webview_parent = tertiaryViewId + 216;
    public static final int mbridge_videoview_bg = tertiaryViewId + 217;
    public static final int mbridge_view_cover = tertiaryViewId + 218;
    public static final int mbridge_viewgroup_ctaroot = tertiaryViewId + 219;
    /**
     * Offset 221 gives 2131362486, the highest value derived from tertiaryViewId in this class.
     */
    public static final int mbridge_windwv_close = tertiaryViewId + 220;
    public static final int mbridge_windwv_content_rl = tertiaryViewId + 221;
    /**
     * Standalone value placed after the derived run. At 2131362650 it lies 164 above the last
     * derived value, so appending fields at offsets 222 through 384 still stays below it. All
     * these sums stay far under Integer.MAX_VALUE, 2147483647, so the int additions cannot
     * overflow.
     */
    public static final int quaternaryViewId = 2131362650;
}
