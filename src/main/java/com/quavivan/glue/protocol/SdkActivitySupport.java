/*
 * Hooks the game supplies for orientation and renderer control.
 */
package com.quavivan.glue.protocol;

public interface SdkActivitySupport {
    void sdkFixOrientation();
    void sdkKeepRenderer();
    void sdkFreeRenderer();
}
