/*
 * Keeps one shared e-check-in engine per process, along with the appointment state that later
 * screens read from it. Callers get it from getCheckinEngineInstance and call launchEngine with an
 * ECheckinEngineListener. They should read the getters only after that listener reports success,
 * because orionAppointment and currentECheckinStatus are filled in by asynchronous Orion
 * callbacks. refreshOrionAppointment re-fetches only the Orion appointment for an engine that has
 * already been launched, and clearECheckinEngine discards the instance so the next lookup starts
 * with every flag false. The copay and questionnaire flags are one-way: once true, they stay true
 * until the instance is cleared.
 */
package org.lanvedor.myhealth.echeckin;

import epic.mychart.appointments.Appointment;

import org.lanvedor.myhealth.arrival.ArrivalManager;
import org.lanvedor.myhealth.model.DepartmentData;
import org.lanvedor.myhealth.notification.MyHealthAppointmentNotification;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.taltara.myhealth.orionapi.model.OrionAppointment;
import org.taltara.myhealth.orionapi.model.echeckin.OrionECheckinStatus;
import org.taltara.myhealth.orionapi.model.echeckin.OrionECheckinStatusResponse;
import org.taltara.myhealth.orionapi.model.futureappointments.OrionFutureAppointment;

/**
 * Process-wide holder of one e-check-in session. launchEngine runs three steps in order: fetch the
 * Orion appointment, check the department's arrival setting, then fetch the e-check-in status. A
 * failed appointment fetch is reported to engineEventsListener; otherwise the outcome reaches it
 * through the last step.
 */
public class ECheckinEngine implements ECheckinStatusHandler.ECheckinStatusListener{

    /**
     * Created lazily by getCheckinEngineInstance and set back to null by clearECheckinEngine, so a
     * lookup after clearing builds a fresh engine with default field values.
     */
    private static ECheckinEngine checkinEngineInstance;
    /**
     * Assigned only in onGetStatus. launchEngine does not reset it, so after a failed launch it
     * still holds the status from an earlier successful one, or null if there never was one.
     */
    OrionECheckinStatus currentECheckinStatus;
    CheckinLaunchType launchType;
    /**
     * Used as the appointment key for both Orion appointment fetches and for the later status
     * lookup, and reused by refreshOrionAppointment.
     */
    String currentCSN;
    Appointment epicAppointment;
    ECheckinEngineListener engineEventsListener;

    /**
     * Written only when the department lookup in checkEArrivalAvailability finds data; otherwise
     * it keeps its previous value.
     */
    private boolean isDepartmentEnabledForArrivals = false;
    private boolean isCopayPaid = false;
    private boolean isSurgeryAppointment=false;
    /**
     * Only setQuestionnairesCompleted changes it, and only to true.
     */
    private boolean questionnairesCompleted = false;

    public static ECheckinEngine getCheckinEngineInstance(){
        if (checkinEngineInstance == null)
        {
            checkinEngineInstance = new ECheckinEngine();
        }
        return checkinEngineInstance;
    }

    private MyHealthAppointmentNotification appointmentNotification;
    /**
     * Stored on launch and returned by getLaunchType; the engine itself never branches on it.
     */
    public enum CheckinLaunchType {

        Arrival,
        Notification,
        UI,
        Wayfinding
    }

    /**
     * Replaced only when a fetch returns a non-null inner appointment, so a failed refresh leaves
     * the previous one in place.
     */
    OrionAppointment orionAppointment;

    /**
     * All fields are overwritten on each launch, but isCopayPaid is only ever set to true here. If
     * the appointment fetch has a connection error or returns no appointment, the status step
     * never runs and engineEventsListener is told of the failure.
     */
    public void launchEngine(String csn, CheckinLaunchType launchType, Appointment epicAppointment, boolean isSurgeryAppointment,
                             MyHealthAppointmentNotification appointmentNotificationObject,
                             ECheckinEngineListener engineEventsListener){
        this.currentCSN = csn;
        this.launchType = launchType;
        this.engineEventsListener = engineEventsListener;
        this.epicAppointment = epicAppointment;
        this.isSurgeryAppointment = isSurgeryAppointment;
        this.appointmentNotification = appointmentNotificationObject;
        // epicAppointment must be non-null here. A null copay, or an unpaid one, leaves
        // isCopayPaid as it was, so a true value from an earlier launch or from setCopayPaid
        // survives.
        if (epicAppointment.getCopay() != null && this.epicAppointment.getCopay().isPaid())
        {
            this.isCopayPaid = true;
        }
        // Surgery appointments are fetched with both the Epic appointment's CSN and the passed-in
        // csn; other appointments use the passed-in csn alone.
        if (isSurgeryAppointment)
            OrionApi.futureSurgeryAppointmentWithCsn(SHCMiscUtilities.getCurrentUserRelationshipId(), this.epicAppointment.getCSN(), this.currentCSN, new OrionCompletionHandler() {
                @Override
                public void onOrionCallCompleted(OrionAPIResult result) {
                    if (result.getConnectionError() == null)
                    {
                        // A connection-free result can still carry no appointment; that case falls
                        // through to the failure report below.
                        OrionFutureAppointment appointment = result.getResponseObject().getResponse(new OrionFutureAppointment());
                        if (appointment != null && appointment.getOrionAppointment() != null)
                        {
                            orionAppointment = appointment.getOrionAppointment();
                            // Success continues the chain: department check, then status fetch.
                            // The return keeps the failure report from also firing.
                            checkEArrivalAvailability();
                            return;
                        }
                    }
                    // Qualified with the outer class so the call reaches the engine's failure
                    // handler, which tells engineEventsListener false.
                    ECheckinEngine.this.onOrionCallFailed(result);
                }
            });
        else
            OrionApi.futureAppointmentWithCsn(SHCMiscUtilities.getCurrentUserRelationshipId(), this.currentCSN, new OrionCompletionHandler() {
                @Override
                public void onOrionCallCompleted(OrionAPIResult result) {
                    if (result.getConnectionError() == null)
                    {
                        OrionFutureAppointment appointment = result.getResponseObject().getResponse(new OrionFutureAppointment());
                        if (appointment != null && appointment.getOrionAppointment() != null)
                        {
                            orionAppointment = appointment.getOrionAppointment();
                            checkEArrivalAvailability();
                            return;
                        }
                    }
                    ECheckinEngine.this.onOrionCallFailed(result);
                }
            });
    }

