// Stand-in for ML Kit's Face (com.google.mlkit.vision.face), which no reachable registry serves.
package com.google.mlkit.vision.face;

public class Face {
}
