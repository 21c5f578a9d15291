package com.jaltetor.upgradeui;

public final class R {
	private R() {}

	public static final class anim {
	public static final int update2345_loading_progress=2130772008;

	private anim() {}
	}
	public static final class color {
		public static final int update2345_1a1a1a=2131099991;
		public static final int update2345_222222=2131099992;
		public static final int update2345_303030 = 2131099993;
		public static final int update2345_3097fd = 2131099994;
		public static final int update2345_30a9fd=2131099995;
		public static final int update2345_333333=2131099996;
		public static final int update2345_53565A = 2131099997;
		public static final int update2345_663097fd=2131099998;
		public static final int update2345_666666=2131099999;
		public static final int update2345_66ff5040= 2131100000;
		public static final int update2345_777777=2131100001;
		public static final int update2345_9ca0a4=2131100002;
		public static final int update2345_c2c2c2 = 2131100017;
		public static final int update2345_dddede = 2131100018;
		public static final int update2345_e8e8e8 = 2131100020;
		public static final int update2345_f0f0f0 = 2131100021;
		public static final int update2345_f2f2f2=2131100022;
		public static final int update2345_ff5040 = 2131100023;
		public static final int update2345_ffffff = 2131100024;

		public static final int update2345_FFFF = 2131100013;

		private color() {}
	}
	public static final class dimen{
		public static final int activity_title_bar_height = 2131165263;
		public static final int border = 2131165265;
		public static final int dimens_0dp=2131165365;
		public static final int dimens_12dp=2131165366;
		public static final int dimens_13dp=2131165367;
		public static final int dimens_14dp=2131165368;
		public static final int dimens_15dp=2131165369;
		public static final int dimens_16dp=2131165370;
		public static final int dimens_17dp=2131165371;
		public static final int dimens_18dp=2131165372;
		public static final int dimens_19dp=2131165373;
		public static final int dimens_24dp=2131165374;
		public static final int dimens_26dp=2131165375;
		public static final int dimens_28dp=2131165376;
		public static final int dimens_300dp= 2131165377;
		public static final int dimens_30dp=2131165378;
		public static final int dimens_35dp=2131165379;
		public static final int dimens_3dp=2131165380;
		public static final int dimens_40dp=2131165381;
		public static final int dimens_45dp=2131165382;
		public static final int dimens_50dp=2131165383;
		public static final int dimens_53dp=2131165384;
		public static final int dimens_5dp=2131165385;
		public static final int dimens_73dp=2131165386;
		public static final int dimens_7dp=2131165387;
		public static final int dimens_8dp=2131165388;
		public static final int dimens_9dp=2131165389;

		private dimen() {}
	}
	public static final class drawable {
		public static final int dialog_upgrade_deal_download_btn_pressed_bg=2131230873;
		public static final int dialog_upgrade_deal_download_btn_unpressed_bg=2131230874;
		public static final int dialog_upgrade_download_btn_pressed_bg=2131230875;
		public static final int dialog_upgrade_download_btn_pressed_bg_red=2131230876;
		public static final int dialog_upgrade_download_btn_unpressed_bg=2131230877;
		public static final int dialog_upgrade_download_btn_unpressed_bg_red=2131230878;
		public static final int dislog_close= 2131230879;
		public static final int progressbar_sync_style=2131231122;
		public static final int progressbar_sync_style_red_theme=2131231123;
		public static final int toast_refresh=2131231197;
		public static final int update2345_loading_dialog_bg_black = 2131231277;
		public static final int update_default_close = 2131231281;
		public static final int update_default_open = 2131231282;
		public static final int update_deal_download_selector=2131231279;
		public static final int update_deal_downloading_selector=2131231280;
		public static final int update_red_close= 2131231283;
		public static final int update_red_open= 2131231284;
		public static final int update_start_download_selector= 2131231287;
		public static final int update_start_download_selector_red=  2131231288;
		public static final int upgrade_image= 2131231289;
		public static final int upgrade_image_theme_red= 2131231290;
		public static final int upgrade_normal_dialog2_bg= 2131231291;
		public static final int upgrade_normal_dialog_bg= 2131231292;

		private drawable() {}
	}
	public static final class id{
		public static final int bt_cancel_update=2131296396;
		public static final int bt_confirm_update=2131296397;
		public static final int iv_head=2131296701;
		public static final int iv_show_statue=2131296733;
		public static final int ll_control_update_detail=2131296778;
		public static final int pb_download_progress=2131296934;
		public static final int tv_download_finish=2131297285;
		public static final int tv_download_progress=2131297286;
		public static final int tv_find_version=2131297303;
		public static final int tv_ignore_this_version=2131297307;
		public static final int tv_update2345_confirm= 2131297410;
		public static final int tv_update_log=2131297411;
		public static final int tv_version_code=2131297415;
		public static final int update2345_btn_cancel=2131297431;
		public static final int update2345_confirm= 2131297432;
		public static final int update2345_load_progressBar=2131297434;
		public static final int update2345_loading_text=2131297435;
		public static final int update2345_msg_tv=2131297436;
		public static final int update2345_root_view=2131297437;
		public static final int update2345_toast_tv= 2131297438;

		private id() {}
	}
	public static final class layout{
		public static final int update2345_aleart_toast = 2131493190;
		public static final int update2345_dialog_forced_installation_tip = 2131493191;
		public static final int update2345_dialog_forced_installation_tip_red = 2131493192;
		public static final int update2345_dialog_not_wifi = 2131493193;
		public static final int update2345_dialog_not_wifi_theme_red = 2131493194;
		public static final int update2345_dialog_update_auto = 2131493196;
		public static final int update2345_dialog_update_theme_red = 2131493197;
		public static final int update2345_download_progress = 2131493198;
		public static final int update2345_downloading_progress = 2131493199;
		public static final int update2345_downloading_progress_red_theme = 2131493200;

		private layout() {}
	}
	public static final class string {
		public static final int apk_downloading = 2131689509;
		public static final int app_name = 2131689510;
		public static final int common_cancel = 2131689540;
		public static final int ignore_this_version = 2131689630;
		public static final int new_install_version_publish= 2131689716;
		public static final int new_version_hint = 2131689717;
		public static final int new_version_publish = 2131689718;
		public static final int no_wifi_consume = 2131689719;
		public static final int single_login_error = 2131689793;
		public static final int update2345_btn_confrim = 2131689917;
		public static final int update2345_btn_download_background_confrim = 2131689918;
		public static final int update2345_check_net = 2131689919;
		public static final int update2345_checking_text = 2131689920;
		public static final int update2345_download_finish = 2131689921;
		public static final int update2345_download_text = 2131689922;
		public static final int update2345_downloading = 2131689923;
		public static final int update2345_ignore = 2131689924;
		public static final int update2345_not_wifi = 2131689929;
		public static final int update2345_retry = 2131689930;
		public static final int update_upgrade_now =2131689934;

		private string() {}
	}
}
