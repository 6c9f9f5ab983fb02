package com.evrotia.screenguru.finger;

public final class R {
    public static final class array {
        public static final int unlock_style_list=0x7f060000;
        public static final int unlock_style_list_value=0x7f060001;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int adbg=0x7f020000;
        public static final int am=0x7f020001;
        public static final int back=0x7f020002;
        public static final int background=0x7f020003;
        public static final int bottom_bg=0x7f020004;
        public static final int c0=0x7f020005;
        public static final int c1=0x7f020006;
        public static final int c2=0x7f020007;
        public static final int c3=0x7f020008;
        public static final int c4=0x7f020009;
        public static final int c5=0x7f02000a;
        public static final int c6=0x7f02000b;
        public static final int c7=0x7f02000c;
        public static final int c8=0x7f02000d;
        public static final int c9=0x7f02000e;
        public static final int cen=0x7f02000f;
        public static final int certify_point=0x7f020010;
        public static final int colon=0x7f020011;
        public static final int di=0x7f020012;
        public static final int down=0x7f020013;
        public static final int down_b=0x7f020014;
        public static final int down_l=0x7f020015;
        public static final int exit_b=0x7f020016;
        public static final int exit_l=0x7f020017;
        public static final int fg_bg_0=0x7f020018;
        public static final int fg_bg_1=0x7f020019;
        public static final int finger=0x7f02001a;
        public static final int fri=0x7f02001b;
        public static final int h_1=0x7f02001c;
        public static final int h_2=0x7f02001d;
        public static final int h_3=0x7f02001e;
        public static final int help_b=0x7f02001f;
        public static final int help_l=0x7f020020;
        public static final int i=0x7f020021;
        public static final int i_l=0x7f020022;
        public static final int icon=0x7f020023;
        public static final int left=0x7f020024;
        public static final int li_cen=0x7f020025;
        public static final int li_left=0x7f020026;
        public static final int li_right=0x7f020027;
        public static final int lock=0x7f020028;
        public static final int lock_l=0x7f020029;
        public static final int main_top=0x7f02002a;
        public static final int mon=0x7f02002b;
        public static final int more_b=0x7f02002c;
        public static final int more_l=0x7f02002d;
        public static final int move_1=0x7f02002e;
        public static final int off=0x7f02002f;
        public static final int off_b=0x7f020030;
        public static final int on=0x7f020031;
        public static final int on_b=0x7f020032;
        public static final int openscreen_b=0x7f020033;
        public static final int openscreen_l=0x7f020034;
        public static final int pm=0x7f020035;
        public static final int preview_b=0x7f020036;
        public static final int preview_l=0x7f020037;
        public static final int processbar_item=0x7f020038;
        public static final int processbar_total=0x7f020039;
        public static final int right=0x7f02003a;
        public static final int s0=0x7f02003b;
        public static final int s1=0x7f02003c;
        public static final int s2=0x7f02003d;
        public static final int s3=0x7f02003e;
        public static final int s4=0x7f02003f;
        public static final int s5=0x7f020040;
        public static final int s6=0x7f020041;
        public static final int s7=0x7f020042;
        public static final int s8=0x7f020043;
        public static final int s9=0x7f020044;
        public static final int sat=0x7f020045;
        public static final int scan_fin=0x7f020046;
        public static final int scan_line=0x7f020047;
        public static final int scan_nofin=0x7f020048;
        public static final int scan_ple=0x7f020049;
        public static final int screen_b=0x7f02004a;
        public static final int screen_l=0x7f02004b;
        public static final int selected=0x7f02004c;
        public static final int selected_center=0x7f02004d;
        public static final int selected_error=0x7f02004e;
        public static final int set_b=0x7f02004f;
        public static final int set_l=0x7f020050;
        public static final int spot=0x7f020051;
        public static final int sun=0x7f020052;
        public static final int t1=0x7f020053;
        public static final int t2=0x7f020054;
        public static final int t3=0x7f020055;
        public static final int thu=0x7f020056;
        public static final int top_bg=0x7f020057;
        public static final int top_ima=0x7f020058;
        public static final int trangle_blue=0x7f020059;
        public static final int trangle_red=0x7f02005a;
        public static final int tue=0x7f02005b;
        public static final int unselected=0x7f02005c;
        public static final int unselected_center=0x7f02005d;
        public static final int view_b=0x7f02005e;
        public static final int view_l=0x7f02005f;
        public static final int wed=0x7f020060;
        public static final int translucent_background=0x7f020061;
        public static final int translucent_background_conver=0x7f020062;
    }
    public static final class id {
        public static final int back=0x7f090009;
        public static final int button_center=0x7f090000;
        public static final int button_left=0x7f090004;
        public static final int button_right=0x7f090005;
        public static final int center_img_left=0x7f090001;
        public static final int center_img_right=0x7f090003;
        public static final int center_text=0x7f090002;
        public static final int done=0x7f090007;
        public static final int gestures=0x7f090008;
        public static final int gestures_overlay=0x7f090006;
        public static final int help=0x7f090013;
        public static final int menu_back=0x7f09001a;
        public static final int menu_down=0x7f090019;
        public static final int menu_help=0x7f090018;
        public static final int menu_open=0x7f090015;
        public static final int menu_preview=0x7f090016;
        public static final int menu_set=0x7f090017;
        public static final int preView=0x7f090011;
        public static final int preview_gallery=0x7f09000e;
        public static final int preview_item=0x7f09000f;
        public static final int screen=0x7f09000a;
        public static final int set=0x7f090012;
        public static final int spot_one=0x7f09000b;
        public static final int spot_three=0x7f09000d;
        public static final int spot_two=0x7f09000c;
        public static final int turn=0x7f090010;
        public static final int downloadMore=0x7f090014;
    }
    public static final class layout {
        public static final int button_center=0x7f030000;
        public static final int button_left=0x7f030001;
        public static final int button_right=0x7f030002;
        public static final int create_gesture=0x7f030003;
        public static final int gesture_unlock=0x7f030004;
        public static final int help_finger=0x7f030005;
        public static final int help_set=0x7f030006;
        public static final int ninegride=0x7f030007;
        public static final int preview_finger=0x7f030008;
        public static final int preview_item=0x7f030009;
        public static final int startscreen=0x7f03000a;
        public static final int startscreen_menu=0x7f03000b;
    }
    public static final class raw {
        public static final int access=0x7f050000;
        public static final int error=0x7f050001;
        public static final int gesture=0x7f050002;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
    }
    public static final class style {
        public static final int Theme_ScreenSaver=0x7f080000;
        public static final int Theme_Translucent=0x7f080001;
        public static final int Theme_Translucent_fingerconver=0x7f080002;
    }
    public static final class xml {
        public static final int set=0x7f040000;
    }
}
