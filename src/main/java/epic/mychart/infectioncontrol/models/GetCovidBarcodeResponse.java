/*
 * Gson model of a barcode response holding two lists of raw byte arrays and a link object, plus a
 * static helper that turns one byte array into a Bitmap.
 */
package epic.mychart.infectioncontrol.models;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GetCovidBarcodeResponse implements Serializable
{
    @SerializedName("LearnMoreLink")
    private CovidResourceLink _learnMoreLink;

    @SerializedName("TestResultsBarcodes")
    private List<byte[]> _testResultBarcodes;

    @SerializedName("VaccineBarcodes")
    private List<byte[]> _vaccineBarcodes;

    /**
     * RGB_565 stores 2 bytes per pixel with no alpha, and turning off dithering and density
     * scaling keeps the decoded pixels and dimensions as encoded. The array must be non-null
     * because its length is read; BitmapFactory returns null when the bytes are not a decodable
     * image.
     */
    public static Bitmap getBarcodeBitmap(byte[] barcodeBytes)
    {
        //decode the bytes to a bitmap
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = false;
        options.inScaled = false;

        return BitmapFactory.decodeByteArray(barcodeBytes, 0, barcodeBytes.length, options);
    }

    public CovidResourceLink getLearnMoreLink()
    {
        return _learnMoreLink;
    }

    public List<byte[]> getTestResultBarcodes()
    {
        return _testResultBarcodes;
    }

    public List<byte[]> getVaccineBarcodes()
    {
        return _vaccineBarcodes;
    }
}
