package epic.mychart.appointments;

import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.utilities.WPAsyncListener;
import epic.mychart.utilities.WPAsyncTask;

/**
 * Survives configuration changes and keeps the linked appointments result for the fragment.
 */
public class CancelAppointmentViewModel extends ViewModel {
    /**
     * -1 until a reason position is set.
     */
    private int mSelectedReasonPosition = -1;
    private MutableLiveData<Pair<LinkedAppointments, WPCallInformation>> mLinkedAppointmentsLiveData;

    /**
     * Get the linked appointment metadata if it has previously been fetched. Otherwise, load the data.
     *
     * @param appointmentDat The DAT for the appointment we want to cancel.
     * @return A livedata with the appointment data.
     */
    public LiveData<Pair<LinkedAppointments, WPCallInformation>> getLinkedAppointments(String appointmentDat) {
        // Fetches only on the first call. Later calls return the same LiveData even if a different
        // DAT is passed.
        if(mLinkedAppointmentsLiveData == null) {
            mLinkedAppointmentsLiveData = new MutableLiveData<>();
            loadLinkedAppointments(appointmentDat);
        }

        return mLinkedAppointmentsLiveData;
    }

    /**
     * Fetch the linked appointments for an appointment.
     *
     * @param appointmentDat The DAT for the appointment we want to cancel.
     */
    private void loadLinkedAppointments(String appointmentDat) {
        WPAsyncTask<LinkedAppointments>  asyncTask = new WPAsyncTask<>(new WPAsyncListener<LinkedAppointments>() {
            @Override
            public void onTaskCompleted(LinkedAppointments obj) {
                // A null result on success reaches observers as (null, null), which they treat as
                // a failure with no call information. setValue must be called on the main thread.
                mLinkedAppointmentsLiveData.setValue(new Pair<>(obj, null));
            }

            @Override
            public void onTaskFailed(WPCallInformation info) {
                mLinkedAppointmentsLiveData.setValue(new Pair<>(null, info));
            }
        });

        asyncTask.getObject("linkedAppointments", new String[] { appointmentDat }, LinkedAppointments.class, "LinkedAppointments");
    }

    public int getSelectedReasonPosition() {
        return mSelectedReasonPosition;
    }

    public void setSelectedReasonPosition(int position) {
        mSelectedReasonPosition = position;
    }
}
