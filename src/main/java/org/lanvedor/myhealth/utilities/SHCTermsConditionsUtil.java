/*
 * Downloads the terms and conditions page through an async task and hands the resulting text to a
 * TermsAndConditionListener. When asked, it first swaps the patient list tag for bolded names of
 * accessible patients taken from the session. replaceEncoding then escapes stray percent signs.
 * getTermsFromServer drives the flow, and the other two methods are the text steps it runs in that
 * order.
 */
package org.lanvedor.myhealth.utilities;

import android.text.TextUtils;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.MyChartActivity;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.general.CustomStrings;
import epic.mychart.general.PatientAccess;
import epic.mychart.utilities.Session;
import epic.mychart.utilities.WPAsyncListener;
import epic.mychart.utilities.WPAsyncTask;
import epic.mychart.utilities.WPLocale;

import java.util.List;

public class SHCTermsConditionsUtil
{
    private static final String SHC_TERMS_CONDITIONS_URL = "https://portal.example/resources/html/terms.html";

    /**
     * Fetches the Terms & Conditions page and optionally fills in the patient list.
     * @param mc mychart activity that instantiated this
     * @param relMissingPatients whether to replace the patient list tag with the names of the accessible patients
     * @param listener callback for whatever happens after the fetch
     */
    public static void getTermsFromServer(final MyChartActivity mc, final boolean relMissingPatients, final TermsAndConditionListener listener)
    {
        WPAsyncTask<String> aTask = new WPAsyncTask<>(mc, new WPAsyncListener<String>()
        {
            @Override
            public void onTaskCompleted(String returnData)
            {
                // A null or empty response reaches the listener as an empty string, through
                // onTaskCompleted rather than as a failure.
                String filteredString = "";

                if(!TextUtils.isEmpty(returnData))
                {
                    // Replace the @MYCHART@PATIENTLIST@ tag.
                    returnData = relMissingPatients ? formatPatientList(mc, returnData) : returnData;

                    // Replace % sign with %25.
                    filteredString = replaceEncoding(returnData);
                }
                listener.onTaskCompleted(filteredString);
            }

            @Override
            public void onTaskFailed(WPCallInformation errorInformation)
            {
                listener.onTaskFailed(errorInformation);
            }
        });

        // The namespace changes only when several locales are allowed; otherwise the task keeps
        // its default.
        if(WPLocale.getMultipleLocalesAllowed())
        {
            // If we support multiple languages, set the namespace to the service that supports it.
            aTask.setNamespace(WPAsyncTask.Namespace.MyChart_2011_Service);
        }
        aTask.getUrl(new String[]{SHC_TERMS_CONDITIONS_URL});
    }

    public static String replaceEncoding(String urlString)
    {
        // Escapes each % not followed by two hex digits, so existing escapes survive. For example,
        // "50% off %20" becomes "50%25 off %20".
        return urlString.replaceAll("%(?![0-9a-fA-F]{2})", "%25");

    }

    public static String formatPatientList(MyChartActivity mc, String s)
    {
        StringBuilder parList = new StringBuilder();

        // Index 0 is skipped in every branch, so only entries from index 1 onward are named.
        List<PatientAccess> sPatientAccess = (List<PatientAccess>) Session.get("keep_sPatientAccess");
        int n = sPatientAccess.size();

        // For n=5 with separator S, the output is <b>B</b>S<b>C</b>S<b>D</b>S and <b>E</b>. For
        // n=3 it is <b>B</b> and <b>C</b> with no separator. n=1 and n=0 give an empty list.
        switch (n)
        {
            case 3:
                parList.append("<b>")
                        .append(sPatientAccess.get(1).getName())
                        .append("</b> ")
                        .append(mc.getString(R.string.general_and))
                        .append(" <b>")
                        .append(sPatientAccess.get(2).getName())
                        .append("</b>");
                break;
            case 2:
                parList.append("<b>")
                        .append(sPatientAccess.get(1).getName())
                        .append("</b>");
                break;
            case 1:
                break;
            default:
                for (int i = 1; i < n; i++)
                {
                    parList.append("<b>")
                            .append(sPatientAccess.get(i).getName())
                            .append("</b>");

                    // The entry before the last gets the separator plus the localized "and"; every
                    // earlier entry gets the separator alone, and the last gets nothing.
                    if (i == n - 2)
                    {
                        String format = "%s%s ";
                        String listSep = CustomStrings.get(mc, CustomStrings.StringType.ListSeparatorPrimary);
                        parList.append(String.format(format, listSep, mc.getString(R.string.general_and)));
                    }
                    else if (i != n - 1)
                    {
                        parList.append(CustomStrings.get(mc, CustomStrings.StringType.ListSeparatorPrimary));
                    }
                }
                break;
        }
        // \Q and \E quote the tag so its @ signs match literally, and every occurrence in the page
        // is replaced.
        return s.replaceAll("\\Q@MYCHART@PATIENTLIST@\\E", parList.toString());
    }

    public interface TermsAndConditionListener
    {
        void onTaskCompleted(String result);
        void onTaskFailed(WPCallInformation errorInformation);
    }
}
