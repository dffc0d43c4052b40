/*
 * Gets the clicked CustomViewItem itself, so its flags such as closeOnClick can be read.
 */
package cn.jiguang.verifysdk.config;

/**
 * Receives clicks on custom views placed in the page body.
 */
public interface UiCallback {
    void onCustomViewClicked(CustomViewItem item);
}
