// Stand-in for the eID reader SDK's log listener (com.veltefen.idocr.sdk, not served): the two
// callbacks DebugLog calls.
package com.veltefen.idocr.sdk.listener;

public interface EidLogCallBack {
    void onLog(String message);

    void onException(Exception exception);
}
