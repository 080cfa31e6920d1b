package org.lanvedor.myhealth.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.MyChartActivity;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.customviews.PdfViewerActivity;
import epic.mychart.customviews.PhotoViewerActivity;
import epic.mychart.fragments.MyChartFragment;
import epic.mychart.general.AuthenticateResponse;
import epic.mychart.utilities.FileUtil;
import epic.mychart.utilities.WPAsyncListener;
import epic.mychart.utilities.WPAsyncTask;
import epic.mychart.utilities.WPIntent;
import epic.mychart.utilities.WPUtil;
import epic.mychart.utilities.WPWeb;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvedor.myhealth.SHCApplication;
import org.lanvedor.myhealth.menu.SHCMenuInitializer;
import org.lanvedor.myhealth.menu.SHCPostLoginMenu;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.taltara.myhealth.orionapi.model.OrionProxySubjects;

/**
 * Fragment that hosts a WebView for an Orion web feature. It bridges JavaScript calls to native
 * code and overlays a second WebView when the page opens a dialog pop-up window.
 */
public class MyHealthWebViewFragment extends MyChartFragment {
    private final static String TAG = MyHealthWebViewFragment.class.getSimpleName();

    private ValueCallback<Uri[]> mFilePathCallback;

    private Button mBottomButton;
    private View mDividerView;
    private View mLoadingView;
    private ViewGroup mRootLayout;
    private WebView mGPayWebView;

    /** The web view */
    protected WebView mWebView;

    /** Query parameters to be appended to the URL of the webview */
    protected HashMap<String, String> mQueryParams = null;
    private OrionApi.OrionWebFeature mWebFeature;

    private LoadingStyle mLoadingStyle = LoadingStyle.DIALOG;

    /** The types of files that we support for the view file feature */
    private enum FileType {
        IMAGE,
        PDF,
        UNKNOWN;

        private final static String[] SUPPORTED_IMAGE_EXTENSIONS = { "jpg", "jpeg", "png", "bmp", "bmpf" };

        /**
         * Comparison ignores case and surrounding whitespace, so " PNG " gives IMAGE. Anything not
         * listed gives UNKNOWN. A null value throws NullPointerException.
         */
        public static FileType fromString(String value) {
            value = value.toLowerCase().trim();

            for (String extension : SUPPORTED_IMAGE_EXTENSIONS) {
                if (value.equals(extension)) {
                    return IMAGE;
                }
            }

            if (value.equals("pdf")) {
                return PDF;
            }

            return UNKNOWN;
        }
    }

    /**
     * The result launcher to be used in the alert dialog that handles the upload image buttons.
     */
    private final ActivityResultLauncher<Intent> mUploadImageResultLauncher =
            registerForActivityResult(new ActivityResultContract<Intent, Intent>() {
                @NonNull
                @Override
                public Intent createIntent(@NonNull Context context, Intent input) {
                    // Kept on the contract so parseResult can attach it to whatever result comes
                    // back, including a null one.
                    mMediaUriString = input.getStringExtra("extras_media_uri_string");
                    return input;
                }

                String mMediaUriString;

                @Override
                public Intent parseResult(int resultCode, @Nullable Intent intent) {
                    // A null result is replaced so the result code and media URI can still reach
                    // the callback.
                    if (intent == null) {
                        intent = new Intent();
                    }
                    intent.putExtra("extras_result_code", resultCode);
                    intent.putExtra("extras_media_uri_string", mMediaUriString);
                    return intent;
                }
            }, new ActivityResultCallback<Intent>() {
                @Override
                public void onActivityResult(Intent intent) {
                    int resultCode = Activity.RESULT_CANCELED;

                    if (intent != null) {
                        resultCode = intent.getIntExtra("extras_result_code", Activity.RESULT_CANCELED);
                    }
                    String mediaUriString = null;
                    if (intent != null) {
                        mediaUriString = intent.getStringExtra("extras_media_uri_string");
                    }

                    // When a media URI was recorded, the result is rebuilt as an image intent
                    // pointing at it, so FileChooserParams.parseResult yields that URI.
                    if (mFilePathCallback != null) {
                        if (!TextUtils.isEmpty(mediaUriString)) {
                            intent = new Intent();
                            intent.setDataAndType(Uri.parse(mediaUriString), "image/*");
                        }
                        mFilePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                    }
                    // Cleared on every result so a later result is never delivered to a chooser
                    // that has already been answered.
                    mFilePathCallback = null;
                }
            });

