/*
 * Shows one e-signature document in a WebView, collects its data-field values, stamps a generated
 * signature image into the HTML and saves the result through DocumentsManager. setupLayout must
 * run first: it loads the document, registers the "android" script bridge and builds the page with
 * the field metadata injected as script variables. fillAndSignDocument starts an asynchronous
 * round trip in which the page script returns field values to
 * ESignDocumentWebInterface.getUpdatedValues, which merges them and hands off to tryToSignDocument
 * on the UI thread, so signing either stops at a missing required field or proceeds. signDocument
 * sets mDocSigned and reloads the page, whose finished-load handler then switches to review
 * scripts. saveDocument asks the page for its full HTML, which comes back through updateHtmlNative
 * and goes to DocumentsManager, whose success or failure callback ends the flow.
 */
package org.lanvedor.myhealth.echeckin.pages;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.gson.Gson;

import epic.mychart.android.library.R;

import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.lanvedor.myhealth.SHCApplication;
import org.lanvedor.myhealth.SHCCustomFont;
import org.lanvedor.myhealth.documents.ESignDocumentFragment;
import org.lanvedor.myhealth.esignature.CustomWebView;
import org.lanvedor.myhealth.esignature.DocumentsManager;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.utilities.SHCHtmlUtil;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.lanvedor.myhealth.workflowframework.ValidationResult;
import org.lanvedor.myhealth.workflowframework.WorkflowFragment;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionLogEventType;
import org.taltara.myhealth.orionapi.model.echeckin.OrionESigDocumentDataField;
import org.taltara.myhealth.orionapi.model.echeckin.OrionESigDocumentSignatureField;
import org.taltara.myhealth.orionapi.model.echeckin.OrionESignatureDocument;

/**
 * Acts as its own listener three times over: the web view reports reaching the bottom,
 * DocumentsManager reports save results, and the root view's layout passes drive the navigation
 * button.
 */
public class ESignDocumentPage extends WorkflowPage implements CustomWebView.BottomReachedListener, DocumentsManager.DocumentSavedListener, ViewTreeObserver.OnGlobalLayoutListener {

    private static final String TAG = "ESignDocumentPage";
    /**
     * Compared in onComplete so only the visual-state request made by this page triggers document
     * setup.
     */
    private static final long POST_VISUAL_STATE_CALLBACK_REQUEST_ID = 10001;

    /**
     * Only read when logging, where it sets the isEcheckin flag.
     */
    public enum DocCategory {
        DOC_FOR_ECHECKIN,
        DOC_WITH_CSN
    }

    private View mRootView;
    private ViewGroup mPromptLayout;
    private String mPreferredName;
    private OrionESigDocumentDataField[] mDataFields;
    private CustomWebView mContentView; // View where document content is displayed.
    private String mExpandedHtmlContent; // Document HTML.
    private String mSignatureTimestamp; // Signature timestamp.
    private String mDocumentId;
    private String mToken;
    private String mEnv;
    private String mDob;
    private String mZipCode;
    private OrionESignatureDocument mDocument;
    private DocCategory mDocCategory;
    /**
     * Names of fields flagged as signature fields; used in the injected script, for inserting the
     * signature image and for finding the first signature to scroll to.
     */
    private final ArrayList<String> mSignatureFieldNames = new ArrayList<>();
    /**
     * Rebuilt on each fill attempt: fillDocument clears it and getUpdatedValues refills it; its
     * contents are sent with the save request and to preparePageForReview.
     */
    private final List<OrionESigDocumentDataField> mModifiedDataFields = new ArrayList<>();

    private final WorkflowFragment mWorkflowFragment;
    private final Gson mGson;

    /**
     * Set locally by signDocument; independent of mDocument.isSigned(), which reflects the
     * document as loaded.
     */
    private boolean mDocSigned = false;
    private boolean mDocSaved = false;

