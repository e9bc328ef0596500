/*
 * Receives the stored ID card number, or null when none was found.
 */
package com.quavivan.auth;

public interface QueryCallback {
    void onResult(String idcard);
}
