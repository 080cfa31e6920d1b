/*
 * Binds each topic of a title to a list row with styled title text, a provider line, a date and a
 * status indicator. The title text joins the topic text and its point count under a bold span, and
 * read-only topics get a regular-weight read-only label after it. The topic status picks the
 * indicator colour and label, and read-only topics hide both. The provider name and date are the
 * same for every row and are fixed at construction.
 */
package org.lanvedor.myhealth.patienteducation;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;

import androidx.annotation.NonNull;

import epic.mychart.android.library.R;
import epic.mychart.customadapters.ListTextItemAdapter;
import epic.mychart.customadapters.ListTextItemHolder;

import java.util.ArrayList;

import org.lanvedor.myhealth.SHCCustomFont;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.model.patienteducation.OrionPatientEducationEncounterTopic;
import org.taltara.myhealth.orionapi.model.patienteducation.PatientEducationEnums;

public class PatientEducationTopicsListAdapter extends ListTextItemAdapter<OrionPatientEducationEncounterTopic> {

    /**
     * Shown unchanged on every row as the detail text and the date.
     */
    String providerName, date;
    public PatientEducationTopicsListAdapter(@NonNull Context context, ArrayList<OrionPatientEducationEncounterTopic> arrayList, String providerName, String date) {
        super(context, arrayList);
        this.providerName = providerName;
        this.date = date;
    }

    @Override
    protected void setViewFromHolder(int position, OrionPatientEducationEncounterTopic title, Object holder, Context context) {
        ListTextItemHolder textItemHolder = (ListTextItemHolder) holder;
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        Typeface regularTypeface = SHCCustomFont.fromString("sanspro_regular", getContext());
        Typeface boldTypeface = SHCCustomFont.fromString("sanspro_semibold", getContext());
        // Needs getPoints to return an array; its length is the count shown in brackets.
        int pointsCount = title.getPoints().length;
        spannableStringBuilder.append(title.getDisplayText() + " ("+ String.valueOf(pointsCount) +")");
        SHCMiscUtilities.CustomTypefaceSpan boldSpan = new SHCMiscUtilities.CustomTypefaceSpan(boldTypeface);

        //Making the title part of spannable string bold
        spannableStringBuilder.setSpan(boldSpan, 0, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (title.isReadOnly()) {
            //Making the part of read only string regular
            int start = spannableStringBuilder.length() + 1;
            spannableStringBuilder.append(" ").append(getContext().getResources().getString(R.string.read_only));
            int end = spannableStringBuilder.length();
            SHCMiscUtilities.CustomTypefaceSpan regularSpan = new SHCMiscUtilities.CustomTypefaceSpan(regularTypeface);
            spannableStringBuilder.setSpan(regularSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textItemHolder.spannedText.setText(spannableStringBuilder);
        // The spanned text view takes the place of the plain text view, which is hidden.
        textItemHolder.spannedText.setVisibility(View.VISIBLE);
        textItemHolder.text.setVisibility(View.GONE);
        textItemHolder.detailedText.setText(providerName);
        textItemHolder.date.setText(date);

        PatientEducationEnums.PatientEducationStatus status = title.getStatus();
        switch (status) {
            case COMPLETE:
                // Each case sets both the colour and the label, so a row never keeps the values of
                // an earlier bind.
                textItemHolder.indicator.setColor(getContext().getResources().getColor(R.color.shcGreen));
                textItemHolder.itemStatusText.setText(getContext().getResources().getString(R.string.complete));
                break;
            case IN_PROGRESS:
                textItemHolder.indicator.setColor(getContext().getResources().getColor(R.color.shcYellow));
                textItemHolder.itemStatusText.setText(getContext().getResources().getString(R.string.in_progress));
                break;
            case NOT_STARTED:
            // NOT_STARTED and any other status share the red indicator and the not-started label.
            default:
                textItemHolder.indicator.setColor(getContext().getResources().getColor(R.color.shcRed));
                textItemHolder.itemStatusText.setText(getContext().getResources().getString(R.string.not_started));
                break;
        }

        //If topic is readonly then hide the indicator and status
        int visibility = title.isReadOnly() ? View.GONE : View.VISIBLE;
        textItemHolder.indicator.setVisibility(visibility);
        textItemHolder.itemStatusText.setVisibility(visibility);
    }

    @Override
    protected Object getHolder(View view) {
        return new ListTextItemHolder(view);
    }
}
