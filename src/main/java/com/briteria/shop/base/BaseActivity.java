/*
 * Sets up every screen that extends it: before the window gets content it drops the title feature,
 * makes the status bar transparent with the layout drawn beneath it, and hides any action bar; it
 * then sets the user agent string and asks for runtime permissions. Nothing in onCreate calls
 * init(), so a subclass calls it once its layout is set. init() wires the back views to onClick
 * and then runs initView, initEvents and initDatas in that order. Helpers set the title bar and a
 * loading dialog held in mDailg. The rest of the lifecycle reports page views, dismisses that
 * dialog and hands activity results to getCurrentFragment().
 */
package com.briteria.shop.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.briteria.shop.R;
import com.briteria.shop.utils.MyExtensionsKt;
import com.briteria.shop.utils.UMengUtils;
import com.briteria.shop.views.LoadingDialog;
import com.evleren.common.log.Logu;
import com.evleren.common.utils.AppInfoUtils;
import com.evleren.common.utils.AppUtils;

import io.reactivex.functions.Consumer;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Runs once when the class loads, before any subclass inflates a layout, so vector drawables
     * referenced from resources can load on older platforms.
     */
    static
    {
        // 启用资源中矢量图的兼容支持
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Stays null until initLoading is called; setLoadingContent and onDestroy both check for null,
     * so calling them without a dialog does nothing.
     */
    public LoadingDialog mDailg = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        // A window feature has to be requested before any content is added, so this comes before
        // super.onCreate and before a subclass calls setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setStatusBar();
        super.onCreate(savedInstanceState);
        AppInfoUtils.setUserAgentString(this);
        // Runs on every creation of every subclass; the result is only logged.
        requestPermission();
    }

    /**
     * Needs the content view to be set already, otherwise every findViewById here returns null and
     * nothing is wired.
     */
    public void init()
    {
        //1、初始化所有view
        View back = findViewById(R.id.iv_back);
        if (back != null)
        {
            back.setOnClickListener(this);
        }

        View toolbarBack = findViewById(R.id.layout_left);
        if (toolbarBack != null)
        {
            toolbarBack.setOnClickListener(this);
        }


        // Subclasses rely on this order: views are found before events attach to them, and data
        // loads last.
        initView();
        //2、初始化所有事件
        initEvents();
        //3、初始化数据
        initDatas();
    }


    public void initView()
    {
        // Only from this version on does setStatusBar make the bar transparent, so only then does
        // the view_bar placeholder need the bar height; below it, view_bar keeps its size from the
        // layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            //这里的高度出来的是像素值
            int barHeight = AppUtils.getStatusBarHeight(this);
            Logu.i("barHeight:" + barHeight);
            View mStatusBar = findViewById(R.id.view_bar);
            if (mStatusBar != null)
            {
                // The cast requires view_bar to sit directly in a ConstraintLayout; any other
                // parent throws ClassCastException.
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mStatusBar.getLayoutParams();
                layoutParams.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
                layoutParams.height = barHeight;
                mStatusBar.setLayoutParams(layoutParams);
            }
        }

    }



    /**
     * Empty hook for subclasses; init() calls it after initView.
     */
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
        TextView tvTitle = (TextView) findViewById(R.id.tv_centerTitle);
        if (tvTitle != null)
        {
            tvTitle.setText(str);
        }
    }

    /**
     * 隐藏返回键
     */
    public void hideBack()
    {
        View back = findViewById(R.id.iv_back);
        if (back != null)
        {
            back.setVisibility(View.GONE);
        }
    }

    /**
     * 显示标题左侧按钮区域，并隐藏返回按钮
     */
    public void showLayoutLeft()
    {
        // Swaps the plain back arrow for the wider left area.
        hideBack();
        Logu.i("" + this);
        View layout = findViewById(R.id.layout_left);
        if (layout != null)
        {
            layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏标题左侧按钮区域
     */
    public void hideLayoutLeft()
    {
        Logu.i("" + this);
        View back = findViewById(R.id.layout_left);
        if (back != null)
        {
            back.setVisibility(View.GONE);
        }
    }

    /**
     * 显示右侧的文字
     *
     * @param str
     */
    public void showRight(String str)
    {
        View view = findViewById(R.id.tv_rightTitle);
        if (view != null)
        {
            TextView tv = (TextView) view;
            tv.setText(str);
            tv.setVisibility(View.VISIBLE);
            // Clicks go to onClick, which here reacts only to iv_back, so a subclass handles
            // tv_rightTitle in its own onClick.
            tv.setOnClickListener(this);
        }
    }

    /**
     * 初始化等待框数据
     *
     * @param str 提示语
     */
    public void initLoading(String str)
    {
        // Only creates the dialog; callers show it, and onDestroy dismisses it if it is still
        // showing.
        mDailg = MyExtensionsKt.getLoading(this, str);
    }

    /**
     * 设置等待框内容
     *
     * @param str
     */
    public void setLoadingContent(String str)
    {
        if (mDailg != null)
        {
            mDailg.setTvContent(str);
        }
    }

    @Override
    public void onClick(View v)
    {
        // Only iv_back finishes the activity; layout_left is also routed here but falls to default
        // unless a subclass overrides this method.
        switch (v.getId())
        {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }


    public BaseFragment getCurrentFragment()
    {
        // With null here onActivityResult forwards nothing; an activity that hosts fragments
        // overrides this to return the visible one.
        return null;
    }

    public void setStatusBar()
    {
        //修改statusbar的显示效果
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            //把状态栏设置成透明，布局延伸到状态栏下
            View decorView = getWindow().getDecorView();
            // LAYOUT_FULLSCREEN lets content draw under the status bar and LAYOUT_STABLE keeps the
            // insets fixed; with the transparent color below, the content shows through the bar,
            // which is why initView sizes view_bar.
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            //这里的高度出来的是像素值
            int barHeight = AppUtils.getStatusBarHeight(this);
            Logu.i("barHeight:" + barHeight);
        }
	    //找到当前界面的标题栏，如果存在则隐藏
	    ActionBar toolBar = getSupportActionBar();
	    // Null when the theme provides no action bar.
	    if (toolBar != null) {
		    toolBar.hide();
	    }

        Logu.i("SDK_INT:" + Build.VERSION.SDK_INT);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Paired with endPageView in onPause, both keyed by the concrete subclass.
        UMengUtils.beginPageView(this, getClass());
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        UMengUtils.endPageView(this, getClass());
    }

    /**
     * activity销毁后，释放资源，防止内存泄漏
     */
    @Override
    protected void onDestroy()
    {
        // Dismissed before super.onDestroy so the dialog does not outlive its window.
        if (mDailg != null && mDailg.isShowing())
        {
            mDailg.dismiss();
        }
        super.onDestroy();
    }

    /**
     * 将onActivityResult转发给当前的Fragment，使Fragment中也能收到回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Logu.i("");
        if (getCurrentFragment() != null)
        {
            getCurrentFragment().onActivityResult(requestCode, resultCode, data);
        }


    }

    public void setDrawableLeft(EditText editText, int resid)
    {
        // setCompoundDrawables draws with the bounds it is given, so without setBounds the icon
        // has zero size. For an icon with minimum width 24 the bounds run from 15 to 34: it is
        // shifted right and is 19 wide.
        Drawable drawable = getResources().getDrawable(resid);
        /// 这一步必须要做,否则不会显示.
        drawable.setBounds(15, 0, drawable.getMinimumWidth() + 10, drawable.getMinimumHeight());
        editText.setCompoundDrawables(drawable, null, null, null);  //设置左图标
    }

	/**
	 * 请求权限
	 */
	@SuppressLint("CheckResult")
	private void requestPermission()
	{
		// Bound to this activity so the permission dialog is shown from it.
		RxPermissions rxPermissions = new RxPermissions(this);
		rxPermissions.request(
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.ACCESS_NETWORK_STATE,
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.CHANGE_WIFI_STATE,
			Manifest.permission.INTERNET,
			Manifest.permission.CAMERA,
			Manifest.permission.VIBRATE).subscribe(new Consumer<Boolean>()
		{
			@Override
		    public void accept(Boolean aBoolean) throws Exception
			{
				// The value is true only when every permission in the list was granted.
				if (!aBoolean)
				{
					Logu.e("accept");
				}
			}
		});
	}
}
