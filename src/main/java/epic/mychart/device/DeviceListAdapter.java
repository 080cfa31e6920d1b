package epic.mychart.device;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.customadapters.ListItemAdapter;
import epic.mychart.utilities.WPDate;

import java.util.Date;
import java.util.List;

/**
 * Row adapter for the other-devices list; each row's remove button goes to DeviceActivity for
 * confirmation.
 */
public class DeviceListAdapter extends ListItemAdapter<Device>
{

	static class ViewHolder
	{
		public TextView title, subtitle;
		public ImageButton removeButton;
	}

	/**
	 * Instantiates a new device list adapter
	 *
	 * @param context The context for this list; remove clicks are passed to it as a DeviceActivity.
	 * @param devices A collection of devices
	 */
	public DeviceListAdapter(Context context, List<Device> devices)
	{
		super(context, R.layout.wp_devicerow, devices);

		this.context = context;
	}

	@Override
	protected Object getHolder(View v)
	{
		ViewHolder holder = (ViewHolder) v.getTag();
		if(holder == null)
		{
			// If this view has no holder yet, create one.
			holder = new ViewHolder();

			holder.title = (TextView) v.findViewById(R.id.wp_MyDeviceRowTitle);
			holder.subtitle = (TextView) v.findViewById(R.id.wp_MyDeviceRowSubTitle);
			holder.removeButton = (ImageButton) v.findViewById(R.id.wp_RemoveDeviceButton);
		}

		return holder;
	}

	@Override
	protected void setViewFromHolder(int position, final Device device, Object obj, final Context context)
	{
		ViewHolder holder = (ViewHolder) obj;

		String deviceName = device.getName();
		// Check that device's name: it might be a default text
		if(deviceName == null || deviceName.equals(Device.DEFAULT_STRING))
			deviceName = context.getString(R.string.wp_device_unknowndevice);
		holder.title.setText(deviceName);

		// Reset to empty so that a reused row does not keep the previous device's date.
		String subtitle = "";
		Date registeredDate = device.getLinkedInstantUTC();
		if(registeredDate != null && !registeredDate.equals(Device.DEFAULT_DATE))
		{
			subtitle = context.getString(R.string.wp_device_registeron,
					WPDate.DateToString(context, registeredDate, WPDate.DateFormatType.LONG));
		}
		holder.subtitle.setText(subtitle);

		// The context must be a DeviceActivity; any other context makes this cast throw when the
		// button is clicked.
		holder.removeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((DeviceActivity) context).tryUnregisterDevice(device);
			}
		});
	}
}
