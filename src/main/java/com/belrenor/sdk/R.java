package com.belrenor.sdk;

public final class R {
  private R() {}

  public static final class color {
    public static final int sdm_color_40000000 = 0x7f060484;

    public static final int sdm_color_73000000 = 0x7f060485;

    public static final int sdm_color_99000000 = 0x7f060486;

    public static final int sdm_color_999999 = 0x7f060487;

    public static final int sdm_color_cccccc = 0x7f060488;

    public static final int sdm_color_confirm_dialog_continue = 0x7f060489;

    public static final int sdm_color_confirm_dialog_line = 0x7f06048a;

    public static final int sdm_color_cta_text = 0x7f06048b;

    public static final int sdm_color_d9ffffff = 0x7f06048c;

    public static final int sdm_color_ff000000 = 0x7f06048d;

    public static final int sdm_color_red_packet_glod = 0x7f06048e;

    public static final int sdm_color_red_packet_glod2 = 0x7f06048f;

    public static final int sdm_color_reload_button = 0x7f060490;

    public static final int sdm_color_spread = 0x7f060491;

    public static final int sdm_confirm_dialog_0244e5 = 0x7f060492;

    public static final int sdm_confirm_dialog_cccccc = 0x7f060493;

    public static final int sdm_confirm_dialog_d8d8d8 = 0x7f060494;

    public static final int sdm_confirm_dialog_d9000000 = 0x7f060495;

    public static final int sdm_dailog_background_color = 0x7f060496;

    public static final int sdm_splash_background_color = 0x7f060497;

    public static final int sdm_splash_cta_color_single = 0x7f060498;

    private color() {}
  }

  public static final class dimen {
    public static final int sdm_confirm_dialog_btn_height = 0x7f070641;

    public static final int sdm_confirm_dialog_margin = 0x7f070642;

    public static final int sdm_confirm_dialog_text_size_large = 0x7f070643;

    public static final int sdm_confirm_dialog_text_size_normal = 0x7f070644;

    public static final int sdm_myoffer_ad_choice_margin_bottom = 0x7f070645;

    public static final int sdm_myoffer_ad_choice_margin_right = 0x7f070646;

    public static final int sdm_myoffer_ad_choice_margin_right_media_view = 0x7f070647;

    public static final int sdm_myoffer_banner_ad_logo_height = 0x7f070648;

    public static final int sdm_myoffer_banner_ad_logo_height_l = 0x7f070649;

    public static final int sdm_myoffer_banner_ad_logo_height_s = 0x7f07064a;

    public static final int sdm_myoffer_banner_ad_logo_height_xs = 0x7f07064b;

    public static final int sdm_myoffer_banner_ad_logo_width = 0x7f07064c;

    public static final int sdm_myoffer_banner_ad_logo_width_l = 0x7f07064d;

    public static final int sdm_myoffer_banner_ad_logo_width_s = 0x7f07064e;

    public static final int sdm_myoffer_banner_ad_logo_width_xs = 0x7f07064f;

    public static final int sdm_myoffer_half_screen_button_size = 0x7f070650;

    public static final int sdm_myoffer_half_screen_desc_size_landscape = 0x7f070651;

    public static final int sdm_myoffer_half_screen_desc_size_portrait = 0x7f070652;

    public static final int sdm_myoffer_half_screen_feedback_button_padding_left_right = 0x7f070653;

    public static final int sdm_myoffer_half_screen_feedback_button_padding_top_bottom = 0x7f070654;

    public static final int sdm_myoffer_half_screen_icon_size = 0x7f070655;

    public static final int sdm_myoffer_half_screen_title_size_landscape = 0x7f070656;

    public static final int sdm_myoffer_half_screen_title_size_portrait = 0x7f070657;

    public static final int sdm_myoffer_landscape_banner_cta_max_width = 0x7f070658;

    public static final int sdm_myoffer_landscape_banner_cta_padding_horizontal = 0x7f070659;

    public static final int sdm_myoffer_normal_ad_logo_height = 0x7f07065a;

    public static final int sdm_myoffer_normal_ad_logo_width = 0x7f07065b;

    public static final int sdm_myoffer_panel_text_size_large = 0x7f07065c;

    public static final int sdm_myoffer_panel_text_size_middle = 0x7f07065d;

    public static final int sdm_myoffer_panel_text_size_small = 0x7f07065e;

    public static final int sdm_myoffer_splash_cta_height = 0x7f07065f;

    public static final int sdm_myoffer_splash_cta_padding_horizontal = 0x7f070660;

    public static final int sdm_myoffer_splash_cta_padding_horizontal_v2 = 0x7f070661;

    public static final int sdm_myoffer_splash_cta_text_size = 0x7f070662;

    public static final int sdm_myoffer_spread_max_distance_large = 0x7f070663;

    public static final int sdm_myoffer_spread_max_distance_normal = 0x7f070664;

    public static final int sdm_myoffer_template_margin_bottom = 0x7f070665;

    public static final int sdm_myoffer_template_margin_white = 0x7f070666;

    private dimen() {}
  }

  public static final class drawable {
    public static final int sdm_browser_close_icon = 0x7f08066e;

    public static final int sdm_browser_left_icon = 0x7f08066f;

    public static final int sdm_browser_refresh_icon = 0x7f080670;

    public static final int sdm_browser_right_icon = 0x7f080671;

    public static final int sdm_browser_unleft_icon = 0x7f080672;

    public static final int sdm_browser_unright_icon = 0x7f080673;

    public static final int sdm_confirm_dialog_btn_cta = 0x7f080674;

    public static final int sdm_core_blue_corner_button_bg = 0x7f080675;

    public static final int sdm_core_icon_close = 0x7f080676;

    public static final int sdm_core_loading = 0x7f080677;

    public static final int sdm_core_warn_icon = 0x7f080678;

    public static final int sdm_myoffer_ad_logo = 0x7f080679;

    public static final int sdm_myoffer_ad_logo_default = 0x7f08067a;

    public static final int sdm_myoffer_arrow_down_v2 = 0x7f08067b;

    public static final int sdm_myoffer_arrow_up = 0x7f08067c;

    public static final int sdm_myoffer_banner_close = 0x7f08067d;

    public static final int sdm_myoffer_base_close_icon = 0x7f08067e;

    public static final int sdm_myoffer_base_skip_icon = 0x7f08067f;

    public static final int sdm_myoffer_bg_ambience_border = 0x7f080680;

    public static final int sdm_myoffer_bg_banner = 0x7f080681;

    public static final int sdm_myoffer_bg_banner_ad_choice = 0x7f080682;

    public static final int sdm_myoffer_bg_banner_native = 0x7f080683;

    public static final int sdm_myoffer_bg_bottom_banner = 0x7f080684;

    public static final int sdm_myoffer_bg_btn_cta_banner = 0x7f080685;

    public static final int sdm_myoffer_bg_btn_cta_banner_radius_24 = 0x7f080686;

    public static final int sdm_myoffer_bg_btn_player_action_36 = 0x7f080687;

    public static final int sdm_myoffer_bg_button_radius_12 = 0x7f080688;

    public static final int sdm_myoffer_bg_button_round_border_white = 0x7f080689;

    public static final int sdm_myoffer_bg_circle_white = 0x7f08068a;

    public static final int sdm_myoffer_bg_feedback_button = 0x7f08068b;

    public static final int sdm_myoffer_bg_feedback_dialog = 0x7f08068c;

    public static final int sdm_myoffer_bg_feedback_submit = 0x7f08068d;

    public static final int sdm_myoffer_bg_feedback_submit_normal = 0x7f08068e;

    public static final int sdm_myoffer_bg_feedback_submit_pressed = 0x7f08068f;

    public static final int sdm_myoffer_bg_feedback_textview = 0x7f080690;

    public static final int sdm_myoffer_bg_feedback_textview_color = 0x7f080691;

    public static final int sdm_myoffer_bg_feedback_textview_cta_color = 0x7f080692;

    public static final int sdm_myoffer_bg_feedback_textview_normal = 0x7f080693;

