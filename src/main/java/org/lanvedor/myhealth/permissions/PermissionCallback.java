/*
 * Receives the outcome of one permission request, and the flag is true only when the permission
 * was granted.
 */
package org.lanvedor.myhealth.permissions;

public interface PermissionCallback {
    void result(boolean isGranted);
}
