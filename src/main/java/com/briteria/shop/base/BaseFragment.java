/*
 * Gives fragments the same setup as the base activity. Once the host activity is created, it wires
 * the back views, then runs initView, initEvents and initDatas in order, and initView sizes the
 * view_bar placeholder to the status bar height. Each title helper looks up views through
 * getView() and does nothing while there is no view. Back clicks go to the activity's back
 * handling. Page start and end events are reported in onResume and onPause.
 */
package com.briteria.shop.base;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.briteria.shop.R;
import com.evleren.common.log.Logu;
import com.evleren.common.utils.AppUtils;

public class BaseFragment extends Fragment implements View.OnClickListener
{
    /**
     * Runs after onCreateView, but getView() is dereferenced without a check below, so a subclass
     * must return a view from onCreateView.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        //1、初始化所有view
        View back = getView().findViewById(R.id.iv_back);
        if (back != null)
        {
            back.setOnClickListener(this);
        }

        View toolbarBack = getView().findViewById(R.id.layout_left);
        if (toolbarBack != null)
        {
            toolbarBack.setOnClickListener(this);
        }

        initView();
        //2、初始化所有事件
        initEvents();
        //3、初始化数据
        initDatas();
    }

    public void initView()
    {
        // Matches BaseActivity: only from this version on is the status bar transparent, so only
        // then is the placeholder resized.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
           //这里的高度出来的是像素值
            int barHeight = AppUtils.getStatusBarHeight(getActivity());
            Logu.i("barHeight:" + barHeight);
            View mStatusBar = getView().findViewById(R.id.view_bar);
            if (mStatusBar!=null)
            {
                // view_bar has to be a direct child of a ConstraintLayout, or this cast throws.
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mStatusBar.getLayoutParams();
                layoutParams.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
                layoutParams.height = barHeight;
                mStatusBar.setLayoutParams(layoutParams);
            }
        }
    }

    public void initEvents()
    {

    }

    public void initDatas()
    {

    }

    /**
     * 设置title
     *
     * @param str
     */
    public void setTitle(String str)
    {
        // getView() is null before onCreateView and after onDestroyView; calls made then change
        // nothing.
        if (getView() != null)
        {
            TextView tvTitle = (TextView) getView().findViewById(R.id.tv_centerTitle);
            if (tvTitle != null)
            {
                tvTitle.setText(str);
            }
        }
    }

    /**
     * 隐藏返回键
     */
    public void hideBack()
    {
        if (getView() != null)
        {
            View back = getView().findViewById(R.id.iv_back);
            if (back != null)
            {
                back.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 显示标题左侧按钮区域，并隐藏返回按钮
     */
    public void showLayoutLeft()
    {
        hideBack();
        if (getView() != null)
        {
            Logu.i("" + this);
            View layout = getView().findViewById(R.id.layout_left);
            if (layout != null)
            {
                layout.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * 隐藏标题左侧按钮区域
     */
    public void hideLayoutLeft()
    {
        if (getView() != null)
        {
            Logu.i("" + this);
            View back = getView().findViewById(R.id.layout_left);
            if (back != null)
            {
                back.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_back:
                // Goes through the activity's back handling, so a back-stack entry is popped if
                // there is one, otherwise the activity closes.
                getActivity().onBackPressed();
                break;
            default:
                break;
        }
    }


    @Override
    public void onResume()
    {
        super.onResume();
        Logu.w("this:" + this);
        // Pages are named by simple class name, so two instances of one fragment class report
        // under the same name.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());

    }

    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }


    public View findViewById(int id)
    {
        // Lets code written against an activity look up views here, returning null while no view
        // exists.
        return getView() == null ? null : getView().findViewById(id);
    }

    public void setDrawableLeft(EditText editText, int resid)
    {
        // Same bounds as in BaseActivity: without them setCompoundDrawables draws nothing, and the
        // icon is shifted 15 px right.
        Drawable drawable = getResources().getDrawable(resid);
        /// 这一步必须要做,否则不会显示.
        drawable.setBounds(15, 0, drawable.getMinimumWidth() + 10, drawable.getMinimumHeight());
        editText.setCompoundDrawables(drawable, null, null, null);  //设置左图标
    }


}
