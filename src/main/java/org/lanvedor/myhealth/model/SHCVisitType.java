/*
 * Holds one integer visit type that is set at construction and returned by getType.
 */
package org.lanvedor.myhealth.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * object to store SHC Visit type
 */
public class SHCVisitType {
    private int mType;

    public SHCVisitType(int type){
        mType = type;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface VisitTypeDef{
    }

    /**
     * Visit type codes: new patient 0, phone 1, video 2, return 3; being private, they can be used
     * only inside this class.
     */
    private static final int PHONE_VISIT = 1;
    private static final int VIDEO_VISIT = 2;
    private static final int NEW_PATIENT_VISIT = 0;
    private static final int RETURN_VISIT = 3;

    public int getType() {
        return mType;
    }
}
