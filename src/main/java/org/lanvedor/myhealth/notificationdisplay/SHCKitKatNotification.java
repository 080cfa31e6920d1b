package org.lanvedor.myhealth.notificationdisplay;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import androidx.annotation.NonNull;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import epic.mychart.android.library.R;

import org.lanvedor.myhealth.notification.MyHealthNotification;

/**
 * This class implements methods for custom alert banner that appears on foreground.
 */
class SHCKitKatNotification extends SHCDisplayNotification {

    private static String TAG = "SHCHeadsUpNotification";

    /**
     * Creates a custom banner which will appear on top of the screen.
     * Can be called at anywhere in the application when it is in foreground state
     * <p/>
     * The banner shows the notification's title and message.
     *
     * @param appContext       the activity in the foreground (MyChartActivity passes itself); the
     *                         banner is a dialog and needs that activity's window
     * @param myHealthNotification notification whose title and message are shown
     */
    @Override
    public void showForegroundNotification(Context appContext, @NonNull MyHealthNotification myHealthNotification) {

        String message = myHealthNotification.getMessage();
        String title = myHealthNotification.getTitle();

        // The same style is set again as the window animation below, so change both together.
        final Dialog dialog = new Dialog(appContext, R.style.DialogAnimation_2);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        dialog.setContentView(R.layout.kitkatnotificationbanner);
        // Tapping outside closes the banner early; the timer below still calls dismiss afterwards.
        dialog.setCanceledOnTouchOutside(true);

        // The layout must contain TextViews with both ids, or setText is called on null.
        TextView textView = (TextView) dialog.findViewById(androidx.core.R.id.title);
        textView.setText(title);

        textView = (TextView) dialog.findViewById(R.id.message);
        textView.setText(message);

        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.gravity = Gravity.TOP | Gravity.CENTER;
        wmlp.x = 0;   //x position
        wmlp.y = 0;   //y position
        wmlp.windowAnimations = R.style.DialogAnimation_2;
        // Zero leaves the screen behind the banner undimmed.
        wmlp.dimAmount = 0;

        dialog.show();

        /* Dismisses the Banner after 5 seconds */
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        };

        // Handler binds to the calling thread's Looper, so this method must run on a thread that
        // has one, normally the main thread. 5000 ms is five seconds.
        new Handler().postDelayed(runnable, 5000);
    }
}
