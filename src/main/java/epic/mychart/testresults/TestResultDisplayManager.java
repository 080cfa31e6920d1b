package epic.mychart.testresults;

import android.content.Context;
import android.text.TextUtils;

import epic.mychart.android.library.R;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPString;

import java.util.ArrayList;
import java.util.List;

/**
 * Formats test result data into display text.
 */
public class TestResultDisplayManager {

    /**
     * Builds the collection information of every specimen in the test result details, one line per specimen.
     * @param context The {@link android.content.Context} used for this operation.
     * @param testDetail The {@link TestResultDetail} DataObject
     * @return The collection information lines joined by newlines, or null if there are no details or specimens.
     */
    public static String getCollectionInformation(Context context, TestResultDetail testDetail) {
        List<String> collectionInformation = new ArrayList<>();
        // A null detail or null specimens give null. Specimens that all lack information give an
        // empty string, not null.
        if(testDetail != null && testDetail.getSpecimens() != null){
            for(TestSpecimen specimen : testDetail.getSpecimens().getObjectList()){
                String info = getCollectionInformation(context, specimen);
                // Specimens with nothing to show are skipped, so the joined text has no blank
                // lines.
                if(!WPString.isNullOrEmpty(info)){
                    collectionInformation.add(info);
                }
            }
        } else {
            return null;
        }
        return TextUtils.join("\n", collectionInformation);
    }

    /**
     * Builds the collection information of a specimen from its collection date and time, source and type.
     * @param context The {@link android.content.Context} used for this operation.
     * @param testResultSpecimen The {@link TestSpecimen} DataObject
     * @return The formatted collection information, or null if the specimen has none of these values.
     */
    private static String getCollectionInformation(Context context, TestSpecimen testResultSpecimen) {
        String collectionTime = "";
        if (testResultSpecimen.getCollectionInstant() != null) {
            String date = WPDate.DateToString(context, testResultSpecimen.getCollectionInstant(), WPDate.DateFormatType.DATE);
            String time = WPDate.DateToString(context, testResultSpecimen.getCollectionInstant(), WPDate.DateFormatType.TIME);
            // Gives "<date> at <time>" in the context's formats, and stays empty only when there
            // is no collection instant.
            collectionTime = date + " at " + time;
        }
        boolean isCollectionDate = !WPString.isNullOrWhiteSpace(collectionTime);
        boolean isSource = !WPString.isNullOrWhiteSpace(testResultSpecimen.getSource());
        boolean isType = !WPString.isNullOrWhiteSpace(testResultSpecimen.getType());
        // Combinations are checked from all three values down to one, so each case picks the
        // string that shows everything present. Reordering would drop values. Source and type
        // count as present only when not blank.
        if (isCollectionDate && isSource && isType) {
            return context.getString(R.string.wp_test_results_collection_date_source_type, collectionTime, testResultSpecimen.getSource(), testResultSpecimen.getType());
        } else if (isCollectionDate && isSource) {
            return context.getString(R.string.wp_test_results_collection_date_source, collectionTime, testResultSpecimen.getSource());
        } else if (isCollectionDate && isType) {
            return context.getString(R.string.wp_test_results_collection_date_type, collectionTime, testResultSpecimen.getType());
        } else if (isSource && isType) {
            return context.getString(R.string.wp_test_results_collection_source_type, testResultSpecimen.getSource(), testResultSpecimen.getType());
        } else if (isCollectionDate) {
            return context.getString(R.string.wp_test_results_collection_date, collectionTime);
        } else if (isSource) {
            return context.getString(R.string.wp_test_results_collection_source, testResultSpecimen.getSource());
        } else if (isType) {
            return context.getString(R.string.wp_test_results_collection_type, testResultSpecimen.getType());
        } else {
            return null;
        }
    }
}
