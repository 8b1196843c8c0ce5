/*
 * Immutable bundle of a detector type, options, a callback and a module flag, which
 * FaceDetectorCreator builds and hands to its delegate in a single call.
 */
package facedetector;

import xa.cc_2;
import xa.dc_2;
import xa.lb_2;

public final class DetectorConfig {

    public final cc_2 detectorType;

    public final lb_2 options;

    public final dc_2 callback;

    public final int moduleFlag;

    public DetectorConfig(cc_2 detectorType,
                   lb_2 options,
                   dc_2 callback,
                   int moduleFlag) {
        this.detectorType = detectorType;
        this.options = options;
        this.callback = callback;
        this.moduleFlag = moduleFlag;
    }
}
