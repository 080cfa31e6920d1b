package epic.mychart.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.opengl.GLES10;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Bitmap decoding helpers that downsample images so they fit both caller limits and the device's
 * maximum texture size.
 */
public class BitmapUtil
{
    private static final int DEVICE_MAX_BITMAP_SIZE = 4096;
    private static final int DEVICE_MIN_BITMAP_SIZE = 1024;

    private BitmapUtil()
    {
        // Intentionally blank.
    }

    /**
     * Decodes the data from an InputStream into a Bitmap. If the image is too large to load into an Android bitmap file, then it will be
     * scaled down to a smaller size.
     * <p>
     * Optionally, a maximum width and height for the bitmap be specified, where the image will be further scaled down.
     * The aspect ratio of the image will be kept the same.
     *
     * @param inputStream The InputStream of data to create the Bitmap with.
     * @param maxWidth    An optional parameter; the maximum width that the output image can be. Must be greater than zero if used.
     * @param maxHeight   An optional parameter; the maximum height that the output image can be. Must be greater than zero if used.
     * @param sampleSize  An optional parameter; the sampleSize that should be used when decoding the bitmap. If it is missing,
     *                    the sample size is calculated from the image bounds.
     * @return A DecodedBitmap object containing both the Bitmap and its sampleSize, or null if the image bounds couldn't be decoded.
     *         If the stream can't be reset after reading the bounds, the object only holds the sampleSize.
     * @throws IOException If the stream can't be read.
     */
    public static DecodedBitmap decodeBitmapStream(@NonNull InputStream inputStream, int maxWidth, int maxHeight, @Nullable DecodedBitmap sampleSize) throws IOException
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        //Find the right size of the image we want to load without wasting processing power decoding the whole thing
        if (sampleSize == null || !sampleSize.hasSampleSize()) {
            // We want to reset the stream later
            if (inputStream.markSupported()) {
                // Marks the stream so the bounds-only decode can be rewound and the full decode
                // can read the same data.
                int avaiableByteCount = inputStream.available();
                inputStream.mark(avaiableByteCount);
            }
            //Decode the image dimensions to find the scaling
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, options);

            // The bitmap didn't return any height or width; thus, we don't need to continue
            if (options.outHeight == -1 || options.outWidth == -1) {
                return null;
            }

            // Figure out the sample size we can divide the width and height by to only show the maximum resolution image.
            int sampleRate = 1;

            // With no width or height limit, sampleRate stays 1. With only a height limit, the
            // width side starts at Integer.MAX_VALUE so that Math.min picks the height result.
            if (maxWidth > 0 || maxHeight > 0) {
                // Get the maximum sample size that can contain the maximum width
                sampleRate = maxWidth > 0 ? getMaxSampleSize(options.outWidth, maxWidth) : Integer.MAX_VALUE;

                // If there is a desired height, then we should use that to limit the sampleSize
                if (maxHeight > 0) {
                    // We will take the smaller of the two sample sizes as it will produce the least scaled image
                    sampleRate = Math.min(getMaxSampleSize(options.outHeight, maxHeight), sampleRate);
                }
            }

            // Final check to guarantee that the sampleSize is at least large enough to only be as large as the maximum supported texture sizes
            int maxBitmapSize = getMaxBitmapSize();
            int sampleRateX = getMinSampleSize(options.outWidth, maxBitmapSize);
            int sampleRateY = getMinSampleSize(options.outHeight, maxBitmapSize);
            // Taking the max lets the texture limit override the caller's limits. A 9000 px wide
            // image with a 4096 limit needs at least 4, even if the caller's limits would allow 1.
            sampleRate  = Math.max(sampleRateX, sampleRate);
            sampleRate  = Math.max(sampleRateY, sampleRate);

            // Holds the sample size with no bitmap. If the reset fails, the caller can pass this
            // back with a fresh stream and skip the bounds pass.
            sampleSize = new DecodedBitmap(sampleRate, null);

