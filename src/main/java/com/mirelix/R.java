package com.mirelix;

public final class R {
    public static final class color {
        /**  边框颜色 
         */
        public static final int tb_munion_item_force=0x7f0a003d;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020036;
        public static final int tb_munion_icon=0x7f02004b;
        public static final int tb_munion_item_selector=0x7f02004c;
        public static final int umeng_common_gradient_green=0x7f020051;
        public static final int umeng_common_gradient_orange=0x7f020052;
        public static final int umeng_common_gradient_red=0x7f020053;
        public static final int umeng_update_btn_check_off_focused_holo_light=0x7f0200a2;
        public static final int umeng_update_btn_check_off_holo_light=0x7f0200a3;
        public static final int umeng_update_btn_check_off_pressed_holo_light=0x7f0200a4;
        public static final int umeng_update_btn_check_on_focused_holo_light=0x7f0200a5;
        public static final int umeng_update_btn_check_on_holo_light=0x7f0200a6;
        public static final int umeng_update_btn_check_on_pressed_holo_light=0x7f0200a7;
        public static final int umeng_update_button_cancel_bg_focused=0x7f0200a8;
        public static final int umeng_update_button_cancel_bg_normal=0x7f0200a9;
        public static final int umeng_update_button_cancel_bg_selector=0x7f0200aa;
        public static final int umeng_update_button_cancel_bg_tap=0x7f0200ab;
        public static final int umeng_update_button_check_selector=0x7f0200ac;
        public static final int umeng_update_button_close_bg_selector=0x7f0200ad;
        public static final int umeng_update_button_ok_bg_focused=0x7f0200ae;
        public static final int umeng_update_button_ok_bg_normal=0x7f0200af;
        public static final int umeng_update_button_ok_bg_selector=0x7f0200b0;
        public static final int umeng_update_button_ok_bg_tap=0x7f0200b1;
        public static final int umeng_update_close_bg_normal=0x7f0200b2;
        public static final int umeng_update_close_bg_tap=0x7f0200b3;
        public static final int umeng_update_dialog_bg=0x7f0200b4;
        public static final int umeng_update_title_bg=0x7f0200b5;
        public static final int umeng_update_wifi_disable=0x7f0200b6;
    }
    public static final class id {
        public static final int ad_image=0x7f0b018c;
        public static final int umeng_common_icon_view=0x7f0b019b;
        public static final int umeng_common_notification=0x7f0b019f;
        public static final int umeng_common_notification_controller=0x7f0b019c;
        public static final int umeng_common_progress_bar=0x7f0b01a2;
        public static final int umeng_common_progress_text=0x7f0b01a1;
        public static final int umeng_common_rich_notification_cancel=0x7f0b019e;
        public static final int umeng_common_rich_notification_continue=0x7f0b019d;
        public static final int umeng_common_title=0x7f0b01a0;
        public static final int umeng_update_content=0x7f0b01dc;
        public static final int umeng_update_frame=0x7f0b01d9;
        public static final int umeng_update_id_cancel=0x7f0b01df;
        public static final int umeng_update_id_check=0x7f0b01dd;
        public static final int umeng_update_id_close=0x7f0b01db;
        public static final int umeng_update_id_ignore=0x7f0b01e0;
        public static final int umeng_update_id_ok=0x7f0b01de;
        public static final int umeng_update_wifi_indicator=0x7f0b01da;
    }
    public static final class layout {
        public static final int tb_munion_aditem=0x7f040078;
        public static final int umeng_common_download_notification=0x7f04007d;
        public static final int umeng_update_dialog=0x7f04008e;
    }
    public static final class string {
        public static final int UMAppUpdate=0x7f07000a;
        public static final int UMBreak_Network=0x7f07000b;
        public static final int UMDialog_InstallAPK=0x7f07000c;
        public static final int UMGprsCondition=0x7f07000d;
        public static final int UMIgnore=0x7f07000e;
        public static final int UMNewVersion=0x7f07000f;
        public static final int UMNotNow=0x7f070010;
        public static final int UMTargetSize=0x7f070011;
        public static final int UMToast_IsUpdating=0x7f070012;
        public static final int UMUpdateCheck=0x7f070026;
        public static final int UMUpdateContent=0x7f070013;
        public static final int UMUpdateNow=0x7f070014;
        public static final int UMUpdateSize=0x7f070015;
        public static final int UMUpdateTitle=0x7f070016;
        public static final int app_name=0x7f07002a;
        public static final int tb_munion_tip_download_prefix=0x7f07005c;
        public static final int umeng_common_action_cancel=0x7f070017;
        public static final int umeng_common_action_continue=0x7f070018;
        public static final int umeng_common_action_info_exist=0x7f070019;
        public static final int umeng_common_action_pause=0x7f07001a;
        public static final int umeng_common_download_failed=0x7f07001b;
        public static final int umeng_common_download_finish=0x7f07001c;
        public static final int umeng_common_download_notification_prefix=0x7f07001d;
        public static final int umeng_common_icon=0x7f070085;
        public static final int umeng_common_info_interrupt=0x7f07001e;
        public static final int umeng_common_network_break_alert=0x7f07001f;
        public static final int umeng_common_patch_finish=0x7f070020;
        public static final int umeng_common_pause_notification_prefix=0x7f070021;
        public static final int umeng_common_silent_download_finish=0x7f070022;
        public static final int umeng_common_start_download_notification=0x7f070023;
        public static final int umeng_common_start_patch_notification=0x7f070024;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080004;
    }
}
