package com.veltefen.idocr.device;

/** HttpPostThread's result: an empty code with the response text, or an error code. */
public interface ResponseCallback {
    void onResult(String code, String response);

    void onError(String code);
}
