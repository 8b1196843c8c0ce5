/*
 * Singleton Firebase ObjectEncoder for ErrorCodePayload. Its single field descriptor is named
 * errorCode and carries a tag-1 property.
 */
package vision.face;

import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import encoding.FieldDescriptor;

import java.io.IOException;

final class ErrorCodeEncoderA implements ObjectEncoder {

    static final ErrorCodeEncoderA INSTANCE = new ErrorCodeEncoderA();
    private static final FieldDescriptor DESCRIPTOR;

    static {
        // Runs once when the class loads: a TagBuilder set to tag 1 supplies the property attached
        // to the errorCode descriptor.
        FieldDescriptor.Builder builder = FieldDescriptor.builder("errorCode");
        TagBuilder tagBuilder = new TagBuilder();
        tagBuilder.tag(1);
        DESCRIPTOR = builder.withProperty(tagBuilder.build()).build();
    }

    /**
     * Private, so the shared INSTANCE is the only instance.
     */
    private ErrorCodeEncoderA() {
    }

    @Override
    public final void encode(Object value, Object context) throws IOException {

        ErrorCodePayload process = (ErrorCodePayload) value;
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) context;
        throw null;
    }
}
