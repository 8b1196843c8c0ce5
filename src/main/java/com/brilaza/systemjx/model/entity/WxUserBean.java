/*
 * Holds token, id, expiry and scope fields whose snake_case names are used as they stand.
 */
package com.brilaza.systemjx.model.entity;

public class WxUserBean {

    public String access_token;
    public String refresh_token;
    public String unionid;

    public int expires_in;
    public String openid;
    public String scope;
}
