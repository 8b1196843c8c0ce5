package dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinner with a message that the user cannot dismiss; the screen shows and dismisses it around
 * a request.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context, String message) {
        super(context);
        setMessage(message);
        setCancelable(false);
    }

    public void setMessage(String message) {
        super.setMessage(message);
    }
}