    public static final int sdm_myoffer_bg_feedback_textview_pressed = 0x7f080694;

    public static final int sdm_myoffer_bg_red_radius_4 = 0x7f080695;

    public static final int sdm_myoffer_bg_shake_border_thumb = 0x7f080696;

    public static final int sdm_myoffer_bg_shake_native_border_thumb = 0x7f080697;

    public static final int sdm_myoffer_bg_shake_thumb_hint = 0x7f080698;

    public static final int sdm_myoffer_bg_single_pic_splash_shake = 0x7f080699;

    public static final int sdm_myoffer_bg_splash_bottom = 0x7f08069a;

    public static final int sdm_myoffer_bg_splash_card_bottom = 0x7f08069b;

    public static final int sdm_myoffer_bg_splash_card_cta = 0x7f08069c;

    public static final int sdm_myoffer_bg_splash_card_top = 0x7f08069d;

    public static final int sdm_myoffer_bg_white_radius_14 = 0x7f08069e;

    public static final int sdm_myoffer_close_icon = 0x7f08069f;

    public static final int sdm_myoffer_dash_white_line = 0x7f0806a0;

    public static final int sdm_myoffer_feedback_dialog_close = 0x7f0806a1;

    public static final int sdm_myoffer_feedback_icon = 0x7f0806a2;

    public static final int sdm_myoffer_finger_white_v1 = 0x7f0806a3;

    public static final int sdm_myoffer_g2c_fullori_bg = 0x7f0806a4;

    public static final int sdm_myoffer_g2c_fullori_corner_bg = 0x7f0806a5;

    public static final int sdm_myoffer_g2c_fullori_finger = 0x7f0806a6;

    public static final int sdm_myoffer_g2c_gesture_arrow = 0x7f0806a7;

    public static final int sdm_myoffer_g2c_gesture_bg = 0x7f0806a8;

    public static final int sdm_myoffer_g2c_gift_chop = 0x7f0806a9;

    public static final int sdm_myoffer_g2c_jump_confirm_bg = 0x7f0806aa;

    public static final int sdm_myoffer_g2c_jump_confirm_cta_bg = 0x7f0806ab;

    public static final int sdm_myoffer_g2c_lucky_bag_arrow = 0x7f0806ac;

    public static final int sdm_myoffer_g2c_lucky_bag_mask = 0x7f0806ad;

    public static final int sdm_myoffer_g2c_question_dialog_bg = 0x7f0806ae;

    public static final int sdm_myoffer_g2c_question_dialog_cta_bg = 0x7f0806af;

    public static final int sdm_myoffer_g2c_seek_bar_bg = 0x7f0806b0;

    public static final int sdm_myoffer_g2c_slide_finger = 0x7f0806b1;

    public static final int sdm_myoffer_g2c_white_line = 0x7f0806b2;

    public static final int sdm_myoffer_g2c_white_line_2 = 0x7f0806b3;

    public static final int sdm_myoffer_g2c_white_point = 0x7f0806b4;

    public static final int sdm_myoffer_half_screen_bg_feedback_normal = 0x7f0806b5;

    public static final int sdm_myoffer_half_screen_bg_feedback_pressed = 0x7f0806b6;

    public static final int sdm_myoffer_icon_close_with_border = 0x7f0806b7;

    public static final int sdm_myoffer_icon_red_packet = 0x7f0806b8;

    public static final int sdm_myoffer_invalid_button_shape = 0x7f0806b9;

    public static final int sdm_myoffer_invalid_button_shape_radius_24 = 0x7f0806ba;

    public static final int sdm_myoffer_left_white_arrow = 0x7f0806bb;

    public static final int sdm_myoffer_letter_bottom = 0x7f0806bc;

    public static final int sdm_myoffer_loading = 0x7f0806bd;

    public static final int sdm_myoffer_mask_half_shadow_bg = 0x7f0806be;

    public static final int sdm_myoffer_native_bg_desc = 0x7f0806bf;

    public static final int sdm_myoffer_open_icon_gold = 0x7f0806c0;

    public static final int sdm_myoffer_panel_textview_2 = 0x7f0806c1;

    public static final int sdm_myoffer_panel_textview_banner = 0x7f0806c2;

    public static final int sdm_myoffer_player_fail = 0x7f0806c3;

    public static final int sdm_myoffer_player_replay = 0x7f0806c4;

    public static final int sdm_myoffer_player_resume = 0x7f0806c5;

    public static final int sdm_myoffer_red_packet_bottom_half = 0x7f0806c6;

    public static final int sdm_myoffer_red_packet_cta_button = 0x7f0806c7;

    public static final int sdm_myoffer_red_packet_ec_bottom = 0x7f0806c8;

    public static final int sdm_myoffer_red_packet_ec_icon = 0x7f0806c9;

    public static final int sdm_myoffer_red_packet_frame1 = 0x7f0806ca;

    public static final int sdm_myoffer_red_packet_frame2 = 0x7f0806cb;

    public static final int sdm_myoffer_red_packet_frame3 = 0x7f0806cc;

    public static final int sdm_myoffer_red_packet_frame4 = 0x7f0806cd;

    public static final int sdm_myoffer_red_packet_frame5 = 0x7f0806ce;

    public static final int sdm_myoffer_red_packet_frame6 = 0x7f0806cf;

    public static final int sdm_myoffer_red_packet_receive_page_top = 0x7f0806d0;

    public static final int sdm_myoffer_reward_icon = 0x7f0806d1;

    public static final int sdm_myoffer_right_arrow = 0x7f0806d2;

    public static final int sdm_myoffer_rp_second_endcard_bg = 0x7f0806d3;

    public static final int sdm_myoffer_second_endcard_bg = 0x7f0806d4;

    public static final int sdm_myoffer_seek_bar_icon = 0x7f0806d5;

    public static final int sdm_myoffer_shake_icon = 0x7f0806d6;

    public static final int sdm_myoffer_skip_icon = 0x7f0806d7;

    public static final int sdm_myoffer_slide_up_arrow_1 = 0x7f0806d8;

    public static final int sdm_myoffer_slide_up_arrow_2 = 0x7f0806d9;

    public static final int sdm_myoffer_slide_up_arrow_3 = 0x7f0806da;

    public static final int sdm_myoffer_splash_ad_label_bg = 0x7f0806db;

    public static final int sdm_myoffer_splash_bg_info = 0x7f0806dc;

    public static final int sdm_myoffer_splash_bg_rectangle_btn_cta_asseblem = 0x7f0806dd;

    public static final int sdm_myoffer_splash_bg_rectangle_btn_cta_asseblem_minor = 0x7f0806de;

    public static final int sdm_myoffer_splash_bg_rectangle_btn_cta_asseblem_minor_white = 0x7f0806df;

    public static final int sdm_myoffer_splash_bg_rectangle_btn_cta_close_minor = 0x7f0806e0;

    public static final int sdm_myoffer_splash_bg_rectangle_btn_cta_close_minor_active = 0x7f0806e1;

    public static final int sdm_myoffer_splash_bg_shake_hint_text = 0x7f0806e2;

    public static final int sdm_myoffer_splash_bg_skip = 0x7f0806e3;

    public static final int sdm_myoffer_splash_star = 0x7f0806e4;

    public static final int sdm_myoffer_splash_star_gray = 0x7f0806e5;

    public static final int sdm_myoffer_video_mute_icon = 0x7f0806e6;

    public static final int sdm_myoffer_video_mute_icon_s = 0x7f0806e7;

    public static final int sdm_myoffer_video_mute_v2 = 0x7f0806e8;

    public static final int sdm_myoffer_video_no_mute_v2 = 0x7f0806e9;

    public static final int sdm_myoffer_webview_bg_reload_button = 0x7f0806ea;

    public static final int sdm_myoffer_webview_reload_icon = 0x7f0806eb;

    public static final int sdm_player_view_placeholder_icon = 0x7f0806ec;

    public static final int sdm_reward_tips_icon = 0x7f0806ed;

