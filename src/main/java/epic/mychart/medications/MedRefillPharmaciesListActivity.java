/*
 * Shows a list of pharmacies passed in through intent extras, lets the user pick one, and returns
 * the choice to the caller as an activity result. onCreateInitialize reads the list, the
 * preselected index and the free-text flag. setupBasicLayout hands that same list object to
 * MedRefillPharmaciesListAdapter, so both see any later additions. Tapping a pharmacy row returns
 * its index and finishes. Tapping the extra row past the list opens a lazily built dialog; its OK
 * button appends the typed-in pharmacy and returns it along with its new index.
 */
package epic.mychart.medications;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.TitledMyChartActivity;
import epic.mychart.general.CustomStrings;
import epic.mychart.messages.ToastingLengthFilter;
import epic.mychart.utilities.WPString;

import java.util.ArrayList;

/**
 * The Pharmacies List activity.
 */
public class MedRefillPharmaciesListActivity extends TitledMyChartActivity implements AdapterView.OnItemClickListener
{
    /**
     * Extra keys shared with the caller: the first, second and fourth are read from the launching
     * intent, while the second and third are written into the result intent.
     */
    public static final String PHARMACIES_LIST = "PharmaciesList";
    public static final String SELECTED_PHARMACY_INDEX = "SelectedPharmacyIndex";
    public static final String FREE_TEXT_PHARMACY = "FreeTextPharmacy";
    public static final String ALLOW_FREE_TEXT_PHARMACY = "AllowFreeTextPharmacy";

    /*
     * The maximum input length in characters for other pharmacy.
     */
    private static final int OTHER_PHARMACY_LENGTH_MAX = 100;

    private MedRefillPharmaciesListAdapter adapter;
    private ArrayList<Pharmacy> pharmacies;
    /**
     * Index of the highlighted pharmacy; it starts as the caller's value and is also given to the
     * adapter, which checks the radio button at this position.
     */
    private int selectedPharmacyIndex;
    private boolean allowFreeTextPharmacy;
    /**
     * Built on the first tap of the free-text row and reused after that, so the same input field
     * is shown each time.
     */
    private AlertDialog otherPharmacyDialog;

    @Override
    protected int layoutID()
    {
        return R.layout.medicationpharmacylist;
    }

    @Override
    public void onCreateInitialize(Bundle savedInstanceState)
    {
        super.onCreateInitialize(savedInstanceState);

        // getExtras() must be non-null here; a missing index extra reads as 0 and a missing flag
        // as false, per Bundle defaults.
        pharmacies = getIntent().getExtras().getParcelableArrayList(PHARMACIES_LIST);
        selectedPharmacyIndex = getIntent().getExtras().getInt(SELECTED_PHARMACY_INDEX);
        allowFreeTextPharmacy = getIntent().getExtras().getBoolean(ALLOW_FREE_TEXT_PHARMACY);
    }

    @Override
    protected void setupBasicLayout()
    {
        setTitle(CustomStrings.get(this, CustomStrings.StringType.MedicationsTitle));

        adapter = new MedRefillPharmaciesListAdapter(this, R.layout.medicationpharmacyrow, pharmacies, selectedPharmacyIndex, allowFreeTextPharmacy);

        ListView list = findViewById(R.id.medicationpharmacylist_list);
        list.setAdapter(adapter);
        list.setItemsCanFocus(true);
        list.setOnItemClickListener(this);
        // Scrolls so the preselected row sits at the top of the visible list.
        list.setSelectionFromTop(selectedPharmacyIndex, 0);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // Positions below the list size are real pharmacies; the only position at or past it is
        // the adapter's extra free-text row, which exists only when free text is allowed. With 3
        // pharmacies, for example, positions 0 to 2 return a choice and position 3 opens the
        // dialog.
        if (position < pharmacies.size()) {
            if (position != selectedPharmacyIndex) {
                selectedPharmacyIndex = position;

                // The adapter is updated too so its radio button stays in step with this field.
                adapter.setSelectedIndex(position);
                adapter.notifyDataSetChanged();
            }

            // The index is returned even when it equals the preselected one, so tapping the
            // current choice still confirms it.
            setResult(Activity.RESULT_OK, new Intent().putExtra(SELECTED_PHARMACY_INDEX, selectedPharmacyIndex));
            finish();
        }
        else {
            if (otherPharmacyDialog == null) {
                setupOtherPharmacyInputDialog();
            }

            otherPharmacyDialog.show();
        }
    }

    @Override
    protected boolean isDataReady()
    {
        // Nothing is loaded here, since this screen shows only what the intent extras carry, so
        // these data and instance-state hooks return false, null or do nothing.
        return false;
    }

    @Override
    protected boolean isDataDisplayed()
    {
        return false;
    }

    @Override
    protected void displayData()
    {
    }

    @Override
    protected void doLoad()
    {
    }

    @Override
    protected void packInstanceState(Bundle outState)
    {
    }

    @Override
    protected void unpackInstanceState(Bundle instanceState)
    {
    }

    @Override
    protected Object packNonConfigurationInstance()
    {
        return null;
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object lastObj)
    {
        return false;
    }

    private void setupOtherPharmacyInputDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(R.string.medicationrefill_otherPharmacyTitle);

        final EditText input = new EditText(this);
        input.setSingleLine(true);
        input.setHint(R.string.medicationrefill_otherPharmacyHint);
        // Gives the filter the 100-character limit and a message formatted with that same limit.
        input.setFilters( new InputFilter[] {new ToastingLengthFilter(this,
                OTHER_PHARMACY_LENGTH_MAX, getString(R.string.medicationrefill_otherPharmacyMaxlength, OTHER_PHARMACY_LENGTH_MAX))});
        builder.setView(input);

        // Add on click listeners for buttons
        builder.setPositiveButton(R.string.generic_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String text = input.getText().toString();
                addOtherPharmacyAndFinish(text);
            }
        });

        builder.setNegativeButton(R.string.generic_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Hide the soft keyboard when the dialog is cancelled
                InputMethodManager imm = (InputMethodManager) getSystemService(MedRefillPharmaciesListActivity.this.INPUT_METHOD_SERVICE);
                // Uses the input's window token so the keyboard raised for this dialog's field is
                // the one hidden.
                imm.hideSoftInputFromWindow(input.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        otherPharmacyDialog = builder.create();

        // Show the soft keyboard once the input gains focus
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus) {
                    // Forces the keyboard open once the field takes focus; otherPharmacyDialog is
                    // assigned just above, before the dialog can be shown, so it is non-null here.
                    otherPharmacyDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
    }

    private void addOtherPharmacyAndFinish(String otherPharmacy) {
        // Empty or whitespace-only text does nothing, so the dialog closes and the user stays on
        // the list.
        if (!WPString.isNullOrWhiteSpace(otherPharmacy)) {
            Pharmacy newPharm = new Pharmacy(otherPharmacy);
            // pharmacies is the same list the adapter holds, so this adds a row ahead of the
            // free-text row: with 3 pharmacies the new one lands at index 3 and the other row
            // moves to 4.
            pharmacies.add(newPharm);

            adapter.notifyDataSetChanged();
            selectedPharmacyIndex = pharmacies.size() - 1;
            Intent resultIntent = new Intent();
            resultIntent.putExtra(SELECTED_PHARMACY_INDEX, selectedPharmacyIndex);
            // The new pharmacy object is returned along with its index.
            resultIntent.putExtra(FREE_TEXT_PHARMACY, newPharm);
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }
    }
}
