/*
 * Wraps the "surgeryCaseList" array, parsing each element into OrionProcedureCaseData and
 * returning the array as is.
 */
package org.taltara.myhealth.orionapi.model.procedures;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionProcedures extends OrionModelExtended
{


    private OrionProcedureCaseData[]  procedures;

    @Override
    protected void init()
    {
        procedures = getOrionModelArray(OrionProcedureCaseData.class, "surgeryCaseList");
    }

    public OrionProcedureCaseData[] getProcedures()
    {
        return procedures;
    }
}
