/*
 * Shows each OrionPrescription of a renewal list as a row with the medicine name and a checkbox
 * that mirrors the prescription's selected flag. getView reuses recycled rows through a view
 * holder kept in the row's tag, and it uses the row layout and holder type of
 * MedRefillListAdapter.
 */
package epic.mychart.medications;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import epic.mychart.android.library.R;

import java.util.ArrayList;

import org.taltara.myhealth.orionapi.model.medications_pharmacies.OrionPrescription;

public class SHCMedsRenewalListAdapter extends ArrayAdapter<OrionPrescription> {
    /**
     * Keeps its own reference to the list handed to the superclass, so getView reads the same
     * items the adapter was built with.
     */
    private final ArrayList<OrionPrescription> items;
    private final Context ctx;

    public SHCMedsRenewalListAdapter(Context context, int textViewResourceId, ArrayList<OrionPrescription> items) {
        super(context, textViewResourceId, items);
        this.items = items;
        ctx = context;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MedRefillListAdapter.ViewHolder holder = null;
        View vi = convertView;

        // A row is inflated only when no recycled view is offered; the holder stored as the tag
        // spares the findViewById lookups on every later reuse.
        if (vi == null) {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.medicationrefillrow, parent, false);

            holder = new MedRefillListAdapter.ViewHolder();
            holder.text = (TextView) vi.findViewById(R.id.medicationrefillrow_text);
            holder.selectCheckBox = (CheckBox) vi.findViewById(R.id.medicationrefillrow_selectCheckBox);
            vi.setTag(holder);
        } else{
            holder = (MedRefillListAdapter.ViewHolder) vi.getTag();
        }

        OrionPrescription prescription = items.get(position);
        MedicationUtil.setDisplayMedicineName(getContext(), prescription, holder.text);
        // Set on every bind because a reused row still carries the checkbox state of the
        // prescription it showed before.
        holder.selectCheckBox.setChecked(prescription.isSelected());

        return vi;
    }

    static class ViewHolder {
        TextView text;
        TextView detailedText;
        TextView refillsRemaining;
        CheckBox selectCheckBox;
    }

}
