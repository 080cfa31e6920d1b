/*
 * Array-backed adapter for allergy names that keeps its own selection as a set of row positions
 * and draws each row's check box from that set. The choice mode given at construction decides how
 * updateSelection behaves. Single mode keeps exactly one row once one is picked, multiple mode
 * toggles rows independently, and any other mode replaces the selection but allows deselecting.
 * Rows show a change only after they are redrawn.
 */
package org.lanvedor.myhealth.echeckin.allergy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import epic.mychart.android.library.R;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AllergyListAdapter extends ArrayAdapter<String> {
    private final static String TAG = "AllergyListAdapter";

    private LayoutInflater mInflater;
    private boolean mIsRadioButton;
    private int mChoiceMode;
    /**
     * Holds row indexes, not items, so it refers to whatever item currently sits at each index.
     */
    private Set<Integer> mSelectedPositions = new HashSet<>();

    public AllergyListAdapter(Context context, List<String> allergyList, int choiceMode, boolean isRadioButton) {
        super(context, R.layout.add_allergy_item_view, allergyList);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mChoiceMode = choiceMode;
        mIsRadioButton = isRadioButton;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if(view == null) {
            view = mInflater.inflate(R.layout.add_allergy_item_view, parent, false);
        }

        String allergy  = getItem(position);
        TextView name = (TextView) view.findViewById(R.id.name);
        name.setText(allergy);

        CheckBox checkBox = (CheckBox)view.findViewById(R.id.select_button);
        // Sets the check state on every bind, so a recycled row never keeps the state of the row
        // it showed before.
        checkBox.setChecked(mSelectedPositions.contains(position));

        if (mIsRadioButton) {
            checkBox.setButtonDrawable(R.drawable.radiobtn_selector_big);
        }

        return view;
    }

    public void updateSelection(int position) {

        // Example: with row 2 selected, tapping 2 keeps it in single mode but removes it
        // otherwise. Tapping 5 adds 5 alongside 2 in multiple mode, and replaces 2 with 5 in any
        // other mode.
        if( mSelectedPositions.contains(position) ) {
            if (mChoiceMode != ListView.CHOICE_MODE_SINGLE) {
                mSelectedPositions.remove(position);
            }
        } else {
            if( mChoiceMode != ListView.CHOICE_MODE_MULTIPLE) {
                mSelectedPositions.clear();
            }
            mSelectedPositions.add(position);
        }
    }

    public void clearChoices() {
        mSelectedPositions.clear();
    }

    public int getCheckedCount() {
        return mSelectedPositions.size();
    }

    public int getSelectedPosition() {
        int position = -1;

        // Returns -1 in multiple mode or when nothing is selected; in single mode with row 4
        // selected it returns 4.
        if (mChoiceMode != ListView.CHOICE_MODE_MULTIPLE && mSelectedPositions.size() == 1) {
            Iterator<Integer> itr = mSelectedPositions.iterator();
            if (itr.hasNext())
            {
                position = itr.next();
            }
        }

        return position;
    }

}
