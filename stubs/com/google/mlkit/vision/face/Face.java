// Stand-in for ML Kit's Face (ML Kit is not served): one detected face.
package com.google.mlkit.vision.face;

public class Face {
}
