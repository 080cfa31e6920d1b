/*
 * Extends the base goal with pain-specific data: a status description, a pain goal image name, a
 * pain scale image name and the pain scale items. init() runs the base init() first, so the shared
 * goal fields are filled before these are read. getStatusImageResourceId() turns the goal image
 * name into a drawable id.
 */
package org.taltara.myhealth.orionapi.model.inpatient;

import org.taltara.myhealth.orionapi.R;

public class OrionInpatientPainGoal extends OrionInpatientGoal {

    String                         painScaleImage;
    OrionInpatientPainScaleItem[]  painScaleItems;
    String                         statusDescription;
    String                         painGoalImage;

    @Override
    protected void init() {

        super.init();

        statusDescription   = (String) getValue("statusDescription", String.class);
        painGoalImage       = (String) getValue("painGoalImage", String.class);
        painScaleImage      = (String) getValue("painScaleImage", String.class);
        // The items come from the 'painScale' key, not from a key named after the field.
        painScaleItems      = getOrionModelArray(OrionInpatientPainScaleItem.class, "painScale");
    }

    // Maps the pain goal image name to a drawable, pain_no if unknown
    public int getStatusImageResourceId () {

        // Only the exact names 'pain0' to 'pain10' pick their drawable; any other name, such as
        // 'Pain3' or '', falls back to pain_no.
        switch (painGoalImage) {
            case "pain0":
                return R.drawable.pain0;
            case "pain1":
                return R.drawable.pain1;
            case "pain2":
                return R.drawable.pain2;
            case "pain3":
                return R.drawable.pain3;
            case "pain4":
                return R.drawable.pain4;
            case "pain5":
                return R.drawable.pain5;
            case "pain6":
                return R.drawable.pain6;
            case "pain7":
                return R.drawable.pain7;
            case "pain8":
                return R.drawable.pain8;
            case "pain9":
                return R.drawable.pain9;
            case "pain10":
                return R.drawable.pain10;
        }
        return R.drawable.pain_no;
    }

    public OrionInpatientPainScaleItem[] getPainScaleItems() {
        return painScaleItems;
    }

    public String getStatusDescription() {return statusDescription;}

}