    public static final int sdm_reward_tips_icon_check = 0x7f0806ee;

    private drawable() {}
  }

  public static final class id {
    public static final int sdm_base_media_ad_close = 0x7f0a0baf;

    public static final int sdm_base_media_view_content = 0x7f0a0bb0;

    public static final int sdm_confirm_dialog_center_line = 0x7f0a0bb1;

    public static final int sdm_confirm_dialog_center_line2 = 0x7f0a0bb2;

    public static final int sdm_confirm_dialog_container = 0x7f0a0bb3;

    public static final int sdm_confirm_dialog_desc = 0x7f0a0bb4;

    public static final int sdm_confirm_dialog_download_now = 0x7f0a0bb5;

    public static final int sdm_confirm_dialog_give_up = 0x7f0a0bb6;

    public static final int sdm_confirm_dialog_icon = 0x7f0a0bb7;

    public static final int sdm_confirm_dialog_permission_manage = 0x7f0a0bb8;

    public static final int sdm_confirm_dialog_privacy_agreement = 0x7f0a0bb9;

    public static final int sdm_confirm_dialog_publisher_name = 0x7f0a0bba;

    public static final int sdm_confirm_dialog_title = 0x7f0a0bbb;

    public static final int sdm_confirm_dialog_version_name = 0x7f0a0bbc;

    public static final int sdm_iv_left = 0x7f0a0bbd;

    public static final int sdm_iv_left_01 = 0x7f0a0bbe;

    public static final int sdm_iv_left_02 = 0x7f0a0bbf;

    public static final int sdm_iv_left_03 = 0x7f0a0bc0;

    public static final int sdm_iv_left_04 = 0x7f0a0bc1;

    public static final int sdm_iv_left_bottom = 0x7f0a0bc2;

    public static final int sdm_iv_left_top = 0x7f0a0bc3;

    public static final int sdm_iv_right_01 = 0x7f0a0bc4;

    public static final int sdm_iv_right_02 = 0x7f0a0bc5;

    public static final int sdm_iv_right_03 = 0x7f0a0bc6;

    public static final int sdm_iv_right_bottom = 0x7f0a0bc7;

    public static final int sdm_iv_right_top = 0x7f0a0bc8;

    public static final int sdm_ll_title_desc = 0x7f0a0bc9;

    public static final int sdm_myoffer_ad_lable = 0x7f0a0bca;

    public static final int sdm_myoffer_ad_local_logo = 0x7f0a0bcb;

    public static final int sdm_myoffer_ad_logo = 0x7f0a0bcc;

    public static final int sdm_myoffer_ad_logo_container = 0x7f0a0bcd;

    public static final int sdm_myoffer_banner_ad_desc = 0x7f0a0bce;

    public static final int sdm_myoffer_banner_ad_from = 0x7f0a0bcf;

    public static final int sdm_myoffer_banner_ad_install_btn = 0x7f0a0bd0;

    public static final int sdm_myoffer_banner_ad_install_btn_container = 0x7f0a0bd1;

    public static final int sdm_myoffer_banner_ad_logo_container = 0x7f0a0bd2;

    public static final int sdm_myoffer_banner_ad_title = 0x7f0a0bd3;

    public static final int sdm_myoffer_banner_center_line = 0x7f0a0bd4;

    public static final int sdm_myoffer_banner_center_line2 = 0x7f0a0bd5;

    public static final int sdm_myoffer_banner_close = 0x7f0a0bd6;

    public static final int sdm_myoffer_banner_desc = 0x7f0a0bd7;

    public static final int sdm_myoffer_banner_icon = 0x7f0a0bd8;

    public static final int sdm_myoffer_banner_icon_container = 0x7f0a0bd9;

    public static final int sdm_myoffer_banner_root = 0x7f0a0bda;

    public static final int sdm_myoffer_banner_self_ad_logo = 0x7f0a0bdb;

    public static final int sdm_myoffer_banner_self_ad_logo_label = 0x7f0a0bdc;

    public static final int sdm_myoffer_banner_template_view = 0x7f0a0bdd;

    public static final int sdm_myoffer_banner_view_for_anim_player_id = 0x7f0a0bde;

    public static final int sdm_myoffer_banner_view_id = 0x7f0a0bdf;

    public static final int sdm_myoffer_banner_web = 0x7f0a0be0;

    public static final int sdm_myoffer_btn_close_ch_id = 0x7f0a0be1;

    public static final int sdm_myoffer_btn_close_header_view_id = 0x7f0a0be2;

    public static final int sdm_myoffer_btn_close_id = 0x7f0a0be3;

    public static final int sdm_myoffer_btn_countdown_close_id = 0x7f0a0be4;

    public static final int sdm_myoffer_btn_mute_id = 0x7f0a0be5;

    public static final int sdm_myoffer_button_group = 0x7f0a0be6;

    public static final int sdm_myoffer_center_line = 0x7f0a0be7;

    public static final int sdm_myoffer_center_line1 = 0x7f0a0be8;

    public static final int sdm_myoffer_center_line2 = 0x7f0a0be9;

    public static final int sdm_myoffer_center_line3 = 0x7f0a0bea;

    public static final int sdm_myoffer_confirm_continue = 0x7f0a0beb;

    public static final int sdm_myoffer_confirm_give_up = 0x7f0a0bec;

    public static final int sdm_myoffer_confirm_line_1 = 0x7f0a0bed;

    public static final int sdm_myoffer_confirm_line_2 = 0x7f0a0bee;

    public static final int sdm_myoffer_confirm_msg = 0x7f0a0bef;

    public static final int sdm_myoffer_count_down_view_id = 0x7f0a0bf0;

    public static final int sdm_myoffer_cta_button_major = 0x7f0a0bf1;

    public static final int sdm_myoffer_cta_button_minor = 0x7f0a0bf2;

    public static final int sdm_myoffer_disclaimer = 0x7f0a0bf3;

    public static final int sdm_myoffer_end_card_id = 0x7f0a0bf4;

    public static final int sdm_myoffer_feedback_container = 0x7f0a0bf5;

    public static final int sdm_myoffer_feedback_et = 0x7f0a0bf6;

    public static final int sdm_myoffer_feedback_iv_close = 0x7f0a0bf7;

    public static final int sdm_myoffer_feedback_ll_abnormal = 0x7f0a0bf8;

    public static final int sdm_myoffer_feedback_ll_id = 0x7f0a0bf9;

    public static final int sdm_myoffer_feedback_ll_nobg_id = 0x7f0a0bfa;

    public static final int sdm_myoffer_feedback_ll_report_ad_1 = 0x7f0a0bfb;

    public static final int sdm_myoffer_feedback_ll_report_ad_2 = 0x7f0a0bfc;

    public static final int sdm_myoffer_feedback_privacy_web_container = 0x7f0a0bfd;

    public static final int sdm_myoffer_feedback_tv_1 = 0x7f0a0bfe;

    public static final int sdm_myoffer_feedback_tv_2 = 0x7f0a0bff;

    public static final int sdm_myoffer_feedback_tv_3 = 0x7f0a0c00;

    public static final int sdm_myoffer_feedback_tv_4 = 0x7f0a0c01;

    public static final int sdm_myoffer_feedback_tv_5 = 0x7f0a0c02;

    public static final int sdm_myoffer_feedback_tv_6 = 0x7f0a0c03;

    public static final int sdm_myoffer_feedback_tv_7 = 0x7f0a0c04;

    public static final int sdm_myoffer_feedback_tv_8 = 0x7f0a0c05;

    public static final int sdm_myoffer_feedback_tv_9 = 0x7f0a0c06;

    public static final int sdm_myoffer_feedback_tv_abnormal = 0x7f0a0c07;

    public static final int sdm_myoffer_feedback_tv_commit = 0x7f0a0c08;

    public static final int sdm_myoffer_feedback_tv_other_suggestion = 0x7f0a0c09;

    public static final int sdm_myoffer_feedback_tv_report_ad = 0x7f0a0c0a;

    public static final int sdm_myoffer_feedback_tv_title = 0x7f0a0c0b;

