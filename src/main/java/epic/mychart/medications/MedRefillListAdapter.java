/*
 * Binds MedicationForRefill items to medicationrefillrow rows that show a name, detail text,
 * refill text and a selection checkbox. Rows are reused through a ViewHolder stored in the view's
 * tag, so findViewById runs only when a row is first inflated.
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

public class MedRefillListAdapter extends ArrayAdapter<MedicationForRefill> {

    /**
     * This is the same list instance handed to the superclass, so selection changes made on its
     * items show up on the next getView.
     */
    private final ArrayList<MedicationForRefill> items;
    private final Context ctx;

    public MedRefillListAdapter(Context context, int textViewResourceId, ArrayList<MedicationForRefill> objects) {
        super(context, textViewResourceId, objects);
        this.items = objects;
        this.ctx = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Always inflates medicationrefillrow, whatever resource id was given to the
            // constructor; attachToRoot false lets the ListView attach the row itself.
            convertView = inflater.inflate(R.layout.medicationrefillrow, parent, false);

            holder = new ViewHolder();

            holder.text = (TextView) convertView.findViewById(R.id.medicationrefillrow_text);
            holder.detailedText = (TextView) convertView.findViewById(R.id.medicationrefillrow_detailedText);
            holder.detailedText.setVisibility(View.VISIBLE);
            holder.refillsRemaining = (TextView) convertView.findViewById(R.id.medicationrefillrow_refillsRemaining);
            holder.refillsRemaining.setVisibility(View.VISIBLE);
            holder.selectCheckBox = (CheckBox) convertView.findViewById(R.id.medicationrefillrow_selectCheckBox);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        MedicationForRefill med = items.get(position);
        holder.text.setText(med.getName());
        holder.detailedText.setText(med.getDetailedText());
        holder.refillsRemaining.setText(med.getRefillText());
        // Set on every bind so a recycled row never keeps the checkbox state of the medication it
        // showed before.
        holder.selectCheckBox.setChecked(med.isSelected());

        return convertView;
    }

    /**
     * Caches a row's child views; one instance lives in each inflated row's tag.
     */
    static class ViewHolder {
        TextView text;
        TextView detailedText;
        TextView refillsRemaining;
        CheckBox selectCheckBox;
    }
}
