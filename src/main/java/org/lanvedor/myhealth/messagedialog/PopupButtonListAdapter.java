/*
 * Turns a list of button descriptors into styled action buttons, one list row each, for a list
 * shown inside a MsgPopupWindow. getView inflates a row, shrinks the text on narrow screens and
 * passes the button to setActionButton. setActionButton picks colours and an optional border from
 * the button type. It also wires the click so the parent popup is dismissed before the
 * descriptor's own listener runs.
 */
package org.lanvedor.myhealth.messagedialog;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;

import epic.mychart.android.library.R;

import java.util.List;

public class PopupButtonListAdapter extends ArrayAdapter<MessageDlgButtonDescriptor> {
    MsgPopupWindow mPopupParent;

    public PopupButtonListAdapter (Context context, MsgPopupWindow popupParent, List<MessageDlgButtonDescriptor> btnDescriptors) {
        super(context, R.layout.buttons_listview_row, btnDescriptors);
        mPopupParent = popupParent;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // convertView is ignored, so every call inflates a fresh row rather than recycling one.
        View customView = inflater.inflate(R.layout.buttons_listview_row, parent, false);
        MessageDlgButtonDescriptor btnDescriptor = getItem(position);
        Button actionBtn = (Button) customView.findViewById(R.id.msg_action_button);

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        // A display 1080 pixels wide or less, such as exactly 1080, gets 12sp text; a wider one
        // keeps the size from the row layout.
        if (displayMetrics.widthPixels <= 1080)     //  smaller font on narrower screens.
            actionBtn.setTextSize(12);

        setActionButton(actionBtn, btnDescriptor);
        return customView;
    }


    // Helper function for setting up an action button of the dialog window.
    private void setActionButton(Button actionBtn, final MessageDlgButtonDescriptor buttonDescriptor) {

        actionBtn.setText(buttonDescriptor.title);
        // These defaults, white on teal without a border, match Primary and remain in force for
        // any type the switch does not list.
        int textColor = R.color.shcWhite;
        int backgroundColor = R.color.shcTeal;
        boolean needBorder = false;

        // Primary is solid teal with white text. Secondary is teal text on a transparent
        // background with a border. NavigationOut is teal text on a transparent background with no
        // border.
        switch (buttonDescriptor.buttonType) {
            case Primary:
                backgroundColor = R.color.shcTeal;
                needBorder = false;
                break;
            case Secondary:
                backgroundColor = R.color.Transparent;
                textColor = R.color.shcTeal;
                needBorder = true;
                break;
            case NavigationOut:
                backgroundColor = R.color.Transparent;
                textColor = R.color.shcTeal;
                needBorder = false;
                break;
        }
        actionBtn.setBackgroundColor(getContext().getResources().getColor(backgroundColor));
        actionBtn.setTextColor(getContext().getResources().getColor(textColor));

        if (needBorder) {
            // mutate() gives this button its own drawable state, so recolouring the shape layer
            // does not change other users of the resource. The layered drawable then replaces the
            // plain colour set above.
            LayerDrawable originalBackground = (LayerDrawable) getContext().getResources().getDrawable(R.drawable.shc_border_foursides).mutate();
            GradientDrawable shapebg = (GradientDrawable) originalBackground.findDrawableByLayerId(R.id.shape_border).mutate();
            shapebg.setColor(getContext().getResources().getColor(R.color.shcTeal));
            actionBtn.setBackground(originalBackground);
        }

        actionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing first closes the popup even when the descriptor has no listener; a
                // null listener is simply skipped.
                mPopupParent.dismiss();
                if (buttonDescriptor.listener != null)
                    buttonDescriptor.listener.onClick(view);
            }
        });
        actionBtn.setVisibility(View.VISIBLE);
    }
}
