/*
 * Shows one e-signature document in a WebView and lets the patient sign it with a generated
 * signature image. onCreate finds the document by the DOC_INDEX extra. setupBasicLayout configures
 * the views, and doLoad calls displayData, which loads the document's combined HTML. The action
 * button is enabled in onBottomReached, once the page has been scrolled to its end. The first
 * press draws the patient's name as a signature, puts it into the HTML and shows it again. The
 * second press sends that HTML to the server. The result goes back to the list as SIGN_DOC_RESULT:
 * 1 after a successful save, 0 after a failure or Back.
 */
package org.lanvedor.myhealth.esignature;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.TitledMyChartActivity;
import epic.mychart.utilities.Constants;
import epic.mychart.utilities.Session;

import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.lanvedor.myhealth.SHCCustomFont;
import org.lanvedor.myhealth.fragments.SHCNavigationButtonFragment;
import org.taltara.myhealth.orionapi.model.echeckin.OrionESigDocumentSignatureField;
import org.taltara.myhealth.orionapi.model.echeckin.OrionESignatureDocument;
import org.lanvedor.myhealth.utilities.SHCHtmlUtil;

public class DocumentSignActivity extends TitledMyChartActivity implements SHCNavigationButtonFragment.OnFragmentInteractionListener, DocumentsManager.DocumentSavedListener, CustomWebView.BottomReachedListener {

    private boolean isDataDisplayed;

    /**
     * Working copy of the document HTML. Checkbox updates and the signature image are applied
     * here, and this copy is what gets saved.
     */
    String mExpandedHtmlContent;
    ViewGroup mPromptLayout;
    CustomWebView mContentView;
    TextView mTitleView;

    /**
     * Stays -1 unless the launching intent carries DOC_INDEX.
     */
    int mDocIndex = -1;
    OrionESignatureDocument mDocument;
    boolean mDocSigned = false;
    /**
     * mDocSigned switches the action button from signing to saving.
     */
    boolean mDocSaved = false;
    boolean mDocHasOptions = false;

