package epic.mychart.googlefit;

import epic.mychart.trackmyhealth.FlowsheetDataType;
import epic.mychart.trackmyhealth.FlowsheetReading;
import epic.mychart.trackmyhealth.FlowsheetReadingExternalSource;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPString;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An AddExternalReadingsRequest contains the inputs for the AddExternalFlowsheetReadings method
 */

@SuppressWarnings({"unused", "WeakerAccess"})
public final class AddExternalReadingsRequest
{
	/**
	 * Set of flowsheet readings
	 */
	private final List<FlowsheetReading> _readings = new ArrayList<>();

	/**
	 * The device ID
	 */
	private final String _deviceId;

	/**
	 * The external link ID
	 */
	private final String _linkId;

	/**
	 * The type of rows included in the request
	 */
	private final FlowsheetDataType _dataType;

	/**
	 * Whether these readings must be uploaded over WiFi
	 */
	private final boolean _wifiOnly;

	/**
	 * The enabled rows for this data source
	 */
	private final String _enabledRows;

	/**
	 * Whether this request was triggered by manual sync
	 */
	private final boolean _manualSync;

	/**
	 * Whether this contains multiple row types
	 */
	private final boolean _multiRow;

	/**
	 * Map of decimal values for each data type
	 */
	private final HashMap<Integer, Integer> _decimalMap = new HashMap<>();

	/**
	 * Constructor
	 * @param deviceId The device ID
	 * @param linkId The external link unique identifier
	 * @param dataType The flowsheet data type. The data type from each reading will be ignored.
	 * @param readings The list of flowsheet readings
	 * @param decimalMap Map of decimal places for each data type
	 * @param wifiOnly Whether the request should include the WiFi Only header
	 * @param enabledRows The list of enabled rows
	 * @param manualSync Whether this was triggered by the manual sync button
	 */
	public AddExternalReadingsRequest(String deviceId, String linkId, FlowsheetDataType dataType, List<FlowsheetReading> readings, Map<Integer, Integer> decimalMap, boolean wifiOnly, String enabledRows, boolean manualSync)
	{
		// This form sends one data type for the whole request, and each reading's own data type is
		// ignored.
		_deviceId = deviceId;
		_linkId = linkId;
		_multiRow = false;
		_dataType = dataType;
		// Readings and decimal places are copied into this object's own collections, so later
		// changes to the caller's list or map do not affect the request.
		_readings.clear();
		_readings.addAll(readings);
		_decimalMap.clear();
		_decimalMap.putAll(decimalMap);
		_wifiOnly = wifiOnly;
		_enabledRows = enabledRows;
		_manualSync = manualSync;
	}

	public AddExternalReadingsRequest(String deviceId, String linkId, List<FlowsheetReading> readings, Map<Integer, Integer> decimalMap, boolean wifiOnly, String enabledRows, boolean manualSync)
	{
		_deviceId = deviceId;
		_linkId = linkId;
		// In the multi-row form the request-level type stays UNKNOWN and each reading's data type
		// is sent instead.
		_multiRow = true;
		_dataType = FlowsheetDataType.UNKNOWN;
		_readings.clear();
		_readings.addAll(readings);
		_decimalMap.clear();
		_decimalMap.putAll(decimalMap);
		_wifiOnly = wifiOnly;
		_enabledRows = enabledRows;
		_manualSync = manualSync;
	}

	public AddExternalReadingsRequest()
	{
		// With empty device and link IDs, getRequestXml always returns an empty string.
		this("", "", FlowsheetDataType.UNKNOWN, new ArrayList<FlowsheetReading>(), new HashMap<Integer, Integer>(), true, "", false);
	}

