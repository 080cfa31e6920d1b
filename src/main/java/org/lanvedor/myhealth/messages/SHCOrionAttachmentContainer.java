/*
 * Wraps either a sent-message attachment or a draft attachment and fetches its bytes through
 * OrionApi into the app's internal cache directory. Checks on the file extension choose the MIME
 * type sent with the request and how the response is handled. Images are decoded down-sampled to
 * the requested size, recompressed and written. PDFs are written as received, and other types are
 * not written at all. storeAttachment sets localFilepath and isDataAvailable, and the completion
 * callback reads these to call either the listener's success method or its failure method.
 */
package org.lanvedor.myhealth.messages;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import epic.mychart.utilities.FileUtil;
import epic.mychart.utilities.WPUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.lanvedor.myhealth.servers.SHCStorageUtil;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.SHCLog;
import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.taltara.myhealth.orionapi.model.messages.OrionMessageDraftAttachmentDetails;
import org.taltara.myhealth.orionapi.model.messages.OrionSentMessageAttachment;

/**
 * Holds a message attachment and downloads it into a local cache file.
 */

public class SHCOrionAttachmentContainer {

    private static final String TAG = SHCOrionAttachmentContainer.class.getSimpleName();

    /**
     * Each constructor sets only one of these two fields; every method tries the sent attachment
     * first, then the draft.
     */
    private OrionSentMessageAttachment orionAttachment;
    private OrionMessageDraftAttachmentDetails orionDraftAttachment;
    private long attachmentSize;
    /**
     * Holds the downloaded payload until storeAttachment swaps in an empty array.
     */
    private byte[] attachmentBytes;
    /**
     * Stays empty until a write succeeds; after that it is the cache directory path, a slash and
     * the file name.
     */
    private String localFilepath = "";
    /**
     * Becomes true only when storeAttachment writes without an exception, and nothing sets it back
     * to false afterwards.
     */
    private boolean isDataAvailable = false;
    AttachmentDownloadListener mListener;
    Context context;

    public interface AttachmentDownloadListener {
      /**
       * Called when attachment is downloaded and stored locally.
       */
      void attachmentDownloadSuccess();

      /**
       * Called when attachment is failed to downloaded and stored locally.
       */
      void attachmentDownloadFailed();
    }

    /*
        constructor given OrionSentMessageAttachment
     */
    public SHCOrionAttachmentContainer(Context context, OrionSentMessageAttachment orionAttachment) {
        this.orionAttachment = orionAttachment;
        this.context = context;
    }

    /*
        constructor given OrionMessageDraftAttachmentDetails
     */
    public SHCOrionAttachmentContainer(Context context, OrionMessageDraftAttachmentDetails orionDraftAttachment) {
        this.orionDraftAttachment = orionDraftAttachment;
        this.context = context;
    }

    /*
        Method to check if the attachment is an image.
     */
    public boolean isImage() {
        // Starts empty, so a container holding neither attachment answers false instead of
        // dereferencing null.
        String fileExtension = "";
        if (orionAttachment != null)
            fileExtension = orionAttachment.getExtension();
        else if (orionDraftAttachment != null)
            fileExtension = orionDraftAttachment.getExtension();

        // Comparison ignores case, so for example "JPG" and "Png" both count as images.
        if (fileExtension.equalsIgnoreCase("jpg") || fileExtension.equalsIgnoreCase("jpeg") ||
                fileExtension.equalsIgnoreCase("png") || fileExtension.equalsIgnoreCase("bmp") ||
                fileExtension.equalsIgnoreCase("bmpf"))
            return true;

        return false;
    }

    /*
        Method to check if the attachment is a video file.
     */
    public boolean isVideo() {
        String fileExtension = "";
        if (orionAttachment != null)
            fileExtension = orionAttachment.getExtension();
        else if (orionDraftAttachment != null)
            fileExtension = orionDraftAttachment.getExtension();

        // Matches mov, mp4, 3gp and 3gpp in any letter case.
        if (fileExtension.equalsIgnoreCase("mov") || fileExtension.equalsIgnoreCase("mp4") ||
                fileExtension.equalsIgnoreCase("3gp") || fileExtension.equalsIgnoreCase("3gpp"))
            return true;

        return false;
    }

    public boolean isPDF() {
        String fileExtension = "";
        if (orionAttachment != null)
            fileExtension = orionAttachment.getExtension();
        else if (orionDraftAttachment != null)
            fileExtension = orionDraftAttachment.getExtension();

        if (fileExtension.equalsIgnoreCase("pdf"))
            return true;

        return false;
    }

