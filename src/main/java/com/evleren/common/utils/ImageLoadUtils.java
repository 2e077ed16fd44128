/*
 * Wraps the Fresco image pipeline. initImageLoader sets it up once with a disk cache under
 * IMG_CACHE_PATH, an OkHttp network client and a memory-trim hook. The show, showGif, showBlur and
 * showThumb helpers then bind images to SimpleDraweeView instances from a string, Uri, resource id
 * or file. The disk-cache helpers look up the main file cache with the encoded cache key the
 * pipeline derives for a plain request. initImageLoader must run before the display and cache
 * methods, since they all go through Fresco's singleton pipeline. dip2px and px2dip convert units
 * using the application's display density.
 */
package com.evleren.common.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.MemoryTrimmableRegistry;
import com.facebook.common.memory.NoOpMemoryTrimmableRegistry;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.decoder.ProgressiveJpegConfig;
import com.facebook.imagepipeline.decoder.SimpleProgressiveJpegConfig;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.evleren.common.app.TmApplication;
import com.evleren.common.log.Logu;
import com.evleren.common.log.util.FileUtils;

import java.io.File;

import jp.wasabeef.fresco.processors.BlurPostprocessor;

import okhttp3.OkHttpClient;

public class ImageLoadUtils {


    /**
     * Default cache root on external storage. initImageLoader replaces it with a path under the
     * app directory when external storage is mounted, so reads before that call see the default.
     */
    public static String IMG_CACHE_PATH = Environment.getExternalStorageDirectory()
            .toString()
            + File.separator
            + "Teemo"
            + File.separator
            + "common"
            + File.separator;
    /**
     * Name of the subdirectory created under IMG_CACHE_PATH for the main disk cache.
     */
    public static String IMG_CACHE_NAME = "image";


    /**
     * Only this overload catches exceptions. A failure in setImageURI is logged at debug level and
     * the view keeps what it showed before.
     */
    public static void show(SimpleDraweeView img, String url) {
        try {
            img.setImageURI(url);
        } catch (Exception e) {
            Logu.d(e.getMessage());
        }
    }

    public static void show(SimpleDraweeView img, Uri uri) {
        img.setImageURI(uri);
    }

    /**
     * Builds a "res" scheme Uri whose path is the numeric resource id, which Fresco resolves to a
     * local app resource.
     */
    public static void show(SimpleDraweeView img, int resId) {
        Uri uri = new Uri.Builder().scheme("res")
                .path(String.valueOf(resId))
                .build();
        img.setImageURI(uri);
    }

    public static void show(SimpleDraweeView img, File file) {
        Uri uri = Uri.fromFile(file);
        img.setImageURI(uri);
    }

    public static void showGif(SimpleDraweeView img, String url) {
        show(img, url, null, true);
    }

    public static void showGif(SimpleDraweeView img, int resId) {
        Uri uri = new Uri.Builder().scheme("res")
                .path(String.valueOf(resId))
                .build();
        show(img, uri, null, true);
    }

    public static void showGif(SimpleDraweeView img, Uri uri) {
        show(img, uri, null, true);
    }

    /**
     * Installs a new controller without passing the old one, so the old controller is not reused.
     * isGif turns on automatic playback of animated images, and listener may be null.
     */
    public static void show(SimpleDraweeView img, String uri, ControllerListener listener,
            boolean isGif) {
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setControllerListener(listener)
                .setAutoPlayAnimations(isGif);
        DraweeController controller = builder.build();
        img.setController(controller);
    }

    /**
     * Same as the string overload, but takes an already parsed Uri.
     */
    public static void show(SimpleDraweeView img, Uri uri, ControllerListener listener,
            boolean isGif) {
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setControllerListener(listener)
                .setAutoPlayAnimations(isGif);
        DraweeController controller = builder.build();
        img.setController(controller);
    }

    /**
     * Attaches a BlurPostprocessor built from the view's context, so the decoded bitmap is blurred
     * before it is shown. Passing the current controller as the old one lets Fresco reuse it
     * instead of allocating another.
     */
    public static void showBlur(SimpleDraweeView img, String uriString) {
        Context c = img.getContext();
        Uri uri = Uri.parse(uriString);

        BlurPostprocessor blurPostprocessor = new BlurPostprocessor(c);
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setPostprocessor(blurPostprocessor)
                .build();
        PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(img.getController())
                .build();
        img.setController(controller);
    }

    public static void showBlur(SimpleDraweeView img, Uri uri) {
        Context c = img.getContext();

        BlurPostprocessor blurPostprocessor = new BlurPostprocessor(c);
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setPostprocessor(blurPostprocessor)
                .build();
        PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(img.getController())
                .build();
        img.setController(controller);
    }

    public static void showBlur(SimpleDraweeView img, int resId) {
        Context c = img.getContext();

        BlurPostprocessor blurPostprocessor = new BlurPostprocessor(c);
        ImageRequest request = ImageRequestBuilder.newBuilderWithResourceId(resId)
                .setPostprocessor(blurPostprocessor)
                .build();
        PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(img.getController())
                .build();
        img.setController(controller);
    }

