/*
 * Loads com.quavivan.sdk.GlueImpl by name and invokes its static no-argument creator method. Any
 * exception is printed and null is returned.
 */
package com.quavivan.glue;

import com.quavivan.glue.protocol.SdkOPDelegate;

final class SDKFactory {
    static SdkOPDelegate createImplementation() {
        SdkOPDelegate delegate = null;
        try {
            Class<?> implClz = Class.forName("com.quavivan.sdk.GlueImpl");
            delegate = (SdkOPDelegate) implClz.getMethod("creator").invoke(null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return delegate;
    }
}
