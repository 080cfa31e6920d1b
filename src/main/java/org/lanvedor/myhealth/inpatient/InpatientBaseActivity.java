/*
 * Gives inpatient screens a sort-by menu and a disclaimer dialog, with hooks that subclasses can
 * override. When showSortbyOption is true, the options menu inflates a sort item. Choosing it
 * disables the item and opens a dialog listing sortOptions. Picking a row stores the matching
 * SortingOption, re-enables the item and calls optionsListViewClicked. If the dialog is closed
 * another way, windowMessageDismissed re-enables the item. showDisclaimer shows a confirm dialog
 * whose only button is "I Understand".
 */
package org.lanvedor.myhealth.inpatient;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.TitledMyChartActivity;

import java.util.ArrayList;

import org.lanvedor.myhealth.messagedialog.MessageDlgButtonDescriptor;
import org.lanvedor.myhealth.messagedialog.PopupButtonListAdapter;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.taltara.myhealth.orionapi.model.InpatientSortOptions;

/**
 * Base Activity for inpatient screens.
 * Provides a "Sort by" menu option with a sort options dialog, and a disclaimer pop-up.
 */
public class InpatientBaseActivity extends TitledMyChartActivity
{
    /**
     * These flags back the isDataReady and isDataDisplayed queries at the bottom; isDataReady is
     * also what unpackNonConfigurationInstance returns.
     */
    protected boolean isDataReady = false;
    protected boolean isDataDisplayed;
    /**
     * When false, onPrepareOptionsMenu hides the sort item each time the menu is prepared.
     */
    protected boolean mDataAvailable = true;

    /**
     * Assigned in onPrepareOptionsMenu, so it is null until the menu is prepared and stays null
     * when the sort menu was not inflated.
     */
    protected MenuItem sortby;
    protected boolean showSortbyOption = true;
    protected ArrayList<String> sortOptions;
    /**
     * Starts as Time and is replaced by the enum constant at the position of the row picked in the
     * sort dialog.
     */
    protected InpatientSortOptions.SortingOption selectedSortOption = InpatientSortOptions.SortingOption.Time;

    @Override
    protected int layoutID()
    {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        actionBar.setDisplayHomeAsUpEnabled(true);

        // Starts empty, and showSortOptionsDialog shows nothing until entries are added.
        sortOptions = new ArrayList<>();
    }

    @Override
    protected void setupBasicLayout()
    {
        shcNavDrawerSetUp();
    }

    @Override
    public void doLoad() {}

    /**
     * Displays a Disclaimer Pop-up message to the user with the given input parameters.
     * @param title - The title of the Message to be displayed.
     * @param message - The core message / body to be displayed.
     * @param clickListener - Callback handler for the "I Understand" button.
     */
    protected void showDisclaimer(String title, String message, View.OnClickListener clickListener) {
            // Confirm type with no close button, so the single button added below is the only
            // control the dialog offers.
            SHCMessageDialog dialog = new SHCMessageDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(message)
                    .showTitleImage(false)
                    .setDialogType(SHCMessageDialog.DialogType.Confirm)
                    .showCloseButton(false)
                    .create();

            MessageDlgButtonDescriptor okButton = new MessageDlgButtonDescriptor();
            okButton.title = "I Understand";
            okButton.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
            // The caller's listener runs when the user taps the button.
            okButton.listener = clickListener;

            ArrayList<MessageDlgButtonDescriptor> alButton = new ArrayList<MessageDlgButtonDescriptor>();
            alButton.add(okButton);
            PopupButtonListAdapter popupBottomButtonAdapter = new PopupButtonListAdapter(this, dialog, alButton);
            dialog.getButtonListView().setAdapter(popupBottomButtonAdapter);

            displayPopupMessage(dialog, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Setting showSortbyOption to false before the menu is created leaves the sort item out
        // entirely, which keeps sortby null.
        if(showSortbyOption) {
            getMenuInflater().inflate(R.menu.sortby, menu);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        sortby = menu.findItem(R.id.option_sortby);
        // The item is hidden here but never made visible again here, so a screen whose data
        // becomes available must call showSortbyOption to restore it.
        if (!mDataAvailable && sortby != null)
            sortby.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.option_sortby)
        {
            // Disabled so a second tap cannot open another dialog while this one is up; it is
            // enabled again when a row is picked or the dialog is dismissed.
            sortby.setEnabled(false);
            showSortOptionsDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void hideSortbyOption() {
        if (sortby != null)
            sortby.setVisible(false);
    }

    protected void showSortbyOption() {
        if (sortby != null)
            sortby.setVisible(true);
    }

    protected void showSortOptionsDialog()
    {
        // With no options, no dialog is shown.
        if (sortOptions.size()==0)
            return;

        SHCMessageDialog dialog = new SHCMessageDialog.Builder(this)
                .setTitle(getResources().getString(R.string.careteam_sortby))
                .showTitleImage(true)
                .setDialogType(SHCMessageDialog.DialogType.Confirm)
                .create();

        final ListView dialogListView = dialog.getListItemView();
        // The adapter receives the current selection along with the labels.
        dialogListView.setAdapter(new InpatientSortListAdapter(this, sortOptions, selectedSortOption));

        dialogListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

                dialog.dismiss();
                sortby.setEnabled(true);

                // The row position indexes the enum directly, so sortOptions must list labels in
                // the enum's declared order and must not have more entries than it; for example,
                // tapping row 0 selects values()[0].
                selectedSortOption = InpatientSortOptions.SortingOption.values()[pos];

                // Called after selectedSortOption is updated, so an override sees the newly chosen
                // option.
                optionsListViewClicked();

            }
        });

        displayPopupMessage(dialog, false);
    }

    protected void optionsListViewClicked() {}

    @Override
    protected void displayData() {}

    // handle message dismiss.
    @Override
    protected void windowMessageDismissed()
    {
        // sortby is null when the sort menu was not inflated.
        if (sortby != null)
            sortby.setEnabled(true);
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object store) {return isDataReady;}
    @Override
    protected Object packNonConfigurationInstance() {return null;}
    @Override
    protected boolean isDataReady() {return isDataReady;}
    @Override
    protected boolean isDataDisplayed() {return isDataDisplayed;}
    @Override
    protected void unpackInstanceState(Bundle savedInstanceState) {}
    @Override
    protected void packInstanceState(Bundle outState) {}
}
