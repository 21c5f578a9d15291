package com.galdetix.env;

public final class R {
    private R(){}
    public static final class attr {
        private attr(){}
        public static final int jalvaVexBackArrowImage=2130968980;
        public static final int jalvaVexTitleBackgroundColor=2130968981;
        public static final int jalvaVexTitleColor=2130968982;
    }
    public static final class color {
        private color(){}
        public static final int color_151515=2131099718;
        public static final int color_324456=2131099720;
        public static final int color_333333=2131099721;
        public static final int color_505050=2131099722;
        public static final int color_666666=2131099723;
        public static final int color_7ae5e5e5=2131099724;
        public static final int color_999999=2131099725;
        public static final int color_e5e5e5=2131099740;
        public static final int color_efefef=2131099742;
        public static final int divide_light=2131099810;
        public static final int divider_background=2131099812;
        public static final int env_title_background=2131099813;
        public static final int holo_blue_dark=2131099825;
        public static final int holo_blue_light=2131099826;
        public static final int holo_red_light=2131099827;
        public static final int kit_close_color=2131099828;
        public static final int panel_title_color=2131099925;
        public static final int setting_desc_color=2131099955;
        public static final int setting_item_press=2131099956;
        public static final int setting_subtitle_color=2131099957;
        public static final int setting_title_color=2131099958;
        public static final int white=2131100029;
    }
    public static final class dimen {
        private dimen(){}
        public static final int btn_height=2131165266;
        public static final int common_margin_bottom=2131165271;
        public static final int common_margin_top=2131165272;
        public static final int custom_select_title_text_size=2131165280;
        public static final int dialog_width=2131165346;
        public static final int divider_height=2131165392;
        public static final int dp1=2131165393;
        public static final int dp11=2131165394;
        public static final int dp15=2131165395;
        public static final int dp5=2131165396;
        public static final int dp50=2131165397;
        public static final int ent_settings_value_text_size=2131165404;
        public static final int env_setting_title_height=2131165405;
        public static final int env_setting_title_size=2131165406;
        public static final int env_settings_subtitle_text_size=2131165407;
        public static final int env_settings_title_text_size=2131165408;
        public static final int one_key_text_size=2131165669;
        public static final int reboot_btn_text_size=2131165671;
        public static final int select_title_text_size=2131165672;
        public static final int setting_left_margin=2131165673;
        public static final int setting_right_margin=2131165674;
        public static final int setting_title_height=2131165675;
    }
    public static final class drawable {
        private drawable(){}
        public static final int back=2131230821;
        public static final int back_arrow=2131230822;
        public static final int back_arrow_press=2131230823;
        public static final int edit_background=2131230884;
        public static final int menu_array=2131231073;
        public static final int setting_item_selector=2131231144;
    }
    public static final class id {
        private id(){}
        public static final int activity_container=2131296340;
        public static final int btn_save=2131296418;
        public static final int cb_select=2131296429;
        public static final int edt_custom=2131296519;
        public static final int iv_env_setting_back=2131296691;
        public static final int iv_env_settings_array=2131296692;
        public static final int ll_env_settings=2131296783;
        public static final int rl_env_setting_title=2131297024;
        public static final int rl_morning_and_evening_remind=2131297027;
        public static final int rv_env_container=2131297044;
        public static final int rv_env_container_dialog=2131297045;
        public static final int tv_env_settings_subtitle=2131297291;
        public static final int tv_env_settings_title=2131297292;
        public static final int tv_env_settings_value=2131297293;
        public static final int tv_one_key=2131297333;
        public static final int tv_reboot=2131297350;
        public static final int tv_select_title=2131297366;
    }
    public static final class layout {
        private layout(){}
        public static final int activity_fragment_container=2131492920;
        public static final int layout_dialog_custom_selecter=2131493034;
        public static final int layout_dialog_selecter=2131493035;
        public static final int layout_env_dialog_fragment=2131493041;
        public static final int layout_env_item=2131493042;
        public static final int layout_env_settings_fragment=2131493043;
    }
    public static final class string {
        private string(){}
        public static final int env_setting_title=2131689549;
        public static final int notice_save=2131689722;
        public static final int one_key_setting_btn=2131689724;
        public static final int reboot_btn=2131689782;
        public static final int save_btn=2131689785;
    }
    public static final class style {
        private style(){}
        public static final int AppTheme=2131755020;
        public static final int JalvaVexBaseTheme=2131755248;
        public static final int setting_item_style=2131755755;
    }
}