    /**
     * Returns the cached file only when the main disk cache already holds the encoded image for
     * uri. A null uri or a cache miss yields null.
     */
    public static File getDiskCache(Uri uri) {
        File cachedImage = null;
        if (uri != null) {
            ImageRequest imageRequest = ImageRequest.fromUri(uri);
            CacheKey cacheKey = DefaultCacheKeyFactory.getInstance()
                    .getEncodedCacheKey(imageRequest, null);
            BinaryResource resource = ImagePipelineFactory.getInstance()
                    .getMainFileCache()
                    .getResource(cacheKey);
            if (resource != null) {
                // The cast relies on the main file cache returning file-backed resources.
                cachedImage = ((FileBinaryResource) resource).getFile();
            }
        }

        return cachedImage;
    }

    /**
     * Checks only that the key is present, without opening the file. A null uri returns false.
     */
    public static boolean hasDiskCache(Uri uri) {
        boolean hasDiskCache = false;

        if (uri != null) {
            ImageRequest imageRequest = ImageRequest.fromUri(uri);
            CacheKey cacheKey = DefaultCacheKeyFactory.getInstance()
                    .getEncodedCacheKey(imageRequest, null);
            hasDiskCache = ImagePipelineFactory.getInstance()
                    .getMainFileCache()
                    .hasKey(cacheKey);
        }

        return hasDiskCache;
    }

    /**
     * Fresco.initialize installs the pipeline that every SimpleDraweeView and helper here uses, so
     * this must run once before any of them. The elapsed milliseconds are logged at error level.
     */
    public static void initImageLoader(Context context) {
        long start = System.currentTimeMillis();

        // When external storage is mounted, the cache moves under FileUtils.getAppPath().
        // Otherwise the external-storage default is kept.
        if (Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)) {
            IMG_CACHE_PATH = FileUtils.getAppPath() + File.separator + "common" + File.separator;
        }

        ProgressiveJpegConfig pjpegConfig = new SimpleProgressiveJpegConfig();
        DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(context)
                .setBaseDirectoryPath(new File(IMG_CACHE_PATH))
                .setBaseDirectoryName(IMG_CACHE_NAME)
                .build();

        // 内存紧张时清理内存缓存
        MemoryTrimmableRegistry memoryTrimmableRegistry = NoOpMemoryTrimmableRegistry.getInstance();
        memoryTrimmableRegistry.registerMemoryTrimmable(new MemoryTrimmable() {
            @Override
            public void trim(MemoryTrimType trimType) {
                final double suggestedTrimRatio = trimType.getSuggestedTrimRatio();

                Logu.i(String.format("Fresco onCreate suggestedTrimRatio : %f",
                        suggestedTrimRatio));

                // Memory caches are cleared only when the ratio matches one of three types: close
                // to the heap limit, or low system memory with the app in the background or
                // foreground. Other trim types are only logged. Because ratios are compared rather
                // than the types themselves, any type sharing one of those ratios also triggers
                // clearing.
                if (MemoryTrimType.OnCloseToDalvikHeapLimit.getSuggestedTrimRatio()
                        == suggestedTrimRatio || MemoryTrimType.OnSystemLowMemoryWhileAppInBackground.getSuggestedTrimRatio()
                        == suggestedTrimRatio || MemoryTrimType.OnSystemLowMemoryWhileAppInForeground.getSuggestedTrimRatio()
                        == suggestedTrimRatio) {
                    Fresco.getImagePipeline()
                            .clearMemoryCaches();
                }
            }
        });

        // 定制OkHttp
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();

        // No options are set, so image downloads use OkHttp's default client settings.
        OkHttpClient okHttpClient = httpClientBuilder.build();

        // Downsampling lets the pipeline decode large images at a reduced size when a
        // ResizeOptions is supplied, as showThumb does. The progressive JPEG config lets partial
        // scans render as they arrive.
        ImagePipelineConfig config = OkHttpImagePipelineConfigFactory.newBuilder(context,
                okHttpClient)
                .setProgressiveJpegConfig(pjpegConfig)
                .setMainDiskCacheConfig(diskCacheConfig)
                .setDownsampleEnabled(true)
                .setMemoryTrimmableRegistry(memoryTrimmableRegistry)
                .build();

        Fresco.initialize(context, config);
        long end = System.currentTimeMillis();
        Logu.e("initImageLoader use time = " + (end - start) + "ms");
    }

    /**
     * Asks for a decode sized to 144 by 144 dp converted to pixels, for example 432 px on a
     * density 3.0 screen, which keeps thumbnail bitmaps small. An empty BaseControllerListener is
     * attached.
     */
    public static void showThumb(Uri uri, SimpleDraweeView img) {
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(new ResizeOptions(ImageLoadUtils.dip2px(144),
                        ImageLoadUtils.dip2px(144)))
                .build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(img.getController())
                .setControllerListener(new BaseControllerListener<>())
                .build();
        img.setController(controller);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(final float dpValue) {
        final float scale = TmApplication.getInstance()
                .getResources()
                .getDisplayMetrics().density;

        // Adding 0.5 before the int cast rounds to the nearest value instead of truncating. For
        // example, 10 dp at density 2.75 gives 27.5 + 0.5, which becomes 28.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(final float pxValue) {
        final float scale = TmApplication.getInstance()
                .getResources()
                .getDisplayMetrics().density;

        // Same rounding in the other direction. For example, 100 px at density 3.0 gives 33.33 +
        // 0.5, which truncates to 33.
        return (int) (pxValue / scale + 0.5f);
    }

}