    String mSignatureImageBase64Blob;
    String mSignatureTimestamp;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        if(intent != null && intent.hasExtra("DOC_INDEX"))
        {
            // This is the list index DocumentListActivity computed as row position minus one.
            mDocIndex = getIntent().getExtras().getInt("DOC_INDEX");
            mDocument = DocumentsManager.getInstance().getDocument(mDocIndex);
        }
    }

    @Override
    protected int layoutID() {
        return R.layout.esignature_document_sign_activity;
    };

    //region - Overlay Loading Methods

    private boolean isDataReady = false;

    @Override
    public void doLoad() {
        displayData();
    }

    @Override
    protected void packInstanceState(Bundle toBundle) {
    }

    @Override
    protected Object packNonConfigurationInstance() {
        return null;
    }

    @Override
    protected void unpackInstanceState(Bundle savedInstanceState) {
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object loaded){
        return isDataReady;
    }

    @Override
    protected void setupBasicLayout() {

        mContentView = (CustomWebView) findViewById(R.id.webView);
        mPromptLayout = (ViewGroup)findViewById(R.id.scroll_prompt_container);

        mTitleView = (TextView) findViewById(R.id.title_textview);
        mTitleView.setText(mDocument.getDocumentType());

        if (mDocument != null) {

            // Wide viewport with overview mode fits the page to the screen width. The 30-point
            // minimum font keeps the zoomed-out text readable.
            mContentView.getSettings().setJavaScriptEnabled(true);
            mContentView.getSettings().setUseWideViewPort(true);
            mContentView.getSettings().setLoadWithOverviewMode(true);
            mContentView.getSettings().setMinimumFontSize(30);

            mContentView.getSettings().setDefaultTextEncodingName("utf-8");

            mContentView.getSettings().setBuiltInZoomControls(true);

            actionBar.setDisplayHomeAsUpEnabled(true);

            setTitle("Check In");

            // The button starts out titled "Accept & Sign". onFragmentInteraction handles its
            // presses.
            setupBottomNavigationButton(R.id.navLayout, "Accept & Sign", false);
        }
    }

    @Override
    protected void displayData() {

        setupDocumentContent(mDocument.getCombinedHtml());

        // The bottom listener is set once the content is loading, so onBottomReached can unlock
        // the button.
        mContentView.setListener(this);

        isDataDisplayed = true;
    }

    @Override
    protected boolean isDataDisplayed() {
        return isDataDisplayed;
    }

    @Override
    protected boolean isDataReady() {
        return isDataReady;
    }

    private void setupDocumentContent(String html)
    {
        mExpandedHtmlContent = html;
        // A null base URL and history URL load the HTML string with no origin page.
        mContentView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    public void updateCheckAttribute(String checkboxId)
    {
        // Only the working copy changes here and the WebView is not reloaded, so checkbox choices
        // reach the saved HTML.
        mExpandedHtmlContent = SHCHtmlUtil.updateCheckboxElement(mExpandedHtmlContent, checkboxId);
    }

    @Override
    public void onFragmentInteraction(int buttonClicked) {
        // The first press signs the document and the second saves it. A press after a failed save
        // tries the save again, with the same signature and timestamp.
        if(!mDocSigned) {
            Bitmap signatureBitmap = generateESignature();
            mExpandedHtmlContent = setImageIntoDocument(signatureBitmap);
            // Reloading shows the patient the signed document before saving.
            mContentView.loadDataWithBaseURL(null, mExpandedHtmlContent, "text/html", "utf-8", null);
            mDocSigned = true;
            buttonFragment.setTitle("Save");
        }
        else
        {
            saveDocumentOnServer();
        }
    }

    private Bitmap generateESignature()
    {
        // The signature text is the patient name stored in Session under "sPatientName".
        String signatureText = (String)Session.get("sPatientName");

        Bitmap signatureBitmap = Bitmap.createBitmap(1024, 400, Bitmap.Config.ARGB_8888);
        Canvas signatureCanvas = new Canvas(signatureBitmap);
        signatureCanvas.drawColor(Color.WHITE);

        Paint textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);

        textPaint.setColor(Color.BLACK);
        textPaint.setAntiAlias(true);
        // Size 50 is used only to measure the name, and the real size is computed from that
        // measurement.
        textPaint.setTextSize(50);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(SHCCustomFont.fromString("yellowtail_regular", this));

        Rect bounds = new Rect();
        textPaint.getTextBounds(signatureText, 0, signatureText.length(), bounds);

        // Scale the text size to the name's width, clamped between 30 and 90
        float textScale = 40000.0f / (float)bounds.width();

        // Text width grows roughly with size, so an unclamped size puts the name near 800 px wide
        // on the 1024 px canvas. A 400 px measurement gives 100, which is clamped to 90. A 2000 px
        // measurement gives 20, raised to 30. A zero width gives Infinity, so it becomes 90.
        if(textScale <= 90 && textScale >= 30)
        {
            textPaint.setTextSize(textScale);
        }
        else if(textScale > 90)
        {
            textPaint.setTextSize(90);
        }
        else if(textScale < 30)
        {
            textPaint.setTextSize(30);
        }

        // The text is measured again at the final size, because its height sets the vertical
        // placement below.
        textPaint.getTextBounds(signatureText, 0, signatureText.length(), bounds);

        // With center alignment, x is the center point of the text, not its left edge.
        int xPos = (signatureCanvas.getWidth() / 2);
        // For example, a text height of 60 gives y = 133 + 30 = 163. The line then sits at 203,
        // the timestamp at 243 and the IP address at 283, all within the 400 px height.
        int yPos = (signatureCanvas.getHeight() / 3) + (Math.abs(bounds.height())/2);

        signatureCanvas.drawText(signatureText, xPos, yPos, textPaint);
        Paint linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);

        linePaint.setStrokeWidth(2);
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.BLACK);

        // The signature line runs across the full width with a 40 px margin on each side.
        signatureCanvas.drawLine(40, yPos+40, signatureCanvas.getWidth()-40, yPos+40, linePaint);

        textPaint.setTextSize(30);
        textPaint.setTypeface(SHCCustomFont.fromString("sanspro_semibold", this));

        DateFormat dateformat = new SimpleDateFormat("MM/dd/yyyy HH:mm a");
        dateformat.setTimeZone(TimeZone.getDefault());
        // The timestamp is kept so saveDocumentOnServer sends the same time that is drawn on the
        // image.
        mSignatureTimestamp = dateformat.format(Calendar.getInstance().getTime());

        String timeStampText = "Signature generated at " + mSignatureTimestamp;
        yPos += 80;
        signatureCanvas.drawText(timeStampText, xPos, yPos, textPaint);
        // The device IP address from DocumentsManager is drawn below the timestamp.
        signatureCanvas.drawText(DocumentsManager.getInstance().getMyIPAddress(), xPos, yPos + 40, textPaint);


        return signatureBitmap;
    }

    private String setImageIntoDocument(Bitmap bitmap)
    {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        mSignatureImageBase64Blob = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
        String dataURL= "data:image/jpg;base64,"+mSignatureImageBase64Blob;

        // The image is shown at a fixed 350 by 100, whatever the bitmap's pixel size.
        String imageString = "<span><img src=\""+dataURL+ "\" alt=\"\" width=\"350\" height=\"100\" " +
                "id=\"PatSignGenerated\" style=\"border-width: 1px; display: block; \"" + "></span>";

        // Starting from the working copy keeps checkbox changes made before signing.
        String content = mExpandedHtmlContent;

        // Insert the signature image at each signature field
        OrionESigDocumentSignatureField[] fields = mDocument.getSignatureFields();

        for(OrionESigDocumentSignatureField field : fields)
        {
            // Every field flagged as a signature field gets the same image. Fields not flagged are
            // left unchanged.
            if(field.getIsSignatureField())
                content = SHCHtmlUtil.insertImageElementForSignField(content, field.getName(), imageString);
        }

        return content;
    }

    private void saveDocumentOnServer()
    {
        showLoadingDialog();
        // The save result comes back through onDocumentSaveSuccess or onDocumentSaveFailed, and
        // each one dismisses the loading dialog.
        DocumentsManager.getInstance().saveSignedDocument(this, mDocIndex, mExpandedHtmlContent, mSignatureTimestamp);
    }

    @Override
    public void onDocumentSaveSuccess()
    {
        dismissDialog();

        Intent resultIntent = new Intent();
        // The value 1 is what makes DocumentListActivity reload its list when it resumes.
        resultIntent.putExtra("SIGN_DOC_RESULT", 1);
        setResult(Constants.REQUEST_CODE_SIGN_DOC, resultIntent);
        finish();

    }

    @Override
    public void onDocumentSaveFailed()
    {
        dismissDialog();

        // Passing false leaves the activity open. Closing the message calls
        // windowMessageDismissed, which returns 0.
        displayErrorMessage(mDocument.getDocumentType() + " didn't save.", getString(R.string.shc_we_are_sorry), false);
    }

    @Override
    protected void windowMessageDismissed()
    {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("SIGN_DOC_RESULT", 0);
        setResult(Constants.REQUEST_CODE_SIGN_DOC, resultIntent);
        finish();
    }

    @Override
    public void onBackPressed()
    {
        Log.d("onBackPressed", "onBackPressed");
        Intent resultIntent = new Intent();
        // Back always reports 0, so a document signed but not saved leaves the list unchanged.
        resultIntent.putExtra("SIGN_DOC_RESULT", 0);
        setResult(Constants.REQUEST_CODE_SIGN_DOC, resultIntent);
        finish();
    }

    @Override
    public void onBottomReached(View view)
    {
        // The prompt is hidden and the button enabled only here, so the patient must scroll to the
        // end before signing.
        mPromptLayout.setVisibility(View.GONE);
        buttonFragment.setEnabled(true);
    }
    //endregion - Overlay Loading Methods
}
