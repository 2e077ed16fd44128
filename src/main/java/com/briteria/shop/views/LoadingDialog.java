/*
 * Builds a centred loading dialog with one text line, using the theme the caller passes and a
 * window 85% of the screen width.
 */
package com.briteria.shop.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.briteria.shop.R;
import com.briteria.shop.utils.UtilsKt;

public class LoadingDialog extends Dialog {

    private TextView mTvContent;

    public LoadingDialog(Context context,int theme) {
        super(context, theme);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_layout_loading, null);
        setContentView(view);
        mTvContent = view.findViewById(R.id.tv_contentnt);
        // 设置宽度
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        // The width is derived from the display: a 720 px wide screen gives 612.
        lp.width = (int) (UtilsKt.getDisplayMetrics(context).widthPixels * 0.85f);
        getWindow().setAttributes(lp);
    }


    /**
     * Only the message text can change after construction.
     */
    public void setTvContent(String str) {
        mTvContent.setText(str);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
