/*
 * Views and the activity push events, chat messages, participant changes and caption frames in
 * through the setters, and observers read them back through the LiveData getters. Chat messages
 * are appended to one history list, and a copy of it is published after each add. The unread count
 * goes up on each received message and is cleared by sending or by markMessageRead. Participants
 * are kept by user id under the object lock; a leave also frees that user's color. The LiveData
 * setters use setValue, so they must run on the main thread.
 */
package epic.mychart.telemedicine.mibevo.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import epic.mychart.telemedicine.mibevo.MibevoStompUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** Holds the state of a video visit (messages, chat history, participants, closed captions) shared with its views */
public class VideoVisitViewModel extends ViewModel{
    /**
     * Events and commands sent through the activity and video-frame channels; the enum itself
     * carries no behavior.
     */
    public enum ViewModelMessageType{
        VIDEO_CONNECTED,
        PARTICIPANT_JOINED,
        PARTICIPANT_LEFT,
        SHOW_WAITING_ROOM,
        BACK_BUTTON_PRESSED,
        HANG_UP,
        CAMERA_ON,
        CAMERA_OFF,
        SWITCH_CAMERA,
        MIC_ON,
        MIC_OFF,
        CLOSED_CAPTION_READY,
        CLOSED_CAPTION_FAILURE,
        CLOSED_CAPTION_START,
        CLOSED_CAPTION_STARTED,
        CLOSED_CAPTION_STOP,
        CLOSED_CAPTION_STOPPED,
        OPEN_CHAT,
        CLOSE_CHAT,
        OPEN_PARTICIPANTS_LIST,
        CLOSE_PARTICIPANTS_LIST,
        CHAT_MSG_RECEIVED,
        PATIENT_SCREEN_CAP,
        PROVIDER_LATE,
        PROVIDER_VERY_LATE
    }
    /**
     * Immutable chat entry; a null name or message is stored as an empty string.
     */
    public static class MessagePayload {
        private final String name;
        private final String message;
        private final long timestamp;
        private final boolean isFromProvider;

        public MessagePayload(String name, String message, long timestamp, boolean isFromProvider)
        {
            this.name = name == null ? "" : name;
            this.message = message == null ? "" : message;
            this.timestamp = timestamp;
            this.isFromProvider = isFromProvider;
        }

        public String getFormattedTimestamp(){
            // The timestamp is treated as nanoseconds: for example 1,600,000,000,000,000,000
            // becomes 1,600,000,000,000 ms.
            long timestampInMillis = timestamp / 1000000;
            // Uses the device's default time zone and a 24-hour clock; a new formatter is built on
            // each call.
            SimpleDateFormat specialDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
            return specialDateFormat.format(new Date(timestampInMillis));
        }

        public boolean getIsFromProvider()
        {
            return isFromProvider;
        }

        public String getMessage() {
            return message;
        }

        public String getName()
        {
            return name;
        }

        public long getTimestamp()
        {
            return timestamp;
        }
    }

    private static final String TAG = VideoVisitViewModel.class.getSimpleName();
    /**
     * Events meant for the activity, kept apart from those for the video frame fragment below.
     */
    private final MutableLiveData<ViewModelMessageType> mActivityLiveData = new MutableLiveData<>();
    private final MutableLiveData<ViewModelMessageType> mVideoFrameFragmentLiveData = new MutableLiveData<>();
    private final MutableLiveData<List<MessagePayload>> mMessageHistoryLiveData = new MutableLiveData<>();
    /**
     * Holds only the most recently sent message, not the history.
     */
    private final MutableLiveData<MessagePayload> mSendMessagesLiveData = new MutableLiveData<>();
    private final MutableLiveData<ParticipantModel> mParticipantsListFragmentLiveData = new MutableLiveData<>();
    private final MutableLiveData<MibevoStompUtil.StompFrameCC> mClosedCaptionLiveData = new MutableLiveData<>();
    /**
     * Backing history, changed only by the two message setters; observers only ever get copies of
     * it.
     */
    private final List<MessagePayload> mMessageHistory = new ArrayList<>();
    /**
     * Only participants who have joined, keyed by user id; guarded by the two synchronized
     * methods.
     */
    private final Map<String, ParticipantModel> mParticipants = new HashMap<>();
    /**
     * Plain int outside the lock: each received message adds one, and a send or markMessageRead
     * sets it back to zero.
     */
    private int mUnreadMessageCount = 0;
    private final AtomicReference<String> mPatientScreenCapturedByName = new AtomicReference<>();

