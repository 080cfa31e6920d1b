/*
 * Collects several providers' insurance network statuses: init builds one
 * OrionProviderInsuranceNetworkStatus per entry of "providerNetworkStatusList", and the getter
 * returns that array.
 */
package org.taltara.myhealth.orionapi.model.futureappointments;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionProvidersNetworkStatus  extends OrionModelExtended {

	private OrionProviderInsuranceNetworkStatus[] providersNetworkStatuses;

	@Override
	protected void init() {
		providersNetworkStatuses = getOrionModelArray(
				OrionProviderInsuranceNetworkStatus.class, "providerNetworkStatusList");

	}

	public OrionProviderInsuranceNetworkStatus[] getProvidersNetworkStatuses() {
		return providersNetworkStatuses;
	}


}
