/*
 * Lets a user pick where to send a forgotten-user-ID reminder. onCreate reads a phone list and a
 * ticket ID from the intent and builds a display list. Its first entry is email, and each other
 * entry is a text option for one phone, showing that phone's last four digits. The list is shown
 * as a single-choice list, and picking a row records its position and enables done. Done then
 * calls OrionApi with the ticket ID, by email for position 0 or by SMS for any other position, and
 * shows a success or generic error dialog when the call returns.
 */
package org.lanvedor.myhealth.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import epic.mychart.android.library.R;

import java.util.ArrayList;

import org.lanvedor.myhealth.adapters.SHCRowAdapter;
import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;

public class SHCSendReminderActivity extends SHCAccountManagementBase {
    private static final String TICKET_ID = "ticketID";
    private static final String USER_PHONE_LIST = "UserPhoneList";
    private final String SHC_DIALOGFRAGMENT_TAG = "SHCDialogFragment";
    /**
     * Display rows in list order: index 0 is email, and index n is the phone at index n-1 of the
     * intent list.
     */
    public ArrayList<String> forgotId_page_two_payload = new ArrayList<String>();
    private static ArrayList<String> userDataList;
    String ticketId;
    /**
     * Position of the chosen row; it starts at 0, but done stays disabled until a row is picked.
     */
    private int currentSelection;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getProgressIndicator(2, 2);

        View view = View.inflate(this, R.layout.shc_forgotid_2, null);
        setView(view);

        Intent intent = getIntent();
        userDataList = intent.getStringArrayListExtra(USER_PHONE_LIST);
        // The payload is built here, before the adapter below is created, since the adapter is
        // given that list.
        setForgotIdPayload(userDataList);
        ticketId = intent.getStringExtra(TICKET_ID);

        line_one = (TextView) findViewById(R.id.shc_forgot_id_line_one);
        line_two = (TextView) findViewById(R.id.shc_forgot_id_line_two);

        next_or_done.setText(getResources().getText(R.string.generic_done));
        line_one.setText(getResources().getText(R.string.shc_forgotid_reminder_txt));
        line_two.setText(getResources().getText(R.string.shc_forgotid_choose_destination));

        next_or_done.setEnabled(false);

        if (forgotId_page_two_payload != null) {

            final ListView listview = (ListView) findViewById(R.id.userInfoList);
            SHCRowAdapter listAdapter = new SHCRowAdapter(this, R.layout.shc_forgotpassword_list_row, forgotId_page_two_payload);
            listview.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            listview.setAdapter(listAdapter);
            // Sized after setAdapter, since the height is measured from the adapter's rows.
            setListViewHeightBasedOnChildren(listview);
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    view.setSelected(true);
                    onCommunicationOptionSelected(position);
                }
            });

        }
    }

    private void setListViewHeightBasedOnChildren(ListView listview) {
        SHCRowAdapter adapter = (SHCRowAdapter) listview.getAdapter();
        if (adapter == null) {
            return;
        }
        int overallHeight = 0;

        // Each row is built and measured with unconstrained specs (0 is MeasureSpec.UNSPECIFIED),
        // so its measured height is its natural height.
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listview);
            listItem.measure(0, 0);
            overallHeight += listItem.getMeasuredHeight();
        }

        // The list's layout height is then set from the summed row heights plus one divider per
        // row, so it is sized from its content.
        ViewGroup.LayoutParams params = listview.getLayoutParams();
        params.height = overallHeight + (overallHeight) + (listview.getDividerHeight() * (adapter.getCount()));
        listview.setLayoutParams(params);
    }

    public void onCommunicationOptionSelected(int position) {

        Log.d(TAG, "Option Selected : " + forgotId_page_two_payload.get(position));
        currentSelection = position;
        next_or_done.setEnabled(true);
        next_or_done.setText(getResources().getString(R.string.generic_done));

    }

    @Override
    public void onDoneClicked(Context context) {

        // Position 0 is always the email row, because setForgotIdPayload adds it first; any other
        // position is an SMS row.
        if (currentSelection == 0) {
            sendEmail();
        } else {
            sendSMS(currentSelection);
        }
    }

    private void sendEmail() {
        showLoadingDialog();
        OrionApi.sendForgotUserEmail(ticketId, new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult result) {
                dismissDialog();
                if (result.getConnectionError() == null) {
                    handleForgotIdSuccess(result);
                } else {
                    handleForgotIdError(result);
                }
            }
        });
    }

    private void sendSMS(int position) {

        if (forgotId_page_two_payload != null && forgotId_page_two_payload.size() > 0) {
            // The last four digits are taken from the display text, not the intent list. A row
            // built as the label plus "4567" ends in "4567", which is what is sent.
            String str = forgotId_page_two_payload.get(position);
            str = str.trim();
            String lastFourDigits = "";
            if (str != null && str.length() >= 4) {
                lastFourDigits = str.substring(str.length() - 4);
            } else {
                lastFourDigits = str;
            }
            showLoadingDialog();
            OrionApi.sendForgotUserSMS(ticketId, lastFourDigits, new OrionCompletionHandler() {
                @Override
                public void onOrionCallCompleted(OrionAPIResult result) {
                    dismissDialog();
                    if (result.getConnectionError() == null) {
                        handleForgotIdSuccess(result);
                    } else {
                        handleForgotIdError(result);
                    }
                }
            });
        }
    }


    private void handleForgotIdSuccess(OrionAPIResult result) {

        String displayMsg = "";
        // The success text follows the same position rule as onDoneClicked.
        if (currentSelection == 0) {
            displayMsg = getResources().getString(R.string.shc_forgot_id_success_email);
        } else {
            displayMsg = getResources().getString(R.string.shc_forgot_id_success_sms_mobile);
        }
        displayInfoMessage(displayMsg,
                getResources().getString(R.string.shc_dialog_success_title), true);
    }


    private void handleForgotIdError(OrionAPIResult result) {
        displayErrorMessage(getResources().getString(R.string.shc_generic_server_error), getResources().getString(R.string.shc_we_are_sorry), false);
    }

    public void setForgotIdPayload(ArrayList<String> userDataList) {
        // Cleared first so that a second call does not append duplicate rows.
        forgotId_page_two_payload.clear();
        forgotId_page_two_payload.add(getResources().getString(R.string.shc_forgotid_email));
        for (int i = 0; i < userDataList.size(); i++) {
            String str = userDataList.get(i);
            str = str.trim();
            String lastFourDigits = "";
            // Numbers shorter than four characters are shown whole; "5551234567" becomes the text
            // label followed by "4567".
            if (str != null && str.length() >= 4)
                lastFourDigits = str.substring(str.length() - 4);
            else
                lastFourDigits = str;
            forgotId_page_two_payload.add(getResources().getString(R.string.shc_forgotid_text) + " " + lastFourDigits);
        }
    }

}
