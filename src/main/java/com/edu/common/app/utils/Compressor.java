/*
 * Downsamples an image from a bitmap, a file or a content URI and turns it upright from its EXIF
 * orientation. It then outputs the result as a bitmap, as JPEG or PNG bytes, as a file, or as a
 * Base64 string. Each source sits behind BitmapProvider, which reports the full size and
 * orientation and decodes with the given options. Every public output method computes an
 * inSampleSize from the size, decodes and rotates. The compressing methods then step quality down
 * by 10 until the output is at most 100 KB or the quality floor is reached.
 */
package com.edu.common.app.utils;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.Base64;

import androidx.exifinterface.media.ExifInterface;

import logging.LogUtils;

import crypto.StringMixer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Compressor {
    private BitmapProvider provider;
    /**
     * True selects PNG and false selects JPEG; PNG is lossless, so the quality loops below do not
     * shrink it.
     */
    private boolean useJpegOrPng;

    public Compressor(Bitmap bitmap, boolean useJpegOrPng) {
        this(new BitmapSource(bitmap), useJpegOrPng);
    }

    public Compressor(ContentResolver resolver, Uri uri, boolean useJpegOrPng) throws FileNotFoundException {
        this(new UriBitmapProvider(resolver, uri), useJpegOrPng);
    }

    public Compressor(File file, boolean useJpegOrPng) {
        this(new FileBitmapProvider(file), useJpegOrPng);
    }

    /**
     * Shared by the public constructors; the provider is fixed for the object's lifetime and is
     * read again by each output call.
     */
    Compressor(BitmapProvider bitmapProvider, boolean useJpegOrPng) {
        this.useJpegOrPng = useJpegOrPng;
        provider = bitmapProvider;
    }

    private int calculateInSampleSize() {
        // Odd sides are rounded up to even first, so a long side of 1663 counts as 1664 and
        // reaches the next band.
        int actualWidth = toEven(provider.getWidth());
        int actualHeight = toEven(provider.getHeight());

        int larger = Math.max(actualWidth, actualHeight);
        int min = Math.min(actualWidth, actualHeight);
        // ratio is the short side over the long side, in (0, 1] for real sizes; 1920x1080 gives
        // exactly 0.5625, the 16:9 boundary.
        float ratio = (float) min / larger;
        // For shapes less elongated than 16:9, fixed bands apply by long side: 3000 gives 2 and
        // 6000 gives 4. A long side of exactly 4990, or of 10240 or more, falls to larger / 1280,
        // so 4990 gives 3 and 12000 gives 9.
        if (ratio <= 1 && ratio > 0.5625) {
            if (larger < 1664) {
                return 1;
            } else if (larger < 4990) {
                return 2;
            } else if (larger > 4990 && larger < 10240) {
                return 4;
            } else {
                return larger / 1280 == 0 ? 1 : larger / 1280;
            }
        } else if (ratio <= 0.5625 && ratio > 0.5) {
            return larger / 1280 == 0 ? 1 : larger / 1280;
        } else {
            // For shapes longer than 2:1 this equals ceil(short side / 1280): 6000x2000 gives
            // ceil(6000 / 3840) = 2.
            return (int) Math.ceil(larger / (1280.0 / ratio));
        }
    }

    private int toEven(int number){
        if (number % 2 == 1){
            return number+1;
        }else
            return number;
    }

    private Bitmap rotateBitmap(Bitmap photo) {
        // The EXIF values for the three rotations map to angles; flips, normal orientation and the
        // -1 default all leave the bitmap untouched.
        int orientation = provider.getOrientation();
        float rotationAngle;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotationAngle = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotationAngle = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotationAngle = 270;
                break;
            default:
                rotationAngle = 0;
        }
        if ((int) rotationAngle == 0) {
            return photo;
        } else {
            Matrix matrix = new Matrix();
            // Rotating about the center and passing the matrix to createBitmap yields the full
            // rotated bounds, so a 90 or 270 turn swaps width and height.
            matrix.setRotate(rotationAngle, (float) photo.getWidth() / 2, (float) photo.getHeight() / 2);
            return Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);
        }
    }

    public Bitmap getBitmap() {
        // 用于处理Bitmap的分辨率
        BitmapFactory.Options options = new BitmapFactory.Options();
        // For file and URI sources BitmapFactory may round a non-power-of-two sample size down,
        // while BitmapSource scales by exactly 1 / inSampleSize.
        options.inSampleSize = calculateInSampleSize();
        LogUtils.debug(StringMixer.decode("", ""), options.inSampleSize);
        Bitmap photo = provider.decodeBitmap(options);
        return rotateBitmap(photo);
    }

    public byte[] compressToBytes() {
        // 用于处理Bitmap的分辨率
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = calculateInSampleSize();
        LogUtils.debug(StringMixer.decode("", ""), options.inSampleSize);
        Bitmap photo = rotateBitmap(provider.decodeBitmap(options));
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 30;
        // Starting at 30, the body runs for 30 and 20 only: if the 30 result is at most 100 KB it
        // is kept, else the 20 result is returned whatever its size.
        while (quality > 10) {
            // The size check comes before compressing, and the empty stream on the first pass
            // forces at least one compression.
            if (baos.size() != 0 && baos.size() / 1024.0f <= 100.0f) {
                break;
            }
            baos.reset();
            photo.compress(useJpegOrPng? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, baos);
            LogUtils.debug(StringMixer.decode("", ""), baos.size() / 1024.0f);
            quality -= 10;
        }
        return baos.toByteArray();
    }

    public void compressToFile(File outputFile) throws IOException {
        // 用于处理Bitmap的分辨率
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = calculateInSampleSize();
        LogUtils.debug(StringMixer.decode("", ""), options.inSampleSize);
        Bitmap photo = rotateBitmap(provider.decodeBitmap(options));
        FileOutputStream ops = new FileOutputStream(outputFile);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 30;
        while (quality > 10) {
            if (baos.size() != 0 && baos.size() / 1024.0f <= 100.0f) {
                break;
            }
            baos.reset();
            photo.compress(useJpegOrPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, baos);
            quality -= 10;
        }
        // The loop only picks the quality. Quality was lowered after the last pass, so quality +
        // 10 writes the file at that last tried level, 30 or 20.
        photo.compress(useJpegOrPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality + 10, ops);
        try {
            baos.close();
            ops.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public String compressToBase64() {
        // 用于处理Bitmap的分辨率
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = calculateInSampleSize();
        LogUtils.debug(StringMixer.decode("", ""), options.inSampleSize);
        Bitmap photo = rotateBitmap(provider.decodeBitmap(options));
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Starts higher than the other methods, giving up to five passes at 60, 50, 40, 30 and 20.
        int quality = 60;
        while (quality > 10) {
            if (baos.size() != 0 && baos.size() / 1024.0f <= 100.0f) {
                break;
            }
            baos.reset();
            photo.compress(useJpegOrPng? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, baos);
            LogUtils.debug(StringMixer.decode("", ""),photo.getWidth(),photo.getHeight(),baos.size() / 1024.0f);
            quality -= 10;
        }
        byte[] bytes = baos.toByteArray();
        // NO_WRAP keeps the Base64 text on a single line.
        String base64 = Base64.encodeToString(bytes, Base64.NO_WRAP);
        try {
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return base64;
    }

    /**
     * Same as compressToBase64, except that the quality steps begin at 30, so only 30 and 20 are
     * tried.
     */
    public String compressToBase64Compact() {
        // 用于处理Bitmap的分辨率
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = calculateInSampleSize();
        LogUtils.debug(StringMixer.decode("", ""), options.inSampleSize);
        Bitmap photo = rotateBitmap(provider.decodeBitmap(options));
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 30;
        while (quality > 10) {
            if (baos.size() != 0 && baos.size() / 1024.0f <= 100.0f) {
                break;
            }
            baos.reset();
            photo.compress(useJpegOrPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, baos);
            LogUtils.debug(StringMixer.decode("", ""),photo.getWidth(),photo.getHeight(),baos.size() / 1024.0f);
            quality -= 10;
        }
        byte[] bytes = baos.toByteArray();
        String base64 = Base64.encodeToString(bytes, Base64.NO_WRAP);
        try {
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return base64;
    }

    /**
     * Contract for a source: width and height describe the full-size image, getOrientation returns
     * an EXIF orientation value, and decodeBitmap applies the given options, including
     * inSampleSize.
     */
    private interface BitmapProvider {
        Bitmap decodeBitmap(BitmapFactory.Options options);

        int getWidth();

        int getOrientation();

        int getHeight();
    }

    private static class FileBitmapProvider implements BitmapProvider {

        private File file;
        private int width;
        private int height;

        public FileBitmapProvider(File file) {
            this.file = file;

            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight from the header without allocating
            // pixels, so the size is known before the real decode.
            options.inJustDecodeBounds = true;
            options.inSampleSize = 1;

            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            width = options.outWidth;
            height = options.outHeight;
            LogUtils.debug(StringMixer.decode("", ""), width, height);
        }

        @Override
        public int getOrientation() {
            ExifInterface exif = null;
            try {
                exif = new ExifInterface(file.getAbsolutePath());
            } catch (IOException e) {
                LogUtils.error(e);
            }
            // Reads the orientation attribute named by the decoded string and defaults to -1 when
            // it is absent, which rotateBitmap treats as no rotation.
            return exif.getAttributeInt(StringMixer.decode("", ""), -1);
        }

        @Override
        public Bitmap decodeBitmap(BitmapFactory.Options options) {
            return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        }

        @Override
        public int getWidth() {
            return this.width;
        }

        @Override
        public int getHeight() {
            return this.height;
        }
    }

    private static class UriBitmapProvider implements BitmapProvider {

        private Uri uri;
        private int width;
        private int height;
        private ContentResolver resolver;

        public UriBitmapProvider(ContentResolver resolver, Uri uri) throws FileNotFoundException {
            this.resolver = resolver;
            this.uri = uri;

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inSampleSize = 1;

            // A fresh stream is opened here and for every later read, since the bounds decode
            // consumes this one.
            BitmapFactory.decodeStream(openStream(), null, options);
            width = options.outWidth;
            height = options.outHeight;
            LogUtils.debug(StringMixer.decode("", ""), width, height);
        }

        private InputStream openStream() throws FileNotFoundException {
            return resolver.openInputStream(uri);
        }

        @Override
        public int getOrientation() {
            ExifInterface exif = null;
            try {
                exif = new ExifInterface(openStream());
            } catch (IOException e) {
                LogUtils.error(e);
            }
            return exif.getAttributeInt(StringMixer.decode("", ""), -1);
        }

        @Override
        public Bitmap decodeBitmap(BitmapFactory.Options options) {
            try {
                return BitmapFactory.decodeStream(openStream(), null, options);
            } catch (FileNotFoundException e) {
                LogUtils.error(e);
                return null;
            }
        }

        @Override
        public int getWidth() {
            return this.width;
        }

        @Override
        public int getHeight() {
            return this.height;
        }
    }

    private static class BitmapSource implements BitmapProvider {
        private Bitmap bitmap;

        public BitmapSource(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public int getOrientation() {
            // An in-memory bitmap carries no EXIF data, so it is never rotated.
            return 0;
        }

        @Override
        public Bitmap decodeBitmap(BitmapFactory.Options options) {
            Matrix matrix = new Matrix();
            // Emulates inSampleSize by scaling with filtering: 4000x3000 with a sample size of 2
            // becomes 2000x1500.
            float ratio = 1.0f / (float) options.inSampleSize;
            matrix.setScale(ratio, ratio);
            return Bitmap.createBitmap(bitmap, 0, 0, getWidth(), getHeight(), matrix, true);
        }

        @Override
        public int getWidth() {
            return bitmap.getWidth();
        }

        @Override
        public int getHeight() {
            return bitmap.getHeight();
        }
    }
}
