/*
 * Shows the Learn More details of a discharge plan, received as a navigation argument, in two
 * WebViews. The first renders the plan's what-to-expect HTML, and the second renders its
 * additional resources as a bulleted list of links. Both wrap their content in the same STYLING
 * head and load with the assets folder as the base URL.
 */
package org.lanvedor.myhealth.inpatient.dischargeplan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import epic.mychart.android.library.R;
import epic.mychart.fragments.MyChartFragment;

import org.lanvedor.myhealth.SHCLogEventWebViewClient;
import org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientDischargePlan;
import org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientDischargePlanAdditionalResource;

public class DischargePlanLearnMoreFragment extends MyChartFragment {

    private static final String STYLING = "<head><style type=\"text/css\">@font-face {font-family: SourceSansPro-Regular;"+
            "src: url(\"fonts/SourceSansPro-Regular.ttf\")} @font-face {font-family: SourceSansPro-Semibold;"+
            "src: url(\"fonts/SourceSansPro-Semibold.ttf\")} body {font-family:SourceSansPro-Regular;"+
            "color:#333333;font-size:18px} a{font-family:SourceSansPro-Semibold;color:#007c92;text-decoration:none}"+
            "</style></head>";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.inpatient_discharge_plan_learn_more_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // requireArguments throws IllegalStateException if the fragment was started without
        // arguments.
        DischargePlanLearnMoreFragmentArgs args =
                DischargePlanLearnMoreFragmentArgs.fromBundle(requireArguments());
        OrionInpatientDischargePlan orionDischargePlan = args.getOrionDischargePlan();

        WebView whatToExpectWebView = view.findViewById(R.id.what_to_expect_webview);
        whatToExpectWebView.setVerticalScrollBarEnabled(false);
        // The plan text is placed as raw HTML inside the body, so its markup is rendered rather
        // than shown as text.
        whatToExpectWebView.loadDataWithBaseURL(
                "file:///android_asset/",
                "<html>" + STYLING + "<body>" +
                        orionDischargePlan.getWhatToExpect() + "</body></html>",
                "text/html", "utf-8", null);

        WebView additionalResourceWebView = view.findViewById(R.id.additional_resource_webview);
        additionalResourceWebView.setVerticalScrollBarEnabled(false);
        // Only this WebView gets the custom client, so link taps in the resource list are handled
        // through it.
        additionalResourceWebView.setWebViewClient(new SHCLogEventWebViewClient() {
        });
        StringBuilder htmlLinks = new StringBuilder(
                "<html>" + STYLING + "<body><ul>");
        // Each resource becomes one list item whose link text is its name and whose target is its
        // URL; an empty array yields an empty list.
        for (OrionInpatientDischargePlanAdditionalResource res : orionDischargePlan.getAdditionalResources()) {
            htmlLinks.append("<li><a href=\"")
                    .append(res.getUrl())
                    .append("\">")
                    .append(res.getName())
                    .append("</a></li>");
        }
        htmlLinks.append("</ul></body></html>");
        additionalResourceWebView.loadDataWithBaseURL(
                "file:///android_asset/", htmlLinks.toString(), "text/html", "utf-8", null);
    }
}
