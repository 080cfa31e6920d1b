package epic.mychart.open;

import android.app.Activity;

import epic.mychart.customobjects.WPApplication;
import epic.mychart.springboard.MainActivity;

/**
* This class allows developers to customize the first activity that appears in the Application.
* By default, the class is set to MainActivity.class. 
* If you would like to customize the first activity that appears in your Application, 
* subclass this IWPApplication and override {@link epic.mychart.open.IWPApplication#getMainActivityClass() getMainActivityClass()} 
* to return your Activity class.
*/
public abstract class IWPApplication extends WPApplication {
    
    /**
    * Sets the default class to WPButtonManager.class.
    * Override this method to provide your own subclass of {@link IWPButtonManager}.
    */
    public Class<? extends IWPButtonManager> getButtonManagerClass() {
        // A subclass that overrides this replaces the default button behaviour. The bound on the
        // return type means its class must extend IWPButtonManager.
        return WPButtonManager.class;
    }

    /**
     * Sets the default Activity to the MainActivity.class.
     * Override this method to provide your own subclass of {@link Activity}.
     */
    public Class<? extends Activity> getMainActivityClass() {
        // The bound only requires an Activity subclass, so the returned class does not need to
        // extend MainActivity.
        return MainActivity.class;
    }
}
