// Stand-in for the SmartRefreshLayout library's RefreshFooter interface (not served by any registry).
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshFooter {

    /** The view shown below the content while loading more, or while pulling up with no more data. */
    View getView();

    /** Switches between the loading text and the no-more-data text; returns true when accepted. */
    boolean setNoMoreData(boolean noMoreData);
}
