package widget;

import android.content.Context;

/**
 * Opens one image full screen on the given background colour. Minimal, only so that issue 7's learning screens compile beside issue 6's; issue 7's version replaces it.
 */
public class ImageViewerLauncher {
    private final Context context;
    private final String url;

    public ImageViewerLauncher(Context context, String url, int colorRes) {
        this.context = context;
        this.url = url;
    }

    public void launch() {
        new ImagePreviewDialog(context, new String[]{url}, 0).show();
    }
}
