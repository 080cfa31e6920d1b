/*
 * Binds each inpatient medication in the adapter's list to one list row. getView reuses a recycled
 * row when one is given and inflates the row layout otherwise. It then writes the medication name,
 * with its reasons appended when there are any, and shows or hides the description line depending
 * on the friendly drug name. Finally it sets the route icon.
 */
package org.lanvedor.myhealth.inpatient.medications;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import epic.mychart.android.library.R;

import java.util.List;

import org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientMedication;

/**
 * Custom ArrayAdapter used for displaying details of an inpatient's medications.
 */
public class InpatientMedicationsAdapter extends ArrayAdapter<OrionInpatientMedication> {
    /**
     * Default Constructor
     *
     * @param context              Context
     * @param resource             Resource
     * @param textViewResourceId   text view resource id
     * @param objects              list of medications
     */
    public InpatientMedicationsAdapter(@NonNull Context context, int resource, int textViewResourceId, @NonNull List<OrionInpatientMedication> objects){
        // The list given here becomes the ArrayAdapter's backing data, which getItem reads in
        // getView; resource and textViewResourceId go only to the superclass, because getView
        // inflates its own row layout.
        super(context, resource, textViewResourceId, objects);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent){
        // Inflate only when the list supplies no recycled row; attachToRoot is false so the parent
        // supplies layout params without the row being added to it here.
        if (convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.inpatient_medications_row, parent, false);
        }

        ImageView medIconImageView = convertView.findViewById(R.id.inpatient_med_icon);
        TextView nameTextView = convertView.findViewById(R.id.name_textview);
        TextView descrTextView = convertView.findViewById(R.id.descr_textview);
        OrionInpatientMedication orionInpatientMedication = getItem(position);
        String medName = orionInpatientMedication.getName();
        // When reasons exist, the text from getAllReasons is concatenated straight after the name
        // in one string, with nothing inserted between them.
        if(orionInpatientMedication.hasReasons()){
            nameTextView.setText(medName + orionInpatientMedication.getAllReasons());
        }
        else {
            nameTextView.setText(medName);
        }
        if (!orionInpatientMedication.getMedInfo().getDrugFriendlyName().equals("")){
            // A recycled row may have had its description hidden
            descrTextView.setVisibility(View.VISIBLE);
            descrTextView.setText(orionInpatientMedication.getMedInfo().getDrugFriendlyName());
        }
        else{
            // GONE also removes the line's space, so rows without a friendly name are shorter than
            // rows with one.
            descrTextView.setVisibility(View.GONE);
        }

        // The icon is set on every call, so a recycled row never keeps the previous medication's
        // icon.
        medIconImageView.setImageResource(orionInpatientMedication.getFriendlyRouteDrawableResourceId());

        return convertView;
    }
}
