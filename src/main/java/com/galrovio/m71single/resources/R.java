package com.galrovio.m71single.resources;

public final class R {
    private R() {
    }

    public static final class xml {
        public static final int network_security_config = 2131558400;
        public static final int provider_paths = 2131558401;

        private xml() {
        }
    }

    public static final class style {
        public static final int BaseUnityTheme = 2131427329;
        public static final int UnityThemeSelector = 2131427345;
        public static final int UnityThemeSelector_Translucent = 2131427346;
        public static final int upsdkDlDialog = 2131427349;

        private style() {
        }
    }

    public static final class string {
        public static final int app_name = 2131361792;
        public static final int connect_server_fail_prompt_toast = 2131361793;
        public static final int getting_message_fail_prompt_toast = 2131361795;
        public static final int hms_abort = 2131361796;
        public static final int hms_abort_message = 2131361797;
        public static final int hms_bindfaildlg_message = 2131361798;
        public static final int hms_bindfaildlg_title = 2131361799;
        public static final int hms_cancel = 2131361800;
        public static final int hms_check_failure = 2131361801;
        public static final int hms_check_no_update = 2131361802;
        public static final int hms_checking = 2131361803;
        public static final int hms_confirm = 2131361804;
        public static final int hms_download_failure = 2131361805;
        public static final int hms_download_no_space = 2131361806;
        public static final int hms_download_retry = 2131361807;
        public static final int hms_downloading = 2131361808;
        public static final int hms_downloading_loading = 2131361809;
        public static final int hms_downloading_new = 2131361810;
        public static final int hms_gamebox_name = 2131361811;
        public static final int hms_install = 2131361812;
        public static final int hms_install_message = 2131361813;
        public static final int hms_retry = 2131361814;
        public static final int hms_update = 2131361815;
        public static final int hms_update_message = 2131361816;
        public static final int hms_update_message_new = 2131361817;
        public static final int hms_update_title = 2131361818;
        public static final int no_available_network_prompt_toast = 2131362018;
        public static final int third_app_dl_cancel_download_prompt_ex = 2131362020;
        public static final int third_app_dl_install_failed = 2131362021;
        public static final int third_app_dl_sure_cancel_download = 2131362022;
        public static final int upsdk_app_dl_installing = 2131362023;
        public static final int upsdk_app_download_info_new = 2131362024;
        public static final int upsdk_app_size = 2131362025;
        public static final int upsdk_app_version = 2131362026;
        public static final int upsdk_cancel = 2131362027;
        public static final int upsdk_checking_update_prompt = 2131362028;
        public static final int upsdk_choice_update = 2131362029;
        public static final int upsdk_detail = 2131362030;
        public static final int upsdk_install = 2131362031;
        public static final int upsdk_ota_app_name = 2131362032;
        public static final int upsdk_ota_cancel = 2131362033;
        public static final int upsdk_ota_force_cancel_new = 2131362034;
        public static final int upsdk_ota_notify_updatebtn = 2131362035;
        public static final int upsdk_ota_title = 2131362036;
        public static final int upsdk_update_check_no_new_version = 2131362037;
        public static final int upsdk_updating = 2131362038;

        private string() {
        }
    }

    public static final class raw {
        public static final int keep = 2131296256;

        private raw() {
        }
    }

    public static final class layout {
        public static final int getui_notification = 2131165185;
        public static final int hms_download_progress = 2131165186;
        public static final int push_expandable_big_image_notification = 2131165258;
        public static final int push_expandable_big_text_notification = 2131165259;
        public static final int push_pure_pic_notification = 2131165260;
        public static final int upsdk_app_dl_progress_dialog = 2131165261;
        public static final int upsdk_ota_update_view = 2131165262;

        private layout() {
        }
    }

