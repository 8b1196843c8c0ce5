// Stand-in for Alipay ZIM's ZIMResponse (com.alipay.face.api, not served).
package com.alipay.face.api;

public class ZIMResponse {
    public int code;
    public String reason;
}
