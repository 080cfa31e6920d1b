/*
 * Builds a popup dialog from a MessageDialogDescriptor and shows it through the window held by the
 * MsgPopupWindow base. The Builder gathers options and create constructs the dialog, which
 * inflates the layout and fills the title, message, close button and a type-based title image.
 * create then overrides the message format, title image, cancel behaviour and the wide and anchor
 * flags. Callers fill the button or item lists and call showWindow or showCallout; both run
 * preShow, size and place the window, optionally watch the anchor view, and show it.
 */
package org.lanvedor.myhealth.messagedialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import epic.mychart.android.library.R;

import org.lanvedor.myhealth.SHCCustomFont;

/**
 * The app's message dialog: an optional title image, a title, a message, an optional list of items
 * (getListItemView) and a list of action buttons (getButtonListView, filled by callers with a
 * PopupButtonListAdapter). Built with {@link Builder}; shown with showWindow or showCallout.
 */
public class SHCMessageDialog extends MsgPopupWindow {

    public enum DialogType {
        InfoDialog, ErrorDialog, Confirm, Success, Callout, MultipleChoice, SelectAttachmentDialog;

        /**
         * Reads a type by name, ignoring case ("error" and "ErrorDialog" both give ErrorDialog).
         * Unknown or empty names give InfoDialog.
         */
        public static DialogType fromString(String name) {
            // Exact names win over prefixes, so "callout" matches Callout even though "c" alone
            // matches Confirm, which comes first in declaration order.
            if (!TextUtils.isEmpty(name)) {
                // Leading and trailing spaces are dropped before comparing.
                String lower = name.trim().toLowerCase();
                for (DialogType type : values()) {
                    if (type.name().toLowerCase().equals(lower)) {
                        return type;
                    }
                }
                // Prefix matching takes the first type in declaration order: "s" gives Success,
                // not SelectAttachmentDialog.
                for (DialogType type : values()) {
                    if (type.name().toLowerCase().startsWith(lower)) {
                        return type;
                    }
                }
            }
            return InfoDialog;
        }
    }

    public enum DialogOrientation {Horizontal, Vertical}

    /**
     * Told when the dialog closes, however it was closed.
     */
    public interface OnDismissListener {
        void onDismiss();
    }

    private final MessageDialogDescriptor mDescriptor;
    private final ImageView mTitleImageView;
    private final View mCloseView;
    private final ListView mListItemView;
    private final ListView mButtonListView;
    /**
     * Set only by Builder.create after construction, and read when the dialog is shown.
     */
    private boolean mWideDialog;
    private boolean mDismissOnAnchorViewDetached;

