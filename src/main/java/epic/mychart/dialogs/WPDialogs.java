package epic.mychart.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import epic.mychart.android.library.R;
import epic.mychart.utilities.WPString;

/**
 * Static helpers that build an AlertDialog and show it right away. Each button and the dismiss
 * path are routed to an optional listener.
 */
public final class WPDialogs {
    /**
     * Resource id 0 means "no string". The int overloads test against the literal 0.
     */
    public static final int DEFAULT_RESOURCE = 0;

    private WPDialogs() {
        // This is a util class. No instantiation should ever happen outside of this class.
    }

    /**
     * Creates and shows a simple ok dialog
     *
     * @param context      Your context
     * @param titleStrRid  The title string ID
     * @param messageStrId The message string ID
     */
    public static void showOkDialog(Context context, int titleStrRid, int messageStrId) {
        // Context must be non-null here. getString runs before the null check in the delegate.
        showOkDialog(context, context.getString(titleStrRid), context.getString(messageStrId));
    }

    /**
     * Creates and shows a simple ok dialog with a message
     *
     * @param context      Your context
     * @param messageStrId The message string ID
     */
    public static AlertDialog showOkDialog(Context context, int messageStrId) {
        // Context must be non-null here as well, for the same reason.
        return showOkDialog(context, context.getString(messageStrId));
    }

    /**
     * Creates and shows a simple ok dialog
     *
     * @param context Your context
     * @param title   The title (or null to show no title)
     * @param message The message (or null to show no message)
     */
    public static void showOkDialog(Context context, String title, String message) {
        showOkDialog(context, title, message, null, null);
    }

    /**
     * Creates and shows a simple ok dialog with a message
     *
     * @param context Your context
     * @param message The message
     */
    public static AlertDialog showOkDialog(Context context, String message) {
        // Unlike the title-and-message variant, this one returns the dialog.
        return showOkDialog(context, null, message, null, null);
    }

    /**
     * <p>Creates and shows an Ok dialog.</p>
     * <p>Any resources passed with an id of {@link #DEFAULT_RESOURCE} will not be shown.</p>
     * <b>Note:</b> If provided, the resource ids will be coerced to strings using the context's getString method.
     *
     * @param context             Your context
     * @param titleId             The title string resource to show (or zero to show nothing)
     * @param messageId           The message string resource to show (or zero to show nothing)
     * @param buttonId            The button text. If zero, the text defaults to {@code string/generic_ok}.
     * @param okBtnClickListener OnOneButtonClickListener for the button. Can be {@code null} if no listener required.
     * @return The created Dialog or null if context is null
     */
    public static AlertDialog showOkDialog(Context context, int titleId, int messageId, int buttonId,
                                           OnOneButtonClickListener okBtnClickListener) {
        if (context == null)
            return null;

        // A zero id becomes null, which the String overload treats as absent or as its default
        // label.
        String title = titleId != 0 ? context.getString(titleId) : null;
        String message = messageId != 0 ? context.getString(messageId) : null;
        String buttonLabel = buttonId != 0 ? context.getString(buttonId) : null;
        return showOkDialog(context, title, message, buttonLabel, okBtnClickListener);
    }

