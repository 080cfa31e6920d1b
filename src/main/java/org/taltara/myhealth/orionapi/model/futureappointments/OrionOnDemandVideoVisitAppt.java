/*
 * Wraps one on-demand video visit appointment, which init builds from the nested
 * "onDemandAppointment" object as an OrionOnDemandAppointment and its getter returns unchanged.
 */
package org.taltara.myhealth.orionapi.model.futureappointments;

import org.taltara.myhealth.orionapi.model.OrionModel;
import org.taltara.myhealth.orionapi.model.OrionOnDemandAppointment;

public class OrionOnDemandVideoVisitAppt   extends OrionModel {

	private OrionOnDemandAppointment orionOnDemandAppointment;

	@Override
	protected void init() {

		// primary model
		this.orionOnDemandAppointment = getOrionModel(OrionOnDemandAppointment.class, "onDemandAppointment");
		
	}
	
	public OrionOnDemandAppointment getOrionOnDemandAppointment() {
		return orionOnDemandAppointment;
	}

}
