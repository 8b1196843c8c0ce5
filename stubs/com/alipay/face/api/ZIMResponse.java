// Stand-in for Alipay's ZIM face verification SDK (not served).
package com.alipay.face.api;

public class ZIMResponse {
    public int code;
    public String reason;
}
