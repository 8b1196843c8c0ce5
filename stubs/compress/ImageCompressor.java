// Stand-in for Luban (top.zibin:Luban, not served), the image compressor the code names ImageCompressor: JPEG files over ignoreBy KB are re-encoded with Bitmap.compress into the target dir.
package compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.OnCompressListener;

public class ImageCompressor {
    private File file;
    private int ignoreBy = 100;
    private String targetDir;
    private CompressionPredicate predicate;
    private OnCompressListener listener;

    public static ImageCompressor with(Context context) {
        ImageCompressor compressor = new ImageCompressor();
        compressor.targetDir = context.getCacheDir().getAbsolutePath();
        return compressor;
    }

    public ImageCompressor load(File file) {
        this.file = file;
        return this;
    }

    public ImageCompressor ignoreBy(int kb) {
        ignoreBy = kb;
        return this;
    }

    public ImageCompressor setTargetDir(String dir) {
        targetDir = dir;
        return this;
    }

    public ImageCompressor filter(CompressionPredicate predicate) {
        this.predicate = predicate;
        return this;
    }

    public ImageCompressor setCompressListener(OnCompressListener listener) {
        this.listener = listener;
        return this;
    }

    public void launch() {
        listener.onStart();
        try {
            File out = file;
            if ((predicate == null || predicate.apply(file.getAbsolutePath())) && file.length() > ignoreBy * 1024L) {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                out = new File(targetDir, System.currentTimeMillis() + ".jpg");
                try (FileOutputStream stream = new FileOutputStream(out)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
                }
            }
            listener.onSuccess(out);
        } catch (Exception e) {
            listener.onError(e);
        }
    }
}
