package com.brilaza.twohour.mvvm.model.entity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The reply codes every bt screen branches on. */
public class RespTest {

    private static Resp<String> reply(String code) {
        Resp<String> resp = new Resp<>();
        resp.resCode = code;
        return resp;
    }

    @Test
    public void okSucceedsAnd12001AsksForLogin() {
        assertTrue(reply("ok").isSuccess());
        assertFalse(reply("OK").isSuccess());
        assertFalse(reply(null).isSuccess());
        assertTrue(reply("12001").isNeedLogin());
        assertFalse(reply("12001").isSuccess());
    }

    @Test
    public void aTransportFailureIsANetErrorWithItsText() {
        Resp<Object> resp = Resp.netErrorResp("timeout");
        assertTrue(resp.isNetError());
        assertFalse(resp.isSuccess());
        assertTrue("timeout".equals(resp.resMsg));
    }

    @Test
    public void learningIsFinishedWhenItsCheckSucceeds() {
        assertTrue(reply("ok").isFinishLearning());
        assertFalse(reply("error").isFinishLearning());
        // No code in the source marks a maintenance notice or missing face photos.
        assertFalse(reply("ok").isInFix());
        assertFalse(reply("error").isPicNotEnough());
    }
}
