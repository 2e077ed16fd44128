// Stand-in for the SmartRefreshLayout library's RefreshHeader interface (not served by any registry).
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshHeader {

    /** The view shown above the content while a refresh runs. */
    View getView();
}
