package com.quavivan.glue;

public final class R {
    private R() {}

    public static final class string {
        private string() {}

        public static final int game_s_exit = 0x7f0b006b;
    }
}
