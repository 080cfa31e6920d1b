/*
 * Carries a web service result: a data string, empty by default, and a list of organizations that
 * failed, empty until setFailedOrgs replaces it.
 */
package epic.mychart.sharedmodel;

import java.util.ArrayList;
import java.util.List;

public class WebServiceResponse {

    private String _data = "";
    private List<OrganizationInfo> _failedOrgs = new ArrayList<>();

    public String getData() {
        return this._data;
    }

    public List<OrganizationInfo> getFailedOrgs() {
        return this._failedOrgs;
    }

    public void setData(String data) {
        this._data = data;
    }

    public void setFailedOrgs(List<OrganizationInfo> orgs) {
        this._failedOrgs = orgs;
    }
}
