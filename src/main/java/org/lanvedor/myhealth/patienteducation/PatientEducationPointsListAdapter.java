/*
 * Fills one list row per education point with its text and a state icon, chosen from the point's
 * response and from whether the row is the current point. Accepted and not-accepted points get a
 * check or question image and hide the number view. Unknown points keep the layout's own image,
 * tinted red or light gray, and show a one-based number. The current index comes from the
 * constructor and is compared with each row's position.
 */
package org.lanvedor.myhealth.patienteducation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import epic.mychart.android.library.R;

import java.util.ArrayList;

import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.model.patienteducation.OrionPatientEducationEncounterPoint;

/**
 * Adapter for the points within a topic of an encounter
 */
public class PatientEducationPointsListAdapter extends ArrayAdapter<OrionPatientEducationEncounterPoint> {

    /**
     * mCurrentPointIndex is the row position drawn as selected: it gets the selected check or
     * question icon, or the red tint for an unknown point.
     */
    int mCurrentPointIndex, mFirstNotStartedIndex;

    // Basic ArrayAdapter with added capability to evaluate the "current" point
    public PatientEducationPointsListAdapter(Context context, ArrayList<OrionPatientEducationEncounterPoint> points,
                                              int currentPointIndex, int notStartedIndex ) {
        super(context, R.layout.patienteducation_point_listview_row, points);

        mCurrentPointIndex      = currentPointIndex;
        mFirstNotStartedIndex   = notStartedIndex;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Each call inflates a new row rather than using convertView. Every row therefore starts
        // from the layout's own image and number view, and any recoloring below acts on that row's
        // drawable.
        View _view = LayoutInflater.from(getContext()).
                inflate(R.layout.patienteducation_point_listview_row,
                        parent, false);

        // Get the data object for this position in the list
        OrionPatientEducationEncounterPoint point = getItem(position);

        ImageView stateImageView = _view.findViewById(R.id.point_state_indicator);
        TextView pointName = _view.findViewById(R.id.point_name);
        pointName.setText(point.getDisplayText());

        TextView positionTxt = _view.findViewById(R.id.image_viewtext);

        // Depending on the user's action (or not) on the point, switch to the appropriate icon
        switch (point.getResponse()){
            case ACCEPTED:
                if (position == mCurrentPointIndex) {
                    stateImageView.setImageResource(R.drawable.icn_check_selected);
                }
                else{
                    stateImageView.setImageResource(R.drawable.icn_check_unselected);
                }

                positionTxt.setVisibility(View.GONE);
                break;
            case NOT_ACCEPTED:
                if (position == mCurrentPointIndex) {
                    stateImageView.setImageResource(R.drawable.icn_question_selected);
                }
                else {
                    stateImageView.setImageResource(R.drawable.icn_question_unselected);
                }

                positionTxt.setVisibility(View.GONE);
                break;
            case UNKNOWN:{
                // The image is shared, so it is recolored dynamically based on the condition
                int nColor;
                // Takes the drawable the layout already placed in this row, so only its color
                // changes and not the image itself.
                Drawable mDrawable = stateImageView.getDrawable();

                if (position == mCurrentPointIndex) {
                    nColor = ContextCompat.getColor(getContext(), R.color.shcRed);
                    SHCMiscUtilities.colorifyImage(nColor, mDrawable);
                    stateImageView.setImageDrawable(mDrawable);
                }
                else {
                    nColor = ContextCompat.getColor(getContext(), R.color.navbutton_LightGray);
                    SHCMiscUtilities.colorifyImage(nColor, mDrawable);
                    stateImageView.setImageDrawable(mDrawable);
                }

                // Position is zero-based, so the first row shows 1 and the fifth shows 5.
                positionTxt.setText(String.valueOf(position + 1));
                positionTxt.setVisibility(View.VISIBLE);
                break;
            }
        }

        return _view;
    }
}
