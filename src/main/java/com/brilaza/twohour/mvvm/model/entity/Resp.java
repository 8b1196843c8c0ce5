package com.brilaza.twohour.mvvm.model.entity;

import androidx.annotation.Keep;

/**
 * Description: 旧后台公共回复（带数据） <br/>
 */
@Keep
public class Resp<T> extends BaseResp {
    public T result;

    /**
     * A local reply for a transport failure: resCode "net_error", resMsg the error text, no
     * result.
     */
    public static <T> Resp<T> netErrorResp(String message) {
        Resp<T> resp = new Resp<>();
        resp.resCode = CODE_NET_ERROR;
        resp.resMsg = message;
        return resp;
    }

    @Override
    public String toString() {
        return "\"Resp\":{" +
                "resCode='" + resCode + '\'' +
                ", resMsg='" + resMsg + '\'' +
                ", \"result\":" + result +
                '}';
    }
}
