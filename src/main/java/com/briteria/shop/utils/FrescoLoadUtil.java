/*
 * Fetches and decodes an image through the Fresco pipeline and gives the caller a Bitmap it can
 * keep. One lazily created shared instance serves every request. Each load subscribes a bitmap
 * subscriber whose methods run on the UI thread through the immediate executor. The subscriber
 * maps result, failure and cancellation onto the three methods of FrescoBitmapCallback. An empty
 * url fails at once, without touching the pipeline.
 */
package com.briteria.shop.utils;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * 通过Fresco下载并解码图片，得到可自行持有的Bitmap
 */
public class FrescoLoadUtil {

    private static FrescoLoadUtil instance;

    private FrescoLoadUtil() {
    }

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public synchronized static FrescoLoadUtil getInstance() {
        if (instance == null) {
            instance = new FrescoLoadUtil();
        }
        return instance;
    }

    /**
     * Result callback for a load. The uri is null only for the empty-url failure; every other call
     * passes the parsed uri.
     */
    public interface FrescoBitmapCallback<T> {
        void onSuccess(Uri uri, T result);

        void onFailure(Uri uri, Throwable throwable);

        void onCancel(Uri uri);
    }

    /**
     * The callback runs on the main thread. The bitmap handed to onSuccess is a copy, because the
     * pipeline recycles its own once the data source is closed.
     */
    public void loadImageBitmap(String url, final FrescoBitmapCallback<Bitmap> callback) {
        if (TextUtils.isEmpty(url)) {
            // Runs on the caller's own thread, not the main thread, because no pipeline work is
            // started.
            callback.onFailure(null, new IllegalArgumentException("url is empty"));
            return;
        }
        final Uri uri = Uri.parse(url);
        ImageRequest request = ImageRequest.fromUri(uri);
        DataSource<CloseableReference<CloseableImage>> dataSource =
                Fresco.getImagePipeline().fetchDecodedImage(request, null);
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                // A recycled bitmap cannot be copied, so it is reported as a failure instead.
                if (bitmap == null || bitmap.isRecycled()) {
                    callback.onFailure(uri, new IllegalStateException("no bitmap for " + uri));
                    return;
                }
                // getConfig can return null for some bitmap formats; such a bitmap is copied as
                // ARGB_8888.
                Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
                // Immutable copy (false) that belongs to the callback; the pipeline's own bitmap
                // stays owned by the data source.
                callback.onSuccess(uri, bitmap.copy(config, false));
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                // Passes on the pipeline's failure cause as it stands.
                callback.onFailure(uri, dataSource.getFailureCause());
            }

            @Override
            public void onCancellation(DataSource<CloseableReference<CloseableImage>> dataSource) {
                callback.onCancel(uri);
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }
}
