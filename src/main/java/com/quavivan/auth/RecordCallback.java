/*
 * Receives whether the server accepted the record, or false when nothing was sent.
 */
package com.quavivan.auth;

public interface RecordCallback {
    void onResult(boolean ret);
}
