/*
 * Wraps an ini response. init reads the ini name and builds the nested OrionItem from
 * "itemDetails", passing null as the fallback argument; OrionItemLookup checks getItemDetails for
 * null before using it.
 */
package org.taltara.myhealth.orionapi.model.categories;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionIni extends OrionModelExtended {

    private String iniName = "";
    private OrionItem itemDetails;

    protected void init() {
        iniName = getValue("iniName", String.class);
        itemDetails = getOrionModel(OrionItem.class, "itemDetails", null);
    }

    public String getIniName() {
        return iniName;
    }

    public OrionItem getItemDetails() {
        return itemDetails;
    }
}
