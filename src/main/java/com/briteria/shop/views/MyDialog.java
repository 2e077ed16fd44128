/*
 * Builds a centred confirmation dialog with a title, a message and up to three buttons whose
 * labels are fixed at construction. The constructor picks one of three button rows in the layout
 * from the labels that are non-empty. It binds the button fields to that row and writes the
 * labels. Callers then set the title, the content and a click listener for each button. A click
 * only forwards the dialog to the listener, so closing it is up to the listener.
 */
package com.briteria.shop.views;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.briteria.shop.R;
import com.briteria.shop.utils.UtilsKt;

public class MyDialog extends Dialog {
    private TextView mTvTitle;
    private TextView mTvContent;
    private TextView mBtnOk;
    private TextView mBtnCancel;
    private TextView mBtnCenter;


    public MyDialog(Context context) {
        // The default labels give a non-empty ok and cancel with an empty centre, which selects
        // the two-button row.
        this(context,"确认","","返回");
    }

    public MyDialog(Context context,String okStr,String centerStr,String cencalStr) {
        super(context, R.style.mydialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_layout, null);
        setContentView(view);

        mTvTitle = view.findViewById(R.id.tv_title);
        mTvContent = view.findViewById(R.id.tv_contentnt);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = (int) (UtilsKt.getDisplayMetrics(context).widthPixels * 0.85f);
        getWindow().setAttributes(lp);

        // When all three labels are set, the three-button row is shown and the fields bind to the
        // ids ending in 2.
        if(!TextUtils.isEmpty(okStr) && !TextUtils.isEmpty(centerStr) && !TextUtils.isEmpty(cencalStr)) {
            // Uses the dialog's findViewById, which works because setContentView has already run.
            findViewById(R.id.layout_one).setVisibility(View.GONE);
            findViewById(R.id.layout_two).setVisibility(View.GONE);
            findViewById(R.id.layout_three).setVisibility(View.VISIBLE);
            mBtnCancel = view.findViewById(R.id.btn_cancel2);
            mBtnOk = view.findViewById(R.id.btn_ok2);
            mBtnCenter = view.findViewById(R.id.btn_center2);
        }
        else if(!TextUtils.isEmpty(okStr) && TextUtils.isEmpty(centerStr) && !TextUtils.isEmpty(cencalStr)){
            findViewById(R.id.layout_one).setVisibility(View.GONE);
            findViewById(R.id.layout_two).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_three).setVisibility(View.GONE);
            mBtnCancel = view.findViewById(R.id.btn_cancel);
            mBtnOk = view.findViewById(R.id.btn_ok);
            mBtnCenter = view.findViewById(R.id.btn_center);
        }
        else  if((!TextUtils.isEmpty(okStr) && TextUtils.isEmpty(centerStr) && TextUtils.isEmpty(cencalStr))
                || TextUtils.isEmpty(okStr) && !TextUtils.isEmpty(centerStr) && TextUtils.isEmpty(cencalStr)
                ||  TextUtils.isEmpty(okStr) && TextUtils.isEmpty(centerStr) && !TextUtils.isEmpty(cencalStr)
        ){
            // Reached when exactly one label is non-empty, for example only cancel.
            findViewById(R.id.layout_one).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_two).setVisibility(View.GONE);
            findViewById(R.id.layout_three).setVisibility(View.GONE);
            mBtnCancel = view.findViewById(R.id.btn_cancel);
            mBtnOk = view.findViewById(R.id.btn_ok);
            mBtnCenter = view.findViewById(R.id.btn_center);
        }
        else {
            // The remaining cases, such as all labels empty, or ok empty with centre and cancel
            // set, leave every row at the layout's own visibility and bind the unsuffixed ids.
            mBtnCancel = view.findViewById(R.id.btn_cancel);
            mBtnOk = view.findViewById(R.id.btn_ok);
            mBtnCenter = view.findViewById(R.id.btn_center);
        }

        // Labels are written to all three bound buttons, even ones whose row is hidden, and an
        // empty label leaves that button blank.
        mBtnOk.setText(okStr);
        mBtnCenter.setText(centerStr);
        mBtnCancel.setText(cencalStr);
    }


    public void setTitle(String str){
        mTvTitle.setText(str);
    }

    public void setContent(String str){
        mTvContent.setText(str);
    }

    /**
     * Each setter replaces any earlier listener on its button. The listener must be non-null, or
     * the click throws a NullPointerException.
     */
    public void setOkOnClick(final DialogListener listener) {
        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(MyDialog.this);
            }
        });
    }

    public void setCancelOnClick(final  DialogListener listener) {
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(MyDialog.this);
            }
        });
    }

    public void setCenterOnClick(final  DialogListener listener) {
        mBtnCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(MyDialog.this);
            }
        });
    }
}
