package com.TalnoVex.FiiRichHumanLogistics.plug_in.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Picture files for upload: the file a camera app writes into, and a scaled-down JPEG made from a
 * camera shot or a gallery pick.
 */
public class BitmapUtil {
    private static final String TAG = "[FMP]" + BitmapUtil.class.getSimpleName();

    /** Longest side, in pixels, of a picture prepared for upload. */
    private static final int MAX_SIDE = 1280;
    private static final int JPEG_QUALITY = 80;

    /**
     * A new empty .jpg in the app's own Pictures folder (the FileProvider must share it), for a
     * camera app to write into through EXTRA_OUTPUT.
     */
    public static File createImageFile(Context context) throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (storageDir == null) {
            // No external storage mounted: fall back to internal storage.
            storageDir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        if (!storageDir.exists() && !storageDir.mkdirs()) {
            throw new IOException("cannot create " + storageDir);
        }
        File image = File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", storageDir);
        Log.d(TAG, "createImageFile(): " + image.getAbsolutePath());
        return image;
    }

    /**
     * The gallery pick in data (its Uri), scaled down into a new JPEG file; null when nothing was
     * picked or the picture cannot be read.
     */
    public static File getPictureByPhoto(Context context, Intent data) {
        Uri uri = data == null ? null : data.getData();
        Log.d(TAG, "getPictureByPhoto(): " + uri);
        if (uri == null) {
            return null;
        }
        Bitmap bitmap = decodeUri(context, uri, MAX_SIDE, MAX_SIDE);
        if (bitmap == null) {
            return null;
        }
        try {
            return saveJpeg(scaleDown(bitmap), createImageFile(context));
        } catch (IOException e) {
            Log.e(TAG, "getPictureByPhoto(): " + e);
            return null;
        }
    }

    /**
     * The camera shot at path, turned upright and scaled down, written back to the same file;
     * null when the camera wrote nothing there.
     */
    public static File getPictureByCamera(Context context, String path) {
        Log.d(TAG, "getPictureByCamera(): " + path);
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (!file.isFile() || file.length() == 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, MAX_SIDE, MAX_SIDE);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        try {
            int degrees = exifDegrees(new ExifInterface(path).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
            if (degrees != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degrees);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            return saveJpeg(scaleDown(bitmap), file);
        } catch (IOException e) {
            Log.e(TAG, "getPictureByCamera(): " + e);
            return null;
        }
    }

    /**
     * Decodes the picture at uri, sampled down by a power of two so that it is not much bigger
     * than reqWidth x reqHeight; null when it cannot be read.
     */
    public static Bitmap decodeUri(Context context, Uri uri, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "decodeUri(): " + uri + " " + e);
            return null;
        }
    }

    /** The largest power of two that keeps both sides at least the requested size. */
    private static int sampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int sample = 1;
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        return sample;
    }

    private static Bitmap scaleDown(Bitmap bitmap) {
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest <= MAX_SIDE) {
            return bitmap;
        }
        float scale = (float) MAX_SIDE / longest;
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }

    private static File saveJpeg(Bitmap bitmap, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
                throw new IOException("compress failed");
            }
        }
        Log.d(TAG, "saveJpeg(): " + file.getAbsolutePath() + " " + file.length() / 1024 + "KB");
        return file;
    }

    private static int exifDegrees(int orientation) {
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
}
