package epic.mychart.insurance;

import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.utilities.WPAsyncListener;
import epic.mychart.utilities.WPAsyncTask;

/** Contains methods for interacting with Insurance.*/
public class InsuranceService
{

	/**
	 * Response names passed to each request together with the class the result is read into.
	 */
	private static final String COVERAGES_RESPONSE = "CoveragesResponse";
	private static final String ID_CARD_RESPONSE = "IDCardResponse";

	/**
	 * Gets the insurance coverages.
	 * 
	 * @param listener
	 *            The listener.
	 */
	public static void getCoverages(final GetCoveragesListener listener)
	{
		if(listener == null)
		{
			// Unlike getIDCard, a missing listener here is an error rather than a skipped call.
			throw new NullPointerException("Callback interface is a required parameter.");
		}

		// Forwards both task outcomes unchanged to the caller's listener.
		WPAsyncListener<CoveragesResponse> taskListener = new WPAsyncListener<CoveragesResponse>()
		{
			@Override
			public void onTaskCompleted(CoveragesResponse result)
			{
				listener.onCoveragesLoaded(result);
			}

			@Override
			public void onTaskFailed(WPCallInformation callInfo)
			{
				listener.onLoadFailed(callInfo);
			}
		};

		WPAsyncTask<CoveragesResponse> task = new WPAsyncTask<CoveragesResponse>(taskListener);
		task.setNamespace(WPAsyncTask.Namespace.MyChart_2014_Service);
		// The coverage request takes no parameters, so null is sent.
		task.getObject("insurance/getcoverages", null, CoveragesResponse.class, COVERAGES_RESPONSE, true);
	}

	/**
	 * Gets the id card that has the coverage id passed in.
	 * 
	 * @param coverageID
	 *            An identifier that relates to a particular coverage.
	 * @param listener
	 *            The listener.
	 */
	public static void getIDCard(String coverageID, final GetIDCardListener listener)
	{
		// Without a listener no result could be delivered, so no request is made at all.
		if(listener == null)
		{
			//Nothing to notify, so skip the call
			return;
		}

		WPAsyncListener<IDCard> taskListener = new WPAsyncListener<IDCard>()
		{
			@Override
			public void onTaskCompleted(IDCard result)
			{
				listener.onIDCardLoaded(result);
			}

			@Override
			public void onTaskFailed(WPCallInformation callInfo)
			{
				listener.onLoadFailed(callInfo);
			}
		};

		WPAsyncTask<IDCard> task = new WPAsyncTask<IDCard>(taskListener);
		task.setNamespace(WPAsyncTask.Namespace.MyChart_2014_Service);
		// The coverage ID is the only parameter and is passed through as given, including null.
		task.getObject("insurance/getidcard", new String[]{coverageID}, IDCard.class, ID_CARD_RESPONSE, true);
	}

	/** Callback interface when coverage loads.*/
	public interface GetCoveragesListener
	{
		/**
		 * Indicates that the coverages have been loaded.
		 * 
		 * @param result
		 *            The response containing the coverages.
		 */
		void onCoveragesLoaded(CoveragesResponse result);

		/**
		 * Indicates that the coverages failed to load.
		 * 
		 * @param callInfo
		 *            The information about the attempted call.
		 */
		void onLoadFailed(WPCallInformation callInfo);
	}

	/** Callback interface when ID card loads.*/
	public interface GetIDCardListener
	{
		/**
		 * Indicates that the ID card has been loaded.
		 * 
		 * @param result
		 *            The response containing the ID card.
		 */
		void onIDCardLoaded(IDCard result);

		/**
		 * Indicates that the ID card failed to load.
		 * 
		 * @param callInfo
		 *            The information about the attempted call.
		 */
		void onLoadFailed(WPCallInformation callInfo);
	}
}
