/*
 * Shows a pain goal's information section: an optional link to the pain scale explanation, and the
 * goal's info HTML in a WebView. The about-scale text appears only when the goal has pain scale
 * items. Tapping it moves from the pain goal screen to the pain scale info screen, through the
 * navigation controller found from the tapped view. When the info has non-empty HTML, the title is
 * filled in and the HTML is wrapped in a styled page. Link taps in that page go to other apps
 * rather than loading in place.
 */
package org.lanvedor.myhealth.inpatient.patientgoals.goalviews;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.NavDirections;
import androidx.navigation.Navigation;

import epic.mychart.android.library.R;

import org.lanvedor.myhealth.inpatient.patientgoals.PainGoalFragmentDirections;
import org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientGoalInfo;
import org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientPainGoal;

public class PainInfoView extends LinearLayout {

    public PainInfoView(Context context) {
        this(context, null);
    }

    public PainInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.inpatient_goals_paininfo_view, this);
    }

    public void setupLayout(OrionInpatientPainGoal item) {
        TextView aboutScale = findViewById(R.id.aboutscale_textview);
        if (item.getPainScaleItems() != null && item.getPainScaleItems().length > 0) {
            aboutScale.setVisibility(VISIBLE);
            // Navigation.findNavController walks up from the tapped view and throws
            // IllegalStateException if no navigation host contains it.
            aboutScale.setOnClickListener(v -> {
                NavController navController = Navigation.findNavController(v);
                NavDirections action = PainGoalFragmentDirections.actionPainGoalFragmentToPainScaleInfoFragment();
                navController.navigate(action);
            });
        } else {
            aboutScale.setVisibility(GONE);
        }
        WebView htmlContentView = findViewById(R.id.html_content_view);
        OrionInpatientGoalInfo info = item.getInfo();
        // getHtml must not be null here, because equals is called on it. When there is no info,
        // only the WebView is hidden and the title keeps its layout state.
        if (info != null && !info.getHtml().equals("")) {
            TextView titleTextView = findViewById(R.id.title_textview);
            titleTextView.setVisibility(VISIBLE);
            titleTextView.setText(info.getTitle());
            // An icon id of 0 falls back to the clipboard icon.
            titleTextView.setCompoundDrawablesWithIntrinsicBounds(info.getIconId() != 0 ? info.getIconId() : R.drawable.ic_clipboard, 0, 0, 0);
            htmlContentView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            WebViewClient client = new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        getContext().startActivity(webIntent);
                    } catch (ActivityNotFoundException e) {
                        // No installed app handles this link; ignore it.
                    }
                    // Returning true tells the WebView the URL was handled, so the page never
                    // navigates itself, even when no app could open the link.
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                }
            };
            htmlContentView.setWebViewClient(client);
            // The fragment is wrapped in a full page whose CSS declares a font face, sets the body
            // font and text colour, and colours links without underline.
            String htmlData = "<html><head><style type=\"text/css\">@font-face {" +
                    "font-family: SourceSansPro-Semibold;" +
                    "src: url(\"fonts/SourceSansPro-Semibold.ttf\")" +
                    "} body {font-family:SourceSansPro-Regular;color:#333333} a{color:#007c92;text-decoration:none}" +
                    "</style></head><body>" + info.getHtml() + "</body></html>";
            // The base URL is null and the page is loaded as UTF-8 HTML from the string above.
            htmlContentView.loadDataWithBaseURL(null, htmlData, "text/html", "utf-8", null);
        } else {
            htmlContentView.setVisibility(GONE);
        }
    }
}
