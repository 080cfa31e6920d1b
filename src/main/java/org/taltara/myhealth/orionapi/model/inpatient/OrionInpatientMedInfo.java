/*
 * Holds the details of one medication: drug names, route, status and first and last taken times,
 * read from JSON in init(). The route's friendly name is turned into a FriendlyRoute constant,
 * which supplies both a display label and a drawable resource id. FriendlyRoute constants register
 * themselves in a static name-to-constant map as they are built, and lookups go through that map.
 * The package-private route accessors are reached from other packages through
 * OrionInpatientMedication.
 */
package org.taltara.myhealth.orionapi.model.inpatient;

import java.util.HashMap;
import java.util.Map;

import org.taltara.myhealth.orionapi.R;
import org.taltara.myhealth.orionapi.model.OrionModelExtended;

public class OrionInpatientMedInfo extends OrionModelExtended {

    private String             drugName;
    private String             drugFriendlyName;
    private String             route;

    //  Looked up from the route's friendly name
    private FriendlyRoute      friendlyRoute;

    private String             status;
    private String             firstTaken;
    private String             lastTaken;



    @Override
    protected void init() {
        drugName = (String) getValue("drugName", String.class);
        drugFriendlyName = (String) getValue("drugFriendlyName", String.class);
        route = (String) getValue("route", String.class);
        // Uses the 'routeFriendlyName' key, not 'route'; an unknown or missing name becomes NONE,
        // so friendlyRoute is not null once init() has run.
        friendlyRoute = FriendlyRoute.getFriendlyRoute((String) getValue("routeFriendlyName", String.class));
        status = (String) getValue("status", String.class);
        firstTaken = (String) getValue("firstTaken", String.class);
        lastTaken = (String) getValue("lastTaken", String.class);
    }

    String getFriendlyRouteDisplayName() {

        return friendlyRoute.getDisplayName();
    }


    int getFriendlyRouteDrawableResourceId() {

        return friendlyRoute.getDrawableResourceId();
    }

    public String getDrugFriendlyName() { return drugFriendlyName; }

    public String getDrugName() { return drugName; }

    public String getFirstTaken() { return firstTaken; }

    FriendlyRoute getFriendlyRoute() { return friendlyRoute; }

    public String getLastTaken() { return lastTaken; }

    public String getStatus() { return status; }

    /**
     * Each constant pairs the exact string used for lookup with a drawable id; NONE uses 0 for no
     * drawable.
     */
    public enum FriendlyRoute {
        BLADDER("bladder", R.drawable.icn_bladder),
        DIALYSIS_TUBE("dialysis_tube", R.drawable.icn_dialysis),
        HEART("heart", R.drawable.icn_heart),
        INJECTION("injection", R.drawable.icn_injection),
        /**
         * Registered as upper-case 'IV', so a lookup with 'iv' finds nothing and yields NONE.
         */
        IV("IV", R.drawable.icn_iv),
        TEETH("teeth", R.drawable.icn_teeth),
        EAR("ear", R.drawable.icn_ear),
        EYE("eye", R.drawable.icn_eye),
        WASHING("washing", R.drawable.icn_wash),
        MOUTH("mouth", R.drawable.icn_mouth),
        LUNGS("lungs", R.drawable.icn_lung),
        NOSE("nose", R.drawable.icn_nose),
        TUBE_TO_NOSE("tube_to_nose", R.drawable.icn_breathingtube),
        ORAL("oral", R.drawable.icn_oral),
        PATCH("patch", R.drawable.icn_patch),
        SCALP("scalp", R.drawable.icn_scalp),
        APPLY_TO_SKIN("apply_to_skin", R.drawable.icn_applytoskin),
        SPINE("spine", R.drawable.icn_spine),
        TUBE_TO_STOMACH("tube_to_stomach", R.drawable.icn_stomach),
        TONGUE("tongue", R.drawable.icn_undereath_tongue),
        UTERUS("uterus", R.drawable.icn_uterus),
        NONE("none", 0);

        private final String friendlyRouteName;
        private final int drawableResourceId;

        FriendlyRoute(String friendlyRouteName, Integer drawableId) {
            this.friendlyRouteName = friendlyRouteName;
            this.drawableResourceId = drawableId;
            // Enum constructors cannot touch the enum's own non-constant static fields, so each
            // constant adds itself to the nested holder's map under its name; a repeated name
            // would overwrite the earlier entry.
            RouteHolder.routeMappings.put(friendlyRouteName, this);
        }

        String getDisplayName() {
            // Underscores become spaces, so 'tube_to_nose' shows as 'tube to nose' and 'IV' stays
            // 'IV'.
            return friendlyRouteName.replace("_", " ");
        }

        static FriendlyRoute getFriendlyRoute(String routeName) {

            // The lookup is exact and case-sensitive; a null or unlisted name gets null from the
            // map, which becomes NONE.
            FriendlyRoute route = RouteHolder.routeMappings.get(routeName);

            return route == null ? NONE : route;

        }

        int getDrawableResourceId() {
            return drawableResourceId;
        }

        @Override
        public String toString() {

            // Returns the raw name with underscores, unlike getDisplayName().
            return friendlyRouteName;
        }

        // Holds the lookup map so it exists before the enum constants register themselves
        private static final class RouteHolder {
            static Map<String, FriendlyRoute> routeMappings = new HashMap<>();
        }
    }
}
