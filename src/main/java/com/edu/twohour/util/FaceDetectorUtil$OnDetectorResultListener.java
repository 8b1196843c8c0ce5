/*
 * Declares an empty public interface, so implementing it requires no methods.
 */
package com.edu.twohour.util;

public interface FaceDetectorUtil$OnDetectorResultListener {
}
