package epic.mychart.open;

import java.util.Set;

/**
 * Class to hold on to the status of a specific patient account.
 */
public abstract class IWPPatientAccess {

    /**
     * Status of a linked account.
     */
    public enum AccessStatus {
        active, activewarn, expired
    }

    /**
     * Check to see if two WPPatientAccess objects are the same. This is checked by seeing whether or not we are 
     * referencing the same object or if they are two separate objects that reference the same account.
     */
    public boolean equals(Object other) {
        // Checking identity first makes an object equal to itself even when its account ID is
        // null.
        if (this == other) return true;
        if(!(other instanceof IWPPatientAccess)) {
            return false;
        }
        // The cast routes the call to the typed overload; without it, this call would recurse into
        // equals(Object).
        return this.equals((IWPPatientAccess) other);
    }

    /**
     * Called directly, this overload returns false for a null account ID even when otherPatient is
     * this, because only equals(Object) checks identity.
     */
    public boolean equals(IWPPatientAccess otherPatient) {
        // Two accesses are equal when both have the same non-null account ID.
        if (otherPatient == null) {
            return false;
        } else if ((otherPatient.getAccountID() == null) || (this.getAccountID() == null)) {
            return false;
        } else if (!otherPatient.getAccountID().equals(this.getAccountID())) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        final int prime = 31;
        int result = 13;
        // Hashes only the account ID, which keeps it consistent with equals. A null ID hashes to
        // 31 * 13 = 403.
        result = prime * result + ((this.getAccountID() == null) ? 0 : this.getAccountID().hashCode());
        return result;
    }

    /**
     * @return The name of the patient. */
    public abstract String getName();

    /**
     * @return The account ID of the patient.
     */
    public abstract String getAccountID();

    /**
     * @return The URL for the deployment that claims the account.
     */
    public abstract String getHomeURL();

    /** @return The security points enabled for the account. */
    public abstract Set<String> getEnabled();

    /** @return The current active status of a patient's access. */
    public abstract AccessStatus getStatus();

    /** @return True if data is needed from the home deployment. */
    public abstract boolean getNeedsDataFromHomeDeployment();

    /**
     * @return True if the particular patient has been admitted to the hospital.
     */
    public abstract boolean isAdmitted();

    public abstract String getTilldate();
}
