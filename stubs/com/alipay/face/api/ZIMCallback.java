// Stand-in for Alipay's ZIM face verification SDK (not served): the verification's answer.
package com.alipay.face.api;

public interface ZIMCallback {
    boolean response(ZIMResponse response);
}