    /**
     * LiveData.setValue throws if called off the main thread; observers get the value at once.
     */
    public void setActivityData(ViewModelMessageType type){
        mActivityLiveData.setValue(type);
    }

    public void setVideoFrameFragmentData(ViewModelMessageType type){
        mVideoFrameFragmentLiveData.setValue(type);
    }

    public void setSendMessagesLiveData(MessagePayload message)
    {
        // Sending clears the unread count, so three received messages followed by one sent leaves
        // it at 0.
        mUnreadMessageCount = 0;
        mMessageHistory.add(message);
        // setValue delivers at once on the main thread, where the send value below is also set.
        // A copy is passed so observers never see later additions.
        mMessageHistoryLiveData.setValue(new ArrayList<>(mMessageHistory));
        mSendMessagesLiveData.setValue(message);
    }

    public void setReceivedMessagesLiveData(MessagePayload message)
    {
        mUnreadMessageCount += 1;
        mMessageHistory.add(message);
        // Received messages follow the same copy-and-publish path but leave the sent-message
        // channel untouched.
        mMessageHistoryLiveData.setValue(new ArrayList<>(mMessageHistory));
    }

    /**
     * Synchronized so the map never changes while getParticipants is copying it; setValue below
     * still needs the main thread.
     */
    public synchronized void setParticipantsListFragmentLiveData(ParticipantModel participant)
    {
        if(participant != null) {
            if(participant.getHasJoined() ) {
                mParticipants.put(participant.getUserId(), participant);
            } else {
                // Returns the user's color to ParticipantModel's shared pool, so the next new user
                // id can take it.
                participant.releaseAssignedColor();
                // A leave for a user id not in the map only publishes the event; the remove does
                // nothing.
                mParticipants.remove(participant.getUserId());
            }

            // Joins and leaves are both published, and observers tell them apart with
            // getHasJoined.
            mParticipantsListFragmentLiveData.setValue(participant);
        }
    }

    public void setClosedCaptionLiveData(MibevoStompUtil.StompFrameCC cc){
        mClosedCaptionLiveData.setValue(cc);
    }

    public String getPatientScreenCapturedByName()
    {
        return mPatientScreenCapturedByName.get();
    }

    public void setPatientScreenCapturedByName(String patientScreenCapturedByName)
    {
        mPatientScreenCapturedByName.set(patientScreenCapturedByName);
    }

    /**
     * Shallow copy: callers can change the map freely, but the ParticipantModel objects are
     * shared.
     */
    public synchronized Map<String, ParticipantModel> getParticipants()
    {
        return new HashMap<>(mParticipants);
    }


    public LiveData<ViewModelMessageType> getActivityLiveData() {return mActivityLiveData;}
    public LiveData<MibevoStompUtil.StompFrameCC> getClosedCaptionLiveData() {return mClosedCaptionLiveData;}
    /**
     * Returns a plain int rather than LiveData, so callers must read it again to see changes.
     */
    public int getMessageCount() {return mUnreadMessageCount;}
    public LiveData<List<MessagePayload>> getMessageHistoryLiveData() {return mMessageHistoryLiveData;}
    public LiveData<ParticipantModel> getParticipantsListFragmentLiveData() {return mParticipantsListFragmentLiveData;}
    public LiveData<MessagePayload> getSendMessagesLiveData() {return mSendMessagesLiveData;}
    public LiveData<ViewModelMessageType> getVideoFrameFragmentLiveData() {return mVideoFrameFragmentLiveData;}

    /**
     * Only resets the counter; the message history is left as it is.
     */
    public void markMessageRead(){
        this.mUnreadMessageCount = 0;
    }
}
