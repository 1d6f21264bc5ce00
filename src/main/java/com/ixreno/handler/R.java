package com.ixreno.handler;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin = 2131427356;
        public static final int activity_vertical_margin = 2131427357;
    }

    public static final class id {
        public static final int action_settings = 2131624442;
        public static final int btn_connect = 2131624145;
        public static final int btn_scan = 2131624141;
        public static final int btn_scan_dialog = 2131624139;
        public static final int device_address = 2131624170;
        public static final int device_name = 2131624286;
        public static final int lv_device = 2131624140;
    }

    public static final class layout {
        public static final int activity_main = 2130903068;
        public static final int device_list_dialog = 2130903096;
        public static final int listitem_device = 2130903116;
    }

    public static final class menu {
        public static final int main = 2131755014;
    }

    public static final class string {
        public static final int Start_Synchronisation = 2131558437;
        public static final int action_settings = 2131558432;
        public static final int app_name = 2131558431;
        public static final int data_received = 2131558436;
        public static final int hello_world = 2131558433;
        public static final int input_imei = 2131558438;
        public static final int loading_please_wait = 2131558440;
        public static final int no = 2131558443;
        public static final int ok = 2131558441;
        public static final int pedometer = 2131558435;
        public static final int please_wait = 2131558439;
        public static final int rescan = 2131558444;
        public static final int unknown_device = 2131558434;
        public static final int yes = 2131558442;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131492875;
        public static final int AppTheme = 2131492876;
    }
}
