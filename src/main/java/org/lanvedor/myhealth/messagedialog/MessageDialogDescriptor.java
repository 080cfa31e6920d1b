/*
 * Plain holder for a message dialog's text, layout and behaviour, filled through its public fields
 * or a constructor. Left untouched, the defaults describe a horizontal info dialog that shows both
 * the close button and the title image.
 */
package org.lanvedor.myhealth.messagedialog;

import android.text.Spanned;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * A data model class to store info related to message dialog
 */
public class MessageDialogDescriptor {
    public String title;
    public String message;
    /**
     * Styled alternative to message; each two-argument constructor sets only one of the two.
     */
    public Spanned spannedMessage;
    public View.OnClickListener onCloseButtonListener;
    public SHCMessageDialog.DialogOrientation dlgOrientation = SHCMessageDialog.DialogOrientation.Horizontal;
    public boolean showCloseBtn = true;
    public boolean showTitleImage = true;
    public Map<String, Object> optionalContent = new HashMap<>();
    public SHCMessageDialog.DialogType dlgType = SHCMessageDialog.DialogType.InfoDialog;

    public MessageDialogDescriptor()
    {
    }

    public MessageDialogDescriptor(String t, String msg)
    {
        title = t;
        message = msg;
    }

    public MessageDialogDescriptor(String t, Spanned spanMsg)
    {
        title = t;
        spannedMessage = spanMsg;
    }

    public MessageDialogDescriptor(String t, String[] msgs)
    {
        title = t;
    }
}
