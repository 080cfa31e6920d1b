/*
 * Shows either inline HTML or a remote page in a WebView, using the title, content and url read
 * from the fragment's arguments in onCreate. onCreateView installs the WebView client first, and
 * onViewCreated then shows a loading dialog and starts the load. Because of that order, the
 * client's callbacks are in place to dismiss the dialog when the page finishes or the main page
 * fails.
 */
package org.lanvedor.myhealth.fragments;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import epic.mychart.android.library.R;
import epic.mychart.fragments.MyChartFragment;

public class AemWebViewFragment extends MyChartFragment {

  private AemWebViewFragmentArgs mArgs;

  private WebView mWebView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The arguments are read once per fragment instance; requireArguments throws when none were
    // set.
    mArgs = AemWebViewFragmentArgs.fromBundle(requireArguments());
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.aem_webview_fragment, container, false);
    TextView errorTextView = view.findViewById(R.id.error_textview);
    mWebView = view.findViewById(R.id.webView);
    WebSettings webSettings = mWebView.getSettings();
    webSettings.setJavaScriptEnabled(true);

    mWebView.setWebViewClient(new WebViewClient(){

      // This callback exists from API 23, so older devices never call it and keep showing the
      // WebView after an HTTP error.
      @TargetApi(23)
      public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
        super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
        // Only an error on the main document, whose URL equals the WebView's current URL, swaps in
        // the error text; failing images or scripts are ignored.
        if(webResourceRequest.getUrl().toString().equals(webView.getUrl())) {
          mWebView.setVisibility(View.GONE);
          errorTextView.setVisibility(View.VISIBLE);
          dismissDialog();
        }
      }

      @SuppressWarnings("deprecation")
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Every link is opened by an outside app through ACTION_VIEW, and returning true keeps the
        // WebView on the current page. An empty URL, or one no installed app can open, is simply dropped.
        if (!TextUtils.isEmpty(url)) {
          try {
            requireActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
          } catch (ActivityNotFoundException e) {
            // No app handles this URL; stay on the current page.
          }
          return true;
        }
        return true;
      }

      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The page can finish after the fragment has left its activity, so the dialog is dismissed
        // only while the fragment is attached.
        if (getActivity() != null) {
          dismissDialog();
        }
      }
    });

    return view;
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    showLoadingDialog();

    String title = mArgs.getTitle();
    if(!TextUtils.isEmpty(title)){
      requireActivity().setTitle(title);
    }

    String content = mArgs.getContent();
    String url = mArgs.getUrl();
    // Non-empty content wins and is rendered directly as HTML; url is loaded only when content is
    // empty or null.
    if(!TextUtils.isEmpty(content)){
      mWebView.loadDataWithBaseURL(null, content, "text/html", null, null);
    } else{
      mWebView.loadUrl(url);
    }
  }
}
