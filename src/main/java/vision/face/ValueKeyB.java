/*
 * Public final class with no fields, declaring only overrides of equals and hashCode.
 */
package vision.face;

import androidx.annotation.Nullable;

public final class ValueKeyB  {
    @Override
    public final boolean equals(@Nullable Object obj) {
        throw null;
    }

    @Override
    public final int hashCode() {
        throw null;
    }
}
