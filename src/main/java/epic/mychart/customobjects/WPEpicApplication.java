/*
 * Declares the application class, which adds nothing to IWPApplication.
 */
package epic.mychart.customobjects;

import epic.mychart.open.IWPApplication;

public class WPEpicApplication extends IWPApplication
{
}
