/*
 * Abstract base for bundle-built notifications that turns canNavigate on, so handleNotification
 * calls navigateToAction on a pending one.
 */
package org.lanvedor.myhealth.notification;

import android.os.Bundle;

public abstract class MyHealthRemoteNotification extends MyHealthNotification {
    MyHealthRemoteNotification(Bundle extras) {
        super(extras);
    }
    MyHealthRemoteNotification() { super(); }

    @Override
    public boolean canNavigate() {
        return true;
    }

    @Override
    public boolean shouldShowBanner() {
        return true;
    }
}
