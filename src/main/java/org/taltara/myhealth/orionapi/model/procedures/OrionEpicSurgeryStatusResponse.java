/*
 * Top-level surgery status response. It reads a status string, passing "" as the default, and
 * parses the "csnSurgData" array into OrionCsnSurgeryData. Each of those nests
 * OrionSurgeryStatusData, which in turn nests OrionSurgeryStatusEvent.
 */
package org.taltara.myhealth.orionapi.model.procedures;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionEpicSurgeryStatusResponse extends OrionModelExtended
{

    //{
    //  "status": "success",
    //  "csnSurgData": [...]
    //}

    private String status;
    private OrionCsnSurgeryData[] surgeriesStatusData;

    @Override
    protected void init()
    {
        this.status = getValue("status", "");
        surgeriesStatusData = getOrionModelArray(OrionCsnSurgeryData.class, "csnSurgData");
    }

    public String getStatus()
    {
        return status;
    }

    public OrionCsnSurgeryData[] getSurgeriesStatusData()
    {
        return surgeriesStatusData;
    }
}
