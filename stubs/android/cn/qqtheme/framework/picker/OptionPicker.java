// Stand-in for the AndroidPicker library's OptionPicker (not served by any registry): a dialog at
// the bottom of the screen listing the options, with cancel ("取消") and submit ("确定"); a tap
// selects an option and submit reports the selected one.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.qqtheme.framework.widget.WheelView;

public class OptionPicker {

    public interface OnOptionPickListener {

        void onOptionPicked(int index, String item);
    }

    private static final int UNSELECTED_TEXT_COLOR = 0xFF999999;

    private final Activity activity;
    private final List<String> items;
    private final List<TextView> rows = new ArrayList<>();
    private OnOptionPickListener listener;
    private int animationStyle;
    private int offset = 3;
    private int selectedIndex;
    private int textSize = 16;
    private int textColor = 0xFF0288CE;
    private int pressedTextColor = 0xFF0288CE;
    private int cancelTextColor = Color.BLACK;
    private int submitTextColor = Color.BLACK;
    private int titleTextColor = Color.BLACK;
    private int topLineColor = 0xFFDDDDDD;
    private int paddingLeftRight;
    private int paddingTopBottom;
    private WheelView.DividerConfig dividerConfig = new WheelView.DividerConfig();

    public OptionPicker(Activity activity, List<String> items) {
        this.activity = activity;
        this.items = items;
    }

    public void setAnimationStyle(int animationStyle) {
        this.animationStyle = animationStyle;
    }

    /** Rows shown above and below the selected one; the list shows 2 * offset + 1 rows at most. */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    /** Option text size in sp. */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setPressedTextColor(int color) {
        pressedTextColor = color;
    }

    public void setCancelTextColor(int color) {
        cancelTextColor = color;
    }

    public void setSubmitTextColor(int color) {
        submitTextColor = color;
    }

    public void setTitleTextColor(int color) {
        titleTextColor = color;
    }

    public void setTopLineColor(int color) {
        topLineColor = color;
    }

    /** Padding of each option row in dp. */
    public void setContentPadding(int leftRight, int topBottom) {
        paddingLeftRight = leftRight;
        paddingTopBottom = topBottom;
    }

    /** Color of the selected option; the others are grey. */
    public void setTextColor(int color) {
        textColor = color;
    }

    public void setDividerColor(int color) {
        dividerConfig.setColor(color);
    }

    public void setDividerConfig(WheelView.DividerConfig config) {
        dividerConfig = config;
    }

    public void setOnOptionPickListener(OnOptionPickListener listener) {
        this.listener = listener;
    }

    /**
     * The options show as a scrolling list of rows that a tap selects, unlike the library's
     * picker, where they turn on a wheel and the row in its centre is the one selected.
     */
    public void show() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = activity.getResources().getDisplayMetrics().density;
        int px = (int) (10 * density);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = button("取消", cancelTextColor, px);
        // The title is always empty in this stub, which has no setter for its text, unlike the
        // library's picker, which can show a title.
        TextView title = button("", titleTextColor, px);
        TextView submit = button("确定", submitTextColor, px);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        root.addView(bar);
        root.addView(line(topLineColor, 1, 0));

        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        rows.clear();
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
                list.addView(line(dividerConfig.getColor(), dividerConfig.getThick(), dividerConfig.getRatio()));
            }
            final int index = i;
            TextView row = new TextView(activity);
            row.setText(items.get(i));
            row.setGravity(Gravity.CENTER);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            row.setPadding((int) (paddingLeftRight * density), (int) (paddingTopBottom * density),
                    (int) (paddingLeftRight * density), (int) (paddingTopBottom * density));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
            rows.add(row);
            list.addView(row);
        }
        select(selectedIndex);
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(list);
        int visible = Math.min(items.size(), 2 * offset + 1);
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (visible < items.size()) {
            rows.get(0).measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            height = visible * (rows.get(0).getMeasuredHeight() + (int) Math.max(1, dividerConfig.getThick()));
        }
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null && selectedIndex >= 0 && selectedIndex < items.size()) {
                    listener.onOptionPicked(selectedIndex, items.get(selectedIndex));
                }
            }
        });

        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (animationStyle != 0) {
                window.setWindowAnimations(animationStyle);
            }
        }
        dialog.show();
    }

    private void select(int index) {
        selectedIndex = index;
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).setTextColor(i == index ? textColor : UNSELECTED_TEXT_COLOR);
            rows.get(i).setSelected(i == index);
        }
    }

    private TextView button(String text, int color, int padding) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setPadding(padding * 2, padding, padding * 2, padding);
        view.setTextColor(new ColorStateList(
                new int[][] {{android.R.attr.state_pressed}, {}}, new int[] {pressedTextColor, color}));
        return view;
    }

    private View line(int color, float thick, float ratio) {
        View line = new View(activity);
        line.setBackgroundColor(color);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) Math.max(1, thick));
        int margin = (int) (activity.getResources().getDisplayMetrics().widthPixels * ratio / 2);
        params.setMargins(margin, 0, margin, 0);
        line.setLayoutParams(params);
        return line;
    }
}
