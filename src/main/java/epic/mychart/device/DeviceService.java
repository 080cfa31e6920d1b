package epic.mychart.device;

import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.customobjects.WPList;
import epic.mychart.utilities.WPAsyncListener;
import epic.mychart.utilities.WPAsyncTask;
import epic.mychart.utilities.WPXMLSerializer;

import java.io.IOException;

/**
 * Static calls to the device endpoints in the MyChart_2015_Service namespace with no progress
 * dialog. Callbacks may be null, in which case results are dropped.
 */
public abstract class DeviceService
{
	/**
	 * Interface for notifying exterior code about whether device loading succeeded or not.
	 */
	public interface DeviceLoading
	{
		public void onDeviceNotLoaded(WPCallInformation callInformation);
		public void onDeviceLoaded(WPList<Device> devices);
	}

	/**
	 * Interface for notifying exterior code about whether device addition succeeded or not.
	 */
	public interface DeviceAddition
	{
		public void onDeviceNotAdded(WPCallInformation callInformation);
		public void onDeviceAdded(String result);
	}

	/**
	 * Interface for notifying exterior code about whether device removal succeeded or not.
	 */
	public interface DeviceRemoval
	{
		public void onDeviceNotRemoved(WPCallInformation callInformation);
		public void onDeviceRemoved(String result);
	}

	/**
	 * Gets the list of devices associated with the current user.
	 *
	 * @param deviceLoading an interface to notify exterior code when we're done
	 */
	public static void loadDevices(final DeviceLoading deviceLoading)
	{
		WPAsyncListener<WPList<Device>> listener = new WPAsyncListener<WPList<Device>>()
		{
			@Override
			public void onTaskCompleted(WPList<Device> results)
			{
				// With a null callback, the loaded list and any failure are discarded.
				if(deviceLoading != null)
					deviceLoading.onDeviceLoaded(results);
			}

			@Override
			public void onTaskFailed(WPCallInformation callInformation)
			{
				if(deviceLoading != null)
					deviceLoading.onDeviceNotLoaded(callInformation);
			}
		};

		WPAsyncTask<WPList<Device>> task = new WPAsyncTask<WPList<Device>>(listener);
		task.setNamespace(WPAsyncTask.Namespace.MyChart_2015_Service);
		task.setShowDialog(false);
		// The reply is read as a list of "Device" elements, each turned into a Device object.
		task.getList("auth/device/list", null, Device.class, "Device", false);
	}

	/**
	 * Registers the device with a POST call to the server.
	 *
	 * @param username The account UserName
	 * @param password The account Password
	 * @param deviceId The ID of the Device
	 * @param deviceName The Name of the Device
	 * @param deviceModel The model of the Device
	 * @param deviceAddition an interface to notify exterior code when we're done
	 *
	 * @throws IOException if the request XML cannot be written
	 */
	public static void addADevice(final String username, final String password, final String deviceId,
			final String deviceName, final String deviceModel, final DeviceAddition deviceAddition)
			throws IOException
	{
		// If any argument is null, no request is made and neither callback runs.
		if(username == null || password == null || deviceId == null || deviceName == null
				|| deviceModel == null) return;

		WPAsyncListener<String> listener = new WPAsyncListener<String>()
		{
			@Override
			public void onTaskCompleted(String result)
			{
				if(deviceAddition != null)
					deviceAddition.onDeviceAdded(result);
			}

			@Override
			public void onTaskFailed(WPCallInformation callInformation)
			{
				if(deviceAddition != null)
					deviceAddition.onDeviceNotAdded(callInformation);
			}
		};

		WPAsyncTask<String> task = new WPAsyncTask<String>(listener);
		task.setNamespace(WPAsyncTask.Namespace.MyChart_2015_Service);
		task.setShowDialog(false);
		// The body is serialized before posting, so a serializer IOException reaches the caller
		// directly and neither callback runs.
		task.post("auth/device/add", xmlForAddADevice(username, password, deviceId, deviceName, deviceModel), false);
	}

