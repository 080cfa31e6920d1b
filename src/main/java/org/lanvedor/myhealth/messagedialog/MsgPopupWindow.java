/*
 * Wraps an Android Dialog with no title bar and a transparent window background. Callers supply
 * the content view and a dismiss listener, and can close the dialog. setContentView records the
 * root view that preShow checks, so content must be set before preShow runs or it throws
 * IllegalStateException.
 */
package org.lanvedor.myhealth.messagedialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class MsgPopupWindow {

    protected Context mContext;
    protected View mRootView;
    protected Drawable mBackground = null;
    protected Dialog mWindow;
    protected WindowManager mWindowManager;

    public MsgPopupWindow(Context context) {
        mContext = context;
        mWindow = new Dialog(context);
        mWindow.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Called after the Dialog exists, because it writes to mWindow's window; the transparent
        // default stays until a caller replaces it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    protected void preShow() {
        if (mRootView == null)
            throw new IllegalStateException("setContentView was not called with a view to display.");
    }

    public void setBackgroundDrawable(Drawable background) {
        mBackground = background;
        // The drawable is applied at once as well as kept in mBackground, so a later call replaces
        // the visible background.
        mWindow.getWindow().setBackgroundDrawable(mBackground);
    }

    public void setContentView(View contentView) {
        mRootView = contentView;
        mWindow.setContentView(contentView);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismiss) {
        this.mWindow.setOnDismissListener(onDismiss);
    }

    public void dismiss() {
        mWindow.dismiss();
    }
}
