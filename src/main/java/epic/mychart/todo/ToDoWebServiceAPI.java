package epic.mychart.todo;

import epic.mychart.customactivities.MyChartActivity;
import epic.mychart.todo.model.ToDoShared;
import epic.mychart.utilities.GsonUtil;
import epic.mychart.utilities.WPAsyncListener;
import epic.mychart.utilities.WPAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * API used to make webservice calls to receive event (todo) information.
 */

public class ToDoWebServiceAPI
{
    /**
     * Private empty constructor. Constructor is private so no one will instantiate this class; methods are
     * called in a static manner.
     */
    private ToDoWebServiceAPI(){}

    /**
     * Method used to make service call to request health advisory and appointments.
     *
     * @param callback The call back listener to process results of service.
     */
    public static void getToDos(WPAsyncListener<String> callback)
    {
        // Without an activity the task is built from the listener alone. Both overloads hide the
        // progress dialog and post the same body to "gettodos".
        WPAsyncTask<String> task = new WPAsyncTask<>(callback);
        task.setNamespace(WPAsyncTask.Namespace.MyChart_2017_Service);
        task.setShowDialog(false);
        task.postJson("gettodos", createGetToDosBody(), true);
    }

    /**
     * Method used to make service call to request health advisory and appointments.
     *
     * @param activity The activity the request is made from.
     * @param callback The call back listener to process results of service.
     */
    public static void getToDos(MyChartActivity activity, WPAsyncListener<String> callback)
    {
        // Same request as the listener-only overload, but the task is also given the calling
        // activity.
        WPAsyncTask<String> task = new WPAsyncTask<>(activity, callback);
        task.setNamespace(WPAsyncTask.Namespace.MyChart_2017_Service);
        task.setShowDialog(false);
        task.postJson("gettodos", createGetToDosBody(), true);
    }

    /**
     * Generate the {@link String} JSON body of what ToDo event type to request for get to dos.
     *
     * @return The returned create JSON body {@link String}
     */
    private static String createGetToDosBody()
    {
        // Only appointments and health advisories are requested, sent as the strings of their
        // integer values, e.g. ["0", "1"]. Upcoming orders and tasks are never asked for here.
        ArrayList<String> bodyValues = new ArrayList<>(Arrays.asList(Integer.toString(ToDoShared.ToDoEventType.APPOINTMENT.getIntegerValue()), Integer.toString(ToDoShared.ToDoEventType.HEALTHADVISORY.getIntegerValue())));
        return GsonUtil.createJsonBody("ToDoEventTypes", bodyValues);
    }
}