    /**
     * Only inflates the view and sets the page id and button title; setupLayout must be called
     * before any other method, since it assigns mDocument and the web view fields.
     */
    public ESignDocumentPage(final WorkflowFragment workflowFragment, String pageId) {
        super(workflowFragment, workflowFragment.requireContext());

        mRootView = LayoutInflater.from(workflowFragment.requireContext()).inflate(R.layout.echeckin_esigndoc_view, null);
        setContentView(mRootView);
        mWorkflowFragment = workflowFragment;
        mPageId = pageId;
        mGson = new Gson();
        mBottomButtonTitle = getResources().getString(R.string.esign_document_accept_and_sign_button_title);
    }

    /**
     * env, token, dob and zipCode are only kept here and passed on to DocumentsManager when
     * saving.
     */
    public void setupLayout(String documentId, DocCategory docCategory, String env, String token, String dob, String zipCode, String preferredName) {
        mDocumentId = documentId;
        mDocCategory = docCategory;
        mEnv = env;
        mToken = token;
        mDob = dob;
        mZipCode = zipCode;
        mPreferredName = preferredName;

        mDocument = DocumentsManager.getInstance().getDocumentForReview(mDocumentId);

        // An already signed document opens read-only: navigation button and scroll prompt are
        // hidden and the title changes.
        if (mDocument.isSigned()) {
            setNavigationButtonVisibility(false);
            mWorkflowFragment.getHostActivity().setTitle(getResources().getString(R.string.esign_document_view_document_title));
            findViewById(R.id.scroll_prompt_container).setVisibility(View.GONE);
        } else {
            mWorkflowFragment.getHostActivity().setTitle(getResources().getString(R.string.esign_document_review_and_sign_title));
        }

        mContentView = findViewById(R.id.webView);
        mContentView.getSettings().setLoadWithOverviewMode(true);
        mContentView.getSettings().setUseWideViewPort(true);
        mContentView.getSettings().setBuiltInZoomControls(true);
        mContentView.getSettings().setDisplayZoomControls(false);
        // Unsigned documents render at double text size; signDocument drops this back to 100 for
        // the signed view.
        mContentView.getSettings().setTextZoom(200);
        mContentView.getSettings().setJavaScriptEnabled(true);

        mPromptLayout = findViewById(R.id.scroll_prompt_container);

        ((TextView) findViewById(R.id.title_textview)).setText(mDocument.getDocumentType());

        mDataFields = mDocument.getDataFields();
        // The bridge name "android" is what the script in saveDocument uses to call
        // updateHtmlNative.
        mContentView.addJavascriptInterface(new ESignDocumentWebInterface(), "android");
        mExpandedHtmlContent = mDocument.getCombinedHtml();

        loadWebViewWithFormatting();

        mContentView.setListener(this);

        logDocumentActionEvent("Document Selected", null);

        // The layout listener is added only while the view is attached and removed on detach, so
        // layout passes of a detached view never reach this page.
        mRootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                mRootView.getViewTreeObserver().addOnGlobalLayoutListener(ESignDocumentPage.this);
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(ESignDocumentPage.this);
            }
        });
    }

    /**
     * Shows the button only when the keyboard is closed and the loaded document was unsigned;
     * because the check uses mDocument rather than mDocSigned, the button stays available after
     * local signing, when it reads Submit. Showing is posted to the main looper to run after the
     * current layout pass, while hiding happens at once.
     */
    @Override
    public void onGlobalLayout() {
        if (!SHCMiscUtilities.isKeyboardOpen(mRootView) && !mDocument.isSigned()) {
            new Handler(Looper.getMainLooper()).post(() -> setNavigationButtonVisibility(true));
        } else {
            setNavigationButtonVisibility(false);
        }
    }

    /**
     * Loads the Document HTML Content into the Custom Web View.
     * <p>
     * An unsigned document is loaded with the e-signature stylesheet, a signed one without it.
     */
    private void loadWebViewWithFormatting() {

        mContentView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Unsigned pages wait until the content is actually drawn, then fire the view's
                // scroll handler once with zero offsets before calling setupDocument; signed pages
                // instead run the review scripts in the order shown.
                if (!mDocSigned) {
                    mContentView.postVisualStateCallback(POST_VISUAL_STATE_CALLBACK_REQUEST_ID, new WebView.VisualStateCallback() {
                        @Override
                        public void onComplete(long requestId) {
                            if (requestId == POST_VISUAL_STATE_CALLBACK_REQUEST_ID) {
                                mContentView.onScrollChanged(0, 0, 0, 0);
                                mContentView.loadUrl("javascript:setupDocument(" + mDocument.isSigned() + ")");
                            }
                        }
                    });
                } else { // Document signed
                    updateSignatures();
                    preparePageForReview();
                    disableInputFields();
                    scrollToFirstSignature();
                }
            }
        });

        // Fields with an UNKNOWN data type are left out of the script variable but stay in
        // mDataFields.
        List<OrionESigDocumentDataField> dataFields = Arrays.stream(mDocument.getDataFields())
                .filter(field -> field.getDataType() != OrionESigDocumentDataField.DataType.UNKNOWN)
                .collect(Collectors.toList());

        // Builds the body of an inline script placed before esignature.js, so its globals exist
        // when that script loads, e.g. "var dataFields = [...];" followed by "var
        // signatureFieldNames = ["Sig1"];" when one signature field exists.
        String updatedHtmlContent = "var dataFields = " + mGson.toJson(dataFields) + ";";
        for (OrionESigDocumentSignatureField sigField : mDocument.getSignatureFields()) {
            if (sigField.getIsSignatureField()) {
                mSignatureFieldNames.add(sigField.getName());
            }
        }
        // signatureFieldNames is declared only when at least one signature field exists.
        if (mSignatureFieldNames.size() > 0) {
            updatedHtmlContent += "\nvar signatureFieldNames = " + mGson.toJson(mSignatureFieldNames) + ";";
        }

        // Only the unsigned template links css/esignature.css; with the base URL below, the
        // relative css/ and js/ paths resolve to the app's assets folder.
        String html = !mDocSigned ? String.format("<html><head><meta name=\"viewport\" content=\"width=device-width\"><link rel=\"stylesheet\" href=\"css/esignature.css\" /><script>%s</script><script src=\"js/esignature.js\"></script></head><body>%s</body></html>", updatedHtmlContent, mExpandedHtmlContent)
                : String.format("<html><head><meta name=\"viewport\" content=\"width=device-width\"><script>%s</script><script src=\"js/esignature.js\"></script></head><body>%s</body></html>", updatedHtmlContent, mExpandedHtmlContent);
        mContentView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
    }

    private void updateSignatures() {
        mContentView.loadUrl("javascript:updateSignatures()");
    }

    private void preparePageForReview() {
        mContentView.loadUrl("javascript:preparePageForReview(" + mGson.toJson(mModifiedDataFields) + ")");
    }

    private void disableInputFields() {
        mContentView.loadUrl("javascript:Array.from(document.getElementsByTagName('input')).forEach(input=>input.disabled = true)");
    }

    private void removeHighlights() {
        mContentView.loadUrl("javascript:removeFieldset()");
    }

    /**
     * Scrolls to the first signature based on an index search of signature text within the document's html.
     */
    private void scrollToFirstSignature() {
        // Group 1 captures each opening span tag; DOTALL lets span content cross lines and the
        // lazy match stops at the first closing tag. The first tag in document order that contains
        // any signature name, ignoring case, wins: a tag such as <span id="patsig_1"> matches the
        // name "PatSig".
        Pattern pattern = Pattern.compile("(<span[^>]*>)(.*?)</span>", Pattern.UNIX_LINES | Pattern.DOTALL);
        Matcher matcher = pattern.matcher(mExpandedHtmlContent);

        while (matcher.find()) {
            final String span = matcher.group(1);
            for (String key : mSignatureFieldNames) {
                if (!TextUtils.isEmpty(span) && span.toLowerCase().contains(key.toLowerCase())) {
                    // The name is passed as a JSON string literal so quotes in it cannot break the script.
                    mContentView.loadUrl("javascript:scrollToSignature(" + mGson.toJson(key) + ")");
                    return;
                }
            }
        }
    }

    /**
     * Scrolls to the place where the data field for document error is present.
     *
     * @param field Data field for the document.
     */
    private void scrollToElement(String field) {
        // JSON-encoding turns the selector into a quoted script string literal.
        mContentView.loadUrl("javascript:scrollToElement(" + mGson.toJson(field) + ")");
    }

    /**
     * Could either trigger a signing action (if all required data fields are filled out) or scroll to
     * the empty required field.
     */
    public void fillAndSignDocument() {
        // Returns before signing happens; the outcome arrives later through getUpdatedValues and
        // tryToSignDocument.
        fillDocument();
    }

    /**
     * Checks the required fields in order and stops at the first unmodified one, showing an error
     * and scrolling to a selector of the form "name=ESIGBEGIN|<name>|DATACOLLECT"; signDocument
     * runs only if every required field is modified.
     */
    private void tryToSignDocument() {
        List<OrionESigDocumentDataField> requiredFields = Arrays.stream(mDataFields)
                .filter(OrionESigDocumentDataField::isRequired)
                .collect(Collectors.toList());

        for (OrionESigDocumentDataField field : requiredFields) {
            if (!field.isModified()) {
                mWorkflowFragment.showErrorMessage(getContext().getString(R.string.dialog_title_we_are_sorry), getContext().getString(R.string.document_missing_required_data), false, SHCMessageDialog.DialogType.ErrorDialog);
                scrollToElement("name=ESIGBEGIN|" + field.getName() + "|DATACOLLECT");
                return;
            }
        }
        signDocument();
    }

    /**
     * Signs the document by changing document's state from un-signed to signed.
     * <p>
     * This is done once all the required fields are filled in.
     * <p>
     * Signing document makes it ready to save (the actual API call for saving document to server would only be done
     * once the {@link #saveDocument()} method is called).
     */
    public void signDocument() {
        // The signature image must be in mExpandedHtmlContent before the flag is set and the page
        // reloaded, because the reload rebuilds the HTML from it and the flag picks the template
        // without the stylesheet plus the review branch in onPageFinished. This also sets
        // mSignatureTimestamp, which the save later sends.
        mExpandedHtmlContent = setImageIntoDocument(generateESignature());
        mDocSigned = true;

        mPromptLayout.setVisibility(View.GONE);
        mContentView.getSettings().setTextZoom(100);
        loadWebViewWithFormatting();
        mWorkflowFragment.setBottomButtonText(getResources().getString(R.string.generic_submit));

        logDocumentActionEvent("Sign Document", null);
    }

    private void fillDocument() {
        // Resets every field and clears the modified list so the next merge reflects only what the
        // page reports now.
        for (OrionESigDocumentDataField field : mDataFields) {
            field.reset();
        }
        mModifiedDataFields.clear();
        mContentView.loadUrl("javascript:getUpdatedValues()");
    }

    /**
     * Generates signature to be inserted into the document.
     *
     * @return Signature Bitmap.
     */
    private Bitmap generateESignature() {

        // Name priority: preferred name, then the current account's display name, then an empty
        // string.
        String strName = !TextUtils.isEmpty(mPreferredName) ? mPreferredName : SHCApplication.getCurrentAccount() != null ? SHCApplication.getCurrentAccount().getUser().getPersonDetails().getName().getDisplayName() : "";
        Bitmap bitmap = Bitmap.createBitmap(1024, 400, Bitmap.Config.ARGB_8888);
        Canvas drawContext = new Canvas(bitmap);
        drawContext.drawColor(Color.WHITE);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setTextSize(50);
        paint.setTextAlign(Paint.Align.CENTER);

        Typeface font = SHCCustomFont.fromString("yellowtail_regular", getContext());
        paint.setTypeface(font);

        Rect bounds = new Rect();
        paint.getTextBounds(strName, 0, strName.length(), bounds);
        // Text size is scaled inversely to the width measured at size 50 and clamped to 30..90: a
        // 500 px width gives 80, a 2000 px width gives 20 and so 30, and an empty name gives width
        // 0, float division yields Infinity and the size becomes 90.
        float scale = 40000f / bounds.width();
        if (scale <= 90 && scale >= 30) {
            paint.setTextSize(scale);
        } else if (scale > 90) {
            paint.setTextSize(90);
        } else if (scale < 30) {
            paint.setTextSize(30);
        }
        paint.getTextBounds(strName, 0, strName.length(), bounds);
        float xPos = (drawContext.getWidth() / 2f);
        // On the 1024x400 canvas the text is centred at x = 512, with its baseline one third down
        // (about 133) plus half the measured text height.
        float yPos = (drawContext.getHeight() / 3f) + Math.abs(bounds.height()) / 2f;
        drawContext.drawText(strName, xPos, yPos, paint);

        Paint linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2);
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.BLACK);
        // The rule sits 40 px below the text baseline, inset 40 px from each edge; the timestamp
        // and IP address lines follow 40 and 80 px below it.
        yPos += 40;
        drawContext.drawLine(40, yPos, drawContext.getWidth() - 40, yPos, linePaint);

        paint.setTextSize(30);

        font = SHCCustomFont.fromString("sanspro_semibold", getContext());
        paint.setTypeface(font);

        DateFormat dateFormat = new SimpleDateFormat("MM/dd/yy HH:mm ZZZZ", Locale.getDefault());
        dateFormat.setTimeZone(TimeZone.getDefault());
        // Stored for the save request, so it must be generated before saveDocument is called.
        mSignatureTimestamp = dateFormat.format(Calendar.getInstance().getTime());
        drawContext.drawText("Signature generated at " + mSignatureTimestamp, xPos, yPos + 40, paint);
        drawContext.drawText(DocumentsManager.getInstance().getMyIPAddress(), xPos, yPos + 80, paint);

        return bitmap;
    }

    /**
     * Encodes the bitmap as PNG (the quality argument has no effect for this lossless format) and
     * Base64, then inserts it at each signature field of the current HTML.
     */
    private String setImageIntoDocument(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        String imageData = Base64.encodeToString(byteArray, Base64.DEFAULT);
        return SHCHtmlUtil.insertImageElementForSignFields(mExpandedHtmlContent, mSignatureFieldNames, imageData);
    }

    /**
     * Saves the document by conducting an API call for saving the document to the server. This is done after
     * {@link #signDocument()} has been called: document needs to be signed before it can be saved.
     */
    public void saveDocument() {

        // Hidden again in both onDocumentSaveSuccess and onDocumentSaveFailed.
        mWorkflowFragment.showSpinner();

        // This call passes the document's full HTML to ESignDocumentWebInterface#updateHtmlNative, which hands it
        // to the DocumentsManager for saving.
        mContentView.loadUrl("javascript:var fullHtml = getHtml('header') + getHtml('main') + getHtml('footer');android.updateHtmlNative(fullHtml);");
    }

    /**
     * Marks the page saved, drops the document from DocumentsManager and notifies the hosting
     * fragment, which this cast requires to be an ESignDocumentFragment.
     */
    @Override
    public void onDocumentSaveSuccess() {
        mWorkflowFragment.hideSpinner();
        mDocSaved = true;
        DocumentsManager.getInstance().removeSignedSavedDocument(mDocumentId);
        ((ESignDocumentFragment) mWorkflowFragment).documentSaveCompleted();

        logDocumentActionEvent("Save Document", null);
    }

    /**
     * The page stays signed, so saveDocument can be called again after the error.
     */
    @Override
    public void onDocumentSaveFailed() {
        mWorkflowFragment.hideSpinner();
        mDocSaved = false;
        mWorkflowFragment.showErrorMessage(getContext().getString(R.string.dialog_title_we_are_sorry), getContext().getString(R.string.document_did_not_save_message, mDocument.getDocumentType()), false, SHCMessageDialog.DialogType.ErrorDialog);

        logDocumentActionEvent("Save Document", "API Error");
    }

    /**
     * Enables the bottom button when the web view reports the end of the document.
     */
    @Override
    public void onBottomReached(View v) {
        mWorkflowFragment.setBottomButtonEnabled(true);
    }

    @Override
    public ValidationResult validatePage() {
        // Always valid; gating here comes from the bottom-reached callback and the required-field
        // check instead.
        return new ValidationResult();
    }

    /**
     * Methods marked JavascriptInterface are called from the WebView's script thread, not the UI
     * thread.
     */
    private class ESignDocumentWebInterface {
        @JavascriptInterface
        public void getUpdatedValues(String fieldString) {
            Log.d(TAG, "getUpdatedValues");
            // Incoming fields whose name matches an existing one update it; unmatched ones are
            // marked modified and appended directly. Then every modified existing field is
            // appended, so with one matched-and-modified field and one unknown field the list ends
            // with two entries.
            OrionESigDocumentDataField[] dataFields = mGson.fromJson(fieldString, OrionESigDocumentDataField[].class);

            for (OrionESigDocumentDataField dataField : dataFields) {
                // Checks in existing data fields to see if there is matching field.
                Boolean dataFieldFound = false;
                for (OrionESigDocumentDataField field : mDataFields) {
                    if (field.getName().equals(dataField.getName())) {
                        dataFieldFound = true;
                        field.update(dataField);
                        break;
                    }
                }

                // Adds incoming data field to the modified data fields.
                if (!dataFieldFound) {
                    dataField.setModified("1");
                    mModifiedDataFields.add(dataField);
                }
            }

            List<OrionESigDocumentDataField> updatedFields = Arrays.stream(mDataFields)
                    .filter(OrionESigDocumentDataField::isModified)
                    .collect(Collectors.toList());
            mModifiedDataFields.addAll(updatedFields);

            // Posted to the UI thread because tryToSignDocument shows dialogs and drives the web
            // view.
            mContentView.post(() -> tryToSignDocument());
        }

        @JavascriptInterface
        public void updateHtmlNative(String htmlString) {
            Log.d(TAG, "updateHtmlNative");
            // Looks the document up again by id rather than using mDocument, then passes this page
            // as the listener for the save result.
            OrionESignatureDocument documentForReview = DocumentsManager.getInstance().getDocumentForReview(mDocumentId);
            DocumentsManager.getInstance().saveSignedDocument(ESignDocumentPage.this, documentForReview, htmlString, mSignatureTimestamp, mModifiedDataFields.toArray(new OrionESigDocumentDataField[0]), mEnv, mToken, mDob, mZipCode);
        }
    }

    public boolean isDocSaved() {
        return mDocSaved;
    }

    public boolean isDocSigned() {
        return mDocSigned;
    }

    /**
     * Each event carries the mode, isEcheckin, document id, name and CSN; errorMessage is added
     * only when non-empty.
     */
    private void logDocumentActionEvent(String eventName, String errorMessage) {
        HashMap<String, Object> dict = new HashMap<>();
        dict.put("event", eventName);
        dict.put("mode", SHCMiscUtilities.getAppModeString(SHCApplication.getShared().getCurrentAppMode()));
        if (mDocCategory == DocCategory.DOC_FOR_ECHECKIN) {
            dict.put("isEcheckin", true);
        } else {
            dict.put("isEcheckin", false);
        }
        dict.put("documentId", mDocument.getDocumentId());
        dict.put("documentName", mDocument.getDocumentType());
        dict.put("csn", mDocument.getCsn());

        if (!TextUtils.isEmpty(errorMessage)) {
            dict.put("errorMessage", errorMessage);
        }

        OrionApi.logEvent(OrionLogEventType.ECONSENT_FORMS, dict, null);
    }
}
