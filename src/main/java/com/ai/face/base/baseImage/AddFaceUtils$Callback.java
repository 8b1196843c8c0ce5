/*
 * Declares an empty callback type that has no methods to implement.
 */
package com.ai.face.base.baseImage;

public interface AddFaceUtils$Callback {
}
