/*
 * Shows the name, extension and size of a file the app cannot display, and saves a copy of it when
 * the navigation fragment reports an interaction. The file path comes from the inherited _path
 * field, while the name and extension come from this class's own intent extras. Below Android 10,
 * saveFile asks for storage permission and copies the file into the public Downloads folder. On
 * newer versions it launches a document picker whose result arrives in mCreateDocActivityLauncher.
 * Both routes copy the bytes first and then try to open a file through a FileProvider content URI.
 */
package epic.mychart.customviews;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Formatter;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import epic.mychart.android.library.R;
import epic.mychart.utilities.FileUtil;
import epic.mychart.utilities.WPIntent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.lanvedor.myhealth.fragments.SHCNavigationButtonFragment;
import org.lanvedor.myhealth.permissions.PermissionCallback;
import org.lanvedor.myhealth.permissions.PermissionsManager;

/**
 * Activity class for the view that displays information about the file to the patient and allows saving the file to the device.
 */
public class UnsupportedFileViewerActivity extends ShareAttachmentActivity implements SHCNavigationButtonFragment.OnFragmentInteractionListener {
    private static final String TAG = UnsupportedFileViewerActivity.class.getSimpleName();
    private static final String KEY_FILE_NAME = "key_file_name";
    private static final String KEY_FILE_EXTENSION = "key_file_extension";

    /**
     * Used only to build the displayed file name in onCreate.
     */
    private String _name;
    /**
     * Drives both the picker MIME type and the type used when opening the saved file.
     */
    private String _extension;

    /**
     * Registered as a field initializer so the launcher exists before the activity is STARTED,
     * which AndroidX requires; only saveFile launches it, and only on Android 10 and newer.
     */
    private final ActivityResultLauncher<Intent> mCreateDocActivityLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            // A cancelled picker gives a result code other than RESULT_OK, and a
                            // null data Intent carries no target URI, so nothing is copied in
                            // either case.
                            if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                                File src = new File(_path);

                                copyFile(src, result.getData().getData());

