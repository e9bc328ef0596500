package com.quavivan.auth.sdk;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int yousdk_auth_back = 0x7f0b0092;
        public static final int yousdk_auth_idcard_hint = 0x7f0b0093;
        public static final int yousdk_auth_idcard_label = 0x7f0b0094;
        public static final int yousdk_auth_idcard_tips = 0x7f0b0095;
        public static final int yousdk_auth_name_hint = 0x7f0b0096;
        public static final int yousdk_auth_name_label = 0x7f0b0097;
        public static final int yousdk_auth_name_tips = 0x7f0b0098;
        public static final int yousdk_auth_record = 0x7f0b0099;
        public static final int yousdk_auth_title = 0x7f0b009a;

        private string() {
        }
    }

    public static final class layout {
        public static final int yousdk_auth_activity = 0x7f090052;

        private layout() {
        }
    }

    public static final class id {
        public static final int yousdk_auth_back_btn = 0x7f0700f2;
        public static final int yousdk_auth_idcard_input = 0x7f0700f3;
        public static final int yousdk_auth_name_input = 0x7f0700f4;
        public static final int yousdk_auth_root = 0x7f0700f5;
        public static final int yousdk_auth_sure_btn = 0x7f0700f6;

        private id() {
        }
    }

    public static final class drawable {
        public static final int yousdk_btn_default_normal = 0x7f0600c5;
        public static final int yousdk_btn_default_selected = 0x7f0600c6;
        public static final int yousdk_btn_default_selector = 0x7f0600c7;
        public static final int yousdk_btn_registered_normal = 0x7f0600c8;
        public static final int yousdk_btn_registered_selected = 0x7f0600c9;
        public static final int yousdk_btn_registered_selector = 0x7f0600ca;
        public static final int yousdk_content_bg = 0x7f0600cb;
        public static final int yousdk_edit_bg = 0x7f0600cc;
        public static final int yousdk_ic_user_info = 0x7f0600cd;
        public static final int yousdk_title_bg = 0x7f0600ce;

        private drawable() {
        }
    }
}
