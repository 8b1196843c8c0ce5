/*
 * Declares an empty listener type that has no methods to implement.
 */
package com.ai.face.base.utils;

public interface TextToSpeechManager$TtsPlaybackListener {
}
