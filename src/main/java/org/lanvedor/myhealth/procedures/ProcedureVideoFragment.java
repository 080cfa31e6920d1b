/*
 * Plays a fixed procedure video in a WebView and shows an error message instead if the page itself
 * fails to load. streamVideo wires the WebView. Its client records an HTTP error on the main page,
 * and when the page finishes it picks which of the two views is visible. Links followed from the
 * page leave the app, and the chrome client handles the player's full-screen mode. Full screen
 * moves the player's view into a full-screen dialog and forces landscape, and leaving full screen
 * restores portrait.
 */
package org.lanvedor.myhealth.procedures;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.fragments.MyChartFragment;

public class ProcedureVideoFragment extends MyChartFragment {
    private WebView mWebView;
    private TextView mErrorTextView;
    /**
     * streamVideo loads this address each time the view is created.
     */
    private static final String PROCEDURE_VIDEO_URL = "https://www.youtube.com/embed/PcFzUqHjaXI?autoplay=1&rel=0";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.procedure_video_fragment, container, false);

        mWebView = view.findViewById(R.id.procedure_video_webview);
        mErrorTextView = view.findViewById(R.id.procedure_video_error_textview);
        // Runs only after both views are found, because streamVideo and its callbacks use the two
        // fields.
        streamVideo();

        return view;
    }

    private void streamVideo() {
        mWebView.setWebViewClient(new WebViewClient() {
            // Shared by the two callbacks of this client: an HTTP error sets it, and a finished
            // page reads it.
            boolean hasError = false;

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request,
                                            WebResourceResponse errorResponse) {
                // Only an error on the main page's own URL counts. Failures of images, scripts or
                // other subresources leave the video showing.
                if (view.getUrl().equalsIgnoreCase(request.getUrl().toString()))
                {
                    hasError = true;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs for each finished page load, so the visible view follows whatever hasError
                // holds at that moment.
                updateComponentsUponVideoLoad(hasError);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link followed from the page opens in an outside app, and returning true
                // keeps the WebView on the video. A link no installed app handles is ignored.
                try {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    // nothing opens it
                }
                return true;
            }
        });

        mWebView.setWebChromeClient(new CustomWebChromeClient());

        // Uses cached resources whenever they exist, even if stale, and goes to the network only
        // when they don't.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // Turns on JavaScript for the embedded player page.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(PROCEDURE_VIDEO_URL);
    }

    private void updateComponentsUponVideoLoad(boolean hasError)
    {
        if (hasError)
        {
            mWebView.setVisibility(View.GONE);
            mErrorTextView.setVisibility(View.VISIBLE);
        }
        else
        {
            mWebView.setVisibility(View.VISIBLE);
            mErrorTextView.setVisibility(View.GONE);
        }
    }

    private class CustomWebChromeClient extends WebChromeClient {
        private Dialog customDialog;

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            // requireActivity throws if the fragment is no longer attached. Landscape stays forced
            // until onHideCustomView or a cancel of the dialog sets portrait again.
            requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );

            // Places the player's full-screen view in a dialog with a black, title-less,
            // full-screen theme, outside the fragment's own layout.
            customDialog = new Dialog(requireActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            // A back press cancels the dialog. Portrait is restored, and the callback tells the
            // WebView that its custom view is gone.
            customDialog.setOnCancelListener(dialog -> {
                requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                callback.onCustomViewHidden();
            });
            customDialog.addContentView(view, params);
            customDialog.show();

        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Dismissing the dialog does not run its cancel listener, so portrait is set directly
            // here.
            customDialog.dismiss();
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            // A 1×1 fully transparent bitmap, so no default poster graphic is drawn before the
            // video plays.
            Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawARGB(0,0,0,0);
            return bitmap;
        }
    }
}
