// Stand-in for Firebase encoders (com.google.firebase:firebase-encoders, not served), as the copied
// ML Kit fragments in vision.face use them.
package com.google.firebase.encoders;

import java.io.IOException;

public interface ObjectEncoder {
    void encode(Object value, Object context) throws IOException;
}
