// Stand-in for an ML Kit face-detection internal class (com.google.mlkit, not served), as the
// copied ML Kit fragments in vision.face and facedetector use it.
package com.google.mlkit.vision.face.internal;

/** Receives the faces of one processed image. */
public interface e_2 {
}
