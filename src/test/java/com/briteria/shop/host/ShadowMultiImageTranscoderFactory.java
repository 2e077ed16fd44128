package com.briteria.shop.host;

import com.facebook.imageformat.ImageFormat;
import com.facebook.imagepipeline.transcoder.ImageTranscoder;
import com.facebook.imagepipeline.transcoder.MultiImageTranscoderFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host part: Fresco 1.13 takes its native JPEG transcoder (nativeimagetranscoder's
 * libnative-imagetranscoder.so, built for Android) before its Java one. This host cannot load that
 * library, so the lookup finds none and MultiImageTranscoderFactory takes Fresco's own
 * SimpleImageTranscoder, which does the same resize and rotate work on Bitmaps.
 */
@Implements(MultiImageTranscoderFactory.class)
public class ShadowMultiImageTranscoderFactory {

    @Implementation
    protected ImageTranscoder getNativeImageTranscoder(ImageFormat imageFormat, boolean isResizingEnabled) {
        return null;
    }
}
