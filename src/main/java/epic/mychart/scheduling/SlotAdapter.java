/*
 * Binds Slot objects to slot rows: getHolder supplies a ViewHolder with the row's department,
 * provider and time text views, and setViewFromHolder fills them from the slot. The time is
 * formatted with the TIME format, while the department and provider names come from the first
 * option of the first pool of the first appointment in the slot.
 */
package epic.mychart.scheduling;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.customadapters.ListItemAdapter;
import epic.mychart.utilities.WPDate;

import java.util.ArrayList;
import java.util.List;

public class SlotAdapter extends ListItemAdapter<Slot>
{
	/**
	 * Constructor
	 */
	public SlotAdapter(Context context, List<Slot> data)
	{
		super(context, R.layout.slot, data);
	}

	@Override
	protected Object getHolder(View convertView)
	{
		// Reuses a holder already stored as the view's tag; otherwise looks up the three text
		// views in the slot layout.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		
		if(holder == null)
		{
			holder = new ViewHolder();
			holder.slotDepartment = (TextView) convertView.findViewById(R.id.Slot_Department);
			holder.slotProvider = (TextView) convertView.findViewById(R.id.Slot_Provider);
			holder.slotTime = (TextView) convertView.findViewById(R.id.Slot_Time);
		}

		return holder;
	}

	@Override
	protected void setViewFromHolder(int position, Slot item, Object holderObj, Context context) {
		ViewHolder holder = (ViewHolder)holderObj;
		// These empty defaults stay shown whenever the appointment, pool or option chain is null
		// or empty at any level; for example, a slot with no appointments shows only its time.
		String department = "";
		String provider = "";

		holder.slotTime.setText(WPDate.DateToString(null, item.getTime(), WPDate.DateFormatType.TIME));

		ArrayList<SlotAppointment> appointments = item.getAppointments();
		if(appointments != null && !appointments.isEmpty())
		{
			SlotAppointment appointment = item.getAppointments().get(0);
			if(appointment != null) {
				ArrayList<SlotAppointmentPool> pools = appointment.getPools();
				if(pools != null && !pools.isEmpty())
				{
					SlotAppointmentPool pool = appointment.getPools().get(0);

					if(pool != null )
					{
						ArrayList<SlotAppointmentPoolOption> poolOptions = pool.getOptions();
						if(poolOptions != null && !poolOptions.isEmpty())
						{
							SlotAppointmentPoolOption poolOption = pool.getOptions().get(0);
							if(poolOption != null )
							{
								Resource resource = poolOption.getResource();
								department = resource.getDepartment().getName();
								provider = resource.getProvider().getName();
							}
						}
					}
				}
			}
		}

		holder.slotDepartment.setText(department);
		holder.slotProvider.setText(provider);
	}

	private class ViewHolder
	{
		public TextView slotDepartment;
		public TextView slotProvider;
		public TextView slotTime;
	}
}
