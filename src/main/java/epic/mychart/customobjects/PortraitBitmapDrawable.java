/*
 * Draws a square portrait inside the drawable's bounds: the bitmap when one is set, otherwise a
 * filled box with a single letter, otherwise nothing. onBoundsChange reduces the bounds to a
 * centered square stored in rect. draw insets that square slightly and paints into an offscreen
 * layer, so the image is clipped to the box it draws. setAlpha and setColorFilter keep their
 * values in fields so that draw can apply them to the paints it builds on each call, and they also
 * push the values onto the two member paints.
 */
package epic.mychart.customobjects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import epic.mychart.utilities.WPAndroidAPI;

/**
 * Displays the portrait, or defaults to a colored box with a letter in the center.
 */
public class PortraitBitmapDrawable extends Drawable
{
    /**
     * The margin size (length) is equal to (1 - SIDE_PERCENTAGE) * M where M is the size of the canvas's side.
     */
    private static final float SIDE_PERCENTAGE = 0.95f;

    /**
     * The bitmap to draw.
     */
    private Bitmap sourceBitmap;

    /**
     * Bounding box of image.
     */
    private final RectF rect = new RectF();

    /**
     * The bitmap's internal alpha. Tracked to sync back-end bitmap alpha with window alpha.
     */
    private int alpha = 255;

    /**
     * The internal colorfilter. Tracked to sync the back-end bitmap and the letter.
     */
    private ColorFilter colorFilter = null;

    /**
     * Background paint to set a color to represent the bitmap.
     */
    private final Paint backgroundPaint = new Paint();

    /**
     * Foreground paint used to fill the box behind the letter.
     */
    private final Paint foregroundPaint;

    /**
     * If the image is empty, draw this letter on the center of the canvas.
     */
    private char letter = ' ';

    /**
     * The constructor
     *
     * @param backgroundColor the background color
     * @param foregroundColor the foreground color
     */
    public PortraitBitmapDrawable(int backgroundColor, int foregroundColor)
    {
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setAntiAlias(true);

        foregroundPaint = new Paint();
        foregroundPaint.setColor(foregroundColor);
        foregroundPaint.setAntiAlias(true);
    }

    /**
     * The draw function will draw the thumbnail in this bounded box, or
     * if it does not exist, it will draw the letter as the text
     *
     * @param canvas the canvas to draw stuff
     */
    @Override
    public void draw(Canvas canvas)
    {
        // Half the square's height becomes the letter's text size, so a 100 px square gets a 50 px
        // letter.
        float side = rect.height() / 2.0f;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // This allows the rounded corner to be transparent.
        canvas.saveLayer(null, paint, Canvas.ALL_SAVE_FLAG);

        {
            // Erase it if there's something we can't see
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);

            // Each edge is inset by (1 - 0.95) / 2 of the side, and the factor 1.95 / 2 puts the
            // far edges at the same inset. For a 100 px square at 0, the outer box runs from 2.5
            // to 97.5.
            float left = rect.left + rect.width() * (1 - SIDE_PERCENTAGE) / 2.0f;
            float top = rect.top + rect.height() * (1 - SIDE_PERCENTAGE) / 2.0f;
            float right = rect.left + rect.width() * 1.95f / 2.0f;
            float bottom = rect.top + rect.height() * 1.95f / 2.0f;

            RectF outerRect = new RectF(left, top, right, bottom);

            // A set bitmap takes precedence over the letter. With neither, only the cleared layer
            // is drawn and the portrait is fully transparent.
            if (sourceBitmap != null)
            {
                Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                fillPaint.setColor(Color.WHITE);
                fillPaint.setStyle(Paint.Style.FILL);
                // Corner radii of 0 make this a plain rectangle; it serves as the mask the bitmap
                // is clipped to below.
                canvas.drawRoundRect(outerRect, 0, 0, fillPaint);

                paint = new Paint();
                paint.setAntiAlias(true);
                paint.setAlpha(this.alpha);
                paint.setColorFilter(this.colorFilter);
                paint.setFilterBitmap(true);

                // This line ensures we only draw in areas that already have stuff drawn.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                // A null source rect draws the whole bitmap, scaled into outerRect.
                canvas.drawBitmap(sourceBitmap, null, outerRect, paint);
            }
            else if (letter != ' ')
            {
                canvas.drawRect(outerRect, foregroundPaint);
                // No image to draw, fill the box with the color, and place the letter in the center.
                char[] chars = {letter};
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setColor(0xeeffffff); // Slightly transparent white
                paint.setTextSize(side);
                paint.setAlpha(this.alpha);
                paint.setColorFilter(this.colorFilter);
                Rect textBounds = new Rect();
                // Measures the glyph so the baseline can be moved down by half its height, which
                // centers the letter vertically on centerY.
                paint.getTextBounds(chars, 0, 1, textBounds);
                canvas.drawText(chars, 0, 1,
                        rect.centerX() - textBounds.width() / 4.0f,
                        //    ^- For some reason this works.
                        rect.centerY() + textBounds.height() / 2.0f, // We want to offset the alignment.
                        paint);
            }
        }