                                // copyFile swallows its errors, so this runs even if the write
                                // failed; it opens the internal source file, not the document the
                                // user just created.
                                showFile(src, _extension);
                            }
                        }
                    }
            );

    /**
     * Returns the Intent used to start this activity
     *
     * @param context   The context from which this intent is being started.
     * @param path      The path to the file.
     * @param name      The name of the file.
     * @param extension The type / file extension of the file.
     * @return The necessary {@link Intent} to start this activity
     */
    public static Intent makeUnsupportedFileViewerIntent(Context context, String path, String name, String extension) {
        final Intent intent = new Intent(context, UnsupportedFileViewerActivity.class);
        // The path goes under a literal key that this class never reads; onCreate uses the
        // inherited _path field instead.
        intent.putExtra("key_file_path", path);
        intent.putExtra(KEY_FILE_NAME, name);
        intent.putExtra(KEY_FILE_EXTENSION, extension);
        return intent;
    }

    //region Activity life cycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _name = getIntent().getStringExtra(KEY_FILE_NAME);;
        _extension = getIntent().getStringExtra(KEY_FILE_EXTENSION);
        // The extension extra must be present, because getMimeType calls toLowerCase on it; the
        // inherited mimeType set here is later handed to the document picker.
        mimeType = getMimeType(_extension);

        TextView fileNameTextView = findViewById(R.id.file_name);
        TextView fileTypeTextView = findViewById(R.id.file_type);

        // For name "report" and extension "docx" this shows "report.docx".
        fileNameTextView.setText(String.format("%s.%s", _name, _extension));
        File file = new File(_path);
        // File.length returns 0 when the file does not exist, so the size then shows as zero
        // instead of failing.
        fileTypeTextView.setText(String.format("%s - %s", _extension, Formatter.formatShortFileSize(this, file.length())));
    }

    @Override
    protected int layoutID() {
        return R.layout.unsupported_fileviewer_activity;
    }

    @Override
    protected void packInstanceState(Bundle state) {

    }

    @Override
    protected void unpackInstanceState(Bundle state) {

    }

    @Override
    protected Object packNonConfigurationInstance() {
        return null;
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object state) {
        return false;
    }

    @Override
    protected void setupBasicLayout() {
        // Adds the navigation button labelled DOWNLOAD; interactions from the navigation fragment
        // arrive in onFragmentInteraction.
        setupBottomNavigationButton(R.id.navLayout, "DOWNLOAD", true);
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

    }

    @Override
    public void onFragmentInteraction(int id) {
        // The id is ignored, so every interaction from the navigation fragment starts a save.
        saveFile();
    }
    //endregion Activity life cycle

    //region Helpers
    private String getMimeType(@NonNull String extension) {
            String type;
            switch (extension.toLowerCase()) {
                case "doc":
                    type = "application/msword";
                    break;
                case "docx":
                    type = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
                    break;
                case "zip":
                    type = "application/zip";
                    break;
                case "txt":
                    type = "text/plain";
                    break;
                default:
                    type = "*/*";
            }
            return type;
    }

    private void saveFile() {
        final File src = new File(_path);

        // Android 10 (API 29) is the split: older versions write straight into the shared
        // Downloads directory, which needs WRITE_EXTERNAL_STORAGE, while newer ones go through a
        // picker and the content resolver.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // The copy keeps the source file's own name, so an existing Downloads file with that
            // name has its contents replaced.
            final File dest = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), src.getName());

            PermissionsManager.Builder()
                    .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .permissionCallback(new PermissionCallback() {
                        @Override
                        public void result(boolean granted) {
                            // When permission is denied, nothing is copied or opened and no
                            // message is shown.
                            if(granted) {
                                copyFile(src, dest);
                                showFile(dest, _extension);
                            }
                        }
                    }).ask(UnsupportedFileViewerActivity.this);
        } else {
            // Let the user pick where to create the document
            Intent intent = WPIntent.createFile(src.getName(), mimeType);
            // The copy happens later, in the callback of mCreateDocActivityLauncher, once the user
            // has chosen a location.
            mCreateDocActivityLauncher.launch(intent);
        }
    }

    private void copyFile(File src, Uri dest){

        // try-with-resources closes both streams even when copying fails; any exception, including
        // one from opening the URI, is only printed.
        try(FileInputStream inStream = new FileInputStream(src); OutputStream outStream = getContentResolver().openOutputStream(dest)) {
            byte[] buffer = new byte[1024];

            int length;
            // read returns -1 at end of file and never 0 for this non-empty buffer, so the loop
            // ends only when the data runs out; a 2500-byte file is written in chunks of 1024,
            // 1024 and 452.
            while((length = inStream.read(buffer)) > 0) {
                outStream.write(buffer, 0, length);
            }

            outStream.flush();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void copyFile(File src, File dest){

        try{
            FileInputStream inStream = new FileInputStream(src);

            // A missing destination is created first; a failed creation is only logged, and the
            // canWrite check below then decides whether to continue.
            if (!dest.exists()) {
                if (!dest.createNewFile()) {
                    Log.e(TAG,"Unable to create new file");
                }
            }

            if(!dest.canWrite()){
                Log.e(TAG,"Can't write to file");
                return;
            }

            // FileOutputStream without append truncates an existing file, so the copy replaces its
            // previous contents.
            FileOutputStream outStream = new FileOutputStream(dest);

            byte[] buffer = new byte[1024];

            int length;
            while((length = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, length);
            }

            outStream.flush();

            inStream.close();
            outStream.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a viewing Intent with a content URI for the file and a MIME type looked up from the
     * extension.
     */
    private void showFile(File file, String fileExtension) {

        MimeTypeMap mime = MimeTypeMap.getSingleton();
        Intent showFileIntent = new Intent(Intent.ACTION_VIEW);
        // This local mimeType hides the inherited field and may be null for an extension the
        // platform does not know, which leaves the Intent without a type.
        String mimeType = mime.getMimeTypeFromExtension(fileExtension);

        // FileProvider throws IllegalArgumentException when the file lies outside the paths
        // configured for this authority, and that exception is not caught here.
        Uri fileUri = FileProvider.getUriForFile(getApplicationContext(),
                FileUtil.getMyHealthAuthority(this),
                file);

        showFileIntent.setDataAndType(fileUri, mimeType);
        // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the content URI without
        // holding a storage permission of its own.
        showFileIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(showFileIntent);
        }
        catch (ActivityNotFoundException e) {
            // When no installed app handles the type, the user sees only this toast about the
            // save.
            Toast.makeText(this, "File saved to /sdcard/"+ Environment.DIRECTORY_DOWNLOADS+" folder.", Toast.LENGTH_LONG).show();
        }
    }
    //endregion
}
