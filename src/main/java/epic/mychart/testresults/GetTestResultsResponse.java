/*
 * Builds test-result headers and incremental-loading trackers from an XML pull-parser stream.
 * parse walks events until WPXML.checkParseLoop stops at endTag, matching lower-cased local names
 * so tag case and namespace prefixes do not matter. The getters return the internal lists
 * themselves, so callers see, and can change, the parsed data.
 */
package epic.mychart.testresults;

import epic.mychart.customobjects.WPList;
import epic.mychart.customobjects.WPObject;
import epic.mychart.sharedmodel.IncrementalLoadingTracker;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Response model for the GetTestResults webservice.
 */

public class GetTestResultsResponse implements WPObject {
    private WPList<TestResultHeader> _testResults;
    private List<IncrementalLoadingTracker> _nextTestResultMaps;

    /**
     * Empty lists mean the getters return usable lists even before parse runs or when the response
     * has neither tag.
     */
    public GetTestResultsResponse(){
        _testResults = new WPList<TestResultHeader>();
        _nextTestResultMaps = new ArrayList<IncrementalLoadingTracker>();
    }

    @Override
    public void parse(XmlPullParser xpp, String endTag) throws XmlPullParserException, IOException {
        int eventType = xpp.next();

        while(WPXML.checkParseLoop(xpp, eventType, endTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                String elemName = WPXML.getElementNameWithoutNamespace(xpp);
                elemName = WPString.usLowerCase(elemName);
                switch (elemName) {
                    case "nextlabmap":
                        // Clearing before addAll makes a repeated nextlabmap element replace the
                        // earlier trackers instead of appending to them.
                        _nextTestResultMaps.clear();
                        _nextTestResultMaps.addAll(WPXML.parseList(xpp, "IncrementalLoadingTracker", "nextLabMap", IncrementalLoadingTracker.class).getObjectList());
                        break;
                    case "testlist":
                        // The whole list object is replaced, so a reference taken earlier from
                        // GetTestResults still holds the old list.
                        _testResults = WPXML.parseList(xpp, "Test", "TestList", TestResultHeader.class);
                        break;
                }
            }
            // Children of unrecognized elements are walked event by event too, so a testlist
            // nested inside another element is still picked up.
            eventType = xpp.next();
        }
    }

    /**
     * Returns the list of incremental pagination maps for tests.
     */
    public List<IncrementalLoadingTracker> GetNextLabMaps(){
        return this._nextTestResultMaps;
    }

    /**
     * Returns a list of test results.
     */
    public WPList<TestResultHeader> GetTestResults(){
        return this._testResults;
    }
}
