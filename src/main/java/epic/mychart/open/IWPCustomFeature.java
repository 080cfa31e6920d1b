package epic.mychart.open;

import android.graphics.Bitmap;

/**
 * A third-party custom feature shown on the Springboard, with its own image.
 */
public interface IWPCustomFeature extends IWPFeature {
	/**
	 * @return True if the feature is valid and can be shown.
	 */
	boolean isValidFeature();

	/**
	 * @return The custom feature image. 
	 */
	Bitmap getFeatureImage();
	
	/**
	 * @return True if the feature is available to the patient.
	 */
	boolean hasSecurity();
	
	/**
	 * @return The image url of the image associated with this custom feature. 
	 */
	String getImageUrl();
	
	/**
	 * @return The version of the image associated with this custom feature. 
	 */
	int getImageVersion();

	/**
	 * Change the feature image.
	 *
	 * @param newImg New image to use.
	 */
	void setFeatureImage(Bitmap newImg);

}
