/*
 * Lists the providers of an outpatient care team, read in init as an array of nested OrionProvider
 * models from the "providers" key.
 */
package org.taltara.myhealth.orionapi.model.outpatient_careteam;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;
import org.taltara.myhealth.orionapi.model.OrionProvider;

public class OrionOutpatientCareTeam extends OrionModelExtended {

    private OrionProvider[] providers;

    @Override
    protected void init() {
        providers = getOrionModelArray(OrionProvider.class, "providers");
    }

    public OrionProvider[] getProviders() {
        return providers;
    }
}
