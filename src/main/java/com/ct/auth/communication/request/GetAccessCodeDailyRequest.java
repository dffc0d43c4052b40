package com.ct.auth.communication.request;

/*
 * 获取accessCode失败上报
 */
public class GetAccessCodeDailyRequest extends Request {
    public GetAccessCodeDailyRequest() {
        super("getAccessCodeDaily");
    }

    public void a(String phone) {
        put("phone", phone);
    }

    public void b(String iccid) {
        put("iccid", iccid);
    }

    public void c(String reason) {
        put("reason", reason);
    }

    public void d(String url) {
        put("url", url);
    }
}
