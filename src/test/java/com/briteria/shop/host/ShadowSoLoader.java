package com.briteria.shop.host;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host part: Robolectric's application info has no native library folder, so SoLoader.init fails there.
 * Only Fresco's memory library "is loaded", and ShadowNativeMemoryChunk serves it in Java memory; any
 * other library is missing, as on a device without it.
 */
@Implements(SoLoader.class)
public class ShadowSoLoader {

    @Implementation
    protected static void init(Context context, int flags) {
    }

    @Implementation
    protected static boolean loadLibrary(String name) {
        if ("imagepipeline".equals(name)) {
            return true;
        }
        throw new UnsatisfiedLinkError("no native library " + name + " on this host");
    }
}
