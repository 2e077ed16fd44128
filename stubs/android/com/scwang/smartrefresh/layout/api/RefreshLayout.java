// Stand-in for the SmartRefreshLayout library's RefreshLayout interface (not served by any registry):
// what the refresh and load-more listeners receive.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {

    /** Ends a running refresh and hides the header. */
    void finishRefresh();

    /** Ends a running load-more and hides the footer. */
    void finishLoadMore();

    /** While true, a pull up at the end loads nothing and the footer says so. */
    void setNoMoreData(boolean noMoreData);
}
