// Minimal stand-in for the Luban image compressor (not served), only so that issue 8's camera screen compiles beside issue 6's; issue 8's stand-in replaces it.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

public class Luban {
    private File file;
    private String targetDir;
    private CompressionPredicate filter;
    private OnCompressListener listener;

    public static Luban with(Context context) {
        return new Luban();
    }

    public Luban load(File file) { this.file = file; return this; }
    public Luban ignoreBy(int kb) { return this; }
    public Luban setTargetDir(String dir) { targetDir = dir; return this; }
    public Luban filter(CompressionPredicate filter) { this.filter = filter; return this; }
    public Luban setCompressListener(OnCompressListener listener) { this.listener = listener; return this; }

    public void launch() {
        listener.onStart();
        if (filter != null && !filter.apply(file.getPath())) {
            listener.onSuccess(file);
            return;
        }
        File out = new File(targetDir, System.currentTimeMillis() + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            BitmapFactory.decodeFile(file.getPath()).compress(Bitmap.CompressFormat.JPEG, 60, stream);
            listener.onSuccess(out);
        } catch (Exception e) {
            listener.onError(e);
        }
    }
}
