/*
 * Holds a single string id, error, equal to R.string.error.
 */
package resources;

import com.brilaza.systemjx.R;

public final class StringIds {
    public static final int error = R.string.error;
}
