package epic.mychart.insurance;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.MyChartActivity;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.utilities.WPUtil;
import epic.mychart.utilities.WPWeb;

import java.util.Locale;

/**
 * A fragment to display the HTML contents of an ID card in a WebView
 */
public class IDCardFragment extends Fragment {

    protected static final String FRAGMENT_NAME = "IDCardFragment";
    private MyChartActivity host;

    private String htmlContent;


    // Factory method to create a new IDCardFragment
    public static IDCardFragment newInstance(String coverageId, String htmlContent) {
        // Data travels in the arguments bundle, which the framework keeps when it re-creates the
        // fragment. A null htmlContent means the fragment will fetch the card by id.
        IDCardFragment f = new IDCardFragment();

        Bundle args = new Bundle();
        args.putString(CoverageDetailsActivity.COVERAGE_ID_BUNDLE_KEY, coverageId);
        args.putString(CoverageDetailsActivity.COVERAGE_ID_CARD_HTML_BUNDLE_KEY, htmlContent);
        f.setArguments(args);

        return f;
    }

    // Callback called when the fragment is attached to an activity to get the host control back.
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails at attach time, because host is used for failure handling, intent checks and
        // toasts.
        if (!(activity instanceof MyChartActivity)) {
            throw new ClassCastException("This fragment must be hosted in a MyChartActivity "
                    + "activity.");
        }

        host = (MyChartActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A retained fragment skips onCreate after rotation but still gets onAttach, onCreateView
        // and onActivityCreated, which rebuild the view and re-read the arguments.
        super.onCreate(savedInstanceState);

        // Keep this fragment across configuration changes of the activity
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_coverageidcard, container, false);

        // Set the webview to not visible
        View wv = view.findViewById(R.id.wp_idCard);
        // The web view stays hidden, with the loading indicator shown, until displayData has HTML.
        wv.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Use the HTML from the arguments if present, otherwise fetch it
        htmlContent = this.getArguments().getString(CoverageDetailsActivity.COVERAGE_ID_CARD_HTML_BUNDLE_KEY);
        // No HTML was passed in, so the card is loaded from the service by coverage id.
        if (htmlContent == null) {
            getIDCard(this.getArguments().getString(CoverageDetailsActivity.COVERAGE_ID_BUNDLE_KEY));
        }
        else {
            displayData();
        }

    }

    /**
     * Call service for an ID card and save the result HTML
     * @param coverageId the coverage id to get the ID card of
     */
    private void getIDCard(String coverageId) {
        InsuranceService.getIDCard(coverageId, new InsuranceService.GetIDCardListener() {
            @Override
            public void onIDCardLoaded(IDCard card) {
                htmlContent = card.getHTML();
                displayData();

            }

            @Override
            public void onLoadFailed(WPCallInformation callInfo) {
                host.handleFailedTask(callInfo, true);
            }
        });
    }

    /**
     * Stops the loader and displays the HTML content
     */
    private void displayData() {
        // Hide the loading indicator
        getView().findViewById(R.id.Loading_Container).setVisibility(View.GONE);

        // Make the webview visible
        WebView wv = (WebView) getView().findViewById(R.id.wp_idCard);
        wv.setVisibility(View.VISIBLE);
        setupWebView(wv);
    }

    /**
     * Sets the webviewClient and implements some overrides
     * @param wv the webview to configure
     */
    private void setupWebView(WebView wv) {
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // tel: links open the dialer when an app can take them, otherwise a toast is
                // shown. Locale.US keeps the lowercasing stable in locales with other casing rules
                // for i.
                if (url.toLowerCase(Locale.US).startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    if (WPUtil.isIntentSafe(host, intent)) {
                        startActivity(intent);
                    }
                    else {
                        Toast.makeText(host, R.string.wp_generic_toast_nophoneavailable,
                                Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    // Every other link opens in a browser, outside this WebView.
                    WPWeb.launchBrowser(getActivity(), url);
                }
                // Returning true stops the WebView from loading any link itself.
                return true;
            }
        });

        wv.getSettings().setJavaScriptEnabled(true);
        wv.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);
    }


}
