/*
 * Model for one section of a goal, used for its info, expect and education parts: a title, an icon
 * name and an HTML body read from JSON in init(). getIconId() turns the icon name into a drawable
 * resource id for display.
 */
package org.taltara.myhealth.orionapi.model.inpatient;

import org.taltara.myhealth.orionapi.R;
import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionInpatientGoalInfo extends OrionModelExtended  {

     private String title;
     private String icon;
     private String html;

    @Override
    protected void init() {

        title = ((String) getValue("title", String.class));
        icon = ((String) getValue("icon", String.class));
        html = ((String) getValue("html", String.class));
    }

    // Maps the icon name to a drawable, 0 if unknown
    public int getIconId() {
        if (!icon.equals("")) {
            // Matching is exact and case-sensitive, so 'Walk' falls through to 0 like any unlisted
            // name; the calendar and turnover names map to drawables with other names.
            switch (icon) {
                case "bed":
                    return R.drawable.ic_bed;
                case "calendar":
                    return R.drawable.ic_g4grey;
                case "walk":
                    return R.drawable.ic_walk;
                case "person":
                    return R.drawable.ic_person;
                case "chair":
                    return R.drawable.ic_chair;
                case "sit":
                    return R.drawable.ic_sit;
                case "stand":
                    return R.drawable.ic_stand;
                case "stretch":
                    return R.drawable.ic_stretch;
                case "clipboard":
                    return R.drawable.ic_clipboard;
                case "turnover":
                    return R.drawable.ic_inter;
            }
        }
        return 0;
    }

    /**
     * Returned as received; no HTML processing happens here.
     */
    public String getHtml() {
        return html;
    }
    public String getTitle () { return title; }

}
