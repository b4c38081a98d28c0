package jp.syronor.activation;

public final class R {

    public static final class id {
        public static final int menu_settings = 2131230720;
    }

    public static final class menu {
        public static final int activity_tstore_activations = 2131165185;
    }

    public static final class string {
        public static final int hello_world = 2131034148;
        public static final int ka_access_3g;
        public static final int ka_access_timed_out = 2131034136;
        public static final int ka_bracket_c;
        public static final int ka_bracket_d;
        public static final int ka_bracket_o;
        public static final int ka_buy_button = 2131034114;
        public static final int ka_cancel;
        public static final int ka_checking_license = 2131034112;
        public static final int ka_contacting_server = 2131034134;
        public static final int ka_different_device;
        public static final int ka_empty_error;
        public static final int ka_error = 2131034125;
        public static final int ka_failed;
        public static final int ka_failed_message;
        public static final int ka_failed_message2;
        public static final int ka_failed_message3;
        public static final int ka_invalid_cookie;
        public static final int ka_invalid_device;
        public static final int ka_syronor_web;
        public static final int ka_licensing;
        public static final int ka_mail_button;
        public static final int ka_mailbody;
        public static final int ka_mailconfirm;
        public static final int ka_mailtitle;
        public static final int ka_not_purchased;
        public static final int ka_over_quota = 2131034122;
        public static final int ka_proceed;
        public static final int ka_quit_button;
        public static final int ka_server_error = 2131034121;
        public static final int ka_server_failure;
        public static final int ka_success;
        public static final int ka_success_dialog;
        public static final int ka_thanks_purchase;
        public static final int ka_thanks_title;
        public static final int ka_tstore_auth_error;
        public static final int ka_tstore_no_internet_error;
        public static final int ka_tstore_no_tstore_error;
        public static final int ka_tstore_unknown_error;
        public static final int ka_unknown_error = 2131034126;
        public static final int ka_unlicensed_dialog_body;
        public static final int menu_settings = 2131034149;
        public static final int title_activity_tstore_activations = 2131034150;

        static {
            ka_access_3g = 2131034120;
            ka_bracket_c = 2131034140;
            ka_bracket_d = 2131034141;
            ka_bracket_o = 2131034139;
            ka_cancel = 2131034118;
            ka_different_device = 2131034147;
            ka_empty_error = 2131034145;
            ka_failed = 2131034127;
            ka_failed_message = 2131034128;
            ka_failed_message2 = 2131034129;
            ka_failed_message3 = 2131034130;
            ka_invalid_cookie = 2131034137;
            ka_invalid_device = 2131034146;
            ka_syronor_web = 2131034133;
            ka_licensing = 2131034119;
            ka_mail_button = 2131034115;
            ka_mailbody = 2131034142;
            ka_mailconfirm = 2131034144;
            ka_mailtitle = 2131034143;
            ka_not_purchased = 2131034138;
            ka_proceed = 2131034117;
            ka_quit_button = 2131034116;
            ka_server_failure = 2131034135;
            ka_success = 2131034123;
            ka_success_dialog = 2131034124;
            ka_thanks_purchase = 2131034131;
            ka_thanks_title = 2131034132;
            ka_tstore_auth_error = 2131034151;
            ka_tstore_no_internet_error = 2131034153;
            ka_tstore_no_tstore_error = 2131034152;
            ka_tstore_unknown_error = 2131034154;
            ka_unlicensed_dialog_body = 2131034113;
        }
    }
}
