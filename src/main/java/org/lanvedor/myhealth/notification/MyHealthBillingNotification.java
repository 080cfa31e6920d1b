package org.lanvedor.myhealth.notification;

import android.os.Bundle;

import epic.mychart.android.library.R;
import epic.mychart.springboard.MainActivity;

/**
 * The type My health billing notification.
 */
public class MyHealthBillingNotification extends MyHealthRemoteNotification {
    /**
     * Package-private constructors, so instances are built only inside this package, either empty
     * or from push extras.
     */
    MyHealthBillingNotification() {
        super();
    }

    MyHealthBillingNotification(Bundle extras) {
        super(extras);
    }

    /**
     * Gets navigation destination id.
     *
     * @return the navigation destination id
     */
    @Override
    public int getNavigationDestinationId() {
        // Navigation lands on the billing web view destination inside MainActivity.
        return R.id.billingWebViewFragment;
    }

    /**
     * Gets navigation activity class.
     *
     * @return the navigation activity class
     */
    @Override
    public Class<?> getNavigationActivityClass() {
        return MainActivity.class;
    }
}