        // Finally, overwrite our work while aligning our pixels to this layer.
        canvas.restore();
    }

    /**
     * Sets the alpha of this image.
     */
    @Override
    public void setAlpha(int alphaValue)
    {
        // Stored so the paints that draw builds can use it; alpha runs from 0 to 255, matching the
        // initial value of 255.
        this.alpha = alphaValue;
        backgroundPaint.setAlpha(alphaValue);
        foregroundPaint.setAlpha(this.alpha);
    }

    /**
     * Sets the colorfilter of the image.
     */
    @Override
    public void setColorFilter(ColorFilter colorFilter)
    {
        // Stored so draw can apply the filter to both the bitmap and the letter; passing null
        // removes the filter.
        this.colorFilter = colorFilter;
        backgroundPaint.setColorFilter(colorFilter);
        foregroundPaint.setColorFilter(this.colorFilter);
    }

    @Override
    public void onBoundsChange(Rect bounds)
    {
        super.onBoundsChange(bounds);
        // Example: bounds of 0,0,200,100 give candidates of 50,-50,150,150, which the clamps below
        // cut to 50,0,150,100, a centered 100 by 100 square.
        if (bounds.width() != bounds.height())
        {
            // We want to square this bounds.
            float left = (bounds.right + bounds.left - (bounds.bottom - bounds.top)) / 2.0f;
            float right = (bounds.right + bounds.left + (bounds.bottom - bounds.top)) / 2.0f;
            float top = (bounds.bottom + bounds.top - (bounds.right - bounds.left)) / 2.0f;
            float bottom = (bounds.bottom + bounds.top + (bounds.right - bounds.left)) / 2.0f;

            rect.set(
                    Math.max(bounds.left, left),
                    Math.max(bounds.top, top),
                    Math.min(bounds.right, right),
                    Math.min(bounds.bottom, bottom));
        }
        else
        {
            rect.set(bounds);
        }
    }

    /**
     * Set the bitmap
     *
     * @param bitmap the bitmap to be used
     */
    public void setBitmap(Bitmap bitmap)
    {
        // bitmap must not be null. Square bitmaps are kept as given; all others go through
        // WPAndroidAPI.shc_extractThumbnail first.
        if (bitmap.getHeight() != bitmap.getWidth())
        {
            sourceBitmap = WPAndroidAPI.shc_extractThumbnail(bitmap);
        }
        else
        {
            sourceBitmap = bitmap;
        }
    }

    /**
     * Returns the Bitmap object
     *
     * @return bitmap
     */
    public Bitmap getBitmap()
    {
        return sourceBitmap;
    }

    /**
     * Always return -1
     *
     * @return -1
     */
    @Override
    public int getOpacity()
    {
        return -1;
    }

    /**
     * Sets the character for when there is no sourceBitmap.
     *
     * @param text The name to be set for a letter if there is no photo.
     */
    public void setLetter(char text)
    {
        // A space, the initial value, means no letter and turns off the fallback box.
        this.letter = text;
    }

}
