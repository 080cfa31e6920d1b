/*
 * Builds a small loading dialog whose content is an inflated layout with a message and a
 * teal-tinted progress bar, shown instead of the standard AlertDialog message. The setMessage
 * overrides and setIndeterminate only store values, and create applies them to the inflated views.
 */
package epic.mychart.dialogs;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import epic.mychart.android.library.R;

public class WPProgressDialogBuilder extends AlertDialog.Builder {

    private boolean _isIndeterminate = true;
    private CharSequence _message;

    public WPProgressDialogBuilder(Context context) {
        super(context, R.style.WP_Dialog_NoMinWidth);
    }

    @Override
    public WPProgressDialogBuilder setMessage(int messageId) {
        // The text is resolved at once and kept for create rather than passed to the superclass,
        // so only the layout's text view shows it.
        _message = getContext().getString(messageId);
        return this;
    }

    @Override
    public AlertDialog create() {
        AlertDialog dialog = super.create();
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup vg = new FrameLayout(getContext());
        View dialogView = inflater.inflate(R.layout.loadingdialog, vg, false);

        dialog.setView(dialogView);

        TextView loadingMessage = (TextView) dialogView.findViewById(R.id.wp_loading_message);
        loadingMessage.setText(_message);

        ProgressBar pb = (ProgressBar) dialogView.findViewById(R.id.Loading_Progress);
        pb.setIndeterminate(_isIndeterminate);
        // Tints the indeterminate spinner drawable with the app color; SRC_IN keeps the drawable's
        // shape and replaces its color.
        pb.getIndeterminateDrawable().setColorFilter(getContext().getResources().getColor(R.color.shcTeal), PorterDuff.Mode.SRC_IN);
        return dialog;
    }

    public WPProgressDialogBuilder setIndeterminate(boolean _isIndeterminate) {
        this._isIndeterminate = _isIndeterminate;
        return this;
    }

    @Override
    public WPProgressDialogBuilder setMessage(CharSequence message) {
        this._message = message;
        return this;
    }
}
