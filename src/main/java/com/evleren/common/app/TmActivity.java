/*
 * Activity base class whose onCreate adds nothing beyond the platform's.
 */
package com.evleren.common.app;

import android.app.Activity;
import android.os.Bundle;

public class TmActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