    public static final int sdm_myoffer_fl_invalid_btn = 0x7f0a0c0c;

    public static final int sdm_myoffer_four_element_container = 0x7f0a0c0d;

    public static final int sdm_myoffer_four_element_container_bg = 0x7f0a0c0e;

    public static final int sdm_myoffer_four_element_container_subinfo = 0x7f0a0c0f;

    public static final int sdm_myoffer_full_screen_top_banner_cta = 0x7f0a0c10;

    public static final int sdm_myoffer_full_screen_top_banner_desc = 0x7f0a0c11;

    public static final int sdm_myoffer_full_screen_top_banner_icon = 0x7f0a0c12;

    public static final int sdm_myoffer_full_screen_top_banner_title = 0x7f0a0c13;

    public static final int sdm_myoffer_full_screen_view_id = 0x7f0a0c14;

    public static final int sdm_myoffer_function_manage = 0x7f0a0c15;

    public static final int sdm_myoffer_g2c_click_text = 0x7f0a0c16;

    public static final int sdm_myoffer_g2c_ct_cta = 0x7f0a0c17;

    public static final int sdm_myoffer_g2c_ct_min = 0x7f0a0c18;

    public static final int sdm_myoffer_g2c_ct_sec = 0x7f0a0c19;

    public static final int sdm_myoffer_g2c_fullori_bg = 0x7f0a0c1a;

    public static final int sdm_myoffer_g2c_fullori_container = 0x7f0a0c1b;

    public static final int sdm_myoffer_g2c_fullori_finger = 0x7f0a0c1c;

    public static final int sdm_myoffer_g2c_fullori_text = 0x7f0a0c1d;

    public static final int sdm_myoffer_g2c_gift_chop = 0x7f0a0c1e;

    public static final int sdm_myoffer_g2c_gift_group = 0x7f0a0c1f;

    public static final int sdm_myoffer_g2c_hint_text = 0x7f0a0c20;

    public static final int sdm_myoffer_g2c_item_close_iv = 0x7f0a0c21;

    public static final int sdm_myoffer_g2c_item_container = 0x7f0a0c22;

    public static final int sdm_myoffer_g2c_item_finger = 0x7f0a0c23;

    public static final int sdm_myoffer_g2c_item_g2c_finger = 0x7f0a0c24;

    public static final int sdm_myoffer_g2c_item_g2c_fingerview = 0x7f0a0c25;

    public static final int sdm_myoffer_g2c_item_gift_icon = 0x7f0a0c26;

    public static final int sdm_myoffer_g2c_item_line = 0x7f0a0c27;

    public static final int sdm_myoffer_g2c_item_lucky_bag_icon = 0x7f0a0c28;

    public static final int sdm_myoffer_g2c_item_lucky_bag_iv = 0x7f0a0c29;

    public static final int sdm_myoffer_g2c_item_lucky_bag_mask_iv = 0x7f0a0c2a;

    public static final int sdm_myoffer_g2c_item_point = 0x7f0a0c2b;

    public static final int sdm_myoffer_g2c_item_ribbon = 0x7f0a0c2c;

    public static final int sdm_myoffer_g2c_jump_confirm_ignore = 0x7f0a0c2d;

    public static final int sdm_myoffer_g2c_picvertify = 0x7f0a0c2e;

    public static final int sdm_myoffer_g2c_picvertify_seekbar = 0x7f0a0c2f;

    public static final int sdm_myoffer_g2c_question_answer1 = 0x7f0a0c30;

    public static final int sdm_myoffer_g2c_question_answer2 = 0x7f0a0c31;

    public static final int sdm_myoffer_g2c_question_title = 0x7f0a0c32;

    public static final int sdm_myoffer_g2c_slide_finger = 0x7f0a0c33;

    public static final int sdm_myoffer_g2c_slide_hint = 0x7f0a0c34;

    public static final int sdm_myoffer_g2c_white_line = 0x7f0a0c35;

    public static final int sdm_myoffer_guide2click_container = 0x7f0a0c36;

    public static final int sdm_myoffer_guide2click_mask = 0x7f0a0c37;

    public static final int sdm_myoffer_guide_to_click_finger = 0x7f0a0c38;

    public static final int sdm_myoffer_guide_to_click_hint = 0x7f0a0c39;

    public static final int sdm_myoffer_half_screen_view_id = 0x7f0a0c3a;

    public static final int sdm_myoffer_header_panel_view_id = 0x7f0a0c3b;

    public static final int sdm_myoffer_img_red_packet_header = 0x7f0a0c3c;

    public static final int sdm_myoffer_include_4_element = 0x7f0a0c3d;

    public static final int sdm_myoffer_include_invalid_button_full_screen = 0x7f0a0c3e;

    public static final int sdm_myoffer_inctask_answer_hint = 0x7f0a0c3f;

    public static final int sdm_myoffer_inctask_answer_right = 0x7f0a0c40;

    public static final int sdm_myoffer_inctask_answer_wrong = 0x7f0a0c41;

    public static final int sdm_myoffer_inctask_close_view = 0x7f0a0c42;

    public static final int sdm_myoffer_inctask_container = 0x7f0a0c43;

    public static final int sdm_myoffer_inctask_cta = 0x7f0a0c44;

    public static final int sdm_myoffer_inctask_desc = 0x7f0a0c45;

    public static final int sdm_myoffer_inctask_icon = 0x7f0a0c46;

    public static final int sdm_myoffer_inctask_right_hint = 0x7f0a0c47;

    public static final int sdm_myoffer_inctask_subtitle = 0x7f0a0c48;

    public static final int sdm_myoffer_inctask_title = 0x7f0a0c49;

    public static final int sdm_myoffer_invalid_btn = 0x7f0a0c4a;

    public static final int sdm_myoffer_iv_banner_icon = 0x7f0a0c4b;

    public static final int sdm_myoffer_letter_icon = 0x7f0a0c4c;

    public static final int sdm_myoffer_letter_top = 0x7f0a0c4d;

    public static final int sdm_myoffer_ll_ad_mute = 0x7f0a0c4e;

    public static final int sdm_myoffer_ll_jump_confirm_container = 0x7f0a0c4f;

    public static final int sdm_myoffer_ll_red_packet_price = 0x7f0a0c50;

    public static final int sdm_myoffer_ll_title_desc_container = 0x7f0a0c51;

    public static final int sdm_myoffer_ll_top_content = 0x7f0a0c52;

    public static final int sdm_myoffer_loading_id = 0x7f0a0c53;

    public static final int sdm_myoffer_main_resouce_container = 0x7f0a0c54;

    public static final int sdm_myoffer_media_ad_bg_blur = 0x7f0a0c55;

    public static final int sdm_myoffer_media_ad_container = 0x7f0a0c56;

    public static final int sdm_myoffer_media_ad_cta = 0x7f0a0c57;

    public static final int sdm_myoffer_media_ad_cta_container = 0x7f0a0c58;

    public static final int sdm_myoffer_media_ad_icon = 0x7f0a0c59;

    public static final int sdm_myoffer_media_ad_main_image = 0x7f0a0c5a;

    public static final int sdm_myoffer_media_ad_main_image_container = 0x7f0a0c5b;

    public static final int sdm_myoffer_media_ad_simple_player_view_no_g2c = 0x7f0a0c5c;

    public static final int sdm_myoffer_media_ad_video_player = 0x7f0a0c5d;

    public static final int sdm_myoffer_panel_cta_layout = 0x7f0a0c5e;

    public static final int sdm_myoffer_panel_view_blank = 0x7f0a0c5f;

    public static final int sdm_myoffer_permission_manage = 0x7f0a0c60;

    public static final int sdm_myoffer_player_view_container_id = 0x7f0a0c61;

    public static final int sdm_myoffer_player_view_cover_icon_id = 0x7f0a0c62;

    public static final int sdm_myoffer_player_view_cover_img_id = 0x7f0a0c63;

    public static final int sdm_myoffer_player_view_fail_id = 0x7f0a0c64;

