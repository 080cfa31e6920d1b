/*
 * A Switch subclass that does not act as a switch itself: it passes listener and checked-state
 * calls on to the wrapped Switch and remembers the last non-null listener.
 */
package org.lanvedor.myhealth.settingsviews;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.annotation.Nullable;

public class TwoFactorAuthSwitch extends Switch {

    private Switch mSwitch;
    private CompoundButton.OnCheckedChangeListener mListener;

    public TwoFactorAuthSwitch(Context context, Switch mSwitch){
        super(context);
        this.mSwitch = mSwitch;
    }

    @Override
    public void setOnCheckedChangeListener(@Nullable CompoundButton.OnCheckedChangeListener listener){
        if (listener != null){
            this.mListener = listener;
        }
        mSwitch.setOnCheckedChangeListener(listener);
    }

    /**
     * Detaches the listener, changes the state, then reattaches the remembered listener, so this
     * change fires no callback.
     */
    public void silentlySetChecked(boolean checked){
        toggleListener(false);
        mSwitch.setChecked(checked);
        toggleListener(true);
    }

    private void toggleListener(boolean toggle){
        if (toggle){
            this.setOnCheckedChangeListener(mListener);
        } else{
            this.setOnCheckedChangeListener(null);
        }
    }

}