    /*
        Method to download the attachment and store the file to the local temp directory.
     */
    public void downloadAttachment(final int width, final int height, AttachmentDownloadListener listener) {
        // With no listener the request is never sent, because the result could not be reported
        // anywhere.
        if (listener == null) {
            return;
        }
        String mimeType = "";
        String fileExtension = "";
        String attachmentUrl = "";
        // Kept in a field because the asynchronous callback reports through mListener; a second
        // call replaces the first listener.
        mListener = listener;

        if (orionAttachment != null) {
            fileExtension = orionAttachment.getExtension();
            attachmentUrl = orionAttachment.getUrl();
        } else if (orionDraftAttachment != null) {
            fileExtension = orionDraftAttachment.getExtension();
            attachmentUrl = orionDraftAttachment.getUrl();
        }

        // A "mov" extension matches here before isVideo is checked, so it is requested with the
        // image string. video/quicktime is therefore sent only for mp4, 3gp and 3gpp, and an
        // unmatched extension sends an empty MIME type.
        if (isImage() || fileExtension.equalsIgnoreCase("MOV"))
            mimeType = "/image/*";
        else if (isVideo()) {
            mimeType = "video/quicktime";
        } else if (isPDF()) {
            mimeType = "pdf";
        }

        // The request carries the current user's relationship id, and the outcome arrives later in
        // the callback, not when this method returns.
        OrionApi.getAttachment(SHCMiscUtilities.getCurrentUserRelationshipId(), attachmentUrl, mimeType, new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult  orionAPIResult) {

                // Only images and PDFs are written. Any other type leaves isDataAvailable
                // unchanged, so a new container reports failure for it.
                if (orionAPIResult.getConnectionError() == null) {
                    attachmentBytes = orionAPIResult.responseObject.orionBinaryData;
                    if(isImage()) {
                        processAndStoreAttachmentBytes(width, height);
                    }
                    else if(isPDF()){
                        storeAttachment(attachmentBytes);
                    }

                    if (isDataAvailable) {
                        mListener.attachmentDownloadSuccess();
                    } else {
                        mListener.attachmentDownloadFailed();
                    }
                }
                else {
                    Log.d("MESSAGES-OUTBOX", "Orion Attachment Download failed.");
                    mListener.attachmentDownloadFailed();
                }
            }
        });
    }



    /*
        Scale the image downloaded and store it locally.
     */
    private void processAndStoreAttachmentBytes(int width, int height) {
        // Two-pass decode. The first pass, with inJustDecodeBounds, fills options with the image's
        // dimensions only, and WPUtil.calculateInSampleSize turns those dimensions plus the target
        // width and height into inSampleSize. The second pass builds the reduced bitmap.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(attachmentBytes, 0, attachmentBytes.length, options);

        options.inSampleSize = WPUtil.calculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;

        Bitmap bitmapImage = BitmapFactory.decodeByteArray(attachmentBytes, 0, attachmentBytes.length, options);
        // A null bitmap means the bytes could not be decoded, so nothing is written and the
        // callback reports failure.
        if (bitmapImage != null) {
            byte[] bytes = bitmapToByteArray(bitmapImage);

            if (bytes == null) {
                return;
            }

            storeAttachment(bytes);
        }
    }

    private void storeAttachment(byte[] payload){
        String fileName;

        // A sent attachment gets its extension appended to the formatted name; a draft's formatted
        // file name is used as it is.
        if (orionAttachment != null)
            fileName = SHCStorageUtil.checkAndFormatFileName(orionAttachment.getFileName()) + "." + orionAttachment.getExtension();
        else
            fileName = SHCStorageUtil.checkAndFormatFileName(orionDraftAttachment.getFileName());

        ContextWrapper contextWrapper = new ContextWrapper(context);
        File output = FileUtil.getDirectory(contextWrapper, FileUtil.FileType.MYCHART_INTERNAL_CACHE);
        File mypath = new File(output, fileName);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            fos.write(payload);
            // The path and flag are set only after write returns, so a thrown exception leaves
            // both unchanged.
            localFilepath = output.getAbsolutePath() + "/" + fileName;
            isDataAvailable = true;
        } catch (Exception e) {
            SHCLog.e(TAG, "Exception! fileName: " + fileName + ", path: " + mypath);
        } finally {
            WPUtil.closeCloseable(fos);
        }
        // Release the downloaded bytes for the GC
        attachmentBytes = new byte[0];
    }

    private byte[] bitmapToByteArray(Bitmap bitmapToConvert) {
        byte[] bitmapByteArray = null;
        ByteArrayOutputStream outputStream = null;
        try {
            outputStream = new ByteArrayOutputStream();
            // PNG sources are recompressed as PNG and every other extension as JPEG. Quality 25
            // only affects JPEG, since PNG compression is lossless and ignores the quality value.
            Bitmap.CompressFormat bitmapCompressFormat = (orionAttachment!= null ? orionAttachment.getExtension().equalsIgnoreCase("PNG") :
                    orionDraftAttachment.getExtension().equalsIgnoreCase("PNG")) ?
                    Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;

            bitmapToConvert.compress(bitmapCompressFormat, 25, outputStream);
            bitmapByteArray = outputStream.toByteArray();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Log.d("SHCAttachmentContainer", "ByteArrayOutputStream was not closed");
                }
            }
        }
        return bitmapByteArray;
    }

    public String getLocalFilepath() {
        return localFilepath;
    }

    public OrionSentMessageAttachment getOrionAttachment() {
        return orionAttachment;
    }

    public OrionMessageDraftAttachmentDetails getOrionDraftAttachment() {
        return orionDraftAttachment;
    }

    /**
     * True once any call has written the attachment to the cache; getLocalFilepath is only
     * meaningful when this is true.
     */
    public boolean isDataAvailable() {
        return isDataAvailable;
    }

}