    public static final int sdm_myoffer_player_view_id = 0x7f0a0c65;

    public static final int sdm_myoffer_player_view_progress_bar_id = 0x7f0a0c66;

    public static final int sdm_myoffer_player_view_replay_img_id = 0x7f0a0c67;

    public static final int sdm_myoffer_player_view_resume_img_id = 0x7f0a0c68;

    public static final int sdm_myoffer_privacy_agreement = 0x7f0a0c69;

    public static final int sdm_myoffer_publisher_name = 0x7f0a0c6a;

    public static final int sdm_myoffer_red_packet_ad_bless = 0x7f0a0c6b;

    public static final int sdm_myoffer_red_packet_ad_bless_2 = 0x7f0a0c6c;

    public static final int sdm_myoffer_red_packet_ad_hint_link = 0x7f0a0c6d;

    public static final int sdm_myoffer_red_packet_ad_icon = 0x7f0a0c6e;

    public static final int sdm_myoffer_red_packet_ad_icon_2 = 0x7f0a0c6f;

    public static final int sdm_myoffer_red_packet_ad_title = 0x7f0a0c70;

    public static final int sdm_myoffer_red_packet_ad_title_2 = 0x7f0a0c71;

    public static final int sdm_myoffer_red_packet_anim_open_icon = 0x7f0a0c72;

    public static final int sdm_myoffer_red_packet_cover = 0x7f0a0c73;

    public static final int sdm_myoffer_red_packet_cta = 0x7f0a0c74;

    public static final int sdm_myoffer_red_packet_half_bottombg = 0x7f0a0c75;

    public static final int sdm_myoffer_red_packet_half_topbg = 0x7f0a0c76;

    public static final int sdm_myoffer_red_packet_open_icon = 0x7f0a0c77;

    public static final int sdm_myoffer_red_packet_receive_page = 0x7f0a0c78;

    public static final int sdm_myoffer_rl = 0x7f0a0c79;

    public static final int sdm_myoffer_rl_root = 0x7f0a0c7a;

    public static final int sdm_myoffer_rl_title = 0x7f0a0c7b;

    public static final int sdm_myoffer_second_ec_ad_desc = 0x7f0a0c7c;

    public static final int sdm_myoffer_second_ec_ad_icon = 0x7f0a0c7d;

    public static final int sdm_myoffer_second_ec_ad_poster = 0x7f0a0c7e;

    public static final int sdm_myoffer_second_ec_ad_title = 0x7f0a0c7f;

    public static final int sdm_myoffer_second_ec_container = 0x7f0a0c80;

    public static final int sdm_myoffer_second_ec_cta = 0x7f0a0c81;

    public static final int sdm_myoffer_shake_border_view = 0x7f0a0c82;

    public static final int sdm_myoffer_shake_hint_text = 0x7f0a0c83;

    public static final int sdm_myoffer_shake_text_hint_img = 0x7f0a0c84;

    public static final int sdm_myoffer_shake_text_hint_title = 0x7f0a0c85;

    public static final int sdm_myoffer_simple_background = 0x7f0a0c86;

    public static final int sdm_myoffer_simple_main_image = 0x7f0a0c87;

    public static final int sdm_myoffer_special_cancel_text = 0x7f0a0c88;

    public static final int sdm_myoffer_special_countdown_text = 0x7f0a0c89;

    public static final int sdm_myoffer_splash_ad_bottom_bg = 0x7f0a0c8a;

    public static final int sdm_myoffer_splash_ad_bottom_container = 0x7f0a0c8b;

    public static final int sdm_myoffer_splash_ad_bottom_slide_hint = 0x7f0a0c8c;

    public static final int sdm_myoffer_splash_ad_bottom_slide_icon = 0x7f0a0c8d;

    public static final int sdm_myoffer_splash_ad_bottom_slide_title = 0x7f0a0c8e;

    public static final int sdm_myoffer_splash_ad_content_image_area = 0x7f0a0c8f;

    public static final int sdm_myoffer_splash_ad_cta_layout = 0x7f0a0c90;

    public static final int sdm_myoffer_splash_ad_lable = 0x7f0a0c91;

    public static final int sdm_myoffer_splash_ad_lable_area = 0x7f0a0c92;

    public static final int sdm_myoffer_splash_ad_title = 0x7f0a0c93;

    public static final int sdm_myoffer_splash_ambience_bg = 0x7f0a0c94;

    public static final int sdm_myoffer_splash_bg = 0x7f0a0c95;

    public static final int sdm_myoffer_splash_cta_shake = 0x7f0a0c96;

    public static final int sdm_myoffer_splash_cta_text = 0x7f0a0c97;

    public static final int sdm_myoffer_splash_desc = 0x7f0a0c98;

    public static final int sdm_myoffer_splash_endcard_count_down_text = 0x7f0a0c99;

    public static final int sdm_myoffer_splash_endcard_cta = 0x7f0a0c9a;

    public static final int sdm_myoffer_splash_endcard_desc = 0x7f0a0c9b;

    public static final int sdm_myoffer_splash_endcard_header_container = 0x7f0a0c9c;

    public static final int sdm_myoffer_splash_endcard_icon = 0x7f0a0c9d;

    public static final int sdm_myoffer_splash_endcard_shake_hint_text = 0x7f0a0c9e;

    public static final int sdm_myoffer_splash_endcard_title = 0x7f0a0c9f;

    public static final int sdm_myoffer_splash_endcard_top_bg = 0x7f0a0ca0;

    public static final int sdm_myoffer_splash_icon = 0x7f0a0ca1;

    public static final int sdm_myoffer_splash_root = 0x7f0a0ca2;

    public static final int sdm_myoffer_splash_shake_border_img = 0x7f0a0ca3;

    public static final int sdm_myoffer_splash_shake_hint_text = 0x7f0a0ca4;

    public static final int sdm_myoffer_splash_skip = 0x7f0a0ca5;

    public static final int sdm_myoffer_splash_skip_area = 0x7f0a0ca6;

    public static final int sdm_myoffer_splash_web = 0x7f0a0ca7;

    public static final int sdm_myoffer_template_bg_desc = 0x7f0a0ca8;

    public static final int sdm_myoffer_title_desc = 0x7f0a0ca9;

    public static final int sdm_myoffer_tv_banner_desc = 0x7f0a0caa;

    public static final int sdm_myoffer_tv_banner_desc2 = 0x7f0a0cab;

    public static final int sdm_myoffer_tv_banner_title = 0x7f0a0cac;

    public static final int sdm_myoffer_tv_countdown_text = 0x7f0a0cad;

    public static final int sdm_myoffer_tv_red_packet_number = 0x7f0a0cae;

    public static final int sdm_myoffer_tv_reward_tips_icon_id = 0x7f0a0caf;

    public static final int sdm_myoffer_tv_reward_tips_id = 0x7f0a0cb0;

    public static final int sdm_myoffer_tv_reward_tips_ll_id = 0x7f0a0cb1;

    public static final int sdm_myoffer_version_name = 0x7f0a0cb2;

    public static final int sdm_myoffer_wave_anim_image = 0x7f0a0cb3;

    public static final int sdm_myoffer_wave_anim_image2 = 0x7f0a0cb4;

    public static final int sdm_tv_splash_shake_hint_icon = 0x7f0a0cb5;

    public static final int sdm_tv_splash_shake_hint_text = 0x7f0a0cb6;

    public static final int sdm_tv_splash_shake_view_hint_text = 0x7f0a0cb7;

    public static final int sdm_tv_splash_shake_view_icon = 0x7f0a0cb8;

    public static final int sdm_web_load_fail_refresh = 0x7f0a0cb9;

    public static final int view_main = 0x7f0a0fe4;

    private id() {}
  }

  public static final class layout {
    public static final int sdm_base_myoffer_media_ad_view = 0x7f0d033f;

    public static final int sdm_confirm = 0x7f0d0340;

    public static final int sdm_myoffer_banner_ad_layout_300x250 = 0x7f0d0341;

