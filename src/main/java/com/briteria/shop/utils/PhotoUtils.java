/*
 * Camera-photo helpers. getUri builds a uri the camera app can write to, takePicture starts the
 * capture with it, and resizeBitmap decodes the result within a size bound. saveBitmap stores a
 * bitmap as a JPEG in the cache. resizeBitmap reads any content-resolver uri through decode in two
 * passes: first the bounds, then the sampled pixels. resizeBitmap and saveBitmap log failures and
 * return null instead of throwing.
 */
package com.briteria.shop.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.evleren.common.log.Logu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拍照和图片处理
 */
public class PhotoUtils {

    /**
     * From API 24 a content uri of the app's FileProvider ("<package>.fileprovider"), a file uri
     * below.
     */
    public static Uri getUri(Context context, String path) {
        File file = new File(path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match a FileProvider declared with a path covering this file;
            // otherwise getUriForFile throws IllegalArgumentException.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    /**
     * 拍照，照片写入imageUri
     */
    public static void takePicture(Activity activity, Uri imageUri, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // Lets the camera app write the photo to a content uri and read it back; without the write
        // grant it cannot save to a FileProvider uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Decodes the picture scaled down to fit inside maxWidth x maxHeight, keeping its aspect.
     * Null when it cannot be read.
     */
    public static Bitmap resizeBitmap(Context context, Uri uri, int maxWidth, int maxHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // First pass fills only outWidth and outHeight, without allocating pixels.
            options.inJustDecodeBounds = true;
            decode(context, uri, options);
            // A stream that is not a decodable image leaves the sizes at zero or below.
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            int sampleSize = 1;
            // Doubles the sample size while the halved image still covers the bound on both sides.
            // Example: 4000x3000 into 1000x1000 gives 2, since 1000x750 is too short, so the
            // decode is 2000x1500.
            while (options.outWidth / (sampleSize * 2) >= maxWidth
                    && options.outHeight / (sampleSize * 2) >= maxHeight) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            Bitmap bitmap = decode(context, uri, options);
            if (bitmap == null) {
                return null;
            }
            // Continuing the example: min(1000/2000, 1000/1500) = 0.5, so the result is 1000x750.
            float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
            // The image already fits, so it is returned as decoded; it is never enlarged.
            if (scale >= 1f) {
                return bitmap;
            }
            // The floor of 1 keeps an extreme aspect ratio from rounding a side to zero.
            int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
            int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
            // createScaledBitmap can return the source itself, so the input is recycled only when
            // a new bitmap was made.
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            return scaled;
        } catch (Exception e) {
            Logu.e("PhotoUtils", "resizeBitmap failed: " + uri, e);
            return null;
        }
    }

    /**
     * Returns null when the resolver gives no stream. The stream is closed even if decoding
     * throws. In bounds-only mode the result is null and only the options are filled.
     */
    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /**
     * 保存为JPEG到缓存目录，返回文件路径；bitmap为空或写入失败时返回null
     */
    public static String saveBitmap(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // The external cache dir is null when external storage is unavailable, so the internal
        // cache is used instead.
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The file name comes from the current time in milliseconds.
        File file = new File(dir, "goods_" + System.currentTimeMillis() + ".jpg");
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // JPEG at quality 90.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            // Path is returned after the flush; the stream is closed in the finally block.
            return file.getAbsolutePath();
        } catch (IOException e) {
            Logu.e("PhotoUtils", "saveBitmap failed", e);
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Logu.e("PhotoUtils", "close failed", e);
                }
            }
        }
    }
}