    // -------------------------------------------------------------------------
    // Layout
    // -------------------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.myhealth_webview_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRootLayout = view.findViewById(R.id.root_layout);
        mLoadingView = view.findViewById(R.id.loading_view);
        mBottomButton = view.findViewById(R.id.bottom_button);
        mDividerView = view.findViewById(R.id.divider_view);
        mWebView = view.findViewById(R.id.webView);

        mBottomButton.setOnClickListener(view1 -> onBottomButtonClicked());
    }


    // -------------------------------------------------------------------------
    // Web View
    // -------------------------------------------------------------------------

    /**
     * Configure the web view with default values for the given url and web interface.
     *
     * @param orionWebFeature the url to load in the web view
     * @param queryParams Query parameters to be appended to the URL
     */
    protected void createWebView(OrionApi.OrionWebFeature orionWebFeature, HashMap<String, String> queryParams) {
        // Uses the default client and JavaScript interface.
        createWebView(new MyHealthWebViewClient(), new MyHealthWebInterface(), orionWebFeature, queryParams);
    }

    /**
     * Configure the web view with an overridden web view client and web interface.
     *
     * @param client the webclient to use for the web view. If null, then the web view client will not be set
     * @param webInterface the JavaScript interface to add to the webview
     * @param orionWebFeature the initial url that will load in the webview
     * @param queryParams Query parameters to be appended to the URL
     */
    protected void createWebView(MyHealthWebViewClient client, MyHealthWebInterface webInterface,
                                 OrionApi.OrionWebFeature orionWebFeature, HashMap<String, String> queryParams) {
        // Stored for loadWebFeature, which runs later from the cookie-clearing callback.
        mWebFeature = orionWebFeature;
        mQueryParams = queryParams;

        final WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Without multiple-window support, onCreateWindow below is never called, and the pop-up
        // cannot open.
        settings.setSupportMultipleWindows(true);

        // Back handling relies on canGoBack, so after clearing, back leaves the fragment until a
        // new page has been visited.
        mWebView.clearHistory();

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // Held so the upload result launcher can answer the chooser. Cancel and failure
                // answer it directly with null.
                mFilePathCallback = filePathCallback;

                SHCMiscUtilities.createAddAttachmentDialog((MyChartActivity) requireContext(),
                                                           getString(R.string.billing_upload_dialog_title), null, true, false,
                                                           true, 0, null, WPIntent.getFileChooserIntent(fileChooserParams),
                                                           mUploadImageResultLauncher, new SHCMiscUtilities.AddAttachmentDialogCallback() {
                            @Override
                            public void onCancelled() {
                                filePathCallback.onReceiveValue(null);
                            }

                            @Override
                            public void onFailure() {
                                filePathCallback.onReceiveValue(null);
                            }

                        }).showWindow(((MyChartActivity) requireContext()).getWindow().getDecorView());
                // True tells WebView that this code will answer filePathCallback.
                return true;
            }

            @Override
            public Bitmap getDefaultVideoPoster() {
                // A 1x1 fully transparent bitmap replaces WebView's default video poster.
                Bitmap result = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

                // Create a blank image as the default video placeholder
                Canvas canvas = new Canvas(result);
                canvas.drawARGB(0, 0, 0, 0);
                return result;
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // Non-dialog window requests open the tapped link in an external activity.
                // Returning false creates no new window. If the hit test has no URL, or no app can
                // open it, nothing opens.
                if (!isDialog) {
                    String url = view.getHitTestResult().getExtra();
                    if (url != null) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (ActivityNotFoundException e) {
                            // No installed app handles this link, so it is ignored.
                        }
                    }
                    return false;
                }

                // A new dialog window is being requested (i.e. gpay pop up)
                createGPayWebView();
                ((WebView.WebViewTransport)resultMsg.obj).setWebView(mGPayWebView);
                // The pop-up WebView must be placed on the transport and the message sent, or the
                // new window never loads.
                resultMsg.sendToTarget();
                return true;
            }
        });

        if (client != null) {
            mWebView.setWebViewClient(client);
        }

        // Pages reach MyHealthWebInterface as window.android.
        mWebView.addJavascriptInterface(webInterface, "android");


        // The first load starts only after all cookies are removed, so it carries no cookies from
        // an earlier session.
        CookieManager.getInstance().removeAllCookies(value -> loadWebFeature());
    }

    protected void loadWebFeature() {
        // Every load of the feature URL is sent with no-cache.
        Map<String, String> headers = new HashMap<>();
        headers.put("Cache-Control", "no-cache");

        // The relationship id is read at load time, so calling this again after a user switch
        // loads the feature for the new user.
        mWebView.loadUrl(OrionApi.webFeatureUrl(mWebFeature, SHCMiscUtilities.getCurrentUserRelationshipId(), mQueryParams), headers);
    }

    private void createGPayWebView() {
        mGPayWebView = new WebView(getContext());

        // Layout Params
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        // The pop-up spans from the top of the root layout down to the divider, leaving the bottom
        // toolbar visible. constrainedHeight keeps MATCH_PARENT within these constraints.
        layoutParams.bottomToTop = mDividerView.getId();
        layoutParams.topToTop = mRootLayout.getId();
        layoutParams.constrainedHeight = true;
        mGPayWebView.setLayoutParams(layoutParams);

        // Settings
        final WebSettings settings = mGPayWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        // Clients
        mGPayWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
        mGPayWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);

                // Clearing the field returns back handling to the main web view.
                mRootLayout.removeView(mGPayWebView);
                mGPayWebView = null;
            }

        });

        // Add to layout and allow view to display
        mRootLayout.addView(mGPayWebView);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // OnBackPressedCallback for navigating webView pages
        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Back order: pop-up history, then close the pop-up, then main web view history,
                // then the activity. The callback disables itself before calling onBackPressed,
                // otherwise the dispatcher would call it again. It stays disabled afterwards.
                // Registering with this fragment removes it when the fragment is destroyed.
                if (mGPayWebView != null) {
                    if (mGPayWebView.canGoBack()) {
                        mGPayWebView.goBack();
                    } else {
                        // This will close the window and invoke the WebChromeClient.onCloseWindow() method
                        mGPayWebView.evaluateJavascript("window.close()", null);
                    }
                } else if (mWebView != null) {
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                    } else {
                        setEnabled(false);
                        requireActivity().onBackPressed();
                    }
                }
            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
    }

    @Override
    public boolean onBackPressed() {
        // Only the main web view history is used. False means there is no history and the caller
        // handles back.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Sets up the WebView toolbar
     *
     * @param text the text to display on the button
     */
    protected void setupToolbar(String text) {
        // The button is bound in onViewCreated, so calling this earlier throws
        // NullPointerException.
        mBottomButton.setText(text);
    }

    /**
     * Shows the WebView toolbar
     */
    protected void showToolbar() {
        // Null checks allow calling before the view is created.
        if (mBottomButton != null) {
            mBottomButton.setVisibility(View.VISIBLE);
        }

        if (mDividerView != null) {
            mDividerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the WebView toolbar
     */
    protected void hideToolbar() {
        if (mBottomButton != null) {
            mBottomButton.setVisibility(View.GONE);
        }

        if (mDividerView != null) {
            mDividerView.setVisibility(View.GONE);
        }
    }

    /**
     * Displays the loading spinner over the web view
     */
    protected void showLoadingSpinner() {
        // The view is bound in onViewCreated, so this must not be called before it.
        mLoadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the loading spinner over the web view
     */
    protected void hideLoadingSpinner() {
        mLoadingView.setVisibility(View.GONE);
    }

    /**
     * Called when the user clicks the button on the webview toolbar
     */
    protected void onBottomButtonClicked() {

    }


    /**
     * Read at each page start and finish. Set it before createWebView for it to apply to the first
     * load.
     */
    public void setLoadingViewStyle(LoadingStyle loadingStyle) {
        mLoadingStyle = loadingStyle;
    }
    // -------------------------------------------------------------------------
    // Interfaces
    // -------------------------------------------------------------------------

    /**
     * Interface that allows communication between JavaScript and native code.
     */
    @SuppressWarnings("unused")
    public class MyHealthWebInterface {
        //runs on a thread in the webview
        @JavascriptInterface
        public void postMessage(String profile) {
            // Expects JSON with fileName, type and base64. Any parse, write or launch error is
            // printed and the message is dropped.
            try {
                JSONObject jsonObject = new JSONObject(profile);

                final String fileName = jsonObject.getString("fileName");
                final String fileExtension = jsonObject.getString("type");
                final String base64String = jsonObject.getString("base64");

                final FileType fileType = FileType.fromString(fileExtension);

                final String saveName;

                // Unknown types are saved with .pdf and opened in the PDF viewer. For example,
                // fileName "report" with type "docx" is saved as "report.pdf", while type "png"
                // gives "report.png".
                if (fileType != FileType.UNKNOWN) {
                    saveName = fileName + "." + fileExtension;
                } else {
                    saveName = fileName + ".pdf";
                }

                Context context = new ContextWrapper(getContext());
                File directory = FileUtil.getDirectory(context, FileUtil.FileType.MYCHART_INTERNAL_CACHE);

                File file = new File(directory, saveName);
                // The resolved path must lie inside the cache directory. A name such as "../x"
                // resolves outside it, and the message is ignored without writing anything.
                if (!file.getCanonicalPath().startsWith(directory.getCanonicalPath() + File.separator)) {
                    return;
                }

                FileOutputStream fos = null;
                try {
                    // An existing file with the same name is overwritten.
                    fos = new FileOutputStream(file);
                    fos.write(WPUtil.decodeBase64String(base64String));
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                } finally {
                    WPUtil.closeCloseable(fos);
                }

                // Same location as file, passed as a path string to the viewers.
                String saveFilePath = directory.getAbsolutePath() + "/" + saveName;

                switch (fileType) {
                    case IMAGE:
                        startActivity(PhotoViewerActivity.makePhotoViewerIntent(getContext(), saveFilePath));
                        break;
                    case PDF:
                    case UNKNOWN:
                        startActivity(PdfViewerActivity.makePdfViewerIntent(getContext(), saveFilePath));
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Called from the web view right before the session times out. This function merely sends a ping
         * to the current webpage to keep the session alive.
         */
        @JavascriptInterface
        public void timeout() {
            // JavaScript interface methods do not run on the UI thread, so the WebView call is
            // posted to it.
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.evaluateJavascript("window.extendSession();", null);
                }
            });
        }

        /**
         * Called from the web view whenever the Orion Subject List is changed
         */
        @JavascriptInterface
        public void refreshSubjects() {
            OrionApi.getProxySubjects(new OrionCompletionHandler() {
                @Override
                public void onOrionCallCompleted(OrionAPIResult result) {
                    // On a connection error nothing changes. On success the stored proxies are
                    // replaced and, while the page is still shown, patient accesses are fetched
                    // again without a dialog. The Patients menu section reloads unless the result
                    // is Failed.
                    if (result.getConnectionError() == null) {
                        OrionProxySubjects proxySubjects = new OrionProxySubjects();
                        proxySubjects.setJSONObject(result.getResponseObject().getOrionResponseJSONObject());
                        SHCApplication.getCurrentAccount().setProxies(proxySubjects.getProxySubjects());
                        if (!isAdded()) {
                            return;
                        }

                        WPAsyncTask task = new WPAsyncTask<>((MyChartActivity)requireActivity(), new WPAsyncListener<AuthenticateResponse.LoginResultType>() {
                            @Override
                            public void onTaskCompleted(AuthenticateResponse.LoginResultType loginResultType) {
                                if (loginResultType != AuthenticateResponse.LoginResultType.Failed) {
                                    SHCPostLoginMenu.getInstance().reloadMenuSection(SHCMenuInitializer.MenuSectionID.Patients);
                                }
                            }

                            @Override
                            public void onTaskFailed(WPCallInformation wpCallInformation) throws Throwable {
                                ((MyChartActivity)requireActivity()).handleFailedTask(wpCallInformation, false);
                            }
                        });
                        task.setShowDialog(false);
                        task.getPatientAccesses();
                    }
                }
            });
        }

        @JavascriptInterface
        public void showMyHealthDialog(String message) {
            try {
                JSONObject jsonObject = new JSONObject(message);
                // Missing keys fall back to optString's default instead of throwing. Invalid JSON
                // is printed, and no dialog is shown.
                String title = jsonObject.optString("title");
                String description = jsonObject.optString("message");
                String dialogType = jsonObject.optString("dialogType");
                // JavaScript interface methods do not run on the UI thread, so the dialog is built
                // and shown there.
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        SHCMessageDialog messageDialog = new SHCMessageDialog.Builder(getContext())
                                .setTitle(title)
                                .setMessage(description)
                                .setDialogType(SHCMessageDialog.DialogType.fromString(dialogType))
                                .create();
                        messageDialog.showWindow(getView());
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Web view client that shows and hides the loading indicator while pages load, handles tel: links
     * and blocks logout requests.
     */
    public class MyHealthWebViewClient extends WebViewClient {

        /** True if we are loading the web page */
        protected boolean isLoading = false;

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Any request whose URL contains the logout page action, in any letter case, gets an
            // empty plain-text response instead of reaching the network.
            String url = request.getUrl().toString().toLowerCase();
            if (url.contains("referringpage.asp?action=logout")) {
                return new WebResourceResponse("text/plain", "utf-8", null);
            } else {
                return super.shouldInterceptRequest(view, request);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();
            // tel: links open the dialer, if the device has one. Pages on another host than the
            // feature's open in an outside app, so they never reach the JavaScript interface. Every
            // other URL loads in this web view, because the method returns false.
            if (uri != null && uri.toString().toLowerCase().startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No dialer on this device, so the link is ignored.
                }
                return true;
            }

            if (uri != null && request.isForMainFrame() && WPWeb.applicationShouldHandleUrlWithAllowedHost(uri.toString(),
                    Uri.parse(OrionApi.webFeatureUrl(mWebFeature, null, null)).getHost())) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                    // No installed app handles this link, so it is ignored.
                }
                return true;
            }

            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // isLoading pairs each show with one hide when onPageStarted fires several times
            // before onPageFinished.
            if (!isLoading) {
                if (mLoadingStyle == LoadingStyle.DIALOG) {
                    showLoadingDialog();
                } else {
                    showLoadingSpinner();
                }
                isLoading = true;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (isLoading) {
                if (mLoadingStyle == LoadingStyle.DIALOG) {
                    dismissDialog();
                } else {
                    hideLoadingSpinner();
                }
                isLoading = false;
            }
        }
    }

    /** This enum helps to differentiate between the different styles of loading in a web view */
    public enum LoadingStyle {

        /**
         * This loading style displays a spinner on the center of the web view.
         */
        SPINNER,

        /** This loading style displays a loading dialog over the entire screen. This is the default */
        DIALOG
    }
}
