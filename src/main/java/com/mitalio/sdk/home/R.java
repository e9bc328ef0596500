package com.mitalio.sdk.home;

public final class R {
    private R() {
    }

    public static final class style {
        public static final int UProgressDialogScheme = 0x7f0c0127;

        private style() {
        }
    }

    public static final class string {
        public static final int game_s_acc_error = 0x7f0b0067;
        public static final int game_s_acc_verify = 0x7f0b0068;
        public static final int game_s_checkpatch = 0x7f0b0069;
        public static final int game_s_ensure = 0x7f0b006a;
        public static final int game_s_net_error = 0x7f0b006c;

        private string() {
        }
    }

    public static final class layout {
        public static final int yz_progressdialog = 0x7f090053;

        private layout() {
        }
    }

    public static final class id {
        public static final int yz_ivLoading = 0x7f0700f7;
        public static final int yz_tvMessage = 0x7f0700f8;

        private id() {
        }
    }

    public static final class drawable {
        public static final int yz_game_load01 = 0x7f0600cf;
        public static final int yz_game_load02 = 0x7f0600d0;
        public static final int yz_game_load03 = 0x7f0600d1;
        public static final int yz_game_load04 = 0x7f0600d2;
        public static final int yz_game_load05 = 0x7f0600d3;
        public static final int yz_game_load06 = 0x7f0600d4;
        public static final int yz_game_load07 = 0x7f0600d5;
        public static final int yz_game_load08 = 0x7f0600d6;
        public static final int yz_game_loadbg = 0x7f0600d7;
        public static final int yz_game_loading = 0x7f0600d8;
        public static final int yz_progressdialog_bg = 0x7f0600d9;

        private drawable() {
        }
    }

    public static final class color {
        public static final int alpha_05_black = 0x7f04001a;
        public static final int alpha_10_black = 0x7f04001b;
        public static final int alpha_15_black = 0x7f04001c;
        public static final int alpha_20_black = 0x7f04001d;
        public static final int alpha_25_black = 0x7f04001e;
        public static final int alpha_30_black = 0x7f04001f;
        public static final int alpha_35_black = 0x7f040020;
        public static final int alpha_40_black = 0x7f040021;
        public static final int alpha_45_black = 0x7f040022;
        public static final int alpha_50_black = 0x7f040023;
        public static final int alpha_55_black = 0x7f040024;
        public static final int alpha_60_black = 0x7f040025;
        public static final int alpha_65_black = 0x7f040026;
        public static final int alpha_70_black = 0x7f040027;
        public static final int alpha_75_black = 0x7f040028;
        public static final int alpha_80_black = 0x7f040029;
        public static final int alpha_85_black = 0x7f04002a;
        public static final int alpha_90_black = 0x7f04002b;
        public static final int alpha_95_black = 0x7f04002c;
        public static final int black = 0x7f040033;
        public static final int colorAccent = 0x7f040044;
        public static final int colorPrimary = 0x7f040045;
        public static final int colorPrimaryDark = 0x7f040046;

        private color() {
        }
    }
}
