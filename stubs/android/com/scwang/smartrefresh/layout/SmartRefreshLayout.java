// Stand-in for the SmartRefreshLayout library's SmartRefreshLayout (not served by any registry):
// holds one content view (e.g. a RecyclerView); a drag down at its top refreshes, a drag up at its
// end loads more, with the header or footer shown above or below the content while it runs.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.scwang.smartrefresh.header.WaterDropHeader;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private final int touchSlop;
    private View content;
    private RefreshHeader header;
    private RefreshFooter footer;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableAutoLoadMore = true;
    private boolean noMoreData;
    private boolean refreshing;
    private boolean loading;
    /** The footer is shown only for the current drag, saying there is no more data. */
    private boolean showingNoMore;
    private boolean dragging;
    private float downY;

    private final ViewTreeObserver.OnScrollChangedListener scrollListener =
            new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    if (enableAutoLoadMore && !noMoreData && content != null && isShown()
                            && !content.canScrollVertically(1)) {
                        startLoadMore();
                    }
                }
            };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            content = getChildAt(0);
        }
    }

    public void setRefreshHeader(RefreshHeader newHeader) {
        replace(header == null ? null : header.getView(), newHeader.getView());
        header = newHeader;
    }

    public void setRefreshFooter(RefreshFooter newFooter) {
        replace(footer == null ? null : footer.getView(), newFooter.getView());
        footer = newFooter;
        footer.setNoMoreData(noMoreData);
    }

    private void replace(View old, View view) {
        if (old != null) {
            removeView(old);
        }
        view.setVisibility(GONE);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setEnableAutoLoadMore(boolean enabled) {
        enableAutoLoadMore = enabled;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    @Override
    public void finishRefresh() {
        refreshing = false;
        if (header != null) {
            // The library animates the header closed when a refresh finishes. This stub hides it
            // at once.
            header.getView().setVisibility(GONE);
        }
    }

    @Override
    public void finishLoadMore() {
        loading = false;
        if (footer != null && !showingNoMore) {
            footer.getView().setVisibility(GONE);
        }
    }

    @Override
    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        if (footer != null) {
            footer.setNoMoreData(noMoreData);
        }
    }

    private void startRefresh() {
        if (refreshing || loading || refreshListener == null) {
            return;
        }
        refreshing = true;
        if (header == null) {
            setRefreshHeader(new WaterDropHeader(getContext()));
        }
        header.getView().setVisibility(VISIBLE);
        refreshListener.onRefresh(this);
    }

    private void startLoadMore() {
        if (refreshing || loading || loadMoreListener == null) {
            return;
        }
        if (footer == null) {
            setRefreshFooter(new ClassicsFooter(getContext()));
        }
        footer.getView().setVisibility(VISIBLE);
        if (noMoreData) {
            showingNoMore = true;
            return;
        }
        loading = true;
        loadMoreListener.onLoadMore(this);
    }

    /** Returns true once the gesture has become a refresh or load-more drag. */
    private boolean handleDrag(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    return true;
                }
                float dy = ev.getY() - downY;
                if (content == null || refreshing || loading || Math.abs(dy) <= touchSlop) {
                    return false;
                }
                // In the library, a pull-down drags the header into view with the finger, and the
                // refresh starts only when the finger is released past a set height. Here the
                // refresh starts as soon as a move passes the touch slop while the content is at
                // its top, and the header only turns visible, with no drag or animation.
                if (dy > 0 && !content.canScrollVertically(-1)) {
                    dragging = true;
                    startRefresh();
                } else if (dy < 0 && !content.canScrollVertically(1)) {
                    dragging = true;
                    startLoadMore();
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (showingNoMore) {
                    showingNoMore = false;
                    footer.getView().setVisibility(GONE);
                }
                return false;
            default:
                return dragging;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return handleDrag(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        handleDrag(ev);
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(scrollListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        super.onDetachedFromWindow();
    }

    private static boolean shown(View view) {
        return view != null && view.getVisibility() != GONE;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View headerView = header == null ? null : header.getView();
        View footerView = footer == null ? null : footer.getView();
        int extra = 0;
        for (View view : new View[] {headerView, footerView}) {
            if (shown(view)) {
                measureChild(view, widthMeasureSpec, heightMeasureSpec);
                extra += view.getMeasuredHeight();
            }
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int contentHeight = 0;
        if (shown(content)) {
            int heightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                    ? heightMeasureSpec
                    : MeasureSpec.makeMeasureSpec(
                            Math.max(0, MeasureSpec.getSize(heightMeasureSpec) - extra), MeasureSpec.EXACTLY);
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
            contentHeight = content.getMeasuredHeight();
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(contentHeight + extra, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int top = 0;
        if (header != null && shown(header.getView())) {
            View view = header.getView();
            view.layout(0, 0, width, view.getMeasuredHeight());
            top = view.getMeasuredHeight();
        }
        if (shown(content)) {
            content.layout(0, top, width, top + content.getMeasuredHeight());
            top += content.getMeasuredHeight();
        }
        if (footer != null && shown(footer.getView())) {
            View view = footer.getView();
            view.layout(0, top, width, top + view.getMeasuredHeight());
        }
    }
}