    public SHCMessageDialog(Context context, MessageDialogDescriptor descriptor) {
        super(context);
        mDescriptor = descriptor;

        // Inflated without a parent because the root becomes the window's content below.
        View root = LayoutInflater.from(context).inflate(R.layout.shc_message_dialog, null);
        mTitleImageView = root.findViewById(R.id.msg_dialog_title_image);
        mCloseView = root.findViewById(R.id.msg_dialog_close);
        TextView titleView = root.findViewById(R.id.msg_dialog_title);
        TextView messageView = root.findViewById(R.id.msg_dialog_message);
        mListItemView = root.findViewById(R.id.msg_dialog_list_items);
        mButtonListView = root.findViewById(R.id.msg_dialog_buttons);

        titleView.setTypeface(SHCCustomFont.fromString("sanspro_semibold", context));
        messageView.setTypeface(SHCCustomFont.fromString("sanspro_regular", context));

        if (TextUtils.isEmpty(descriptor.title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(descriptor.title);
        }

        // A spanned message wins over the plain one; with neither, the message view is hidden.
        CharSequence message = descriptor.spannedMessage != null ? descriptor.spannedMessage : descriptor.message;
        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(message);
        }

        mCloseView.setVisibility(descriptor.showCloseBtn ? View.VISIBLE : View.GONE);
        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's close listener runs first and the dialog then always closes, so the
                // listener cannot keep it open.
                if (mDescriptor.onCloseButtonListener != null) {
                    mDescriptor.onCloseButtonListener.onClick(v);
                }
                dismiss();
            }
        });

        // Multiple choice dialogs show their list from the start; other types show it when a
        // caller asks for it.
        mListItemView.setVisibility(descriptor.dlgType == DialogType.MultipleChoice ? View.VISIBLE : View.GONE);

        // Picks an image from the dialog type only; Builder.create may replace it with an explicit
        // image or a topic image.
        setTitleImage(defaultTitleImage(descriptor.dlgType));
        setContentView(root);
    }

    /**
     * Sets the message, as HTML (links clickable) when applySpan is true, else as plain text. A
     * spanned message given to the builder is kept as it is.
     */
    void setMessageText(boolean applySpan) {
        // Skips when a spanned message exists, because that was already set as it is, and when
        // there is no plain message, whose view the constructor hid.
        if (mDescriptor.spannedMessage != null || TextUtils.isEmpty(mDescriptor.message)) {
            return;
        }
        TextView messageView = mRootView.findViewById(R.id.msg_dialog_message);
        if (applySpan) {
            // Replaces the plain text the constructor set; the movement method makes links in the
            // HTML respond to taps.
            messageView.setText(Html.fromHtml(mDescriptor.message, Html.FROM_HTML_MODE_LEGACY));
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            messageView.setText(mDescriptor.message);
        }
    }

    /**
     * Types without an image (Callout, MultipleChoice, SelectAttachmentDialog) give 0, which
     * setTitleImage treats as no image.
     */
    private static int defaultTitleImage(DialogType type) {
        switch (type) {
            case InfoDialog:
            case Confirm:
                return android.R.drawable.ic_dialog_info;
            case ErrorDialog:
                return android.R.drawable.ic_dialog_alert;
            case Success:
                return android.R.drawable.checkbox_on_background;
            default:
                return 0;
        }
    }

    /**
     * Topics without a listed image give 0, which hides the title image.
     */
    private static int topicImage(SHDialogTopic topic) {
        switch (topic) {
            case CALL:
                return android.R.drawable.ic_menu_call;
            case CALENDAR:
                return android.R.drawable.ic_menu_my_calendar;
            case ALERT:
                return android.R.drawable.ic_dialog_alert;
            case PHONE_REMINDER:
                return android.R.drawable.ic_lock_idle_alarm;
            case LOCATION:
                return android.R.drawable.ic_menu_mylocation;
            default:
                return 0;
        }
    }

    void setTitleImage(int resId) {
        // The image shows only when the descriptor allows it and a resource is given; 0 or
        // showTitleImage false hides the view.
        boolean show = mDescriptor.showTitleImage && resId != 0;
        mTitleImageView.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            mTitleImageView.setImageResource(resId);
        }
    }

    /**
     * The list the callers fill with action buttons through a PopupButtonListAdapter.
     */
    public ListView getButtonListView() {
        return mButtonListView;
    }

    /**
     * The list of choices (sort options, providers, ...); asking for it makes it visible.
     */
    public ListView getListItemView() {
        // Any caller that fetches the list makes it visible, even for types that start with it
        // hidden.
        mListItemView.setVisibility(View.VISIBLE);
        return mListItemView;
    }

    /**
     * The close (X) button. By default it closes the dialog.
     */
    public View getCloseView() {
        return mCloseView;
    }

    public boolean isShowing() {
        return mWindow.isShowing();
    }

    public void setOnDismissListener(final OnDismissListener listener) {
        // Wraps the listener in the platform's dialog listener and passes it to the base; a null
        // listener is accepted and ignored when the dialog closes.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
    }

    /**
     * Shows the dialog centred on the screen. The anchor (may be null) is the view the dialog
     * belongs to: when the builder asked for it, the dialog closes if that view leaves the window.
     */
    public void showWindow(View anchor) {
        preShow();
        Window window = mWindow.getWindow();
        window.setGravity(Gravity.CENTER);
        // Wide dialogs fill the width; others take 90% of the screen width, which is 972 px on a
        // 1080 px screen. The height follows the content.
        window.setLayout(mWideDialog ? WindowManager.LayoutParams.MATCH_PARENT : dialogWidth(0.9f),
                WindowManager.LayoutParams.WRAP_CONTENT);
        watchAnchor(anchor);
        mWindow.show();
    }

    /**
     * Shows the dialog as a callout just below the anchor view, without dimming the screen;
     * touching outside closes it.
     */
    public void showCallout(View anchor) {
        preShow();
        Window window = mWindow.getWindow();
        // Removes the dim so the screen behind the callout stays as it is.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setGravity(Gravity.TOP | Gravity.START);
        WindowManager.LayoutParams params = window.getAttributes();
        // With an anchor at screen position (100, 400) that is 50 px tall, the callout's top-left
        // corner goes to (100, 450); without an anchor, x and y keep whatever the window had.
        if (anchor != null) {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            params.x = location[0];
            params.y = location[1] + anchor.getHeight();
        }
        // 80% of the screen width, which is 864 px on a 1080 px screen.
        params.width = dialogWidth(0.8f);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        // Overrides the builder's setCancelable(false) for outside touches, so a callout always
        // closes when touched outside.
        mWindow.setCanceledOnTouchOutside(true);
        watchAnchor(anchor);
        mWindow.show();
    }

    private int dialogWidth(float fraction) {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        // Uses the display width in pixels, so the fraction applies to the whole screen, not to
        // the parent view.
        return (int) (metrics.widthPixels * fraction);
    }

    private void watchAnchor(View anchor) {
        // Does nothing unless the builder asked for it and an anchor is given.
        if (!mDismissOnAnchorViewDetached || anchor == null) {
            return;
        }
        anchor.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // The listener removes itself so it acts once, and it dismisses only if the window
                // is still open.
                v.removeOnAttachStateChangeListener(this);
                if (mWindow.isShowing()) {
                    dismiss();
                }
            }
        });
    }

    /**
     * Collects the dialog's texts and options; create() makes the dialog.
     */
    public static class Builder {
        private final Context mContext;
        /**
         * The dialog keeps this same descriptor, so setter calls made after create still change
         * it, and a builder reused for a second dialog shares it with the first.
         */
        private final MessageDialogDescriptor mDescriptor = new MessageDialogDescriptor();
        private SHDialogTopic mTopic;
        private int mTitleImageRes;
        /**
         * By default the message is treated as HTML, and the dialog can be cancelled by back or by
         * an outside touch.
         */
        private boolean mApplySpan = true;
        private boolean mCancelable = true;
        private boolean mWideDialog;
        private boolean mDismissOnAnchorViewDetached;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(String title) {
            mDescriptor.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            mDescriptor.message = message;
            return this;
        }

        /**
         * A message that already carries its spans (fonts, colours); shown as it is.
         */
        public Builder setSpannedMessage(Spanned message) {
            mDescriptor.spannedMessage = message;
            return this;
        }

        public Builder setDialogType(DialogType type) {
            mDescriptor.dlgType = type;
            return this;
        }

        /**
         * The topic picks the title image (phone, calendar, alert, reminder, location).
         */
        public Builder setTopic(SHDialogTopic topic) {
            mTopic = topic;
            return this;
        }

        public Builder setTitleImage(int drawableRes) {
            mTitleImageRes = drawableRes;
            return this;
        }

        public Builder showTitleImage(boolean show) {
            mDescriptor.showTitleImage = show;
            return this;
        }

        public Builder showCloseButton(boolean show) {
            mDescriptor.showCloseBtn = show;
            return this;
        }

        /**
         * True (the default): the message is HTML and its markup and links are applied. False:
         * the message is shown as plain text.
         */
        public Builder applySpan(boolean applySpan) {
            mApplySpan = applySpan;
            return this;
        }

        /**
         * False: back and touches outside don't close the dialog.
         */
        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        /**
         * True: the dialog takes the full screen width.
         */
        public Builder setWideDialog(boolean wide) {
            mWideDialog = wide;
            return this;
        }

        /**
         * True: the dialog closes when the view it was shown for leaves the window.
         */
        public Builder setDismissOnAnchorViewDetached(boolean dismiss) {
            mDismissOnAnchorViewDetached = dismiss;
            return this;
        }

        public SHCMessageDialog create() {
            SHCMessageDialog dialog = new SHCMessageDialog(mContext, mDescriptor);
            // Runs after construction, so the HTML formatting replaces the plain text the
            // constructor set.
            dialog.setMessageText(mApplySpan);
            // An explicit image beats the topic's image, and either one replaces the type's
            // default; showTitleImage can still hide it.
            if (mTitleImageRes != 0) {
                dialog.setTitleImage(mTitleImageRes);
            } else if (mTopic != null) {
                dialog.setTitleImage(topicImage(mTopic));
            }
            // Back and outside touches are set together from one flag; showCallout later
            // re-enables outside touches.
            dialog.mWindow.setCancelable(mCancelable);
            dialog.mWindow.setCanceledOnTouchOutside(mCancelable);
            dialog.mWideDialog = mWideDialog;
            dialog.mDismissOnAnchorViewDetached = mDismissOnAnchorViewDetached;
            return dialog;
        }
    }
}
