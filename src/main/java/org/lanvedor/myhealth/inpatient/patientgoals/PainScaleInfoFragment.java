/*
 * Shows the pain scale legend. It reads the pain scale items from the pain goal and writes up to
 * four of them, in array order, into four fixed text views, each with its own color. setupText
 * builds each line as the item's name in semibold and the given color, then a space, then the
 * description in the regular face.
 */
package org.lanvedor.myhealth.inpatient.patientgoals;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.fragments.MyChartFragment;

import org.lanvedor.myhealth.SHCCustomFont;
import org.lanvedor.myhealth.inpatient.InpatientDataManager;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientPainScaleItem;

public class PainScaleInfoFragment extends MyChartFragment {

    public PainScaleInfoFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pain_scale_info_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView noPainTextView = view.findViewById(R.id.nopain_textview);
        TextView minorPainTextView = view.findViewById(R.id.minorpain_textview);
        TextView moderatePainTextView = view.findViewById(R.id.moderatepain_textview);
        TextView severePainTextView = view.findViewById(R.id.severetepain_textview);

        // Items map to views by position only. Items past index 3 are ignored, and with fewer than
        // four items the unused views keep whatever text the layout gave them.
        OrionInpatientPainScaleItem[] painScaleItems = InpatientDataManager.getInstance().getPainGoal().getPainScaleItems();
        for (int i = 0; i < painScaleItems.length; i++) {
            switch (i) {
                case 0: //index 0 = no pain
                    setupText(noPainTextView, R.color.noPainColor, painScaleItems[i]);
                    break;
                case 1: //index 1 = minor pain
                    setupText(minorPainTextView, R.color.minorPainColor, painScaleItems[i]);
                    break;
                case 2: //index 2 = moderate pain
                    setupText(moderatePainTextView, R.color.moderatePainColor, painScaleItems[i]);
                    break;
                case 3: //index 3 = severe pain
                    setupText(severePainTextView, R.color.severePainColor, painScaleItems[i]);
                    break;
            }
        }
    }

    private void setupText(TextView setupView, int colorId, OrionInpatientPainScaleItem painScaleItem) {
        String name = painScaleItem.getName();
        String description = painScaleItem.getDescription();

        // Both typefaces are looked up by name on every call, once per pain scale row.
        Typeface semibold = SHCCustomFont.fromString("sanspro_semibold", requireContext());
        Typeface regular = SHCCustomFont.fromString("sanspro_regular", requireContext());
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(name);
        //Setting the color and semibold font
        builder.setSpan(new SHCMiscUtilities.CustomTypefaceSpan(semibold), 0, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(colorId)), 0, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        //append the rest
        builder.append(" ");
        // i marks where the description starts. With "Mild", i is 5, and the description "Some
        // pain" gets the regular span over 5..14. The space at index 4 has neither typeface span.
        int i = builder.length();
        builder.append(description);
        //regular text for the rest
        builder.setSpan(new SHCMiscUtilities.CustomTypefaceSpan(regular), i, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        //set the customized text
        setupView.setText(builder);
    }


}