    /**
     * Creates and shows an Ok dialog.
     *
     * @param context             Your context
     * @param title               The title text (or null for no title)
     * @param message             The message text
     * @param buttonLabel         The button text. If null, the text defaults to {@code string/generic_ok}.
     * @param okBtnClickListener OnOneButtonClickListener for the button. Can be {@code null} if no listener required.
     * @return The created Dialog or null if context is null
     */
    public static AlertDialog showOkDialog(Context context, String title, String message, String buttonLabel,
                                           final OnOneButtonClickListener okBtnClickListener) {

        if (context == null)
            return null;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The title is set only when WPString.isNullOrWhiteSpace rejects it. Otherwise the dialog
        // has no title.
        if (!WPString.isNullOrWhiteSpace(title))
            builder.setTitle(title);

        if (!WPString.isNullOrWhiteSpace(message))
            builder.setMessage(message);

        // The OK label is used as given. The yes, no and cancel labels in the other methods are
        // trimmed.
        String labelValue = WPString.isNullOrWhiteSpace(buttonLabel) ?
            context.getString(R.string.generic_ok) : buttonLabel;

        // Pressing the button also dismisses the dialog. The listener then gets onOkClick followed
        // by onDismiss, while back or an outside tap gives only onDismiss.
        builder.setNeutralButton(labelValue, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (okBtnClickListener != null) {
                            okBtnClickListener.onOkClick(dialog, which);
                        }
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (okBtnClickListener != null) {
                            okBtnClickListener.onDismiss(dialogInterface);
                        }
                    }
                });

        AlertDialog dialog = builder.create();
        // The dialog is already visible when returned. Callers can only dismiss it or keep a
        // reference.
        dialog.show();
        return dialog;
    }

    /**
     * <p>Creates and shows a yes/no dialog.</p>
     * <p>Any resources passed with an id of {@link #DEFAULT_RESOURCE} will not be shown.</p>
     * <b>Note:</b> If provided, the resource ids will be coerced to strings using the context's getString method.
     *
     * @param context          Your context
     * @param title            The title resource to show (or zero to show nothing)
     * @param message          The message resource to show (or zero to show nothing)
     * @param positiveButtonId The positive button text (or zero to use the {@code string/generic_yes} string)
     * @param negativeButtonId The negative button text (or zero to use the {@code string/generic_no} string)
     * @param yesNoClickListener   OnTwoButtonClickListener for yes/no buttons. Can be {@code null} if no listeners required.
     * @return The created Dialog or null if context is null
     */
    public static AlertDialog showYesNoDialog(Context context, int title, int message,
                                              int positiveButtonId, int negativeButtonId, OnTwoButtonClickListener yesNoClickListener) {
        if (context == null)
            return null;

        // Each zero id becomes null, so the String overload falls back to its default label or
        // hides the title or message.
        String strTitle = title != 0 ? context.getString(title) : null;
        String strMessage = message != 0 ? context.getString(message) : null;
        String strPositive = positiveButtonId != 0 ? context.getString(positiveButtonId) : null;
        String strNegative = negativeButtonId != 0 ? context.getString(negativeButtonId) : null;

        return showYesNoDialog(context, strTitle, strMessage, strPositive, strNegative, yesNoClickListener);
    }

    /**
     * Creates and shows a yes/no dialog
     *
     * @param context          Your context
     * @param title            The title string (or null to show no title)
     * @param message          The message string (or null to show no message)
     * @param positiveButton   The positive button text (or null to use the {@code string/generic_yes} string)
     * @param negativeButton   The negative button text (or null to use the {@code string/generic_no} string)
     * @param dialogClickListener OnTwoButtonClickListener for yes/no buttons. Can be {@code null} if no listeners required.
     * @return The created Dialog or null if context is null
     */
    public static AlertDialog showYesNoDialog(Context context, String title, String message, String positiveButton,
                                              String negativeButton, final OnTwoButtonClickListener dialogClickListener) {

        if (context == null)
            return null;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!WPString.isNullOrWhiteSpace(title))
            builder.setTitle(title);

        if (!WPString.isNullOrWhiteSpace(message))
            builder.setMessage(message);

        // Labels that WPString.isNullOrWhiteSpace rejects fall back to the generic yes and no
        // strings. Others are trimmed.
        String posLabel = WPString.isNullOrWhiteSpace(positiveButton) ? context.getString(R.string.generic_yes) : positiveButton.trim();
        String negLabel = WPString.isNullOrWhiteSpace(negativeButton) ? context.getString(R.string.generic_no) : negativeButton.trim();

        // Each button dismisses the dialog after its click, so onYesClick or onNoClick is always
        // followed by onDismiss.
        builder.setPositiveButton(posLabel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialogClickListener != null) {
                            dialogClickListener.onYesClick(dialog, which);
                        }
                    }
                })
                .setNegativeButton(negLabel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialogClickListener != null) {
                            dialogClickListener.onNoClick(dialog, which);
                        }
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (dialogClickListener != null) {
                            dialogClickListener.onDismiss(dialogInterface);
                        }
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * <p>Creates and shows a yes/no/neutral dialog.</p>
     * <p>Any resources passed with an id of {@link #DEFAULT_RESOURCE} will not be shown.</p>
     * <b>Note:</b> If provided, the string resource ids will be coerced to strings using the context's getString method.
     *
     * @param context         Your context
     * @param title           The title resource to show (or zero to show nothing)
     * @param message         The message resource to show (or zero to show nothing)
     * @param posButtonId    The positive button resource (or zero to use the {@code string/generic_yes} string)
     * @param negButtonId    The negative button resource (or zero to use the {@code string/generic_no} string)
     * @param neutralButtonId The neutral button resource (or zero to use the {@code string/generic_cancel} string)
     * @param posNegNeutralClickListener   OnThreeButtonClickListener for yes/no/neutral buttons. Can be {@code null} if no listeners required.
     */
    public static void showThreeButtonDialog(Context context, int title, int message,
                                               int posButtonId, int negButtonId, int neutralButtonId, OnThreeButtonClickListener posNegNeutralClickListener) {
        // Returns nothing, unlike the other int overloads, so the caller cannot keep a reference
        // to this dialog.
        if (context == null)
            return;

        String strTitle = title != 0 ? context.getString(title) : null;
        String strMessage = message != 0 ? context.getString(message) : null;
        String strPositive = posButtonId != 0 ? context.getString(posButtonId) : null;
        String strNegative = negButtonId != 0 ? context.getString(negButtonId) : null;
        String strNeutral = neutralButtonId != 0 ? context.getString(neutralButtonId) : null;

        showThreeButtonDialog(context, strTitle, strMessage, strPositive, strNegative, strNeutral, posNegNeutralClickListener);
    }

    /**
     * Creates and shows a yes/no/neutral dialog.
     *
     * @param context            Your context
     * @param title              The title string (or null to show no title)
     * @param message            The message string (or null to show no message)
     * @param positiveButtonText The positive button text (or null to use the {@code string/generic_yes} string)
     * @param negativeButtonText The negative button text (or null to use the {@code string/generic_no} string)
     * @param neutralButtonText  The neutral button text (or null to use the {@code string/generic_cancel} string)
     * @param posNegNeutralDialogClickListener  OnThreeButtonClickListener for yes/no/neutral buttons. Can be {@code null} if no listeners required.
     */
    public static void showThreeButtonDialog(Context context, String title, String message, String positiveButtonText,
                                               String negativeButtonText, String neutralButtonText, final OnThreeButtonClickListener posNegNeutralDialogClickListener) {

        if (context == null)
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!WPString.isNullOrWhiteSpace(title))
            builder.setTitle(title);

        if (!WPString.isNullOrWhiteSpace(message))
            builder.setMessage(message);

        String posLabel = WPString.isNullOrWhiteSpace(positiveButtonText) ? context.getString(R.string.generic_yes) : positiveButtonText.trim();
        String negLabel = WPString.isNullOrWhiteSpace(negativeButtonText) ? context.getString(R.string.generic_no) : negativeButtonText.trim();
        // The neutral button falls back to the generic cancel string, not to OK.
        String neutralLabel = WPString.isNullOrWhiteSpace(neutralButtonText) ? context.getString(R.string.generic_cancel) : neutralButtonText.trim();

        // As in the other dialogs, any button click is followed by onDismiss. The listener can see
        // two calls for one tap.
        builder.setPositiveButton(posLabel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (posNegNeutralDialogClickListener != null) {
                            posNegNeutralDialogClickListener.onYesClick(dialog, which);
                        }
                    }
                })
                .setNeutralButton(neutralLabel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (posNegNeutralDialogClickListener != null) {
                            posNegNeutralDialogClickListener.onNeutralClick(dialog, which);
                        }
                    }
                })
                .setNegativeButton(negLabel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (posNegNeutralDialogClickListener != null) {
                            posNegNeutralDialogClickListener.onNoClick(dialog, which);
                        }
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (posNegNeutralDialogClickListener != null) {
                            posNegNeutralDialogClickListener.onDismiss(dialogInterface);
                        }
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    //<editor-fold  desc="IDialogClickListeners" defaultstate="collapsed">
    public interface OnOneButtonClickListener {
        void onOkClick(DialogInterface dialog, int which);

        void onDismiss(DialogInterface dialog);
    }

    /**
     * onDismiss is called after onYesClick or onNoClick, and alone when closed another way.
     */
    public interface OnTwoButtonClickListener {
        void onYesClick(DialogInterface dialog, int which);

        void onNoClick(DialogInterface dialog, int which);

        void onDismiss(DialogInterface dialog);
    }

    /**
     * onDismiss is called after any of the three button callbacks, and alone when closed another
     * way.
     */
    public interface OnThreeButtonClickListener {
        void onNeutralClick(DialogInterface dialog, int which);

        void onYesClick(DialogInterface dialog, int which);

        void onNoClick(DialogInterface dialog, int which);

        void onDismiss(DialogInterface dialog);
    }
    //</editor-fold>
}
