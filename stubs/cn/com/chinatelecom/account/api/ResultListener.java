/*
 * Stand-in for the CT SDK's ResultListener (cn.com.chinatelecom.account.api): the JSON answer.
 */
package cn.com.chinatelecom.account.api;

public interface ResultListener {
    void onResult(String response);
}
