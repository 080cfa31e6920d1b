package epic.mychart.insurance;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.TitledMyChartActivity;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.general.CustomStrings;

import java.util.List;

/**
 * Lists the user's insurance coverages. When exactly one exists, it fetches that coverage's ID
 * card, opens the details screen directly and finishes itself.
 */
public class InsuranceActivity extends TitledMyChartActivity
{
	
	private List<Coverage> coverages;  //list of coverages
	private IDCard idCard;  //card of single coverage
	
	private View loader;
	
	private boolean areCoveragesLoaded;
	private boolean areCoveragesDisplayed;
	private boolean isDataUnpacked;
	
	/** Load the coverages from the webserver.*/
	private void getCoverages()
	{
		InsuranceService.getCoverages(new InsuranceService.GetCoveragesListener()
		{
			@Override
			public void onCoveragesLoaded(CoveragesResponse result)
			{
				coverages = result.getCoverages();
				areCoveragesLoaded = true;
				
				
				// Zero coverages take the list path, where the empty view is shown.
				if(coverages.size() == 1){  //do this so we skip the flow of showing a list you need to click on.
					getIDCard(); //if only one record then go get its card
				}else{
					displayData();
				}
			}

			@Override
			public void onLoadFailed(WPCallInformation callInfo)
			{
				//There was a service call failure
				handleFailedTask(callInfo, true);
			}
		});
	}
	
	/**Go get the card for the coverage */
	private void getIDCard()
	{
		// Only reached when exactly one coverage was loaded, so index 0 is that coverage.
		InsuranceService.getIDCard(coverages.get(0).getCoverageID(), new InsuranceService.GetIDCardListener()
		{

			@Override
			public void onIDCardLoaded(IDCard result)
			{
				idCard = result;
				displayData();
				
			}

			@Override
			public void onLoadFailed(WPCallInformation callInfo)
			{
				handleFailedTask(callInfo, true);
			}
			
		});
	}
	
	@Override
	protected void doLoad()
	{
		getCoverages();
	}
	
	@Override
	protected Object packNonConfigurationInstance()
	{
		StorageContainer container = new StorageContainer();
		container.coverages = coverages;
		container.idCard = idCard;
		
		return container;
	}
	
	@Override
	protected boolean unpackNonConfigurationInstance(Object retainedObject)
	{
		// With nothing retained, isDataUnpacked stays false, so isDataReady waits for the
		// coverages to load.
		if(retainedObject != null){
			StorageContainer container = (StorageContainer) retainedObject;
			coverages = container.coverages;
			idCard = container.idCard;
			
			isDataUnpacked = coverages != null;
		}
		return isDataUnpacked;
	}
	
	@Override
	protected void packInstanceState(Bundle outState)
	{
		
	}
	
	@Override
	protected void unpackInstanceState(Bundle savedInstanceState)
	{
		
	}
	
	@Override
	protected void setupBasicLayout()
	{
		//Set the title
		setTitle(CustomStrings.get(this, CustomStrings.StringType.InsuranceTitle));
		
		//Get the loading spinner
		LayoutInflater inflater = getLayoutInflater();
		ViewGroup layout = (ViewGroup)findViewById(R.id.wp_insuranceRoot);
		View root = inflater.inflate(R.layout.loadingdialog, layout);
		loader = root.findViewById(R.id.Loading_Container);
	}
	
	
	@Override
	protected void displayData()
	{
		//Turn off the loading indicator
		loader.setVisibility(View.GONE);
		
		//Check the number of coverages
		if(coverages.size() == 1)
		{
			//Launch the details activity immediately for a single coverage
			launchCoverageDetails(coverages.get(0), idCard);
			// Finishing right after starting the details means Back from the details does not
			// return to a one-item list.
			finish();
		}
		else
		{
			//Display the list of coverages
			displayCoveragesList();
			// On the single-coverage path this flag stays false, because the activity finishes
			// instead.
			areCoveragesDisplayed = true;
		}
	}
	
	/** Display the list of insurance coverages.*/
	private void displayCoveragesList()
	{
		//Find the list view and set its adapter
		ListView coveragesList = (ListView) findViewById(R.id.wp_coveragesList);
		coveragesList.setAdapter(new CoverageAdapter(this, coverages));
		
		//Add a click listener
		coveragesList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Coverage selectedCoverage = (Coverage)parent.getItemAtPosition(position);
				// List items have no prefetched card, so only the coverage ID is sent.
				launchCoverageDetails(selectedCoverage, null);
			}
		});
		
		//Set the empty view
		coveragesList.setEmptyView(findViewById(R.id.wp_noCoveragesView));
	}
	
	/** Launches the coverage details activity.*/
	private void launchCoverageDetails(Coverage selectedCoverage, IDCard idCard)
	{
		Intent detailsIntent = new Intent(this, CoverageDetailsActivity.class);
		
		//Add the ID of the selected coverage
		detailsIntent.putExtra("epic.mychart.insurance.EXTRA_COVERAGE_ID", selectedCoverage.getCoverageID());
		
		// The card extra is optional; only the single-coverage path supplies a card.
		if(idCard != null){
			//Add the ID card of the selected coverage
			detailsIntent.putExtra("epic.mychart.insurance.EXTRA_COVERAGE_ID_CARD", idCard.getHTML());
		}
		
		//Launch the details activity
		startActivity(detailsIntent);
	}
	
	@Override
	protected boolean isDataDisplayed()
	{
		return areCoveragesDisplayed;
	}
	
	@Override
	protected boolean isDataReady()
	{
		// Retained data counts as ready even though areCoveragesLoaded is false after a
		// configuration change.
		return areCoveragesLoaded || isDataUnpacked;
	}
	
	@Override
	protected int layoutID()
	{
		return R.layout.wp_insurance;
	}
	
	/** Class used for storing retained data. */
	private class StorageContainer 
	{	
		private List<Coverage> coverages;
		private IDCard idCard;
	}
}
