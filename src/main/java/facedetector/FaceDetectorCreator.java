/*
 * Turns face-detection options into a builder configuration and passes it, together with the
 * caller's callback and creation type, to the delegate given at construction.
 */
package facedetector;

import com.google.android.gms.internal.mlkit_vision_face_bundled.zzst;

import xa.bh_2;
import xa.cc_2;
import xa.dc_2;
import xa.ec_2;
import xa.fb_2;
import xa.gb_2;
import xa.hb_2;
import xa.ib_2;
import xa.jb_2;

public final class FaceDetectorCreator {

    private final bh_2 delegate;

    public FaceDetectorCreator(bh_2 delegate,
            boolean isThickDetectionAvailable) {
        this.delegate = delegate;
    }

    public final void createDetector(zzst mlOptions,
            ec_2 type,
            dc_2 callback) {
        fb_2 builder =
                new fb_2();

        // For each option, a value of 2 selects the full setting (all classifications, all
        // landmarks, all contours, accurate mode); any other value selects none or fast.
        if (mlOptions.b() == 2) builder.a(gb_2.ALL_CLASSIFICATIONS);
        else builder.a(gb_2.NO_CLASSIFICATIONS);
        if (mlOptions.e() == 2) builder.d(ib_2.ALL_LANDMARKS);
        else builder.d(ib_2.NO_LANDMARKS);
        if (mlOptions.d() == 2) builder.b(hb_2.ALL_CONTOURS);
        else builder.b(hb_2.NO_CONTOURS);
        if (mlOptions.g() == 2) builder.f(jb_2.ACCURATE);
        else builder.f(jb_2.FAST);
        builder.e(mlOptions.a());
        builder.c(mlOptions.h());

        // 1 when created through the optional module, otherwise 0
        int moduleFlag = (type == ec_2.OPTIONAL_MODULE_FACE_DETECTION_CREATE)
                ? 1
                : 0;
        // The config always carries TYPE_THICK whatever the type; the type itself is passed to the
        // delegate separately.
        delegate.c(new DetectorConfig(cc_2.TYPE_THICK, builder.k(), callback, moduleFlag), type);
    }

}
