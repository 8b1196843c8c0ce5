/*
 * Singleton Firebase ObjectEncoder for FaceMeshOptions. It holds one field descriptor named
 * isFaceMeshEnabled whose property carries tag 1.
 */
package vision.face;

import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import encoding.FieldDescriptor;

import java.io.IOException;

final class FaceMeshEnabledEncoder implements ObjectEncoder {
    static final FaceMeshEnabledEncoder INSTANCE = new FaceMeshEnabledEncoder();
    private static final FieldDescriptor DESCRIPTOR;

    static {
        // Built once when the class loads: a TagBuilder set to tag 1 yields the property attached
        // to the isFaceMeshEnabled descriptor.
        FieldDescriptor.Builder builder = FieldDescriptor.builder("isFaceMeshEnabled");
        TagBuilder tagBuilder = new TagBuilder();
        tagBuilder.tag(1);
        DESCRIPTOR = builder.withProperty(tagBuilder.build()).build();
    }

    /**
     * Private, so INSTANCE is the only encoder object.
     */
    private FaceMeshEnabledEncoder() {
    }

    @Override
    public final void encode(Object value, Object context) throws IOException {

        FaceMeshOptions options = (FaceMeshOptions) value;
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) context;
        throw null;
    }

}
