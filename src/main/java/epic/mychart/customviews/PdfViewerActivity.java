package epic.mychart.customviews;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import epic.mychart.android.library.R;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Shows a PDF one page at a time as a bitmap, with previous and next buttons. It opens the file at
 * _path when the layout is set up.
 */
public class PdfViewerActivity extends ShareAttachmentActivity {



    private ImageView ivPrevPage;
    private ImageView ivNextPage;
    private TextView tvPageIndex;
    private ImageView imageViewPdf;
    private Bitmap bitmap;
    private PdfRenderer pdfRenderer;
    private PdfRenderer.Page currentPage;
    private ParcelFileDescriptor parcelFileDescriptor;

    /**
     * Make a intent for launching this activity.
     * @param context the context used to make the intent
     * @param path path to the PDF file
     */
    public static Intent makePdfViewerIntent(Context context, String path) {
        // With this overload the file name extra is null.
        return makePdfViewerIntent(context, null, path);
    }

    /**
     * Make a intent for launching this activity.
     * @param context the context used to make the intent
     * @param fileName File name or title that will be displayed for share/saved attachment
     * @param path path to the PDF file
     */
    public static Intent makePdfViewerIntent(Context context, String fileName, String path) {
        Intent toReturn = new Intent(context, PdfViewerActivity.class);
        toReturn.putExtra("key_file_name", fileName);
        toReturn.putExtra("key_file_path", path);

        return toReturn;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void packInstanceState(Bundle outState) {
        //no-op
    }

    @Override
    protected void unpackInstanceState(Bundle savedInstanceState) {
        //no-op

    }

    @Override
    protected Object packNonConfigurationInstance() {
        //no-op
        return null;
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object data) {
        //no-op
        return false;
    }

   

    /**
     * Order matters: the open page closes before the renderer, and the renderer before its file
     * descriptor. The bitmap is recycled last, after rendering can no longer touch it.
     */
    private void closeRenderer() throws IOException {
        if (null != currentPage) {
            currentPage.close();
        }
        if (null != pdfRenderer) {
            pdfRenderer.close();
        }
        if (null != parcelFileDescriptor) {
            parcelFileDescriptor.close();
        }
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    private void showPage(int index) {
        // Indexes at or past the page count are ignored. Negative indexes are not checked here,
        // but the previous button is disabled on page 0.
        if (pdfRenderer.getPageCount() <= index) {
            return;
        }
        // Close the current page before opening another one.
        if (currentPage != null) {
            // PdfRenderer allows only one open page at a time, and openPage fails while another
            // page is still open.
            currentPage.close();
        }

        // Adjust button status
        adjustPrevNextButtons(index);

        // Use `openPage` to open a specific page in PDF.
        currentPage = pdfRenderer.openPage(index);

        //if the first page bitmap is null, create one scaled to the screen width
        if (bitmap == null) {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            // The bitmap is sized once from the first page to fit the screen width. For example, a
            // 1080 px screen and a 612-wide page give a scale of about 1.765, so a 792-high page
            // becomes about 1397 px. Later pages reuse this size, and render with a null transform
            // fits each page to it.
            float scale = displayMetrics.widthPixels / (currentPage.getWidth() * 1.0f);
            bitmap = Bitmap.createBitmap(displayMetrics.widthPixels, (int) (currentPage.getHeight() * scale), Bitmap.Config.ARGB_8888);
        }

        // Clear the bitmap before rendering the next page
        bitmap.eraseColor(Color.TRANSPARENT);

        // Important: the destination bitmap must be ARGB (do not specify RGB_565)
        currentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        // The same bitmap is reused for every page. render draws over the existing pixels, which
        // is why the bitmap is erased first.
        imageViewPdf.setImageBitmap(bitmap);

        // Update the page number in the TextView
        tvPageIndex.setText(String.format(Locale.getDefault(), "Page %d of %d", index + 1, pdfRenderer.getPageCount()));
    }
    /**
     * Buttons use INVISIBLE rather than GONE so the layout keeps their space. A single-page
     * document hides both.
     */
    private void adjustPrevNextButtons(int pageIndex) {
        // If on the first page, disable the "Previous" button and enable/disable the "Next" button based on page count
        if (pageIndex == 0) {
            ivPrevPage.setEnabled(false);
            ivPrevPage.setVisibility(View.INVISIBLE);

            // If pdfRenderer has only 1 page, disable "Next" button too
            if (pageIndex == pdfRenderer.getPageCount() - 1) {
                ivNextPage.setEnabled(false);
                ivNextPage.setVisibility(View.INVISIBLE);
            } else {
                ivNextPage.setEnabled(true);
                ivNextPage.setVisibility(View.VISIBLE);
            }
        } else {
            // If on the last page, disable the "Next" button and keep "Previous" enabled
            if (pageIndex == pdfRenderer.getPageCount() - 1) {
                ivPrevPage.setEnabled(true);
                ivPrevPage.setVisibility(View.VISIBLE);


                ivNextPage.setEnabled(false);
                ivNextPage.setVisibility(View.INVISIBLE);
            } else {
                // For all other pages, enable both buttons
                ivPrevPage.setEnabled(true);
                ivPrevPage.setVisibility(View.VISIBLE);

                ivNextPage.setEnabled(true);
                ivNextPage.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void setupBasicLayout() {
        imageViewPdf = findViewById(R.id.pdf_image);
        ivPrevPage = findViewById(R.id.button_pre_page);
        ivPrevPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target index comes from the open page. showPage ignores indexes past the
                // end.
                showPage(currentPage.getIndex() - 1);
            }
        });

        ivNextPage = findViewById(R.id.button_next_page);
        ivNextPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(currentPage.getIndex() + 1);
            }
        });


        tvPageIndex = findViewById(R.id.text_page_index);

        mimeType = "application/pdf";
        File file = new File(_path);
        try {
            // The descriptor stays open as long as the renderer does and is closed in
            // closeRenderer.
            parcelFileDescriptor = ParcelFileDescriptor.open(file,ParcelFileDescriptor.MODE_READ_ONLY);
             if(null != parcelFileDescriptor){
                 pdfRenderer = new PdfRenderer(parcelFileDescriptor);
                 showPage(0);
             }
        }catch (IOException | SecurityException e){
            // On failure no page is shown and pdfRenderer stays null. closeRenderer skips the null
            // fields.
            e.printStackTrace();
            ivPrevPage.setEnabled(false);
            ivNextPage.setEnabled(false);

        }

    }

    @Override
    protected boolean isDataReady() {
        return false;
    }

    @Override
    protected boolean isDataDisplayed() {
        return false;
    }

    @Override
    protected void displayData() {
        //no-op
    }

    @Override
    protected int layoutID() {
        return R.layout.pdfviewer_activity;
    }

    @Override
    protected void onDestroy() {
        try {
            // closeRenderer can throw while closing the descriptor. The error is logged, and
            // destruction continues.
            closeRenderer();
        } catch (IOException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
