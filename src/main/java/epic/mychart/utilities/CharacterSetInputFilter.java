/*
 * Filters edits by checking each character against an ISO-8859-15 encoder and rejects the whole
 * edit when any character can't be encoded. filter is the entry point Android calls for each
 * change. When alerts are enabled, showErrorAlertDialog builds one dialog lazily and keeps it in a
 * field, so repeated bad input reuses it instead of stacking dialogs.
 */
package epic.mychart.utilities;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.Spanned;

import androidx.appcompat.app.AlertDialog;

import epic.mychart.android.library.R;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

/**InputFilter that rejects input containing characters that can't be encoded in ISO-8859-15.
 */
public class CharacterSetInputFilter implements InputFilter
{
    private static final CharsetEncoder ENCODER = Charset.forName("ISO-8859-15").newEncoder();
    private Context _context;
    private boolean _shouldDisplayErrorAlerts;
    private AlertDialog _errorAlertDialog;


    /**Constructor that displays the error alert dialog for invalid characters*/
    public CharacterSetInputFilter(Context context)
    {
        this(context, true);
    }


    /**
     * Passing false lets callers reject bad characters silently; the context is only used to build
     * the error dialog.
     */
    public CharacterSetInputFilter(Context context, boolean shouldDisplayErrorAlerts)
    {
        _shouldDisplayErrorAlerts = shouldDisplayErrorAlerts;
        _context = context;
    }


    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
    {
        for (int i = 0; i < end; i++) {
            // On the first unencodable character the edit is dropped. If "ab" was selected and
            // replaced, returning dest's dstart..dend keeps "ab". A pure insertion returns "" so
            // nothing is inserted. Returning null accepts the source unchanged.
            if (!isAllowedStringInput(source.charAt(i))) {
                if (_shouldDisplayErrorAlerts)
                {
                    showErrorAlertDialog(_context);
                }
                // Only allow previous input, clear result.
                return (dend - dstart > 0) ? dest.subSequence(dstart, dend) : "";
            }
        }
        // Allow entire result.
        return null;
    }


    private boolean isAllowedStringInput(char sourceInput)
    {
        return ENCODER.canEncode(sourceInput);
    }


    private void showErrorAlertDialog(Context context)
    {
        if (_errorAlertDialog == null)
        {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

            dialogBuilder.setTitle(R.string.wp_generic_invalidinputtitle);
            dialogBuilder.setMessage(context.getString(R.string.wp_generic_invalidinputmessage));
            dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });
            _errorAlertDialog = dialogBuilder.create();
            // Touches outside the dialog don't dismiss it, so the user has to acknowledge the
            // message with OK.
            _errorAlertDialog.setCanceledOnTouchOutside(false);
        }

        // The isShowing check stops repeated invalid keystrokes from calling show again while the
        // dialog is already visible.
        if (!_errorAlertDialog.isShowing())
        {
            _errorAlertDialog.show();
        }
    }
}