	/**
	 * Escape the XML special characters of a value placed in element content
	 * @param value The raw value
	 * @return The escaped value, or null if the value is null
	 */
	private static String escapeXml(String value)
	{
		if (value == null)
		{
			return null;
		}
		// The ampersand is replaced first, since doing it later would turn the entities just
		// produced into "&amp;lt;" and the like. For example, a<b&c becomes a&lt;b&amp;c.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	/**
	 * Generate the XML for the AddExternalFlowsheetReadings request
	 * @return The request XML. The XML will be empty if the request is invalid.
	 */
	String getRequestXml() throws IOException
	{
		// An empty string marks an invalid request. Readings dropped later by isValidPerSign still
		// leave an empty Readings element.
		if (WPString.isNullOrWhiteSpace(_deviceId) || WPString.isNullOrWhiteSpace(_linkId) || _readings.isEmpty())
		{
			return "";
		}

		StringBuilder builder = new StringBuilder();
		builder.append("<AddExternalReadingsRequest xmlns=\"urn:Epic-com:MyChartMobile.2014.Services\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">");
		// RowDataType is empty for a multi-row request and holds the single data type otherwise.
		builder.append("<ExternalLinkID>").append(escapeXml(_linkId)).append("</ExternalLinkID><RowDataType>").append(_multiRow ? "" : Integer.toString(_dataType.getValue())).append("</RowDataType>");
		builder.append("<Readings>");
		for (FlowsheetReading reading : _readings)
		{
			if (!reading.isValidPerSign())
			{
				continue;
			}

			builder.append("<NewFlowsheetReading>");
			builder.append("<RowID/><StringValue/>");
			// Decimal places default to 0 when the map has no entry. The lookup key is the
			// reading's type for multi-row requests and the request's type otherwise.
			int decimals = 0;
			if (_multiRow)
			{
				if (_decimalMap.containsKey(reading.getDataType()))
				{
					decimals = _decimalMap.get(reading.getDataType());
				}
			}
			else
			{
				if (_decimalMap.containsKey(_dataType.getValue()))
				{
					decimals = _decimalMap.get(_dataType.getValue());
				}
			}
			builder.append("<NumericValue>").append(reading.getReadingValue(false, decimals)).append("</NumericValue><CustomListValue/><InstantTaken>");
			builder.append(WPDate.DateToString(null, reading.getInstantTaken(), WPDate.DateFormatType.SERVER)).append("</InstantTaken>");
			builder.append("<OriginalInstantTaken/><IsEdited>false</IsEdited><Line i:nil=\"true\"></Line>");
			builder.append("<StrictMetadata><KeyValueOfstringstring xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\">");
			// Strict metadata key 1 carries the device ID.
			builder.append("<Key>1</Key><Value>").append(escapeXml(_deviceId)).append("</Value>");
			builder.append("</KeyValueOfstringstring></StrictMetadata>");
			builder.append("<LooseMetadata>");
			builder.append("<KeyValueOfstringstring xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\">");
			builder.append("<Key>SourceName</Key><Value>Google Fit</Value>");
			builder.append("</KeyValueOfstringstring>");
			builder.append("<KeyValueOfstringstring xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\"><Key>NetworkType</Key>");
			builder.append("<Value>").append(_wifiOnly ? "WiFi Only" : "WiFi and Cellular").append("</Value>");
			builder.append("</KeyValueOfstringstring>");
			builder.append("<KeyValueOfstringstring xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\"><Key>EnabledRows</Key>");
			builder.append("<Value>").append(escapeXml(_enabledRows)).append("</Value>");
			builder.append("</KeyValueOfstringstring>");
			// OriginalSource is added only when the reading names an origin data source.
			if (!WPString.isNullOrWhiteSpace(reading.getOriginDataSourceId()))
			{
				builder.append("<KeyValueOfstringstring xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\"><Key>OriginalSource</Key>");
				builder.append("<Value>").append(escapeXml(reading.getOriginDataSourceId())).append("</Value>");
				builder.append("</KeyValueOfstringstring>");
			}

			builder.append("</LooseMetadata><ExternalSource>").append(FlowsheetReadingExternalSource.GOOGLE_FIT.getValue()).append("</ExternalSource>");
			// DataType mirrors RowDataType: it is filled per reading only for multi-row requests.
			builder.append("<DataType>").append(_multiRow ? Integer.toString(reading.getDataType()) : "").append("</DataType>");
			builder.append("</NewFlowsheetReading>");
		}

		builder.append("</Readings>");
		builder.append("<DevicePlatform>4</DevicePlatform>");
		builder.append("<IsManualSync>").append(Boolean.toString(_manualSync)).append("</IsManualSync>");
		builder.append("</AddExternalReadingsRequest>");

		return builder.toString();
	}
}
