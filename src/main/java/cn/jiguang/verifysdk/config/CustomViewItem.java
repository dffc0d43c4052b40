/*
 * A mutable holder pairing a host View with its click callback and two flags. All fields are
 * public and are set only by the constructor.
 */
package cn.jiguang.verifysdk.config;

import android.view.View;

import cn.jiguang.verifysdk.api.JVerifyUIClickCallback;

/**
 * A host view for the login page. inNavBar puts it into the nav bar; closeOnClick closes the page
 * after its callback ran.
 */
public class CustomViewItem {
    public View view;
    public JVerifyUIClickCallback clickCallback;
    public boolean inNavBar;
    public boolean closeOnClick;

    public CustomViewItem(View view, boolean inNavBar, boolean closeOnClick, JVerifyUIClickCallback clickCallback) {
        this.view = view;
        this.inNavBar = inNavBar;
        this.closeOnClick = closeOnClick;
        this.clickCallback = clickCallback;
    }
}
