/*
 * Fills the getAccessCodeDaily request's JSON body with the phone, ICCID, reason and URL of a
 * failed attempt; each setter stores one string field, and calling it again replaces the value.
 */
package com.ct.auth.communication.request;

/*
 * 获取accessCode失败上报
 */
public class GetAccessCodeDailyRequest extends Request {
    public GetAccessCodeDailyRequest() {
        super("getAccessCodeDaily");
    }

    public void setPhone(String phone) {
        put("phone", phone);
    }

    public void setIccid(String iccid) {
        put("iccid", iccid);
    }

    public void setReason(String reason) {
        put("reason", reason);
    }

    public void setUrl(String url) {
        put("url", url);
    }
}
