/*
 * Prints an already built PdfDocument through the Android print framework. Layout reports the
 * document's page count, write streams the whole PDF to the given descriptor, and finish closes
 * the PDF. After a print job ends, the same instance cannot print again.
 */
package org.lanvedor.myhealth.adapters;

import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.FileOutputStream;
import java.io.IOException;

public class SHCPrintDocumentAdapter extends PrintDocumentAdapter {

    private final PdfDocument mPDF;
    private final String mFileName;
    public SHCPrintDocumentAdapter( PdfDocument pdf, String fileName) {
        mPDF = pdf;
        mFileName = fileName;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
        if (cancellationSignal.isCanceled() ) {
            callback.onLayoutCancelled();

            return;
        }
        // The page count comes from the pages already added to the PDF. Passing true tells the
        // framework the layout changed, so it goes on to request a write.
        PrintDocumentInfo pdi = new PrintDocumentInfo.Builder(mFileName).setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .setPageCount(mPDF.getPages().size()).build();
        callback.onLayoutFinished(pdi, true);
    }


    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination , CancellationSignal cancellationSignal, WriteResultCallback callback) {
        try {


            // The whole document is written whatever range was requested, and the requested ranges
            // are reported back as written.
            mPDF.writeTo( new FileOutputStream(destination.getFileDescriptor()));
        }
        catch (IOException e){
            callback.onWriteFailed( e.toString() );
            return;
        }

        callback.onWriteFinished( pages );
    }


    @Override
    public void onFinish(){
        super.onFinish();
        mPDF.close();
    }

}
