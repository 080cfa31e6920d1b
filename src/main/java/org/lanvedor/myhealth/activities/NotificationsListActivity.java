/*
 * Lists stored appointment notifications for debugging, one row each showing key, ticket, time,
 * environment and department. The adapter reads NotificationStore's notification list afresh for
 * every count, item and row request, so no copy is kept here. The screen extends
 * DebugControllerActivity to reuse its setup and getFormattedDate, and swaps in its own layout
 * after super.onCreate.
 */
package org.lanvedor.myhealth.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import epic.mychart.android.library.R;

import org.lanvedor.myhealth.notification.MyHealthAppointmentNotification;
import org.lanvedor.myhealth.notification.NotificationStore;

/*
    View Controller for NotificationsListActivity

 */
public class NotificationsListActivity extends DebugControllerActivity {

    // ====================
    // region Views & ViewHolders
    ListView nofiticationListView;

    /**
     * Holds the five TextViews of one row, indexed 0 to 4 as csn, ticket, time, env and dept, so
     * recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView[] notificationsText = new TextView[5];
    }

    // endregion Views & ViewHolders

    // ====================
    // region LifeCycle  ActionBar
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications_list);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        nofiticationListView = (ListView) findViewById(R.id.notificationlist);
        nofiticationListView.setAdapter(new NotificationAdapter(this));


    }
    @Override
    public void onBackPressed()
    {
        // Back only finishes this activity.
        finish();
    }

    // endregion LifeCycle  ActionBar

    // ====================
    // region ListView Adapters

    class NotificationAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;

        NotificationAdapter(Context c) {
            context = c;
            inflater = LayoutInflater.from(context);
        }

        NotificationAdapter() {
        }

        public int getCount() {
            return NotificationStore.getInstance().getMyHealthNotifications().size();
        }

        public Object getItem(int i) {
            return NotificationStore.getInstance().getMyHealthNotifications().get(i);
        }

        public long getItemId(int i) {
            // Every row reports id 0, so ids cannot tell rows apart.
            return 0;
        }

        public View getView(int i, View convertView, ViewGroup viewGroup) {
            View row = convertView;
            ViewHolder i_holder = null;
            // A null convertView means there is no row to recycle: inflate one and store its
            // holder as the tag. Otherwise the holder saved at the earlier inflation is read back.
            if (row == null) {
                row = inflater.inflate(R.layout.notification, null);
                i_holder = new ViewHolder();
                i_holder.notificationsText[0] = (TextView) row.findViewById(R.id.csn);
                i_holder.notificationsText[1] = (TextView) row.findViewById(R.id.ticket);
                i_holder.notificationsText[2] = (TextView) row.findViewById(R.id.time);
                i_holder.notificationsText[3] = (TextView) row.findViewById(R.id.env);
                i_holder.notificationsText[4] = (TextView) row.findViewById(R.id.dept);
                row.setTag(i_holder);
            } else {
                i_holder = (ViewHolder) convertView.getTag();
            }

            // Each list entry must be a MyHealthAppointmentNotification for this cast. The time
            // goes through the inherited getFormattedDate, so a 14:05 appointment shows as "Time:
            // ... 14:05 PM".
            MyHealthAppointmentNotification myHealthAppointmentNotification = (MyHealthAppointmentNotification) NotificationStore.getInstance().getMyHealthNotifications().get(i);
            i_holder.notificationsText[0].setText("CSN: " + myHealthAppointmentNotification.getKey());
            i_holder.notificationsText[2].setText("Time: " + getFormattedDate(myHealthAppointmentNotification.getAppointmentDateObject()));
            i_holder.notificationsText[1].setText("Ticket: " + myHealthAppointmentNotification.getTicket());
            i_holder.notificationsText[3].setText("  Env: " + myHealthAppointmentNotification.getEnvironment());
            i_holder.notificationsText[4].setText("  Dept: " + myHealthAppointmentNotification.getDepartmentId());

            return row;

        }
    }

    // endregion ListView Adapters
}
