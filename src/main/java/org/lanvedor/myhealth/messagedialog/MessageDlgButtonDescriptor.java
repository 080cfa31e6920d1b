/*
 * Describes one action button for a message dialog: its label, its style type and its click
 * handler.
 */
package org.lanvedor.myhealth.messagedialog;

import android.view.View;

public class MessageDlgButtonDescriptor {
    public enum ActionButtonType {Primary, Secondary, NavigationOut}

    public String title;
    public ActionButtonType buttonType;
    public View.OnClickListener listener;
}
