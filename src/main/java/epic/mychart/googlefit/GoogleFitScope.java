/*
 * Lists the OAuth scopes requested at Google sign-in, each paired with an on/off flag.
 * getEnabledScopes walks the constants in declaration order and keeps the flagged ones, so the
 * request always names the same scopes in the same order.
 */
package epic.mychart.googlefit;

import java.util.ArrayList;
import java.util.List;

/**
 * The Google Fit OAuth scopes the sign-in asks for, one per group of data the synced rows read.
 */
enum GoogleFitScope
{
    ACTIVITY_READ("https://www.googleapis.com/auth/fitness.activity.read", true),
    BODY_READ("https://www.googleapis.com/auth/fitness.body.read", true),
    BLOOD_PRESSURE_READ("https://www.googleapis.com/auth/fitness.blood_pressure.read", true),
    BLOOD_GLUCOSE_READ("https://www.googleapis.com/auth/fitness.blood_glucose.read", true),
    LOCATION_READ("https://www.googleapis.com/auth/fitness.location.read", true);

    private final String _scope;
    private final boolean _enabled;

    GoogleFitScope(String scope, boolean enabled)
    {
        _scope = scope;
        _enabled = enabled;
    }

    String getScope()
    {
        return _scope;
    }

    /**
     * Builds a new list on every call, so a caller may change it without touching the enum. With
     * every flag true, as here, it holds all five constants.
     */
    static List<GoogleFitScope> getEnabledScopes()
    {
        List<GoogleFitScope> scopes = new ArrayList<>();
        for (GoogleFitScope scope : values())
        {
            if (scope._enabled)
            {
                scopes.add(scope);
            }
        }
        return scopes;
    }
}
