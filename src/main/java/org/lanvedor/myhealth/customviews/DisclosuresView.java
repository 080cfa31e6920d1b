/*
 * Compound view that shows optional disclaimer text above a list of tappable disclosure links.
 * setupLayout clears any earlier links, hides the disclaimer when its text is empty, and for each
 * disclosure inflates a text view holding an HTML anchor built from the disclosure's document URL
 * and title. A null or empty disclosure array hides the list container.
 */
package org.lanvedor.myhealth.customviews;

import android.content.Context;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import epic.mychart.android.library.R;
import epic.mychart.utilities.SHCUtil;

import org.taltara.myhealth.orionapi.model.OrionDisclosure;

public class DisclosuresView extends LinearLayoutCompat {
    public DisclosuresView(Context context) {
        this(context, null);
    }

    public DisclosuresView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates with this view as parent, so the layout's children are attached directly;
        // vertical orientation stacks the disclaimer above the list.
        LayoutInflater.from(context).inflate(R.layout.disclosures_view, this);
        setOrientation(LinearLayout.VERTICAL);
    }

    public void setupLayout(String disclaimerText, OrionDisclosure[] disclosures) {
        TextView disclaimerTextView = findViewById(R.id.disclaimer_textview);
        LinearLayoutCompat linearLayout = findViewById(R.id.disclosures_linearlayout);
        // Clearing the old link views first lets setupLayout be called again without duplicating
        // entries.
        linearLayout.removeAllViews();

        if (!TextUtils.isEmpty(disclaimerText)) {
            disclaimerTextView.setText(disclaimerText);
        } else {
            disclaimerTextView.setVisibility(View.GONE);
        }

        if (disclosures != null && disclosures.length > 0) {
            for (OrionDisclosure orionDisclosure : disclosures) {
                TextView disclosureTextView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.disclosure_textview, null);

                // Construct a link with HTML
                Spannable link = SHCUtil.linkifyHtml("<a href=\"" + orionDisclosure.getDocumentUrl() + "\">" + orionDisclosure.getTitle() + "</a>", 1);

                // LinkMovementMethod makes the link spans react to taps; without it the anchor
                // text would show but do nothing.
                disclosureTextView.setMovementMethod(LinkMovementMethod.getInstance());
                disclosureTextView.setText(link);

                linearLayout.addView(disclosureTextView);
            }
        } else {
            linearLayout.setVisibility(View.GONE);
        }
    }
}
