// Stand-in for Firebase encoders (com.google.firebase:firebase-encoders, not served), as the copied
// ML Kit fragments in vision.face use them.
package encoding;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A named field with its properties (such as the protobuf tag). */
public final class FieldDescriptor {
    private final String name;
    private final List<Object> properties;

    private FieldDescriptor(String name, List<Object> properties) {
        this.name = name;
        this.properties = properties;
    }

    public static Builder builder(String name) {
        return new Builder(name);
    }

    public static final class Builder {
        private final String name;
        private final List<Object> properties = new ArrayList<>();

        Builder(String name) {
            this.name = name;
        }

        public Builder withProperty(Object property) {
            properties.add(property);
            return this;
        }

        public FieldDescriptor build() {
            return new FieldDescriptor(name, Collections.unmodifiableList(new ArrayList<>(properties)));
        }
    }
}
