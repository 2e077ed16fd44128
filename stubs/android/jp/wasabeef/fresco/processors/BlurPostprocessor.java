// Stand-in for the fresco-processors library's BlurPostprocessor (not served by any registry):
// hands on to Fresco's own BlurPostProcessor with a fixed radius.
package jp.wasabeef.fresco.processors;

import android.content.Context;

import com.facebook.imagepipeline.postprocessors.BlurPostProcessor;

public class BlurPostprocessor extends BlurPostProcessor {

    /** The largest radius Fresco's blur accepts. */
    private static final int RADIUS = 25;

    public BlurPostprocessor(Context context) {
        super(RADIUS, context);
    }
}
