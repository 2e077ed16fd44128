/*
 * Callback for dialog button clicks, handed the dialog that was clicked.
 */
package com.briteria.shop.views;

import android.app.Dialog;

public interface DialogListener {
    void onClick(Dialog dialog);
}
