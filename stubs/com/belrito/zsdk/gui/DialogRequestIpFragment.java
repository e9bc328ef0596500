package com.belrito.zsdk.gui;

/**
 * Stand-in for the publisher's SDK: the dialog whose page reports a blocked address to its
 * listener.
 */
public class DialogRequestIpFragment {
    public interface OnRequestIp {
        void OnGetResquestIp(String params);
    }

    private final OnRequestIp mOnRequestIp;

    public DialogRequestIpFragment(OnRequestIp onRequestIp) {
        mOnRequestIp = onRequestIp;
    }

    public OnRequestIp getOnRequestIp() {
        return mOnRequestIp;
    }
}