    public static final class id {
        public static final int action = 2131034152;
        public static final int appsize_textview = 2131034171;
        public static final int cancel_imageview = 2131034191;
        public static final int content_layout = 2131034198;
        public static final int content_textview = 2131034199;
        public static final int divider = 2131034212;
        public static final int download_info_progress = 2131034213;
        public static final int getui_big_bigtext_defaultView = 2131034216;
        public static final int getui_big_bigview_defaultView = 2131034217;
        public static final int getui_big_defaultView = 2131034218;
        public static final int getui_big_default_Content = 2131034219;
        public static final int getui_big_imageView_headsup = 2131034220;
        public static final int getui_big_imageView_headsup2 = 2131034221;
        public static final int getui_big_notification = 2131034222;
        public static final int getui_big_notification_content = 2131034223;
        public static final int getui_big_notification_date = 2131034224;
        public static final int getui_big_notification_icon = 2131034225;
        public static final int getui_big_notification_icon2 = 2131034226;
        public static final int getui_big_notification_title = 2131034227;
        public static final int getui_big_notification_title_center = 2131034228;
        public static final int getui_big_text_headsup = 2131034229;
        public static final int getui_bigview_banner = 2131034230;
        public static final int getui_bigview_expanded = 2131034231;
        public static final int getui_headsup_banner = 2131034232;
        public static final int getui_icon_headsup = 2131034233;
        public static final int getui_message_headsup = 2131034234;
        public static final int getui_notification_L = 2131034235;
        public static final int getui_notification_L_context = 2131034236;
        public static final int getui_notification_L_icon = 2131034237;
        public static final int getui_notification_L_line1 = 2131034238;
        public static final int getui_notification_L_line2 = 2131034239;
        public static final int getui_notification_L_line3 = 2131034240;
        public static final int getui_notification_L_right_icon = 2131034241;
        public static final int getui_notification_L_time = 2131034242;
        public static final int getui_notification__style2_title = 2131034243;
        public static final int getui_notification_bg = 2131034244;
        public static final int getui_notification_date = 2131034245;
        public static final int getui_notification_download_L = 2131034246;
        public static final int getui_notification_download_content = 2131034247;
        public static final int getui_notification_download_content_L = 2131034248;
        public static final int getui_notification_download_info_L = 2131034249;
        public static final int getui_notification_download_progressBar_L = 2131034250;
        public static final int getui_notification_download_progressbar = 2131034251;
        public static final int getui_notification_download_title_L = 2131034252;
        public static final int getui_notification_headsup = 2131034253;
        public static final int getui_notification_icon = 2131034254;
        public static final int getui_notification_icon2 = 2131034255;
        public static final int getui_notification_l_layout = 2131034256;
        public static final int getui_notification_style1 = 2131034257;
        public static final int getui_notification_style1_content = 2131034258;
        public static final int getui_notification_style1_title = 2131034259;
        public static final int getui_notification_style2 = 2131034260;
        public static final int getui_notification_style3 = 2131034261;
        public static final int getui_notification_style3_content = 2131034262;
        public static final int getui_notification_style4 = 2131034263;
        public static final int getui_notification_title_L = 2131034264;
        public static final int getui_root_view = 2131034265;
        public static final int getui_time_headsup = 2131034266;
        public static final int getui_title_headsup = 2131034267;
        public static final int hms_message_text = 2131034272;
        public static final int hms_progress_bar = 2131034273;
        public static final int hms_progress_text = 2131034274;
        public static final int name_layout = 2131034334;
        public static final int name_textview = 2131034335;
        public static final int push_big_bigtext_defaultView = 2131034355;
        public static final int push_big_bigview_defaultView = 2131034356;
        public static final int push_big_defaultView = 2131034357;
        public static final int push_big_notification = 2131034358;
        public static final int push_big_notification_content = 2131034359;
        public static final int push_big_notification_date = 2131034360;
        public static final int push_big_notification_icon = 2131034361;
        public static final int push_big_notification_icon2 = 2131034362;
        public static final int push_big_notification_title = 2131034363;
        public static final int push_big_pic_default_Content = 2131034364;
        public static final int push_big_text_notification_area = 2131034365;
        public static final int push_pure_bigview_banner = 2131034366;
        public static final int push_pure_bigview_expanded = 2131034367;
        public static final int size_layout = 2131034386;
        public static final int third_app_dl_progress_text = 2131034406;
        public static final int third_app_dl_progressbar = 2131034407;
        public static final int third_app_warn_text = 2131034408;
        public static final int version_layout = 2131034439;
        public static final int version_textview = 2131034440;

        private id() {
        }
    }

    public static final class drawable {
        public static final int mz_push_notification_small_icon = 2130968694;
        public static final int push = 2130968708;
        public static final int push_small = 2130968709;
        public static final int upsdk_btn_emphasis_normal_layer = 2130968714;
        public static final int upsdk_cancel_normal = 2130968715;
        public static final int upsdk_cancel_pressed = 2130968716;
        public static final int upsdk_third_download_bg = 2130968717;
        public static final int upsdk_update_all_button = 2130968718;

        private drawable() {
        }
    }

    public static final class dimen {
        public static final int upsdk_dialog_content_size = 2130903087;
        public static final int upsdk_dialog_subtitle_size = 2130903088;

        private dimen() {
        }
    }

    public static final class color {
        public static final int upsdk_black = 2130837530;
        public static final int upsdk_blue_text_007dff = 2130837531;
        public static final int upsdk_category_button_select_pressed = 2130837532;
        public static final int upsdk_category_button_select_stroke = 2130837533;
        public static final int upsdk_white = 2130837534;

        private color() {
        }
    }
}