            try {
                inputStream.reset();
            }
            catch ( IOException ignored ) { return sampleSize; }
            // Must be cleared, or the second decode would again return only bounds and a null
            // bitmap. When a sample size is supplied, the options are fresh and already false.
            options.inJustDecodeBounds = false;
        }

        //Decode the bitmap with the chosen sample size
        options.inSampleSize = sampleSize.getSampleSize();
        sampleSize = new DecodedBitmap(sampleSize.getSampleSize(), BitmapFactory.decodeStream(inputStream, null, options));
        return sampleSize;
    }

    /**
     * Determine a sample size for a bitmap based on given maximum width and the actual bitmap width. Sample rates will double as long as
     * the sampled bitmap stays at least as wide as the maximum width.
     * @param bitmapWidth Actual bitmap width.
     * @param maximumWidth Maximum allowed width.
     * @return                 Largest sample rate that keeps the bitmap no smaller than the maximum desired width.
     */
    private static int getMaxSampleSize(int bitmapWidth, int maximumWidth) {
        int sampleRate = 1;
        // Example: bitmapWidth 3000, maximumWidth 700. Half is 1500. 1500/1 and 1500/2 are both at
        // least 700, so the rate doubles to 4. Then 1500/4 = 375 stops the loop, and 3000/4 = 750
        // px stays at least 700.
        if(maximumWidth > 0 && bitmapWidth > maximumWidth) {
            //Checking half the bitmap width stops at the last sample rate that still keeps the maximum width
            int maximumWidthWithWindow = bitmapWidth / 2;
            while (maximumWidthWithWindow / sampleRate >= maximumWidth) {
                sampleRate *= 2;
            }
        }
        return sampleRate;
    }

    /**
     * Determine the minimum sample size. This will be the smallest value that will result in a bitmap LESS THAN OR EQUAL TO the desired width.
     * @param bitmapWidth Actual bitmap width.
     * @param maximumWidth Maximum allowed width.
     * @return                 A minimum sample rate to guarantee the bitmap is no more than the maximum allowable width
     */
    private static int getMinSampleSize(int bitmapWidth, int maximumWidth) {
        int sampleRate = 1;
        // Example: width 9000, limit 4096. 9000/2 = 4500 is still over the limit, so the result is
        // 4, which gives 2250 px. Rates are always powers of two.
        if(maximumWidth > 0 && bitmapWidth > maximumWidth) {
            while (bitmapWidth / sampleRate > maximumWidth) {
                sampleRate *= 2;
            }
        }
        return sampleRate;
    }

    /**
     * Queries Implementation-specific maximum size that can be used for a texture created from the EGL_PBUFFER_BIT
     * @return the maximum width and height of a texture
     */
    private static int getMaxBitmapSize() {
        //-- Find the maximum texture size
        EGL10 egl = (EGL10) EGLContext.getEGL();
        // glGetIntegerv only works with a current GL context. A throwaway 64x64 pbuffer surface
        // and a GLES 1 context are created just for this query.
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        egl.eglInitialize(display, version);

        int[] configAttr = {
                EGL10.EGL_COLOR_BUFFER_TYPE,
                EGL10.EGL_RGB_BUFFER,
                EGL10.EGL_LEVEL,
                0,
                EGL10.EGL_SURFACE_TYPE,
                EGL10.EGL_PBUFFER_BIT,
                EGL10.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfig = new int[1];
        egl.eglChooseConfig(display, configAttr, configs, 1, numConfig);
        // No matching config means no context can be made, so the conservative 1024 is used.
        if(numConfig[0] == 0) {
            //TROUBLE! No config found.
            return DEVICE_MIN_BITMAP_SIZE;
        }

        EGLConfig config = configs[0];
        int[] surfAttr = {
                EGL10.EGL_WIDTH, 64,
                EGL10.EGL_HEIGHT, 64,
                EGL10.EGL_NONE
        };

        EGLSurface surf = egl.eglCreatePbufferSurface(display, config, surfAttr);

        final int EGL_CONTEXT_CLIENT_VERSION = 0x3098; // missing in EGL10
        int[] ctxAttrib = {
                EGL_CONTEXT_CLIENT_VERSION, 1,
                EGL10.EGL_NONE
        };
        EGLContext ctx = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, ctxAttrib);
        egl.eglMakeCurrent(display, surf, surf, ctx);

        int[] maxSize = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);

        // Unbinds the context before destroying the surface and context, then terminates the
        // display.
        egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl.eglDestroySurface(display, surf);
        egl.eglDestroyContext(display, ctx);
        egl.eglTerminate(display);

        //-- Fall back to 1024 when no size is reported, and never produce bitmaps larger than 4096
        if(maxSize[0] == 0)
            return DEVICE_MIN_BITMAP_SIZE;

        // Caps the result at 4096 even when the GPU reports more.
        if(maxSize[0] > DEVICE_MAX_BITMAP_SIZE)
            return DEVICE_MAX_BITMAP_SIZE;

        return maxSize[0];
    }

    /**
     * Uses 
     * {@link android.graphics.ImageDecoder#createSource(ByteBuffer) createSource(ByteBuffer)}
     * and 
     * {@link android.graphics.ImageDecoder#decodeBitmap(ImageDecoder.Source, ImageDecoder.OnHeaderDecodedListener) decodeBitmap(Source, OnHeaderDecodedListener)}
     * to decode the given byte array, using sampling to downscale the image if applicable. Requires API 28.
     *
     * @param array        The byte array that is to be decoded.
     * @param maximumSize  The maximum width and height of the Bitmap.
     * @return             The decoded Bitmap.
     */
    public static Bitmap decodeBitmap(byte[] array, int maximumSize) {
        return decodeBitmap(array, maximumSize, maximumSize);
    }

    private static Bitmap decodeBitmap(@NonNull byte[] array, int reqWidth, int reqHeight) {
        //Convert the given byte array into an ImageDecoder.Source, converting it as a ByteBuffer
        ImageDecoder.Source source = ImageDecoder.createSource(ByteBuffer.wrap(array));

        //Set up a listener to be used to determine how to down-sample the image
        ImageDecoder.OnHeaderDecodedListener onHeaderDecodedListener = (decoder, info, src) -> {
            // Integer division. For 4000x3000 with limit 1000, the scales are 4 and 3, the max is
            // 4, and the result is 1000x750. An image smaller than the limit gives 0, which is
            // raised to 1.
            int widthScale = info.getSize().getWidth() / reqWidth;
            int heightScale = info.getSize().getHeight() / reqHeight;
            int scaleFactor = Math.max(widthScale, heightScale);
            if (scaleFactor < 1) {
                scaleFactor = 1;
            }
            decoder.setTargetSampleSize(scaleFactor);
        };

        //Decode the image (using the listener created above), down-sampling it if applicable
        try {
            return ImageDecoder.decodeBitmap(source, onHeaderDecodedListener);
        } catch (IOException e) {
            // A decode failure yields null rather than an exception.
            return null;
        }
    }

    public static class DecodedBitmap
    {
        private final Bitmap _bitmap;
        private final int _sampleSize;

        DecodedBitmap(int sampleSize, @Nullable Bitmap bitmap)
        {
            _sampleSize = sampleSize;
            _bitmap = bitmap;
        }

        public @Nullable Bitmap getBitmap()
        {
            return _bitmap;
        }

        int getSampleSize()
        {
            return _sampleSize;
        }

        public boolean hasBitmap()
        {
            return _bitmap != null;
        }

        public boolean hasSampleSize()
        {
            // A sample size below 1 counts as absent, so decodeBitmapStream recomputes it from the
            // bounds.
            return _sampleSize >= 1;
        }
    }
}
