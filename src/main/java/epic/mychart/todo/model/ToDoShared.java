package epic.mychart.todo.model;

/**
 * Model class used to hold constants and enums for events (todos).
 */

public class ToDoShared
{
    /** The key to attach a patient context into the {@link android.content.Intent}. */
    public static final String KEY_PATIENT_CONTEXT = "ToDo_PatientContext";

    /** The licenses for this product. */
    public static final String LICENSE_APPT_REVIEW = "APPTREVIEW";
    public static final String LICENSE_COMPANION_PERSONALIZE_ASSIGNED_TASKS = "ASSIGNEDTASKSPERSONALIZETIME";
    public static final String LICENSE_HEALTH_REMINDERS = "HEALTHREMINDERS";
    public static final String LICENSE_HEALTH_REMINDER_SCHEUDLE = "HEALTHREMINDERSCHEDULE";
    public static final String LICENSE_MAKE_APPT = "MAKEAPPT";
    public static final String LICENSE_HM_MARK_AS_COMPLETE = "HMMARKASCOMPLETE";
    public static final String LICENSE_TODO_ACT_ON_TASKS = "ASSIGNEDTASKSACTON";
    public static final String LICENSE_TODO_VIEW_ASSIGNED_TASKS = "ASSIGNEDTASKS";
    public static final String LICENSE_UPCOMING_ORDERS = "UPCOMING_ORDERS";

    /**
     * The parameters used in healthadvisory/appointment list web service calls
     */
    public enum ToDoEventType {
        /**
         * These integers go to the service as strings in the gettodos body, so renumbering one
         * changes what the server is asked for.
         */
        APPOINTMENT(0), HEALTHADVISORY(1), UPCOMINGORDERS(2), TASKS(3);
        private final int value;

        ToDoEventType(int value){
            this.value = value;
        }

        public int getIntegerValue(){
            return value;
        }
    }

    public enum ToDoHostType {
        MEDS_BUCKET_TASK_HOST,
        MANAGE_REMINDER_HOST,
        MANAGE_REMINDER_SCHEDULE_HOST,
        PATIENT_CREATED_TASK
    }

    public enum ToDoHostResultType {
        OK,
        CANCEL
    }

    /** Request codes for starting an intent for result */
    public static final int REQUEST_CODE_MARKED_COMPLETE = 1;
    /**
     * Request codes here range from 1 to 3 and from 1001 to 1004. A new code must differ from all
     * of them, because results for different screens are told apart only by this number.
     */
    public static final int REQUEST_CODE_APPOINTMENT_DETAILS = 1001;
    public static final int REQUEST_CODE_EDCUATION_TASK_DETAILS = 1002;
    public static final int REQUEST_CODE_QUESTIONNAIRE_PATIENT_ASSIGNED = 1003;
    public static final int REQUEST_CODE_FLOWSHEET = 1004;

    // Web scheduling and eCheck-in request codes for intent for result
    public static final int REQUEST_CODE_WEB_SCHEDULING = 2;
    /**
     * Web scheduling uses 2 and eCheck-in uses 3; both sit beside REQUEST_CODE_MARKED_COMPLETE (1)
     * in the low range.
     */
    public static final int REQUEST_CODE_WEB_ECHECKIN = 3;

    // Marks that no resource was given.
    public static final int NO_RESOURCE = 0;

    /**
     * Alert key for an invalidated patient alert
     */
    public static final String PATIENT_ALERT_INVALIDATED = "WPAPIAlerts.Patient_Alert_Invalidated";
}
