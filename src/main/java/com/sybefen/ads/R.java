package com.sybefen.ads;

public final class R {

    public static final class styleable {

        public static final int AdsAttrs_adSize = 0;

        public static final int AdsAttrs_adSizes = 1;

        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] AdsAttrs = new int[]{
                2130772004, 2130772005, 2130772006
        };

        public static final int LoadingImageView_circleCrop = 2;

        public static final int LoadingImageView_imageAspectRatio = 1;

        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] LoadingImageView = new int[]{
                2130772216, 2130772217, 2130772218
        };

        public static final int SignInButton_buttonSize = 0;

        public static final int SignInButton_colorScheme = 1;

        public static final int SignInButton_scopeUris = 2;
        public static final int[] SignInButton = new int[]{
                2130772290, 2130772291, 2130772292
        };
    }

    public static final class color {

        public static final int common_google_signin_btn_text_dark = 2131624064;

        public static final int common_google_signin_btn_text_dark_default = 2131623964;
        public static final int common_google_signin_btn_text_dark_disabled = 2131623965;
        public static final int common_google_signin_btn_text_dark_focused = 2131623966;
        public static final int common_google_signin_btn_text_dark_pressed = 2131623967;

        public static final int common_google_signin_btn_text_light = 2131624065;

        public static final int common_google_signin_btn_text_light_default = 2131623968;
        public static final int common_google_signin_btn_text_light_disabled = 2131623969;
        public static final int common_google_signin_btn_text_light_focused = 2131623970;
        public static final int common_google_signin_btn_text_light_pressed = 2131623971;
    }

    public static final class string {

        public static final int accept = 2131230739;

        public static final int app_name = 2131230773;

        public static final int common_google_play_services_enable_button = 2131230740;

        public static final int common_google_play_services_enable_text = 2131230741;

        public static final int common_google_play_services_enable_title = 2131230742;

        public static final int common_google_play_services_install_button = 2131230743;

        public static final int common_google_play_services_install_text = 2131230744;

        public static final int common_google_play_services_install_title = 2131230745;

        public static final int common_google_play_services_notification_ticker = 2131230746;

        public static final int common_google_play_services_unknown_issue = 2131230747;

        public static final int common_google_play_services_unsupported_text = 2131230748;

        public static final int common_google_play_services_update_button = 2131230749;

        public static final int common_google_play_services_update_text = 2131230750;

        public static final int common_google_play_services_update_title = 2131230751;

        public static final int common_google_play_services_updating_text = 2131230752;

        public static final int common_google_play_services_wear_update_text = 2131230753;

        public static final int common_open_on_phone = 2131230754;

        public static final int common_signin_button_text = 2131230755;

        public static final int common_signin_button_text_long = 2131230756;

        public static final int create_calendar_message = 2131230757;

        public static final int create_calendar_title = 2131230758;

        public static final int debug_menu_ad_information = 2131230759;

        public static final int debug_menu_creative_preview = 2131230760;

        public static final int debug_menu_title = 2131230761;

        public static final int debug_menu_troubleshooting = 2131230762;

        public static final int decline = 2131230763;

        public static final int store_picture_message = 2131230766;

        public static final int store_picture_title = 2131230767;
    }

    public static final class style {

        public static final int Theme_IAPTheme = 2131427642;
    }

    public static final class layout {

        public static final int activity_more_apps_with_native = 2130968605;
    }

    public static final class integer {

        public static final int google_play_services_version = 2131558407;
    }

    public static final class id {

        public static final int adjust_height = 2131689530;

        public static final int adjust_width = 2131689531;

        public static final int ads = 2131689613;

        public static final int auto = 2131689509;

        public static final int dark = 2131689540;

        public static final int icon_only = 2131689537;

        public static final int layout_more_apps = 2131689612;

        public static final int light = 2131689541;

        public static final int none = 2131689492;

        public static final int standard = 2131689538;

        public static final int wide = 2131689539;
    }

    public static final class drawable {

        public static final int common_full_open_on_phone = 2130837591;

        public static final int common_google_signin_btn_icon_dark = 2130837592;

        public static final int common_google_signin_btn_icon_dark_disabled = 2130837593;

        public static final int common_google_signin_btn_icon_dark_focused = 2130837594;

        public static final int common_google_signin_btn_icon_dark_normal = 2130837595;

        public static final int common_google_signin_btn_icon_dark_pressed = 2130837596;

        public static final int common_google_signin_btn_icon_light = 2130837597;

        public static final int common_google_signin_btn_icon_light_disabled = 2130837598;

        public static final int common_google_signin_btn_icon_light_focused = 2130837599;

        public static final int common_google_signin_btn_icon_light_normal = 2130837600;

        public static final int common_google_signin_btn_icon_light_pressed = 2130837601;

        public static final int common_google_signin_btn_text_dark = 2130837602;

        public static final int common_google_signin_btn_text_dark_disabled = 2130837603;

        public static final int common_google_signin_btn_text_dark_focused = 2130837604;

        public static final int common_google_signin_btn_text_dark_normal = 2130837605;

        public static final int common_google_signin_btn_text_dark_pressed = 2130837606;

        public static final int common_google_signin_btn_text_light = 2130837607;

        public static final int common_google_signin_btn_text_light_disabled = 2130837608;

        public static final int common_google_signin_btn_text_light_focused = 2130837609;

        public static final int common_google_signin_btn_text_light_normal = 2130837610;

        public static final int common_google_signin_btn_text_light_pressed = 2130837611;
    }

    public static final class attr {

        public static final int adSize = 2130772004;

        public static final int adSizes = 2130772005;

        public static final int adUnitId = 2130772006;

        public static final int buttonSize = 2130772290;

        public static final int circleCrop = 2130772218;

        public static final int colorScheme = 2130772291;

        public static final int imageAspectRatio = 2130772217;

        public static final int imageAspectRatioAdjust = 2130772216;

        public static final int scopeUris = 2130772292;
    }
}
