/*
 * Supplies ListView rows for a list of pharmacies. Each pharmacy row shows name, address and
 * hours, with a radio button that is checked at the selected index. When free text is allowed, one
 * trailing row for entering another pharmacy is added. getCount and getItemViewType add and
 * identify that row at position items.size(), and getView passes each position to one of two row
 * builders. The list is held by reference, so items the owner appends appear after
 * notifyDataSetChanged.
 */
package epic.mychart.medications;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.utilities.WPString;

import java.util.ArrayList;

public class MedRefillPharmaciesListAdapter extends ArrayAdapter<Pharmacy>
{
    /**
     * Row types; getViewTypeCount must cover every value getItemViewType returns, so that recycled
     * views are only reused for rows of the same layout.
     */
    private static final int TYPE_PHARMACY = 0;
    private static final int TYPE_SELECT_OTHER = 1;

    private final Context ctx;
    private final ArrayList<Pharmacy> items;
    private int selectedIndex;
    private boolean allowFreeTextPharmacy;

    public MedRefillPharmaciesListAdapter(Context context, int textViewResourceId, ArrayList<Pharmacy> objects, int selectedIndex, boolean allowFreeTextPharmacy)
    {
        // The resource id goes to the superclass, but getView is overridden, so rows come from the
        // layouts inflated below.
        super(context, textViewResourceId, objects);

        ctx = context;
        items = objects;
        this.selectedIndex = selectedIndex;
        this.allowFreeTextPharmacy = allowFreeTextPharmacy;
    }

    @Override
    public int getViewTypeCount()
    {
        // There are two types only when the trailing row exists; otherwise every position is a
        // pharmacy.
        return allowFreeTextPharmacy ? 2 : 1;
    }

    @Override
    public int getCount() {
        return allowFreeTextPharmacy ? (items.size() + 1) : items.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        // Only the position just past the last pharmacy is the other row, and it is requested only
        // when getCount includes it.
        return position == items.size() ? TYPE_SELECT_OTHER : TYPE_PHARMACY;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        
        switch (getItemViewType(position))
        {
            case TYPE_PHARMACY:
                view = getPharamcyRowView(position, view, parent);
                break;
            case TYPE_SELECT_OTHER:
                view = getSelectOtherRowView(position, view, parent);
                break;
        }

        return view;
    }
    
    private View getPharamcyRowView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;

        Pharmacy row;
        // A fresh row is inflated once and its child views are cached in a ViewHolder tag, so
        // recycled rows skip the lookups.
        if (view == null)
        {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.medicationpharmacyrow, parent, false);

            ViewHolder holder = new ViewHolder();
            holder.text = (TextView)view.findViewById(R.id.medicationpharmacyrow_text);
            holder.detailedText = (TextView)view.findViewById(R.id.medicationpharmacyrow_detailedText);
            holder.hours = (TextView)view.findViewById(R.id.medicationpharmacyrow_hours);
            holder.selectRadioButton = (RadioButton)view.findViewById(R.id.medicationpharmacyrow_selectRadioButton);

            view.setTag(holder);
        }

        ViewHolder holder = (ViewHolder)view.getTag();

        row = items.get(position);

        holder.text.setText(row.getName());
        holder.detailedText.setText(row.getAddress());

        String hours = row.getHours();
        // Hours that are empty or only whitespace are replaced by a fixed placeholder string.
        if (WPString.isNullOrWhiteSpace(hours))
        {
            hours = ctx.getString(R.string.medicationrefill_noPharmacyHour);
        }
        holder.hours.setText(hours);

        // Set on every bind, so a recycled row that was checked is cleared when it is reused at
        // another position.
        holder.selectRadioButton.setChecked(position == selectedIndex);

        return view;
    }

    private View getSelectOtherRowView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        // This row has no data to bind, so a recycled view is returned unchanged.
        if (view == null)
        {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.medicationpharmacyfreetextrow, parent, false);
        }

        return view;
    }

    public int getSelectedIndex()
    {
        return selectedIndex;
    }

    public void setSelectedIndex(int value)
    {
        // Only stores the index; the caller must call notifyDataSetChanged to redraw the radio
        // buttons.
        selectedIndex = value;
    }

    public boolean isAllowFreeTextPharmacy() {
        return allowFreeTextPharmacy;
    }

    public void setAllowFreeTextPharmacy(boolean allowFreeTextPharmacy) {
        this.allowFreeTextPharmacy = allowFreeTextPharmacy;
    }

    static class ViewHolder
    {
        TextView text;
        TextView detailedText;
        TextView hours;
        RadioButton selectRadioButton;
    }

}
