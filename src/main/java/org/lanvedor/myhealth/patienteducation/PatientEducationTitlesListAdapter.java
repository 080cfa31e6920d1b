/*
 * Renders each encounter title row of the titles list through ListTextItemHolder. The main line is
 * a styled string of the title name and topic count in semibold, followed by a regular-weight
 * read-only label when the title is read only. The provider name, encounter date, a colored status
 * indicator and status text fill the other views. getHolder creates the holder type that
 * setViewFromHolder casts back to, so the two must change together.
 */
package org.lanvedor.myhealth.patienteducation;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;

import epic.mychart.android.library.R;
import epic.mychart.customadapters.ListTextItemAdapter;
import epic.mychart.customadapters.ListTextItemHolder;

import java.util.List;

import org.lanvedor.myhealth.SHCCustomFont;
import org.lanvedor.myhealth.patienteducation.pe_model.PatientEducationEncounterTitle;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.model.patienteducation.PatientEducationEnums;

/**
 * List Adapter with overriden HolderView methods for the
 * Patient Education Titles page
 */
public class PatientEducationTitlesListAdapter extends ListTextItemAdapter<PatientEducationEncounterTitle> {

    public PatientEducationTitlesListAdapter(Context context, List<PatientEducationEncounterTitle> data) {
        super(context, data);
    }

    @Override
    protected void setViewFromHolder(final int position,
                                     final PatientEducationEncounterTitle item,
                                     final Object holderObj,
                                     final Context context) {

        final ListTextItemHolder holder = (ListTextItemHolder) holderObj;

        SpannableStringBuilder builder = new SpannableStringBuilder();

        Typeface regularFont = SHCCustomFont.fromString("sanspro_regular", getContext());
        Typeface semiboldFont = SHCCustomFont.fromString("sanspro_semibold", getContext());

        // Set the title and topic count and make it semibold.
        int topicsSize = item.getEncounterTitle().getTopics().length;
        // For example, a title "Diabetes" with 3 topics yields "Diabetes (3)", which is 12
        // characters, so the semibold span below covers 0 to 12.
        builder.append(item.getEncounterTitle().getDisplayText() + " (" + String.valueOf(topicsSize) + ")");

        builder.setSpan(new SHCMiscUtilities.CustomTypefaceSpan(semiboldFont), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // If the title is read only
        // Add Read Only with regular font style right after the title
        if ( item.getEncounterTitle().isReadOnly() )
        {
            // Start is one past the current length, so the separating space stays outside both
            // spans. In the example the space sits at index 12 and the regular span starts at 13.
            int start = builder.length() + 1;
            builder.append(" ");
            builder.append(getContext().getResources().getString(R.string.read_only));
            builder.setSpan(new SHCMiscUtilities.CustomTypefaceSpan(regularFont), start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        holder.spannedText.setText(builder);

        // The styled line goes in spannedText, and the plain text view is hidden so that only one
        // title line shows.
        holder.spannedText.setVisibility(View.VISIBLE);
        holder.text.setVisibility(View.GONE);

        holder.detailedText.setText(item.getEncounterTitle().getProvider().getName());
        holder.date.setText(item.getEncounterInfo().getEncounterDate());

        // The status decides both the indicator color and its label, with red and "not started"
        // for any status not listed.
        PatientEducationEnums.PatientEducationStatus status = item.getEncounterTitle().getStatus();
        switch (status) {
            case NOT_STARTED:
                holder.indicator.setColor(getContext().getResources().getColor(R.color.shcRed));
                holder.itemStatusText.setText(getContext().getResources().getString(R.string.not_started));
                break;
            case COMPLETE:
                holder.indicator.setColor(getContext().getResources().getColor(R.color.shcGreen));
                holder.itemStatusText.setText(getContext().getResources().getString(R.string.complete));
                break;
            case IN_PROGRESS:
                holder.indicator.setColor(getContext().getResources().getColor(R.color.shcYellow));
                holder.itemStatusText.setText(getContext().getResources().getString(R.string.in_progress));
                break;
            default: // Default to Not started
                holder.indicator.setColor(getContext().getResources().getColor(R.color.shcRed));
                holder.itemStatusText.setText(getContext().getResources().getString(R.string.not_started));
        }

        // Read-only titles hide both status views, so the color and text set above are not seen
        // for them.
        holder.indicator.setVisibility(item.getEncounterTitle().isReadOnly() ? View.GONE : View.VISIBLE);
        holder.itemStatusText.setVisibility(item.getEncounterTitle().isReadOnly() ? View.GONE : View.VISIBLE);

    }

    @Override
    protected Object getHolder(View view) {
        return new ListTextItemHolder(view);
    }
}
