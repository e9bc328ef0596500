/*
 * Holds one user's identity details, with placeholder name and phone defaults.
 */
package com.quavivan.auth;

public class AuthInfo {
    public String uuid;
    public String name = "unknow";
    public String idcard;
    public String phone = "0";
}