    public static final int sdm_myoffer_banner_ad_layout_320x50 = 0x7f0d0342;

    public static final int sdm_myoffer_banner_ad_layout_320x90 = 0x7f0d0343;

    public static final int sdm_myoffer_banner_ad_layout_728x90 = 0x7f0d0344;

    public static final int sdm_myoffer_banner_ad_layout_no_main_res_320x90 = 0x7f0d0345;

    public static final int sdm_myoffer_banner_ad_layout_pure_picture = 0x7f0d0346;

    public static final int sdm_myoffer_banner_ad_layout_template = 0x7f0d0347;

    public static final int sdm_myoffer_banner_native_ad_layout_300x250 = 0x7f0d0348;

    public static final int sdm_myoffer_banner_native_ad_layout_320x50 = 0x7f0d0349;

    public static final int sdm_myoffer_banner_native_ad_layout_320x90 = 0x7f0d034a;

    public static final int sdm_myoffer_banner_native_ad_layout_728x90 = 0x7f0d034b;

    public static final int sdm_myoffer_banner_native_ad_layout_no_main_res_320x90 = 0x7f0d034c;

    public static final int sdm_myoffer_close_cta_button_layout = 0x7f0d034d;

    public static final int sdm_myoffer_close_header_view = 0x7f0d034e;

    public static final int sdm_myoffer_confirm_dialog = 0x7f0d034f;

    public static final int sdm_myoffer_cta_button_layout = 0x7f0d0350;

    public static final int sdm_myoffer_endcard_improve_red_packet = 0x7f0d0351;

    public static final int sdm_myoffer_endcard_improve_rp_second_endcard = 0x7f0d0352;

    public static final int sdm_myoffer_endcard_improve_second_endcard = 0x7f0d0353;

    public static final int sdm_myoffer_feedback = 0x7f0d0354;

    public static final int sdm_myoffer_feedback_button = 0x7f0d0355;

    public static final int sdm_myoffer_feedback_land = 0x7f0d0356;

    public static final int sdm_myoffer_full_screen = 0x7f0d0357;

    public static final int sdm_myoffer_full_screen_top_panel = 0x7f0d0358;

    public static final int sdm_myoffer_g2c_inner_count_down_view = 0x7f0d0359;

    public static final int sdm_myoffer_g2c_v2_chop_once = 0x7f0d035a;

    public static final int sdm_myoffer_g2c_v2_finger_slide_up = 0x7f0d035b;

    public static final int sdm_myoffer_g2c_v2_finger_slide_up_s = 0x7f0d035c;

    public static final int sdm_myoffer_g2c_v2_full_orientation = 0x7f0d035d;

    public static final int sdm_myoffer_g2c_v2_gesture = 0x7f0d035e;

    public static final int sdm_myoffer_g2c_v2_gesture_v2 = 0x7f0d035f;

    public static final int sdm_myoffer_g2c_v2_hint_text = 0x7f0d0360;

    public static final int sdm_myoffer_g2c_v2_jump_confirm = 0x7f0d0361;

    public static final int sdm_myoffer_g2c_v2_lucky_bag = 0x7f0d0362;

    public static final int sdm_myoffer_g2c_v2_pic_vertify = 0x7f0d0363;

    public static final int sdm_myoffer_g2c_v2_puzzle_v2 = 0x7f0d0364;

    public static final int sdm_myoffer_g2c_v2_question_dialog = 0x7f0d0365;

    public static final int sdm_myoffer_guide_to_click = 0x7f0d0366;

    public static final int sdm_myoffer_guide_to_click_v2 = 0x7f0d0367;

    public static final int sdm_myoffer_h5_template_half_screen = 0x7f0d0368;

    public static final int sdm_myoffer_h5_template_splash = 0x7f0d0369;

    public static final int sdm_myoffer_half_screen_empty_info = 0x7f0d036a;

    public static final int sdm_myoffer_half_screen_horizontal = 0x7f0d036b;

    public static final int sdm_myoffer_half_screen_letter_vertical = 0x7f0d036c;

    public static final int sdm_myoffer_half_screen_vertical = 0x7f0d036d;

    public static final int sdm_myoffer_include_4_element = 0x7f0d036e;

    public static final int sdm_myoffer_include_4_element_banner = 0x7f0d036f;

    public static final int sdm_myoffer_include_4_element_with_disclaimer = 0x7f0d0370;

    public static final int sdm_myoffer_include_4_element_with_feedback = 0x7f0d0371;

    public static final int sdm_myoffer_include_4_element_withbg = 0x7f0d0372;

    public static final int sdm_myoffer_include_banner_video_play_fail = 0x7f0d0373;

    public static final int sdm_myoffer_include_guide2click_container = 0x7f0d0374;

    public static final int sdm_myoffer_include_guide2click_mask = 0x7f0d0375;

    public static final int sdm_myoffer_include_invalid_button = 0x7f0d0376;

    public static final int sdm_myoffer_include_splash_ad_layout_ad_label = 0x7f0d0377;

    public static final int sdm_myoffer_include_splash_ad_layout_skip_area = 0x7f0d0378;

    public static final int sdm_myoffer_include_video_play_fail = 0x7f0d0379;

    public static final int sdm_myoffer_inctask_count_down_skip = 0x7f0d037a;

    public static final int sdm_myoffer_inctask_qa = 0x7f0d037b;

    public static final int sdm_myoffer_large_cta_button_layout = 0x7f0d037c;

    public static final int sdm_myoffer_letter_full_screen = 0x7f0d037d;

    public static final int sdm_myoffer_letter_top_layout = 0x7f0d037e;

    public static final int sdm_myoffer_media_ad_view = 0x7f0d037f;

    public static final int sdm_myoffer_native_player_view = 0x7f0d0380;

    public static final int sdm_myoffer_panel_view_bottom_banner = 0x7f0d0381;

    public static final int sdm_myoffer_panel_view_bottom_banner_without_icon = 0x7f0d0382;

    public static final int sdm_myoffer_panel_view_empty_info = 0x7f0d0383;

    public static final int sdm_myoffer_panel_view_endcard_horizontal_portrait = 0x7f0d0384;

    public static final int sdm_myoffer_panel_view_endcard_landscape = 0x7f0d0385;

    public static final int sdm_myoffer_panel_view_endcard_landscape_without_icon = 0x7f0d0386;

    public static final int sdm_myoffer_panel_view_endcard_portrait_without_icon = 0x7f0d0387;

    public static final int sdm_myoffer_panel_view_endcard_vertical_portrait = 0x7f0d0388;

    public static final int sdm_myoffer_panel_view_full_screen_empty_info = 0x7f0d0389;

    public static final int sdm_myoffer_panel_view_horizontal = 0x7f0d038a;

    public static final int sdm_myoffer_panel_view_horizontal_without_icon = 0x7f0d038b;

    public static final int sdm_myoffer_panel_view_letter = 0x7f0d038c;

    public static final int sdm_myoffer_panel_view_vertical = 0x7f0d038d;

    public static final int sdm_myoffer_panel_view_vertical_without_icon = 0x7f0d038e;

    public static final int sdm_myoffer_scale_first = 0x7f0d038f;

    public static final int sdm_myoffer_scale_second = 0x7f0d0390;

    public static final int sdm_myoffer_scale_third = 0x7f0d0391;

    public static final int sdm_myoffer_shake_border_thumb = 0x7f0d0392;

    public static final int sdm_myoffer_shake_native_border_thumb = 0x7f0d0393;

    public static final int sdm_myoffer_shake_text_hint = 0x7f0d0394;

    public static final int sdm_myoffer_shake_text_hint_splash = 0x7f0d0395;

    public static final int sdm_myoffer_shake_text_hint_splash_bottom = 0x7f0d0396;

    public static final int sdm_myoffer_shake_text_hint_white = 0x7f0d0397;

    public static final int sdm_myoffer_simple_guide_to_click = 0x7f0d0398;

    public static final int sdm_myoffer_simple_guide_to_click_cta = 0x7f0d0399;

    public static final int sdm_myoffer_simple_guide_to_click_s = 0x7f0d039a;

