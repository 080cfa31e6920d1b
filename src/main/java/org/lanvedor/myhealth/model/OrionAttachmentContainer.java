/*
 * Downloads a sent message's image attachment, keeps its bytes, and decodes them once into a
 * bitmap scaled down for a requested size. generateSHCSentAttachments starts a download for each
 * container of a message. The completion handler stores the bytes and asks the MessageBodyActivity
 * to redraw the message. getImage decodes on first use, caches the bitmap and drops the bytes, and
 * clear resets the container for reuse.
 */
package org.lanvedor.myhealth.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;

import epic.mychart.messages.Message;
import epic.mychart.messages.MessageBodyActivity;

import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.taltara.myhealth.orionapi.model.messages.OrionSentMessageAttachment;

public class OrionAttachmentContainer {

    public OrionSentMessageAttachment orionAttachment;
    /**
     * Becomes true after a successful decode; from then on getImage returns decodedBitmap and
     * attachmentBytes is null.
     */
    private Boolean isDecoded = false;
    private Bitmap decodedBitmap;
    private byte[] attachmentBytes;
    private long attachmentSize;

    private boolean hasFailed = false;
    public boolean isHasFailed() {return hasFailed;}

    /**
     * The context must be a MessageBodyActivity, because each completion casts it to that type to
     * redraw the message at messagesListPosition.
     */
    public static void generateSHCSentAttachments(Message sentMessage, int messagesListPosition, final AppCompatActivity context ) {

        for(int i=0; i<sentMessage.containers.length;i++)
        {
            sentMessage.containers[i].startAttachmentDownload(context, sentMessage, messagesListPosition);
        }
    }
    private void startAttachmentDownload(final AppCompatActivity context, final Message thisMessage, final int messagesListPosition )
    {
        // Requests the attachment URL with an image type filter; the handler runs when the call
        // finishes.
        OrionApi.getAttachment(orionAttachment.getUrl(),"/image/*",new OrionCompletionHandler() {
            @Override
            public void onOrionCallCompleted(OrionAPIResult results) {
                // On success the bytes are stored and the message is redrawn; on error the
                // attachment is flagged as failed and a log line is written.
                if (results.getConnectionError() == null) {
                    setAttachmentBytes(results.responseObject.orionBinaryData);
                    hasFailed = false;
                    ((MessageBodyActivity)context).setMessage(thisMessage,messagesListPosition);
                    ((MessageBodyActivity)context).displayMessage(thisMessage);
                }else {
                    hasFailed = true;
                    Log.d("MESSAGES-OUTBOX", "Orion Attachment Download failed.");
                }
            }
        });
    }

    /**
     * Before the first decode, setAttachmentBytes must have supplied bytes, because
     * processAttachmentBytes reads their length.
     */
    public Bitmap getImage(int reqWidth, int reqHeight) {

        if(isDecoded)
            return decodedBitmap;
        else
            return processAttachmentBytes(reqWidth, reqHeight);
    }

    private Bitmap processAttachmentBytes(int reqWidth, int reqHeight) {
        Bitmap bitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image dimensions into options, without allocating pixels,
        // so the sample size is known before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(attachmentBytes, 0, attachmentBytes.length, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        // If decoding returns null, the bytes are kept and isDecoded stays false, so a later
        // getImage call tries again.
        bitmap = BitmapFactory.decodeByteArray(attachmentBytes, 0, attachmentBytes.length, options);
        if(bitmap != null) {
            decodedBitmap = bitmap;
            setIsDecoded(true);
        }
        return bitmap;
    }

    /**
     * Doubles the sample size while the halved dimensions, divided by it, still reach the request.
     * For example, a 1600x1200 image with a 400x300 request tries 2, then 4; at 8, 150 is below
     * 300, so 4 is returned and the decode gives 400x300.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if( (height > reqHeight) || (width > reqWidth) ) {
            final int halfHeight = height/2;
            final int halfWidth = width/2;

            while ( (halfHeight/inSampleSize) >= reqHeight && (halfWidth/inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
    /**
     * Dropping the bytes after a successful decode leaves the bitmap as the only copy held.
     */
    private void setIsDecoded(Boolean val) {
        isDecoded = val;
        attachmentBytes = null;
    }
    public void setAttachmentBytes(byte[] attachmentBytes) {
        this.attachmentBytes = attachmentBytes;
        // The size is updated only for non-null bytes, so passing null keeps the previous size.
        if(this.attachmentBytes != null)
            attachmentSize = this.attachmentBytes.length;
    }
    public long getAttachmentSize() {
        return attachmentSize;
    }

    /**
     * The bitmap is recycled, so callers must stop drawing any bitmap that getImage returned
     * earlier.
     */
    public void clear() {
        isDecoded = false;
        attachmentSize = 0;
        if(decodedBitmap !=null)
            decodedBitmap.recycle();
        decodedBitmap = null;
        attachmentBytes = null;
        hasFailed = false;
    }
}
