// Stands in for Matisse's MimeType: the system picker is asked for images.
package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Set;

public enum MimeType {
    JPEG, PNG;

    public static Set<MimeType> ofImage() {
        return EnumSet.of(JPEG, PNG);
    }
}
