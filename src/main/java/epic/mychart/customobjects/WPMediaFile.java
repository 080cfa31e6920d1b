package epic.mychart.customobjects;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import epic.mychart.messages.Attachment;
import epic.mychart.utilities.FileUtil;
import epic.mychart.utilities.WPDeviceUtil;

import java.io.File;
import java.util.Locale;

// A representation of a file from a media uri, for example an image file.
public class WPMediaFile
{
  private String description;
  private String extension;
  private String filePath;
  private long id;
  private long kilobytes;
  private Uri mediaUri;
  private long maxImageAttachmentSize;
  private Attachment.AttachmentType type;

  /** External file created from the media uri when the uri is a literal file path. */
  private File externalFile;

  /**
   * A null uri leaves every field at these defaults, including a null mediaUri. type stays null
   * until setType is called.
   */
  public WPMediaFile(Context context, Uri uri)
  {
    // Just return an empty unchecked attachment if no uri was provided.
    mediaUri = null;
    filePath = "";
    kilobytes = -1;
    extension = "";
    description = "";
    id = -1;
    maxImageAttachmentSize = 0;

    if (uri == null) return;

    Cursor cursor = WPDeviceUtil.getMediaCursor(uri, context);

    if (cursor != null)
    {
      // We got a real file from the media store; get the info out of the cursor.
      int sizeColumnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
      // Integer division truncates: 1536 bytes gives 1, and anything under 1024 bytes gives 0.
      setKilobytes(cursor.getLong(sizeColumnIndex) / 1024L);

      // Get the file name.
      int nameColumnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
      String fileName = cursor.getString(nameColumnIndex);
      setDescription(fileName);

      // Get the extension.
      int extensionPosition = fileName.lastIndexOf(".");
      // No dot leaves the extension "". A trailing dot gives "", and "a.tar.gz" gives "GZ".
      if (extensionPosition > -1 && extensionPosition < fileName.length())
      {
        // Locale.US keeps uppercasing the same whatever the device locale.
        String extension = fileName.substring(extensionPosition + 1).toUpperCase(Locale.US);
        setExtension(extension);
      }

      // We're done processing the cursor.
      cursor.close();
    }
    else
    {
      // The resource was a literal file path.
      externalFile = new File(uri.getPath());
      // externalFile is set only on this path, so getContentUri() returns null for media store
      // files.
      setFilePath(externalFile.getPath());

      // Get the filename from the path.
      String fileName = externalFile.getName();

      // Get the extension.
      int extensionPosition = fileName.lastIndexOf(".");
      setDescription(fileName);
      if (extensionPosition > -1 && extensionPosition < fileName.length())
      {
        String extension = fileName.substring(extensionPosition + 1).toUpperCase(Locale.US);
        setExtension(extension);
      }

      // Get the file size in kilobytes.
      setKilobytes(externalFile.length() / 1024L);
    }

    // We'll need the raw URI for later (e.g., to open it with some other intent).
    setMediaUri(uri);
  }

  /**
   * If the attachment refers to an external file, get the content URI for sharing with other packages
   * @return The content URI (or null if this isn't an external file).
   */
  public Uri getContentUri (Context context)
  {
    // FileProvider throws IllegalArgumentException if the file lies outside the paths configured
    // for this authority.
    if (externalFile == null) return null;

    return FileProvider.getUriForFile(context, FileUtil.getMyHealthAuthority(context), externalFile);
  }

  /** Returns a thumbnail to display; this implementation does not generate one and returns null. */
  public Bitmap generateThumbnail(Context context)
  {
    return null;
  }

  //region Getters

  public String getDescription()
  {
    return description;
  }

  public String getExtension()
  {
    return extension;
  }

  public String getFilePath()
  {
    return filePath;
  }

  public long getId()
  {
    return id;
  }

  public long getKilobytes()
  {
    return kilobytes;
  }

  public long getMaxImageAttachmentSize()
  {
    return maxImageAttachmentSize;
  }

  public Uri getMediaUri()
  {
    return mediaUri;
  }

  public Attachment.AttachmentType getType()
  {
    return type;
  }
  //endregion

  //region Setters

  public void setDescription(String description)
  {
    this.description = description;
  }

  public void setExtension(String extension)
  {
    this.extension = extension;
  }

  public void setFilePath(String filePath)
  {
    this.filePath = filePath;
  }

  public void setId(long id)
  {
    this.id = id;
  }

  public void setKilobytes(long kilobytes)
  {
    this.kilobytes = kilobytes;
  }

  public void setMaxImageAttachmentSize(long maxImageAttachmentSize)
  {
    this.maxImageAttachmentSize = maxImageAttachmentSize;
  }

  public void setMediaUri(Uri mediaUri)
  {
    this.mediaUri = mediaUri;
  }

  public void setType(Attachment.AttachmentType type)
  {
    this.type = type;
  }
  //endregion
}
