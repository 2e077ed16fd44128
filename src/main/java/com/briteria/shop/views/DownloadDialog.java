/*
 * Shows a centred dialog that starts in progress mode, with its button row hidden, and can be
 * switched into button mode. Callers push title, content, a percentage and a progress text through
 * the setters while work runs. They then call setBtnText to replace the progress area with a
 * single button that closes the dialog.
 */
package com.briteria.shop.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.briteria.shop.R;
import com.briteria.shop.utils.UtilsKt;

public class DownloadDialog extends Dialog {

    private TextView mTvTitle;
    private TextView mTvContent;
    private TextView mBtnCenter;
    private SeekBar mSeekBar;
    private TextView mTvValue;
    private TextView mTvProcess;
    private View mViewProgress;
    private View mViewBtn;


    public DownloadDialog(Context context) {
        super(context, R.style.mydialog);
        // Inflated with a null parent, so the root's layout size attributes are ignored and the
        // width is set on the window below.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_layout_upgrade, null);
        setContentView(view);

        mTvTitle = view.findViewById(R.id.tv_title);
        mTvContent = view.findViewById(R.id.tv_contentnt);
        mSeekBar = view.findViewById(R.id.sb_process);
        mTvValue = view.findViewById(R.id.tv_value);
        mViewProgress = view.findViewById(R.id.layout_progress);
        mViewBtn = view.findViewById(R.id.layout_btn);
        mBtnCenter = view.findViewById(R.id.btn_center);
        mTvProcess = view.findViewById(R.id.tv_process);


        mBtnCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Progress mode is the initial state, and setBtnText is the only place the button row is
        // shown again.
        mViewBtn.setVisibility(View.GONE);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        // Window width is 85% of the screen width, truncated: 1080 px gives 918.
        lp.width = (int) (UtilsKt.getDisplayMetrics(context).widthPixels * 0.85f);
        getWindow().setAttributes(lp);
    }

    public void setTitle(String str) {
        mTvTitle.setText(str);
    }

    public void setContent(String str) {
        mTvContent.setText(str);
    }

    public void setProgress(int process) {
        mSeekBar.setProgress(process);
        // The label mirrors the value as a percentage, so 42 shows "42%".
        mTvProcess.setText(process + "%");
    }

    public void setProgressValue(String str) {
        mTvValue.setText(str);
    }

    public void setBtnText(String str) {
        // Switching is one-way here, because no method shows the progress area again.
        mViewBtn.setVisibility(View.VISIBLE);
        mViewProgress.setVisibility(View.GONE);
        mBtnCenter.setText(str);

    }
}
