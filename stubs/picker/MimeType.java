// Stands in for the image-picker library's media types; the system picker is asked for images.
package picker;

import java.util.EnumSet;
import java.util.Set;

public enum MimeType {
    JPEG, PNG;

    public static Set<MimeType> all() {
        return EnumSet.allOf(MimeType.class);
    }
}
