package com.mitalio.sdk.push;

public final class R {
    private R() {
    }
}
