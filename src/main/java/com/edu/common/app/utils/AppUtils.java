/*
 * Turns failures from network calls into user-facing message strings, chosen by exception type
 * and, for HTTP errors, by status code. getErrorMessage returns the text. handleError instead
 * routes a 401 to a token callback and any other failure's text to an error callback. Both log the
 * throwable first and test the exception types in order, taking the first match.
 */
package com.edu.common.app.utils;

import android.net.ParseException;

import logging.LogUtils;

import com.google.gson.JsonParseException;

import crypto.StringMixer;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;

import retrofit2.HttpException;

public class AppUtils {
    public static String getErrorMessage(Throwable throwable) {
        LogUtils.tag(StringMixer.decode("", "")).error(throwable);
        String error = StringMixer.decode("", "");
        if (throwable instanceof HttpException) {
            HttpException httpException = (HttpException) throwable;
            error = getHttpErrorMessage(httpException);
        } else if (throwable instanceof UnknownHostException) {
            error = StringMixer.decode("", "");
        } else if (throwable instanceof SocketTimeoutException) {
            error = StringMixer.decode("", "");
        } else if (throwable instanceof ConnectException) {
            error = StringMixer.decode("", "");
        } else if (throwable instanceof JsonParseException || throwable instanceof ParseException
                || throwable instanceof JSONException) {
            error = StringMixer.decode("", "");
        } else {
            // Example: an IllegalStateException with message "bad" matches no branch and yields
            // the decoded prefix, "IllegalStateException", the decoded separator, then "bad"; with
            // a null message only the prefix and class name remain.
            error = StringMixer.decode("", "") + throwable.getClass().getSimpleName() +
                    (throwable.getMessage() != null ? StringMixer.decode("", "") + throwable.getMessage() : "");
        }
        return error;
    }

    private static String getHttpErrorMessage(HttpException httpException) {
        String error;
        // Only 404, 403, 500 and 307 get fixed messages; any other code, such as 502, falls back
        // to the status message Retrofit took from the response.
        switch (httpException.code()) {
            case 404:
                error = StringMixer.decode("", "");
                break;
            case 403:
                error = StringMixer.decode("", "");
                break;
            case 500:
                error = StringMixer.decode("", "");
                break;
            case 307:
                error = StringMixer.decode("", "");
                break;
            default:
                error = httpException.message();
                break;
        }
        return error;
    }


    public static void handleError(Throwable throwable, TokenInvalidHandler tokenHandler, NetErrorHandler netErrorHandler) {
        LogUtils.tag(StringMixer.decode("", "")).error(throwable);
        String error = StringMixer.decode("", "");
        if (throwable instanceof HttpException) {
            HttpException httpException = (HttpException) throwable;
            // A 401 goes only to tokenHandler and returns early, so netErrorHandler is not called
            // even when tokenHandler is null.
            if (httpException.code() == 401) {
                if (tokenHandler != null) tokenHandler.onTokenInvalid();
                return;
            } else
                error = getHttpErrorMessage(httpException);
        } else if (throwable instanceof UnknownHostException) {
            error = StringMixer.decode("", "");
        } else if (throwable instanceof SocketTimeoutException) {
            error = StringMixer.decode("", "");
        } else if (throwable instanceof JsonParseException || throwable instanceof ParseException
                || throwable instanceof JSONException) {
            error = StringMixer.decode("", "");
        } else {
            // ConnectException has no branch in this method, so it reaches this generic class-name
            // message.
            error = StringMixer.decode("", "") + throwable.getClass().getSimpleName() +
                    (throwable.getMessage() != null ? StringMixer.decode("", "") + throwable.getMessage() : "");
        }
        // Both handlers may be null; with no netErrorHandler the computed text is dropped.
        if (netErrorHandler != null) netErrorHandler.onNetError(error);
    }

    public interface TokenInvalidHandler {
        void onTokenInvalid();
    }

    public interface NetErrorHandler {
        void onNetError(String msg);
    }
}
