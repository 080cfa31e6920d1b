package org.lanvedor.myhealth.model;

import org.taltara.myhealth.orionapi.model.OrionModel;

public class DepartmentData extends OrionModel {
    private String departmentId;
    private int lateWindowAllowed;
    private boolean proximityEnabled;
    private boolean signInEnabled;

    @Override
    protected void init() {
        this.departmentId = (String) this.getValue("departmentId");
        // Unboxing to int and boolean throws NullPointerException when a key is absent or null, so
        // the payload must carry lateWindowAllowed, isEnabled and isSignInEnabled.
        this.lateWindowAllowed = (Integer) this.getValue("lateWindowAllowed");
        // proximityEnabled comes from the payload key isEnabled.
        this.proximityEnabled = (Boolean) this.getValue("isEnabled");
        this.signInEnabled = (Boolean) this.getValue("isSignInEnabled");
    }

    /**
     * Gets department id.
     *
     * @return the department id
     */
    public String getDepartmentId() {
        return departmentId;
    }

    /**
     * Gets late window allowed.
     *
     * @return the late window allowed
     */
    public int getLateWindowAllowed() {
        return lateWindowAllowed;
    }


    /**
     * Is proximity enabled boolean.
     *
     * @return the boolean
     */
    public boolean isProximityEnabled() {
        return proximityEnabled;
    }

    /**
     * Is sign in enabled boolean.
     *
     * @return the boolean
     */
    public boolean isSignInEnabled() {
        return signInEnabled;
    }
}
