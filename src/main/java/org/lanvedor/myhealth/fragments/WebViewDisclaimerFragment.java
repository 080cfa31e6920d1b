/*
 * Shows a web page as a full-screen dialog with a title, an optional close control and an optional
 * bottom button, which both dismiss it. Settings come from WebViewDisclaimerFragmentArgs read from
 * the fragment arguments. Links tapped in the page open in an outside app rather than in the
 * dialog. A main-page HTTP error swaps the page for an error message. On any dismissal, a named
 * show-once preference, if one is given, is set to false.
 */
package org.lanvedor.myhealth.fragments;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import epic.mychart.android.library.R;
import epic.mychart.utilities.Storage;

public class WebViewDisclaimerFragment extends DialogFragment {

    private String mShowOncePrefKeyName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.Theme_AppCompat_Dialog_FullScreen);
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        return inflater.inflate(R.layout.webview_disclaimer_fragment, container, false);
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState ) {
        super.onViewCreated(view, savedInstanceState);

        Window dialogWindow = requireDialog().getWindow();
        if (dialogWindow != null) {
            // Custom enter and exit animations apply only when the dialog has a window.
            dialogWindow.setWindowAnimations(R.style.EDWelcomeScreenAnimation);
        }

        WebViewDisclaimerFragmentArgs args = WebViewDisclaimerFragmentArgs.fromBundle(requireArguments());
        String title = args.getTitle();
        String positiveButtonText = args.getBottomButtonTitle();
        boolean showCloseButton = args.getShowCloseButton();
        String url = args.getUrl();
        // Kept in a field because onDismiss needs it after this method returns.
        mShowOncePrefKeyName = args.getShowOncePrefKeyName();

        TextView titleTextView = view.findViewById(R.id.title_textview);
        titleTextView.setText(title);

        View bottomView = view.findViewById(R.id.bottom_view);
        // An empty or null button title hides both the bottom bar and its divider.
        if (!TextUtils.isEmpty(positiveButtonText)) {
            TextView bottomButtonTextView = view.findViewById(R.id.bottom_button_title);
            bottomButtonTextView.setText(positiveButtonText);
            bottomView.setOnClickListener(v -> dismiss());
        } else {
            bottomView.setVisibility(View.GONE);
            view.findViewById(R.id.dividerView).setVisibility(View.GONE);
        }

        TextView closeButton = view.findViewById(R.id.close_textview);
        if (showCloseButton) {
            closeButton.setOnClickListener(v -> dismiss());
        } else {
            closeButton.setVisibility(View.GONE);
        }

        View loadingView = view.findViewById(R.id.loading_view);
        TextView errorTextView = view.findViewById(R.id.error_textview);

        WebView webView = view.findViewById(R.id.webView);
        // JavaScript is enabled so that pages needing scripts can render.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // only an error on the main page request replaces the page with the error text
                if (request.getUrl().toString().equals(view.getUrl())) {
                    loadingView.setVisibility(View.GONE);
                    webView.setVisibility(View.GONE);
                    errorTextView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String destinationUrl = request.getUrl().toString();
                if (!TextUtils.isEmpty(destinationUrl)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(destinationUrl));
                    try {
                        requireActivity().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // no installed app handles this link, so it is ignored
                    }
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingView.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(url);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Back-press, close and bottom-button dismissals all reach here and write false under the
        // given key; no key means no write.
        if (!TextUtils.isEmpty(mShowOncePrefKeyName)) {
            Storage.setApplicationBoolean(mShowOncePrefKeyName, false);
        }
    }
}
