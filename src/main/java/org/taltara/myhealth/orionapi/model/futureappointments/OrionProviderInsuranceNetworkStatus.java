/*
 * Records one provider's insurance network status for a csn: init reads the csn, provider,
 * department, status and plan name, and the getters return them unchanged.
 */
package org.taltara.myhealth.orionapi.model.futureappointments;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionProviderInsuranceNetworkStatus extends OrionModelExtended {

	private String csn;
	private String providerId;
	private String departmentId;
	private String providerNetworkStatus;
	private String insurancePlanName;

    @Override
    protected void init() {

    	// Every field passes "" as its getValue default, and none uses the cast-based form seen in
    	// other models.
    	this.csn                   = getValue("csn", "");
		this.providerId            = getValue("providerId", "");
		this.departmentId          = getValue("departmentId", "");
		this.providerNetworkStatus = getValue("providerNetworkStatus", "");
		this.insurancePlanName     = getValue("insurancePlanName", "");
    	
    }

	public String getCsn() {
		return csn;
	}

	public String getDepartmentId() {
		return departmentId;
	}

	public String getInsurancePlanName() {
		return insurancePlanName;
	}

	public String getProviderId() {
		return providerId;
	}

	public String getProviderNetworkStatus() {
		return providerNetworkStatus;
	}
}
