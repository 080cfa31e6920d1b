/*
 * Cancel, done and next action bar callbacks, each passed the activity as context.
 */
package org.lanvedor.myhealth.activities;

import android.content.Context;

public interface SHCAccountManagementCallBackInterface {

    void onCancelClicked(Context context);

    void onDoneClicked(Context context);

    void onNextClicked(Context context);


}
