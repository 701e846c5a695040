package com.pelvivia;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static final int save_btn = 2132345228;
        public static final int env_setting_title = 2132344912;
        public static final int one_key_setting_btn = 2132345201;
        public static final int reboot_btn = 2132345226;
        public static final int notice_save = 2132345195;
        public static final int wlb_recovery_desc = 2132345420;
        public static final int wlb_recovery_launch = 2132345421;
        public static final int wlb_recovery_state_doing = 2132345423;
        public static final int wlb_recovery_state_complete = 2132345422;
    }

    public static final class style {
        private style() {
        }

        public static final int AppTheme = 2132410375;
        public static final int EnvSwitcherBaseTheme = 2132410576;
        public static final int setting_item_style = 2132410915;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int custom_select_title_text_size = 2131820643;
        public static final int dialog_width = 2131820697;
        public static final int divider_height = 2131820700;
        public static final int setting_title_height = 2131820813;
        public static final int env_setting_title_height = 2131820712;
        public static final int btn_height = 2131820626;

        public static final int reboot_btn_text_size = 2131820808;
        public static final int dp50 = 2131820705;
        public static final int dp15 = 2131820703;
        public static final int one_key_text_size = 2131820806;
        public static final int common_margin_bottom = 2131820634;
        public static final int dp1 = 2131820701;
        public static final int common_margin_top = 2131820635;

        public static final int select_title_text_size = 2131820810;
        public static final int env_setting_title_size = 2131820713;
        public static final int setting_right_margin = 2131820812;
        public static final int env_settings_title_text_size = 2131820715;
        public static final int dp11 = 2131820702;
        public static final int setting_left_margin = 2131820811;
        public static final int dp5 = 2131820704;
        public static final int ent_settings_value_text_size = 2131820711;
    }

    public static final class color {
        private color() {
        }

        public static final int color_324456 = 2131755058;
        public static final int white = 2131755341;
        public static final int divide_light = 2131755088;
        public static final int color_151515 = 2131755057;
        public static final int divider_background = 2131755089;
        public static final int color_999999 = 2131755063;
        public static final int color_333333 = 2131755059;
        public static final int color_505050 = 2131755060;
        public static final int setting_desc_color = 2131755224;
        public static final int setting_title_color = 2131755228;
        public static final int color_666666 = 2131755061;
        public static final int panel_title_color = 2131755198;
        public static final int setting_item_press = 2131755225;
        public static final int color_7ae5e5e5 = 2131755062;
        public static final int color_e5e5e5 = 2131755064;
        public static final int color_efefef = 2131755065;
        public static final int env_title_background = 2131755093;
        public static final int holo_blue_dark = 2131755125;
        public static final int holo_blue_light = 2131755126;
        public static final int holo_red_light = 2131755127;
        public static final int kit_close_color = 2131755132;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int back = 2131886180;
        public static final int back_arrow = 2131886181;
        public static final int back_arrow_press = 2131886182;
        public static final int edit_background = 2131886355;
        public static final int setting_item_selector = 2131886625;
        public static final int menu_array = 2131886544;
    }

    public static final class attr {
        private attr() {
        }

        public static final int envSwitcherBackArrowImage = 2130968797;
        public static final int envSwitcherTitleColor = 2130968799;
        public static final int envSwitcherTitleBackgroundColor = 2130968798;
    }

    public static final class array {
        private array() {
        }

        public static final int wlb_hot_apps_filter_packages = 2130903041;
    }

    public static final class id {
        private id() {
        }

        public static final int iv_env_setting_back = 2131952113;
        public static final int btn_save = 2131951722;
        public static final int cb_select = 2131951746;
        public static final int tv_select_title = 2131952797;
        public static final int rl_morning_and_evening_remind = 2131952396;
        public static final int rl_env_setting_title = 2131952394;
        public static final int tv_env_settings_title = 2131952741;
        public static final int tv_one_key = 2131952789;
        public static final int activity_container = 2131951690;
        public static final int rv_env_container = 2131952400;

        public static final int tv_env_settings_value = 2131952742;
        public static final int edt_custom = 2131951896;
        public static final int tv_reboot = 2131952796;
        public static final int rv_env_container_dialog = 2131952401;
        public static final int text_state = 2131952482;
        public static final int btn_launch = 2131951721;
        public static final int iv_env_settings_array = 2131952114;
        public static final int text_desc = 2131952480;
    }

    public static final class layout {
        private layout() {
        }

        public static final int layout_dialog_selecter = 2132148381;
        public static final int layout_env_settings_fragment = 2132148384;
        public static final int layout_dialog_custom_selecter = 2132148380;
        public static final int layout_env_dialog_fragment = 2132148382;
        public static final int wlb_activity_recovery = 2132148569;
        public static final int layout_env_item = 2132148383;
        public static final int activity_fragment_container = 2132148265;
    }
}
