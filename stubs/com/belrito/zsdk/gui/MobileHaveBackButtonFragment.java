package com.belrito.zsdk.gui;

/**
 * Stand-in for the publisher's SDK: the web page fragment with a back button.
 */
public class MobileHaveBackButtonFragment {
}
