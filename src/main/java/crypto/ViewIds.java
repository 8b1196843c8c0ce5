package crypto;

/**
 * View ids that com.edu.common looks up in library layouts.
 */
public final class ViewIds {
    public static final int snackbarText = com.google.android.material.R.id.snackbar_text;

    private ViewIds() {
    }
}
