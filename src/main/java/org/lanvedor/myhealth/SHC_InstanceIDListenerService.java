/*
 * An Android service that can't be bound: onBind throws UnsupportedOperationException for every
 * bind request.
 */
package org.lanvedor.myhealth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SHC_InstanceIDListenerService extends Service
{
    public SHC_InstanceIDListenerService()
    {
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
