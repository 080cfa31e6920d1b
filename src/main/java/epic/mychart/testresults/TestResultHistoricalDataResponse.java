package epic.mychart.testresults;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is to hold historical test components data. It will be used when Gson will deserialize json result, and the result will populate the test components with data.
 */

public class TestResultHistoricalDataResponse{
	
	//////////////////////////////////////MEMBER VARIABLES///////////////////////////////////////////////
	
	@SerializedName("HistoricalResults")
	private List<TestComponentHistoricalResult> componentsHistoricalResults = new ArrayList<>();
	
	///////////////////////////////////////CONSTRUCTORS//////////////////////////////////////
	    private TestResultHistoricalDataResponse()
	    {
	    }
	    
	    /**
		 * Returns the list of TestComponentHistoricalResult
		 */
		public List<TestComponentHistoricalResult> getTestComponentsHistoricalResults()
		{
			// Returns the stored list itself, not a copy. It starts empty, so a response without a
			// HistoricalResults field gives an empty list rather than null.
			return this.componentsHistoricalResults;
		}

}