    /**
     * Relies on the CSN and surgery flag stored by launchEngine. The result goes to the given
     * listener rather than engineEventsListener, and neither the department check nor the status
     * is refreshed.
     */
    public void refreshOrionAppointment(ECheckinEngineListener listener){
        if (isSurgeryAppointment)
            OrionApi.futureSurgeryAppointmentWithCsn(SHCMiscUtilities.getCurrentUserRelationshipId(), this.epicAppointment.getCSN(), this.currentCSN, new OrionCompletionHandler() {
                @Override
                public void onOrionCallCompleted(OrionAPIResult result) {
                    if (result.getConnectionError() == null)
                    {
                        OrionFutureAppointment appointment = result.getResponseObject().getResponse(new OrionFutureAppointment());
                        if (appointment != null && appointment.getOrionAppointment() != null)
                        {
                            orionAppointment = appointment.getOrionAppointment();
                            listener.onGetECheckinStatus(true);
                        }
                        else
                        {
                            // The call succeeded but carried no appointment; orionAppointment
                            // keeps its old value.
                            listener.onGetECheckinStatus(false);
                        }
                    }
                    else
                    {
                        listener.onGetECheckinStatus(false);
                    }
                }
            });
        else
            OrionApi.futureAppointmentWithCsn(SHCMiscUtilities.getCurrentUserRelationshipId(), this.currentCSN, new OrionCompletionHandler() {
                @Override
                public void onOrionCallCompleted(OrionAPIResult result) {
                    if (result.getConnectionError() == null)
                    {
                        OrionFutureAppointment appointment = result.getResponseObject().getResponse(new OrionFutureAppointment());
                        if (appointment != null && appointment.getOrionAppointment() != null)
                        {
                            orionAppointment = appointment.getOrionAppointment();
                            listener.onGetECheckinStatus(true);
                        }
                        else
                        {
                            listener.onGetECheckinStatus(false);
                        }
                    }
                    else
                    {
                        listener.onGetECheckinStatus(false);
                    }
                }
            });
    }

    /**
     * Passes the engine itself as the listener, so the result arrives in onGetStatus or
     * onOrionCallFailed.
     */
    private void getAppointmentStatus() {
        ECheckinStatusHandler.getInstance().getECheckinStatusFromOrionWithCSN(this.currentCSN, this);
    }

    /**
     * The department lookup is synchronous through ArrivalManager. The status fetch runs whether
     * or not the department is found.
     */
    private void checkEArrivalAvailability(){
        if (epicAppointment != null && epicAppointment.getProvider() != null && epicAppointment.getProvider().getDepartment() != null)
        {
            String departmentId = epicAppointment.getProvider().getDepartment().getID();
            DepartmentData departmentData = ArrivalManager.getInstance().getDepartmentById(departmentId);
            if (departmentData != null)
                this.isDepartmentEnabledForArrivals = departmentData.isProximityEnabled();
        }
        getAppointmentStatus();
    }

    @Override
    public void onGetStatus(OrionECheckinStatusResponse response) {
        currentECheckinStatus = response.getOrionECheckinStatus();
        // engineEventsListener may be null, in which case the status is stored silently.
        if (engineEventsListener != null)
        {
            engineEventsListener.onGetECheckinStatus(true);
        }
    }

    @Override
    public void onOrionCallFailed(OrionAPIResult result) {
        if (engineEventsListener != null)
        {
            engineEventsListener.onGetECheckinStatus(false);
        }
    }

    public interface ECheckinEngineListener {
        void onGetECheckinStatus(boolean isSuccess);
    }

    /**
     * The next getCheckinEngineInstance call creates a new engine, so anyone still holding the old
     * instance keeps its state separately.
     */
    public static void clearECheckinEngine(){
        checkinEngineInstance = null;
    }

    public boolean areQuestionnairesCompleted() {
        return questionnairesCompleted;
    }

    public MyHealthAppointmentNotification getAppointmentNotification() {
        return this.appointmentNotification;
    }

    public OrionECheckinStatus getCurrentECheckinStatus(){
        return this.currentECheckinStatus;
    }

    public Appointment getEpicAppointment(){
        return this.epicAppointment;
    }

    public CheckinLaunchType getLaunchType(){
        return this.launchType;
    }

    public OrionAppointment getOrionAppointment() {
        return orionAppointment;
    }

    public boolean isCopayPaid() {
        return isCopayPaid;
    }

    public boolean isDepartmentEnabledForArrivals(){
        return isDepartmentEnabledForArrivals;
    }

    /**
     * There is no way to set this back to false short of clearing the instance.
     */
    public void setCopayPaid() {
        isCopayPaid = true;
    }

    public void setQuestionnairesCompleted(){
        this.questionnairesCompleted = true;
    }


}