    public static final int sdm_myoffer_simple_media_ad_view = 0x7f0d039b;

    public static final int sdm_myoffer_simple_player_banner_media_ad_view = 0x7f0d039c;

    public static final int sdm_myoffer_simple_player_media_ad_view = 0x7f0d039d;

    public static final int sdm_myoffer_simple_player_no_g2c_media_ad_view = 0x7f0d039e;

    public static final int sdm_myoffer_special_note = 0x7f0d039f;

    public static final int sdm_myoffer_special_note_simple = 0x7f0d03a0;

    public static final int sdm_myoffer_splash_ad_layout_asseblem_card_horizontal = 0x7f0d03a1;

    public static final int sdm_myoffer_splash_ad_layout_asseblem_card_vertical = 0x7f0d03a2;

    public static final int sdm_myoffer_splash_ad_layout_asseblem_vertical_land = 0x7f0d03a3;

    public static final int sdm_myoffer_splash_ad_layout_asseblem_vertical_port = 0x7f0d03a4;

    public static final int sdm_myoffer_splash_ad_layout_single_bottom_slide = 0x7f0d03a5;

    public static final int sdm_myoffer_splash_ad_layout_single_land = 0x7f0d03a6;

    public static final int sdm_myoffer_splash_ad_layout_single_port = 0x7f0d03a7;

    public static final int sdm_myoffer_splash_endcard = 0x7f0d03a8;

    public static final int sdm_myoffer_splash_shake_button = 0x7f0d03a9;

    public static final int sdm_myoffer_splash_shake_hint_text = 0x7f0d03aa;

    public static final int sdm_myoffer_template_left_image = 0x7f0d03ab;

    public static final int sdm_myoffer_template_left_text = 0x7f0d03ac;

    public static final int sdm_myoffer_template_text_float = 0x7f0d03ad;

    public static final int sdm_myoffer_template_top_image = 0x7f0d03ae;

    public static final int sdm_myoffer_template_top_text = 0x7f0d03af;

    public static final int sdm_myoffer_thirdparty_full_screen = 0x7f0d03b0;

    public static final int sdm_myoffer_web_banner_ad_layout = 0x7f0d03b1;

    public static final int sdm_myoffer_web_splash_ad_layout = 0x7f0d03b2;

    public static final int sdm_web_load_fail_refresh = 0x7f0d03b3;

    private layout() {}
  }

  public static final class string {
    public static final int sdm_basead_ad_text = 0x7f1207d3;

    public static final int sdm_basead_click_empty = 0x7f1207d4;

    public static final int sdm_basead_click_fail = 0x7f1207d5;

    public static final int sdm_btn_cancel = 0x7f1207d6;

    public static final int sdm_btn_install = 0x7f1207d7;

    public static final int sdm_btn_install_tip = 0x7f1207d8;

    public static final int sdm_btn_open = 0x7f1207d9;

    public static final int sdm_btn_open_tip = 0x7f1207da;

    public static final int sdm_confirm_dialog_application_desc = 0x7f1207db;

    public static final int sdm_confirm_dialog_application_permission = 0x7f1207dc;

    public static final int sdm_confirm_dialog_download_now = 0x7f1207dd;

    public static final int sdm_confirm_dialog_give_up = 0x7f1207de;

    public static final int sdm_confirm_dialog_install_give_up = 0x7f1207df;

    public static final int sdm_confirm_dialog_privacy_agreement = 0x7f1207e0;

    public static final int sdm_confirm_dialog_publisher = 0x7f1207e1;

    public static final int sdm_confirm_dialog_version = 0x7f1207e2;

    public static final int sdm_cta_download_finished = 0x7f1207e3;

    public static final int sdm_cta_download_installed = 0x7f1207e4;

    public static final int sdm_cta_download_paused = 0x7f1207e5;

    public static final int sdm_cta_downloading = 0x7f1207e6;

    public static final int sdm_location_allow = 0x7f1207e7;

    public static final int sdm_location_ask_title = 0x7f1207e8;

    public static final int sdm_location_deny = 0x7f1207e9;

    public static final int sdm_myoffer_anim_reward_exit_confirm_continue = 0x7f1207ea;

    public static final int sdm_myoffer_anim_reward_exit_confirm_msg = 0x7f1207eb;

    public static final int sdm_myoffer_click_no_response = 0x7f1207ec;

    public static final int sdm_myoffer_confirm_msg = 0x7f1207ed;

    public static final int sdm_myoffer_continue = 0x7f1207ee;

    public static final int sdm_myoffer_count_down_finish_rewarded = 0x7f1207ef;

    public static final int sdm_myoffer_count_down_to_rewarded = 0x7f1207f0;

    public static final int sdm_myoffer_cta_install_now = 0x7f1207f1;

    public static final int sdm_myoffer_cta_learn_more = 0x7f1207f2;

    public static final int sdm_myoffer_feedback_abnormal = 0x7f1207f3;

    public static final int sdm_myoffer_feedback_black_white_screen = 0x7f1207f4;

    public static final int sdm_myoffer_feedback_can_not_close = 0x7f1207f5;

    public static final int sdm_myoffer_feedback_fraud_ads = 0x7f1207f6;

    public static final int sdm_myoffer_feedback_hint = 0x7f1207f7;

    public static final int sdm_myoffer_feedback_induce_click = 0x7f1207f8;

    public static final int sdm_myoffer_feedback_not_interesting = 0x7f1207f9;

    public static final int sdm_myoffer_feedback_plagiarism = 0x7f1207fa;

    public static final int sdm_myoffer_feedback_report = 0x7f1207fb;

    public static final int sdm_myoffer_feedback_submit = 0x7f1207fc;

    public static final int sdm_myoffer_feedback_suggestion = 0x7f1207fd;

    public static final int sdm_myoffer_feedback_text = 0x7f1207fe;

    public static final int sdm_myoffer_feedback_video_freeze = 0x7f1207ff;

    public static final int sdm_myoffer_feedback_violation_of_laws = 0x7f120800;

    public static final int sdm_myoffer_feedback_vulgar_porn = 0x7f120801;

    public static final int sdm_myoffer_g2c_chop_once_subtitle = 0x7f120802;

    public static final int sdm_myoffer_g2c_chop_once_title = 0x7f120803;

    public static final int sdm_myoffer_g2c_fuu_ori_hint = 0x7f120804;

    public static final int sdm_myoffer_g2c_fuu_ori_hint_small = 0x7f120805;

    public static final int sdm_myoffer_g2c_hint_text = 0x7f120806;

    public static final int sdm_myoffer_g2c_inner_ct_cta = 0x7f120807;

    public static final int sdm_myoffer_g2c_inner_ct_hint = 0x7f120808;

    public static final int sdm_myoffer_g2c_inner_ct_subtitle = 0x7f120809;

    public static final int sdm_myoffer_g2c_inner_ct_tile_end = 0x7f12080a;

    public static final int sdm_myoffer_g2c_inner_ct_tile_start = 0x7f12080b;

    public static final int sdm_myoffer_g2c_inner_ct_title = 0x7f12080c;

    public static final int sdm_myoffer_g2c_jump_confirm_hint_text1 = 0x7f12080d;

    public static final int sdm_myoffer_g2c_jump_confirm_hint_text2 = 0x7f12080e;

    public static final int sdm_myoffer_g2c_jump_confirm_ignore = 0x7f12080f;

    public static final int sdm_myoffer_g2c_lucky_bag_subtitle = 0x7f120810;

    public static final int sdm_myoffer_g2c_lucky_bag_title = 0x7f120811;

    public static final int sdm_myoffer_g2c_puzzle_v2_hint = 0x7f120812;

    public static final int sdm_myoffer_g2c_puzzle_v2_subtitle = 0x7f120813;

    public static final int sdm_myoffer_g2c_puzzle_v2_title = 0x7f120814;

    public static final int sdm_myoffer_g2c_question_dialog_default_answer = 0x7f120815;

