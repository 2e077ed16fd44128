/*
 * Load-more footer for SmartRefreshLayout; it has only the code constructor and behaves as
 * ClassicsFooter.
 */
package com.briteria.shop.views;

import android.content.Context;

import com.scwang.smartrefresh.layout.footer.ClassicsFooter;

/**
 * 列表底部加载更多的样式
 */
public class MyClassicsFooter extends ClassicsFooter {

    public MyClassicsFooter(Context context) {
        super(context);
    }
}
