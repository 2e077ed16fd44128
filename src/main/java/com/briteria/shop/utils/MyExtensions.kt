/*
 * Builds a styled, non-cancelable loading dialog with the given text for a fragment activity;
 * showing it is left to the caller.
 */
package com.briteria.shop.utils

import android.support.v4.app.FragmentActivity

import com.briteria.shop.R
import com.briteria.shop.views.LoadingDialog

fun FragmentActivity.getLoading(content: String): LoadingDialog {
    var loadingDialog: LoadingDialog = LoadingDialog(this, R.style.myloadingdialog)
    loadingDialog.setCancelable(false)
    loadingDialog.setTvContent(content)
    return loadingDialog;
}
