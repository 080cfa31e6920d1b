/*
 * Extends the base server record with a URL scheme and an Orion host, carries both through Parcel
 * round trips, and adds two helpers for Interconnect paths. splitInterconnectUrl separates a host
 * from its Interconnect path. cleanUp expands bare Interconnect roots into the full REST service
 * path.
 */
package org.lanvedor.myhealth.servers;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import epic.mychart.prelogin.WebServer;

public class SHCServer extends WebServer {
    /**
     * The scheme, "http" or "https", that callers put in front of the host when they build URLs.
     */
    public String schema;
    /**
     * Stored and returned exactly as assigned.
     */
    public String orionUrl;

    public SHCServer() {
        super();
    }

    /**
     * Reads the base fields first and then schema and orionUrl, which must match the order in
     * writeToParcel.
     */
    private SHCServer(Parcel in) {
        super(in);
        schema = in.readString();
        orionUrl = in.readString();
    }

    /**
     * Writes the two extra strings after the base fields, in the order the Parcel constructor
     * reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(schema);
        dest.writeString(orionUrl);
    }

    public static String[] splitInterconnectUrl(String url, String fragment) {
        if (TextUtils.isEmpty(url))
            return null;

        url = url.trim();
        // fragment is used as a regular expression, and only its first match is removed.
        url = url.replaceFirst(fragment, "");

        // The split drops the "/int" text, matched without regard to case, so element 1 is rebuilt
        // from the full url to restore the complete path.
        String[] urls  = url.split("(?i)/int");
        if (urls.length >= 2)
            urls[1] = url.replaceFirst(urls[0], "");
        return urls;
    }

    /**
     * Empty input gets the default TST service path. A bare root such as "/Interconnect-TST",
     * matched without regard to case, gets "/Wcf/Epic.MyChartMobile/MyChartMobile.svc/rest"
     * appended, keeping its original case. Any other input is only trimmed.
     */
    public String cleanUp(String url) {
        if (TextUtils.isEmpty(url))
            return "/Interconnect-TST/Wcf/Epic.MyChartMobile/MyChartMobile.svc/rest";

        // The lowercased copy is used only for matching; the output is built from the trimmed
        // original.
        String newUrl = url.trim().toLowerCase();

        url = url.trim();
        if (newUrl.equals("/interconnect") ||
                newUrl.equals("/interconnect-tst") ||
                newUrl.equals("/interconnect/")) {
            newUrl = url + "/Wcf/Epic.MyChartMobile/MyChartMobile.svc/rest";
        } else {
            newUrl = url;
        }

        return newUrl;
    }

    /**
     * Returns the Orion ServerUrl for the Server.
     * @return the Orion server URL
     */
    public String getOrionServer() {
        return orionUrl;
    }

    /**
     * Rebuilds parcels as SHCServer instances through the private constructor, although the
     * creator is typed as WebServer.
     */
    public static final Parcelable.Creator<WebServer> CREATOR = new Parcelable.Creator<WebServer>() {

        @Override
        public WebServer createFromParcel(Parcel in) {
            return new SHCServer(in);
        }

        @Override
        public WebServer[] newArray(int size) {
            return new SHCServer[size];
        }
    };
}