    public static final int sdm_myoffer_g2c_question_dialog_hint = 0x7f120816;

    public static final int sdm_myoffer_g2c_question_dialog_title = 0x7f120817;

    public static final int sdm_myoffer_g2c_seek_to_click = 0x7f120818;

    public static final int sdm_myoffer_g2c_slide_to_click = 0x7f120819;

    public static final int sdm_myoffer_g2c_slide_to_click2 = 0x7f12081a;

    public static final int sdm_myoffer_give_up = 0x7f12081b;

    public static final int sdm_myoffer_inctask_cts_completed = 0x7f12081c;

    public static final int sdm_myoffer_inctask_cts_completed_cta = 0x7f12081d;

    public static final int sdm_myoffer_inctask_cts_cta_text = 0x7f12081e;

    public static final int sdm_myoffer_inctask_cts_hint = 0x7f12081f;

    public static final int sdm_myoffer_inctask_cts_hint2 = 0x7f120820;

    public static final int sdm_myoffer_inctask_cts_subtitle = 0x7f120821;

    public static final int sdm_myoffer_inctask_cts_time = 0x7f120822;

    public static final int sdm_myoffer_inctask_cts_title = 0x7f120823;

    public static final int sdm_myoffer_inctask_qa_default_wrong = 0x7f120824;

    public static final int sdm_myoffer_inctask_qa_subtitle = 0x7f120825;

    public static final int sdm_myoffer_inctask_qa_title = 0x7f120826;

    public static final int sdm_myoffer_inctask_qa_toast_right = 0x7f120827;

    public static final int sdm_myoffer_inctask_qa_toast_wrong = 0x7f120828;

    public static final int sdm_myoffer_intercept_web_file_download = 0x7f120829;

    public static final int sdm_myoffer_minor_cta_text = 0x7f12082a;

    public static final int sdm_myoffer_next_step = 0x7f12082b;

    public static final int sdm_myoffer_panel_disclaimer = 0x7f12082c;

    public static final int sdm_myoffer_panel_funtion = 0x7f12082d;

    public static final int sdm_myoffer_panel_permission = 0x7f12082e;

    public static final int sdm_myoffer_panel_privacy = 0x7f12082f;

    public static final int sdm_myoffer_panel_version = 0x7f120830;

    public static final int sdm_myoffer_red_packet_bless_text = 0x7f120831;

    public static final int sdm_myoffer_red_packet_cta_text = 0x7f120832;

    public static final int sdm_myoffer_red_packet_currency = 0x7f120833;

    public static final int sdm_myoffer_red_packet_hint_link4_text = 0x7f120834;

    public static final int sdm_myoffer_red_packet_hint_linkother_text = 0x7f120835;

    public static final int sdm_myoffer_red_packet_title_text = 0x7f120836;

    public static final int sdm_myoffer_reward_exit_confirm_continue = 0x7f120837;

    public static final int sdm_myoffer_reward_exit_confirm_give_up = 0x7f120838;

    public static final int sdm_myoffer_reward_exit_confirm_msg = 0x7f120839;

    public static final int sdm_myoffer_reward_exit_tips_msg = 0x7f12083a;

    public static final int sdm_myoffer_reward_tips = 0x7f12083b;

    public static final int sdm_myoffer_reward_tips_rewarded = 0x7f12083c;

    public static final int sdm_myoffer_rp_second_endcard_title = 0x7f12083d;

    public static final int sdm_myoffer_rp_second_hint_link4_text = 0x7f12083e;

    public static final int sdm_myoffer_rp_second_hint_linkother_text = 0x7f12083f;

    public static final int sdm_myoffer_second_endcard_title = 0x7f120840;

    public static final int sdm_myoffer_shake_desc = 0x7f120841;

    public static final int sdm_myoffer_shake_full_title = 0x7f120842;

    public static final int sdm_myoffer_shake_full_title_download_type = 0x7f120843;

    public static final int sdm_myoffer_shake_simple_title = 0x7f120844;

    public static final int sdm_myoffer_shake_simple_title2 = 0x7f120845;

    public static final int sdm_myoffer_shake_title = 0x7f120846;

    public static final int sdm_myoffer_slide_hint = 0x7f120847;

    public static final int sdm_myoffer_special_note_cancel = 0x7f120848;

    public static final int sdm_myoffer_special_note_delay_click = 0x7f120849;

    public static final int sdm_myoffer_special_note_delay_click_simple = 0x7f12084a;

    public static final int sdm_myoffer_splash_asseblem_card_cta_text = 0x7f12084b;

    public static final int sdm_myoffer_splash_asseblem_card_title = 0x7f12084c;

    public static final int sdm_myoffer_splash_bottom_hint = 0x7f12084d;

    public static final int sdm_myoffer_splash_bottom_hint2 = 0x7f12084e;

    public static final int sdm_myoffer_splash_skip_text = 0x7f12084f;

    public static final int sdm_myoffer_sub_close_default_skip_text = 0x7f120850;

    public static final int sdm_myoffer_sub_close_default_text = 0x7f120851;

    public static final int sdm_myoffer_sub_close_default_title = 0x7f120852;

    public static final int sdm_myoffer_tap_for_detail = 0x7f120853;

    public static final int sdm_myoffer_tap_for_detail2 = 0x7f120854;

    public static final int sdm_myoffer_video_paly_fail_tips = 0x7f120855;

    public static final int sdm_myoffer_webview_reload = 0x7f120856;

    public static final int sdm_notification_click_to_install = 0x7f120857;

    public static final int sdm_notification_click_to_open = 0x7f120858;

    public static final int sdm_notification_click_to_retry = 0x7f120859;

    public static final int sdm_notification_continue_to_download = 0x7f12085a;

    public static final int sdm_notification_in_download = 0x7f12085b;

    public static final int sdm_notification_in_download_or_pause = 0x7f12085c;

    public static final int sdm_notification_waiting_for_download = 0x7f12085d;

    public static final int sdm_notification_waiting_for_download_or_pause = 0x7f12085e;

    public static final int sdm_sample_dialog_confirm = 0x7f12085f;

    public static final int sdm_sample_dialog_download_app = 0x7f120860;

    public static final int sdm_sample_dialog_give_up = 0x7f120861;

    public static final int sdm_sample_dialog_install_app = 0x7f120862;

    public static final int sdm_web_download_file_cancel = 0x7f120863;

    public static final int sdm_web_download_file_confirm = 0x7f120864;

    public static final int sdm_web_download_file_confirm_title = 0x7f120865;

    public static final int sdm_web_land_page_dialog_stay = 0x7f120866;

    public static final int sdm_web_land_page_dialog_title = 0x7f120867;

    public static final int sdm_web_land_page_dialog_yes = 0x7f120868;

    public static final int sdm_web_load_fail_hint = 0x7f120869;

    public static final int sdm_web_load_fail_refresh = 0x7f12086a;

    private string() {}
  }

  public static final class style {
    public static final int sdm_myoffer_banner_close_view = 0x7f13057a;

    public static final int sdm_myoffer_banner_privacy_text_style = 0x7f13057b;

    public static final int sdm_myoffer_banner_versionname_text_style = 0x7f13057c;

    public static final int sdm_myoffer_feedback_dialog = 0x7f13057d;

    public static final int sdm_myoffer_feedback_textview_style = 0x7f13057e;

    public static final int sdm_myoffer_feedback_textview_style_land = 0x7f13057f;

    public static final int sdm_myoffer_feedback_title = 0x7f130580;

    public static final int sdm_myoffer_half_screen = 0x7f130581;

    public static final int sdm_myoffer_half_screen_fit_by_o = 0x7f130582;

    public static final int sdm_myoffer_single_line = 0x7f130583;

    public static final int sdm_myoffer_single_line_nofontpadding = 0x7f130584;

    public static final int sdm_style_full_screen_translucent_dialog = 0x7f130585;

    public static final int sdm_system_dialog = 0x7f130586;

    private style() {}
  }

  public static final class xml {
    public static final int sdm_file_paths = 0x7f15000f;

    private xml() {}
  }
}
