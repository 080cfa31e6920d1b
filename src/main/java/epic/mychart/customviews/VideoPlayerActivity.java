/*
 * Plays a local video file in a VideoView with standard media controls, using the path held in the
 * inherited _path field. The static factories build the launching Intent, and the five-argument
 * one adds download, patient-document and identifier extras on top of a shorter overload.
 */
package epic.mychart.customviews;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import epic.mychart.android.library.R;

import java.io.File;

public class VideoPlayerActivity extends ShareAttachmentActivity {
    /**
     * These three extras are only written here; this class never reads them.
     */
    private static final String KEY_ALLOW_DOWNLOAD = "keyallowdownload";
    private static final String KEY_IS_PATIENT_DOCUMENT = "keyispatientdocument";
    private static final String KEY_DCS_ID = "keydcsid";

    public static Intent makeVideoPlayerIntent(Context context, String path) {
        // A null name is passed, so the file name extra is stored as null.
        return VideoPlayerActivity.makeVideoPlayerIntent(context, null, path);
    }

    public static Intent makeVideoPlayerIntent(Context context, String name, String path) {
        final Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("key_file_name", name);
        intent.putExtra("key_file_path", path);
        return intent;
    }

    public static Intent makeVideoPlayerIntent(Context context, String name, boolean allowDownload, boolean isPatientDocument, String dcsId) {
        // This calls the two-argument overload, so the value passed as name ends up under
        // key_file_path and the file name extra is null.
        Intent intent = makeVideoPlayerIntent(context, name);
        intent.putExtra(KEY_ALLOW_DOWNLOAD, allowDownload);
        intent.putExtra(KEY_IS_PATIENT_DOCUMENT,isPatientDocument);
        intent.putExtra(KEY_DCS_ID,dcsId);
        return intent;
    }

    //region Activity life cycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final VideoView videoView = (VideoView) findViewById(R.id.wp_video_view);
        // The inherited mimeType gets a video wildcard rather than a type derived from the file.
        mimeType = "video/*";
        final File videoFile = new File(_path);

        MediaController mediaController = new MediaController(this);

        // The controller supplies play, pause and seek controls; nothing here calls start, so
        // playback waits for the user.
        videoView.setMediaController(mediaController);
        videoView.setVideoPath(videoFile.getAbsolutePath());
        videoView.requestFocus();
    }

    @Override
    protected int layoutID() {
        return R.layout.wp_video_player;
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
    protected void doLoad() {

    }

    @Override
    protected void displayData() {

    }
    //endregion Activity life cycle
}
