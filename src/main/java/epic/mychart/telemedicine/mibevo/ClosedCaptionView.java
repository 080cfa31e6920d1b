package epic.mychart.telemedicine.mibevo;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.telemedicine.mibevo.model.ParticipantModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Caption overlay that holds at most two speaker bubbles. Each bubble is dropped 5 s after its
 * last update.
 */
public class ClosedCaptionView extends LinearLayout {
    private static final String TAG = "ClosedCaptionView";
    private ViewGroup mRoot;
    private final List<CaptionBubble> mCaptions;
    /**
     * Not final, because a cancelled Timer cannot schedule again and must be replaced.
     */
    private Timer mCaptionExpirationTimer;
    private final int CAPTION_PORTRAIT_MAX_LINES = 3;
    private final int CAPTION_LANDSCAPE_MAX_LINES = 2;
    private final long CAPTION_EXPIRATION_TIME_MS = 5000;
    private final int MAX_BUBBLES_ALLOWED = 2;

    public ClosedCaptionView(Context context) {
        super(context);
        mCaptions = new ArrayList<>();
        mCaptionExpirationTimer = new Timer();
        setupLayout(context);
    }

    public ClosedCaptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCaptions = new ArrayList<>();
        mCaptionExpirationTimer = new Timer();
        setupLayout(context);
    }

    public ClosedCaptionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mCaptions = new ArrayList<>();
        mCaptionExpirationTimer = new Timer();
        setupLayout(context);
    }

    private void setupLayout(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.closed_caption_view, this);
        mRoot = view.findViewById(R.id.root);
    }

    /**
     * Called upon device orientation has changed
     * Update the view sizes and caption bubbles accordingly
     */
    public void onOrientationChanged(int newOrientation) {
        if (newOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    (int)getResources().getDimension(R.dimen.closed_caption_view_width),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            params.topMargin = 0;
            params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.closed_caption_layout_bottom_margin);
            setLayoutParams(params);
            updateCaptionMaxLines(CAPTION_LANDSCAPE_MAX_LINES);
        }
        else {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            params.topMargin = 0;
            params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.closed_caption_layout_bottom_margin);
            setLayoutParams(params);
            updateCaptionMaxLines(CAPTION_PORTRAIT_MAX_LINES);
        }
    }

    /**
     *  Update caption bubbles with a newly received message frame
     */
    public void updateClosedCaptionMessage(MibevoStompUtil.StompFrameCC frame, Map<String, ParticipantModel> participants) {
        if(frame.getMessageType() == MibevoStompUtil.TranscriptionType.BEGIN) {
            return;
        }

        // A speaker's first bubble takes the frame's timestamp, so its duration is 0 and the
        // filter below never drops it.
        CaptionBubble captionBubble = getSpeakersCaptionBubble(frame, participants);

        // Check if subsequent closed caption message from the same speaker is in the 40 ms duplicate filtering window
        long duration = frame.getTimestamp() - captionBubble.mTimeStamp;

        // Drop it and do not update UI if it is in the duplicate filtering window
        if((frame.getMessageType() == MibevoStompUtil.TranscriptionType.UPDATED) && (duration > 0) && (duration < 40)) {
            // Example: a bubble at 1000 ms and an UPDATED frame at 1020 ms (20 ms apart) is
            // dropped. A frame at 1040 ms is shown.
            return;
        }

        captionBubble.updateText(frame);
        // Runs after the update so a newly added bubble is counted against the limit.
        checkAndRemoveExcessCaptions();

        // Schedule a timer to expire caption bubbles if time out
        mCaptionExpirationTimer.cancel();
        // Every update restarts the 5 s countdown, so the expiry check runs 5 s after the most
        // recent frame.
        mCaptionExpirationTimer =  new Timer();
        mCaptionExpirationTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                ((Activity)getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The TimerTask runs on the Timer thread, so view and list changes are
                        // posted to the UI thread. getContext() must be an Activity for this cast.
                        checkAndRemoveExcessCaptions();
                    }
                });
            }
        }, CAPTION_EXPIRATION_TIME_MS);
    }

    /**
     *  Clear all captions and bubbles
     */
    public void clearAll() {
        // The old timer is cancelled so a pending expiry task does not run against the emptied
        // list.
        mCaptionExpirationTimer.cancel();
        mCaptions.clear();
        mRoot.removeAllViews();
    }

    /**
     *  Search existing closed caption bubble by speaker name
     *  If not found, create a new caption bubble view UI
     *
     *  @param frame Message frame from socket
     *  @return CaptionBubble object
     */
    private CaptionBubble getSpeakersCaptionBubble(MibevoStompUtil.StompFrameCC frame, Map<String, ParticipantModel> participants) {
        String speakerName = frame.getSpeaker();
        // Orientation is read from a resource at bubble creation time. Later rotations reach
        // existing bubbles only through onOrientationChanged.
        boolean isLandscape = getResources().getBoolean(R.bool.landscape_orientation);

        // Search for view by speaker name
        for (CaptionBubble bubble : mCaptions) {
            // The speaker name must be non-null, since equals is called on it.
            if (speakerName.equals(bubble.mSpeakerName)) {
                // A bubble marked final is not reused, so the speaker's next frame opens a new
                // bubble below it.
                if(!bubble.mIsFinal) {
                    return bubble;
                }
            }
        }

        // Create new caption bubble if not existed for the speaker
        View bubbleView = createNewCaptionBubbleView(speakerName);
        // Add view to root container
        mRoot.addView(bubbleView, mRoot.getChildCount());

        // May be null. The bubble then falls back to initials taken from the speaker name.
        ParticipantModel participant = searchParticipantByName(speakerName, participants);
        CaptionBubble newBubble = new CaptionBubble(bubbleView, speakerName, frame.getTimestamp(), isLandscape, participant);
        mCaptions.add(newBubble);
        return newBubble;
    }

    /**
     *  Create a new caption bubble view UI
     *
     *  @param speakerName
     *  @return newly created View object for a caption bubble
     */
    private View createNewCaptionBubbleView(String speakerName) {
        // Inflated without a parent, so the layout params have to be set explicitly below.
        View newView = LayoutInflater.from(getContext()).inflate(R.layout.closed_caption_bubble_view, null);
        // Tag the view with the speaker's name
        newView.setTag(speakerName);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Add margin between bubbles
        params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.closed_caption_bubble_gap);
        newView.setLayoutParams(params);
        return newView;
    }

    /**
     *  Search participant model by speaker name
     *
     * @param name
     * @param participants
     * @return matching participant, or null if none is found
     */
    private ParticipantModel searchParticipantByName(String name, Map<String, ParticipantModel> participants) {
        for (Map.Entry<String, ParticipantModel> entry : participants.entrySet()) {
            // Matches the display name case-insensitively, and the first match in map iteration
            // order wins.
            if(name.equalsIgnoreCase(entry.getValue().getName())) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     *  Scan all captions and remove any captions beyond max number allowed on screen
     */
    private void checkAndRemoveExcessCaptions() {
        // Expired bubbles go first. After that, at most one oldest bubble is removed, which is
        // enough because each update adds at most one bubble.
        removeExpiredCaption();
        // Remove extra bubbles beyond max number allowed on screen
        if(mCaptions.size() > MAX_BUBBLES_ALLOWED) {
            CaptionBubble captionBubble = mCaptions.get(0);
            mRoot.removeView(captionBubble.mContainerLayout);
            mCaptions.remove(0);
        }
    }

    /**
     *  Scan all captions and remove any expired captions
     */
    private void removeExpiredCaption() {
        // Wall-clock time is compared with frame timestamps, so expiry assumes those timestamps
        // are epoch milliseconds.
        long timeNow = System.currentTimeMillis();

        // Iterates backwards so that removing by index does not skip the next entry.
        int i = mCaptions.size()-1;
        while (i>=0) {
            CaptionBubble captionBubble = mCaptions.get(i);
            if (timeNow - captionBubble.mTimeStamp >= CAPTION_EXPIRATION_TIME_MS) {
                mRoot.removeView(captionBubble.mContainerLayout);
                mCaptions.remove(i);
            }
            i--;
        }
    }

    /**
     *  Update max lines for all caption bubbles on the screen
     *
     * @param maxLines
     */
    private void updateCaptionMaxLines(int maxLines) {
        for (CaptionBubble captionBubble : mCaptions) {
            // Only existing bubbles change here. New bubbles take their limit from the orientation
            // resource.
            captionBubble.mMsgTextView.setMaxLines(maxLines);
        }
    }

    /**
     *  Class representing a closed caption bubble
     */
    private class CaptionBubble {
        public final View mContainerLayout;
        public final TextView mAvatorTextView;
        public final TextView mMsgTextView;
        public final String mSpeakerName;
        public long mTimeStamp;
        public boolean mIsFinal;

        /**
         *  Constructor
         */
        public CaptionBubble(View containerLayout, String speakerName, long timeStamp, boolean isLandscape, ParticipantModel participant) {
            mContainerLayout = containerLayout;
            mAvatorTextView = mContainerLayout.findViewById(R.id.avatar_icon);
            mMsgTextView = mContainerLayout.findViewById(R.id.caption_text);
            mSpeakerName = speakerName;
            mTimeStamp = timeStamp;

            if (participant != null) {
                mAvatorTextView.setText(participant.getInitials());
                // The assigned color is set only for a known participant. Otherwise the layout's
                // default background stays.
                mAvatorTextView.setBackgroundColor(participant.getAssignedColor());
            }
            else {
                // Set avatar name initials
                mAvatorTextView.setText(ParticipantModel.getNameInitials(speakerName));
            }

            if(isLandscape) {
                mMsgTextView.setMaxLines(CAPTION_LANDSCAPE_MAX_LINES);
            }
            else {
                mMsgTextView.setMaxLines(CAPTION_PORTRAIT_MAX_LINES);
            }
        }

        /**
         *  Update caption text
         *
         * @param frame STOMP frame from socket
         */
        public void updateText(MibevoStompUtil.StompFrameCC frame) {
            mMsgTextView.setText(frame.getText());
            // Refreshing the timestamp extends this bubble's 5 s lifetime.
            mTimeStamp = frame.getTimestamp();
            // Track isFinal state
            mIsFinal = frame.getMessageType() == MibevoStompUtil.TranscriptionType.FINAL;

            int maxLines = mMsgTextView.getMaxLines();
            if (mMsgTextView.getLineCount() > maxLines) {
                // Display last few lines only by scroll up beyond max lines
                int deltaLines = mMsgTextView.getLineCount() - maxLines;
                Layout layout = mMsgTextView.getLayout();
                // Example: 5 laid-out lines with max 3 gives deltaLines 2, so the text is cut to
                // start at the third line.
                int lineStartIndex = layout.getLineStart(deltaLines);
                String displayText = layout.getText().toString();
                String cutTextToDisplay = displayText.substring(lineStartIndex);
                mMsgTextView.setText(cutTextToDisplay);
            }
        }
    }
}
