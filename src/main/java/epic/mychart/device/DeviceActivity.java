/*
 * Shows the devices registered to the user's account and lets the user remove one of them or all
 * of them. tryLoadDevices hides the page behind the loader and asks DeviceService for the list.
 * Its callback puts the entry equal to ThisDevice.getInstance() into thisDevice and every other
 * entry into devices, then displayData redraws the page. Removals first ask for confirmation, then
 * call DeviceService; each callback checks the response text, updates thisDevice or devices, and
 * redraws. The loaded state survives configuration changes through StorageContainer, which the
 * base activity's pack and unpack hooks pass along.
 */
package epic.mychart.device;

import android.content.DialogInterface;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.TitledMyChartActivity;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.customobjects.WPList;
import epic.mychart.utilities.ThisDevice;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPUI;
import epic.mychart.utilities.WPUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class DeviceActivity extends TitledMyChartActivity
{
	private LinearLayout thisDeviceLayout, myDeviceLayout;
	private TextView thisDeviceRowTitle, thisDeviceRowSubTitle, myDeviceHeader, deviceEmptyView;
	private ImageButton thisDeviceRemoveButton;
	private ListView myDeviceListView;
	private Button removeAllButton;
	private DeviceListAdapter deviceListAdapter;

	/**
	 * Stays null when no server entry equals this device, which hides the "this device" section.
	 */
	private Device thisDevice = null;
	/**
	 * Final because DeviceListAdapter holds this same list instance, so changes made here show up
	 * in the list view after notifyDataSetChanged.
	 */
	private final ArrayList<Device> devices = new ArrayList<Device>();

	private View loader;

	// Whether all of the info being displayed (composing the page) was loaded from the server and is ready for display.
	private boolean isDataLoaded;

	// Whether our non-configuration instance state had been restored or not; this is not required to display our data
	// page, so we need to track it separately from isDataLoaded.
	private boolean isNonConfigStateRestored;

	@Override
	protected int layoutID()
	{
		return R.layout.wp_devices;
	}

	@Override
	protected void setupBasicLayout()
	{
		loader = findViewById(R.id.Loading_Container);

		////
		/// Setup Titlebar
		////
		setTitle(R.string.wp_device_title);

		////
		/// This Device
		////
		thisDeviceLayout = (LinearLayout) findViewById(R.id.wp_This_Devices_Root);
		// These are the same row ids DeviceListAdapter looks up in each list row.
		thisDeviceRowTitle = (TextView) findViewById(R.id.wp_MyDeviceRowTitle);
		thisDeviceRowSubTitle = (TextView) findViewById(R.id.wp_MyDeviceRowSubTitle);

		// Handle removal of this device
		thisDeviceRemoveButton = (ImageButton) findViewById(R.id.wp_RemoveDeviceButton);
		thisDeviceRemoveButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// thisDevice is read when the click happens; if it is null, tryUnregisterDevice
				// returns without showing a dialog.
				tryUnregisterDevice(thisDevice);
			}
		});

		////
		/// My Devices
		////
		myDeviceLayout = (LinearLayout) findViewById(R.id.wp_My_Devices_Root);
		myDeviceHeader = (TextView) findViewById(R.id.wp_My_Devices_Header);
		myDeviceListView = (ListView) findViewById(R.id.wp_My_Devices_List);
		// The adapter is handed the shared devices list, not a copy of it.
		deviceListAdapter = new DeviceListAdapter(DeviceActivity.this, devices);
		myDeviceListView.setAdapter(deviceListAdapter);

		removeAllButton = (Button) findViewById(R.id.wp_Remove_All_Logins);
		removeAllButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				tryRemoveAllLogins();
			}
		});

		deviceEmptyView = (TextView) findViewById(R.id.wp_Device_EmptyView);

		// Color the headers with the user color
		int userColor = WPUI.getUserColor(this, WPUtil.getWPRid(), WPUI.UserColorEnum.BACKGROUND);
		myDeviceHeader.setBackgroundColor(userColor);
		View thisDeviceHeader = findViewById(R.id.wp_This_Devices_Header);
		thisDeviceHeader.setBackgroundColor(userColor);
	}

	@Override
	protected Object packNonConfigurationInstance()
	{
		Object nonConfigObject = null;
		try
		{
			StorageContainer nonConfigContainer = new StorageContainer();
			nonConfigContainer.thisDevice = thisDevice;
			nonConfigContainer.devices = devices;
			// Also counts a restored state as loaded, so data that survived one rotation still
			// counts as ready after a second rotation with no reload in between.
			nonConfigContainer.isDataLoaded = isDataLoaded || isNonConfigStateRestored;
			nonConfigObject = nonConfigContainer;
		}
		catch(Exception ex)
		{
			WPCallInformation exceptionInfo = new WPCallInformation();
			exceptionInfo.setException(ex);
			handleFailedTask(exceptionInfo, true);
		}

		return nonConfigObject;
	}

	@Override
	protected void packInstanceState(Bundle outState)
	{
		// No configuration state to worry about for this activity
	}

	@Override
	protected boolean unpackNonConfigurationInstance(Object nonConfigurationInstance)
	{
		if(nonConfigurationInstance != null)
		{
			StorageContainer container = (StorageContainer) nonConfigurationInstance;
			thisDevice = container.thisDevice;
			// The list is cleared and refilled rather than replaced, so the adapter keeps reading
			// the same instance.
			devices.clear();
			devices.addAll(container.devices);

			isNonConfigStateRestored = container.isDataLoaded;
		}

		// Returns false when nothing was passed in, or when the stored state was not fully loaded.
		return isNonConfigStateRestored;
	}

	@Override
	protected void unpackInstanceState(Bundle savedInstanceState)
	{
		// No configuration state to worry about for this activity
	}

	@Override
	protected void doLoad()
	{
		tryLoadDevices();
	}

	@Override
	protected boolean isDataReady()
	{
		return isNonConfigStateRestored || isDataLoaded;
	}

	@Override
	protected boolean isDataDisplayed()
	{
		return false;
	}

	@Override
	protected void displayData()
	{
		// Hides the loader that hideData showed.
		loader.setVisibility(View.GONE);
		// Setup This Device Layout
		if(thisDevice == null)
		{
			thisDeviceLayout.setVisibility(View.GONE);
		}
		else
		{
			thisDeviceLayout.setVisibility(View.VISIBLE);
			String deviceName = thisDevice.getName();

			// Check that device's name: it might be a default text
			if(deviceName == null || deviceName.equals(Device.DEFAULT_STRING))
				deviceName = getString(R.string.wp_device_unknowndevice);
			thisDeviceRowTitle.setText(deviceName);

			Date registeredDate = thisDevice.getLinkedInstantUTC();
			// The subtitle is set only for a real date, so a default or missing date leaves
			// whatever text the subtitle already had.
			if(registeredDate != null && !registeredDate.equals(Device.DEFAULT_DATE))
			{
				String registeredDateStr = String.format(getString(R.string.wp_device_registeron),
						WPDate.DateToString(this, registeredDate, WPDate.DateFormatType.LONG));
				thisDeviceRowSubTitle.setText(registeredDateStr);
			}
		}

		// Setup My Other devices
		if(devices.size() == 0)
		{
			myDeviceLayout.setVisibility(View.GONE);
		}
		else
		{
			myDeviceLayout.setVisibility(View.VISIBLE);
			// The header wording depends on whether this device was found. With no thisDevice, the
			// list is titled as all of the user's devices.
			myDeviceHeader.setText(thisDevice == null ? R.string.wp_device_mydevices : R.string.wp_device_myotherdevices);
			deviceListAdapter.notifyDataSetChanged();
		}

		// If there are no devices to display, show a textview message
		if(thisDevice == null && devices.size() == 0)
		{
			removeAllButton.setVisibility(View.GONE);
			deviceEmptyView.setVisibility(View.VISIBLE);
		}
		else
		{
			deviceEmptyView.setVisibility(View.GONE);
			removeAllButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void yesClicked()
	{
		// Shows the loader first; the removeAll callback redraws the page once the server answers.
		hideData();

		removeAll();
	}

	private void tryRemoveAllLogins()
	{
		displayYesNoAlert(R.string.wp_device_removeallbody, R.string.wp_device_removealltitle,
				R.string.wp_device_removeallyes, R.string.generic_goback);
	}

	private void tryLoadDevices()
	{
		hideData();
		loadDevices();
	}

	private void loadDevices()
	{
		DeviceService.loadDevices(new DeviceService.DeviceLoading()
		{
			@Override
			public void onDeviceNotLoaded(WPCallInformation callInfo)
			{
				handleFailedTask(callInfo, true);
			}

			@Override
			public void onDeviceLoaded(WPList<Device> myDevices)
			{
				// Entries are appended to devices without clearing it first.
				for(Device device : myDevices.getObjectList())
				{
					if(device.equals(ThisDevice.getInstance()))
						thisDevice = device;
					else
						devices.add(device);
				}

				displayData();
				isDataLoaded = true;
			}
		});
	}

	public void tryUnregisterDevice(final Device device)
	{
		// A null device returns at once, with no dialog.
		if(device == null) return;

		AlertDialog.Builder builder = new AlertDialog.Builder(DeviceActivity.this);
		builder.setTitle(R.string.wp_device_removetitle)
				.setMessage(String.format(getString(R.string.wp_device_removemessage), device.getName()))
				.setPositiveButton(R.string.generic_yes, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						hideData();

						unregisterDevice(device);
					}
				})
				.setNegativeButton(R.string.generic_no, null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void unregisterDevice(final Device device)
	{
		try
		{
			DeviceService.removeADevice(device.getId(), new DeviceService.DeviceRemoval()
			{
				@Override
				public void onDeviceRemoved(String result)
				{
					// Success is found by searching the lowercased response text, so for example
					// "<Success>True</Success>" matches. Locale.US keeps the lowercasing the same
					// on any device locale.
					if(result.toLowerCase(Locale.US).contains("<success>true</success>"))
					{
						if(device.equals(ThisDevice.getInstance()))
							thisDevice = null;
						else
						{
							// Walks the list backward so that removing index i does not shift the
							// next item to be checked. Every entry equal to the device is removed,
							// not just the first.
							for(int i = devices.size() - 1; i >= 0; --i)
							{
								if(device.equals(devices.get(i)))
									devices.remove(i);
							}
						}
					}
					else
						displayOkAlert(R.string.wp_device_removedevicefailed);

					// Set even when removal failed, because the list was loaded before and can
					// still be shown.
					isDataLoaded = true;
					displayData();
				}

				@Override
				public void onDeviceNotRemoved(WPCallInformation information)
				{
					handleFailedTask(information, true);
				}
			});
		}
		catch(IOException ex)
		{
			WPCallInformation exceptionInfo = new WPCallInformation();
			exceptionInfo.setException(ex);
			handleFailedTask(exceptionInfo, true);
		}
	}

	private void removeAll()
	{
		DeviceService.removeAllDevices(new DeviceService.DeviceRemoval()
		{
			@Override
			public void onDeviceRemoved(String result)
			{
				// Uses the same case-insensitive success check as removing a single device. On
				// success, both sections are emptied locally instead of being reloaded from the
				// server.
				if(result.toLowerCase(Locale.US).contains("<success>true</success>"))
				{
					thisDevice = null;
					devices.clear();
				}
				else
					displayOkAlert(R.string.wp_device_allloginsfailedremoving);

				displayData();
				isDataLoaded = true;
			}

			@Override
			public void onDeviceNotRemoved(WPCallInformation information)
			{
				handleFailedTask(information, true);
			}
		});
	}

	/**
	 * Hides every content section and shows the loader while a request runs. displayData shows the
	 * right sections again afterward.
	 */
	private void hideData()
	{
		thisDeviceLayout.setVisibility(View.GONE);
		myDeviceLayout.setVisibility(View.GONE);
		removeAllButton.setVisibility(View.GONE);
		deviceEmptyView.setVisibility(View.GONE);

		loader.setVisibility(View.VISIBLE);
	}

	/**
	 * Carries loaded state across a configuration change. devices refers to the activity's own
	 * list, and unpacking copies its items back into that list.
	 */
	private class StorageContainer
	{
		private Device thisDevice;
		private ArrayList<Device> devices;
		private boolean isDataLoaded;
	}
}
