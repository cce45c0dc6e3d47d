package com.pelnenor.licensing.gui;

public final class R {
    public static final class id {
        public static final int button_activate=0x7f0d0082;
        public static final int button_deactivate=0x7f0d0083;
        public static final int layout_license_list_item=0x7f0d0123;
        public static final int list_item_license_check_box=0x7f0d0126;
        public static final int list_item_license_image=0x7f0d0124;
        public static final int list_item_license_text=0x7f0d0125;
        public static final int list_view_serial_numbers=0x7f0d0081;
    }
    public static final class layout {
        public static final int activation_view=0x7f03001c;
        public static final int license_list_item=0x7f030039;
    }
    public static final class string {
        public static final int action_settings=0x7f070043;
        public static final int msg_activate=0x7f0700f2;
        public static final int msg_activating=0x7f0700f5;
        public static final int msg_activation=0x7f0700f6;
        public static final int msg_activation_succeeded=0x7f0700f8;
        public static final int msg_configuration=0x7f070106;
        public static final int msg_connected=0x7f070108;
        public static final int msg_deactivate=0x7f070114;
        public static final int msg_deactivating=0x7f070115;
        public static final int msg_deactivation_succeeded=0x7f070118;
        public static final int msg_format_configuration=0x7f070122;
        public static final int msg_format_log=0x7f070125;
        public static final int msg_format_status=0x7f070126;
        public static final int msg_format_trial=0x7f070127;
        public static final int msg_generate_report=0x7f07012b;
        public static final int msg_licenses_not_obtained=0x7f070135;
        public static final int msg_licenses_obtained=0x7f070137;
        public static final int msg_licensing_server=0x7f07013c;
        public static final int msg_licensing_server_address=0x7f07013d;
        public static final int msg_licensing_server_port=0x7f07013e;
        public static final int msg_log=0x7f070142;
        public static final int msg_no=0x7f070146;
        public static final int msg_no_internet_connection=0x7f070149;
        public static final int msg_no_internet_connection_still_proceed=0x7f07014a;
        public static final int msg_no_licenses=0x7f07014b;
        public static final int msg_not_connected=0x7f070152;
        public static final int msg_obtaining_licenses=0x7f070157;
        public static final int msg_ok=0x7f070158;
        public static final int msg_proceed_activation_online=0x7f07015e;
        public static final int msg_proceed_deactivation_online=0x7f07015f;
        public static final int msg_reset_to_defaults=0x7f070166;
        public static final int msg_reset_to_defaults_summary=0x7f070167;
        public static final int msg_sdcard_not_ready_for_reading=0x7f07016b;
        public static final int msg_service=0x7f07016f;
        public static final int msg_status=0x7f070175;
        public static final int msg_trial=0x7f070180;
        public static final int msg_unknown=0x7f070183;
        public static final int msg_yes=0x7f070188;
    }
    public static final class xml {
        public static final int licensing_service_preferences=0x7f050001;
    }
}