	/**
	 * Removes a device from the list of devices associated with this account.
	 *
	 * @param deviceId The ID of the Device to remove
	 * @param deviceRemoval an interface to notify exterior code when we're done
	 */
	public static void removeADevice(final String deviceId, final DeviceRemoval deviceRemoval) throws IOException
	{
		// A null id sends nothing, and neither callback runs.
		if(deviceId == null) return;

		WPAsyncListener<String> listener = new WPAsyncListener<String>()
		{
			@Override
			public void onTaskCompleted(String result)
			{
				if(deviceRemoval != null)
					deviceRemoval.onDeviceRemoved(result);
			}

			@Override
			public void onTaskFailed(WPCallInformation callInformation)
			{
				if(deviceRemoval != null)
					deviceRemoval.onDeviceNotRemoved(callInformation);
			}
		};

		WPAsyncTask<String> task = new WPAsyncTask<String>(listener);
		task.setNamespace(WPAsyncTask.Namespace.MyChart_2015_Service);
		task.setShowDialog(false);
		// Serialization happens first, so a serializer IOException propagates before any request
		// is sent.
		task.post("auth/device/remove", xmlForRemoveADevice(deviceId), false);
	}

	/**
	 * Removes all devices from the list of devices associated with this account.
	 *
	 * @param deviceRemoval an interface to notify exterior code when we're done
	 */
	public static void removeAllDevices(final DeviceRemoval deviceRemoval)
	{
		WPAsyncListener<String> listener = new WPAsyncListener<String>()
		{
			@Override
			public void onTaskCompleted(String results)
			{
				if(deviceRemoval != null)
					deviceRemoval.onDeviceRemoved(results);
			}

			@Override
			public void onTaskFailed(WPCallInformation callInformation)
			{
				if(deviceRemoval != null)
					deviceRemoval.onDeviceNotRemoved(callInformation);
			}
		};

		WPAsyncTask<String> task = new WPAsyncTask<String>(listener);
		task.setNamespace(WPAsyncTask.Namespace.MyChart_2015_Service);
		task.setShowDialog(false);
		// A GET with no body; the server removes every device for the signed-in account.
		task.get("auth/device/removeall", false);
	}

	/**
	 * Creates XML to be used for AddADevice POST.
	 *
	 * @param username The account UserName
	 * @param password The account Password
	 * @param deviceId The ID of the Device
	 * @param deviceName The Name of the Device
	 * @param deviceModel The model of the Device
	 * @return AddADevice POST XML string
	 */
	private static String xmlForAddADevice(String username, String password, String deviceId, String deviceName,
			String deviceModel) throws IOException
	{
		WPXMLSerializer serializer = new WPXMLSerializer(WPAsyncTask.Namespace.MyChart_2015_Service);

		serializer.startDocument();
		// Body order: Username and Password, then a nested Device with Name, ID and Model.
		serializer.startTag("AddDeviceRequest");

		serializer.writeTag("Username", username);
		serializer.writeTag("Password", password);

		serializer.startTag("Device");
		serializer.writeTag("Name", deviceName);
		serializer.writeTag("ID", deviceId);
		serializer.writeTag("Model", deviceModel);

		serializer.endTag("Device");

		serializer.endTag("AddDeviceRequest");
		serializer.endDocument();

		return serializer.toString();
	}

	/**
	 * Creates XML to be used for RemoveADevice POST.
	 *
	 * @param deviceId The ID of the Device
	 * @return RemoveADevice POST XML string
	 */
	private static String xmlForRemoveADevice(String deviceId) throws IOException
	{
		WPXMLSerializer serializer = new WPXMLSerializer(WPAsyncTask.Namespace.MyChart_2015_Service);

		serializer.startDocument();
		// The request takes an array of ids, but this call always sends exactly one.
		serializer.startTag("RemoveDevicesRequest");

		String arrayXmlKey = "http://schemas.microsoft.com/2003/10/Serialization/Arrays";
		serializer.startTag("DeviceIDs");
		// The id element is written in the array namespace held by arrayXmlKey rather than the
		// service namespace.
		serializer.writeTag("string", deviceId, arrayXmlKey, false);
		serializer.endTag("DeviceIDs");

		serializer.endTag("RemoveDevicesRequest");
		serializer.endDocument();

		return serializer.toString();
	}

}
