/*
 * Holds an item code and its array of OrionCategory entries, built by init from the "item" and
 * "categoryList" keys, with null passed as the fallback for the array.
 */
package org.taltara.myhealth.orionapi.model.categories;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionItem extends OrionModelExtended {

    private String item = "";
    private OrionCategory[] categoryList;

    protected void init() {
        item = getValue("item", String.class);
        categoryList = getOrionModelArray(OrionCategory.class, "categoryList", null);
    }

    public List<OrionCategory> getCategoryList() {
        // Arrays.asList gives a fixed-size view backed by categoryList, so sorting the returned
        // list reorders this object's own array; with no array, each call returns a new empty
        // ArrayList instead.
        return categoryList != null ? Arrays.asList(categoryList) : new ArrayList<>();
    }

    public String getItem() {
        return item;
    }
}
