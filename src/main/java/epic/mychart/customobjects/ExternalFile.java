/*
 * Wraps a file created in a per-type subdirectory of app-private storage and hands it out as a
 * File, a file Uri or a FileProvider content Uri, building each Uri on first request and caching
 * it. copyFromUri creates an empty file and fills it from a content Uri, re-encoding JPEG and PNG
 * images and byte-copying everything else. Instances pass between components as Parcelables, so
 * the parcel constructor and writeToParcel must keep the same field order.
 */
package epic.mychart.customobjects;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.content.FileProvider;

import epic.mychart.utilities.UriUtil;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPUtil;

import org.lanvedor.myhealth.SHCApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class wraps a file in the app's private storage.  We store the file, file uri, and file
 * content uri, since we must represent files differently when interacting with different things.
 * We avoid this class storing the entire file in memory, since files could be large, and we don't
 * want to store them in memory when we don't need to.
 */
public class ExternalFile implements Parcelable
{
    /**
     * Reads fields in the order writeToParcel writes them; the Uris come back null if they were
     * never built before parceling.
     */
    protected ExternalFile(Parcel in) {
        _file = (File) in.readSerializable();
        _fileUri = in.readParcelable(Uri.class.getClassLoader());
        _contentUri = in.readParcelable(Uri.class.getClassLoader());
    }

    public static final Creator<ExternalFile> CREATOR = new Creator<ExternalFile>() {
        @Override
        public ExternalFile createFromParcel(Parcel in) {
            return new ExternalFile(in);
        }

        @Override
        public ExternalFile[] newArray(int size) {
            return new ExternalFile[size];
        }
    };

    public enum FileType
    {
        PERMANENT
        {
            String getChildPath()
            {
                return "mychartperm";
            }
        },
        TEMPORARY
        {
            String getChildPath()
            {
                return "mycharttemp";
            }
        };

        abstract String getChildPath();
    }
    
    /**
     * Creates the subdirectory on every call if it is absent; the mkdirs result is ignored, so a
     * failure shows up only when createNewFile throws.
     */
    public static File getDirectory(FileType fileType)
    {
        File folder = new File(SHCApplication.getContext().getFilesDir(), fileType.getChildPath());
        folder.mkdirs();
        return folder;
    }

    private File _file;
    private Uri _fileUri;
    private Uri _contentUri;

    public static ExternalFile copyFromUri(Context context, FileType fileType, Uri uri)
    {
        String extension = UriUtil.getFileExtension(context, uri);
        ExternalFile externalFile = new ExternalFile(fileType, extension);
        // The caller gets null rather than an object with no backing file.
        if (!externalFile.isCreated())
            return null;

        FileOutputStream fileOutputStream = null;
        InputStream inputStream = null;
        AssetFileDescriptor assetFileDescriptor = null;
        ContentResolver resolver = context.getContentResolver();
        try
        {
            assetFileDescriptor = resolver.openAssetFileDescriptor(uri, "r");
            if (assetFileDescriptor == null)
                return null;

            inputStream = assetFileDescriptor.createInputStream();
            fileOutputStream = new FileOutputStream(externalFile.getFile());

            boolean isJpeg = extension.equalsIgnoreCase("jpeg") || extension.equalsIgnoreCase("jpg");
            boolean succeededCompress = false;

            // Images are decoded and compressed again at quality 25; for PNG, which is lossless,
            // Android ignores the quality value.
            if (isJpeg || extension.equalsIgnoreCase("png"))
            {
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                if (bitmap != null)
                {
                    Bitmap.CompressFormat format = isJpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
                    succeededCompress = bitmap.compress(format, 25, fileOutputStream);
                }
            }

            // Runs for non-images and for images that failed to decode or compress, copying 8 KiB
            // chunks until read reports end of stream.
            if (!succeededCompress)
            {
                byte[] buffer = new byte[8192];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) > 0)
                    fileOutputStream.write(buffer, 0, bytesRead);
            }
        }
        catch (IOException e)
        {
            return null;
        }
        finally
        {
            // Runs on every path, including the early null returns, so each helper call may
            // receive a null reference.
            WPUtil.closeCloseable(fileOutputStream);
            WPUtil.closeCloseable(inputStream);
            WPUtil.closeCloseable(assetFileDescriptor);
        }

        return externalFile;
    }

    public ExternalFile(FileType fileType, String extension)
    {
        // For example, " JPG " becomes ".jpg", while null or empty gives a name with no extension.
        extension = WPString.isNullOrEmpty(extension) ? "" : "." + WPString.usLowerCase(extension.trim());

        // The name is the current time in milliseconds plus the extension; if that name already
        // exists, createNewFile returns false without throwing and _file still points to it.
        File file = new File(getDirectory(fileType), System.currentTimeMillis() + extension);
        try {
            file.createNewFile();
            _file = file;
        } catch (IOException e) {
            _file = null;
        }
    }

    /**
     * Returns null when the file could not be created.
     */
    Uri fileUri()
    {
        if (_file == null)
            return null;

        if (_fileUri == null)
            _fileUri = Uri.fromFile(_file);

        return _fileUri;
    }

    public Uri contentUri(Context context)
    {
        if (_file == null)
            return null;

        if (_contentUri == null)
            _contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", _file);

        return _contentUri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor.
        dest.writeSerializable(_file);
        dest.writeParcelable(_fileUri, flags);
        dest.writeParcelable(_contentUri, flags);
    }

    public File getFile()
    {
        return _file;
    }

    public boolean isCreated()
    {
        return _file != null;
    }
}
