/*
 * Holds one integer video error code that is set at construction and returned by getType;
 * VideoErrorTypeDef lists the intended codes.
 */
package org.lanvedor.myhealth.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SHCVideoErrorType {

    private int mErrorType;

    public SHCVideoErrorType(int errorType){
        mErrorType = errorType;
    }

    /**
     * With source retention the annotation is dropped after compilation and takes no part at
     * runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface VideoErrorTypeDef{
        int NO_CAMERA = 0;
        int NO_MICROFONE = 1;
        int NO_CAMERA_AND_MICROPHONE = 2;
    }

    public int getType() {
        return mErrorType;
    }
}
