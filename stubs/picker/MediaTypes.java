// Stand-in for Matisse's MimeType (not served), under the name the code uses.
package picker;

import java.util.EnumSet;
import java.util.Set;

public enum MediaTypes {
    IMAGE("image/*"),
    VIDEO("video/*");

    final String mimeType;

    MediaTypes(String mimeType) {
        this.mimeType = mimeType;
    }

    public static Set<MediaTypes> all() {
        return EnumSet.allOf(MediaTypes.class);
    }
}
