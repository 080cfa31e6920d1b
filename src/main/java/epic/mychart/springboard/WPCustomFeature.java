package epic.mychart.springboard;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.TitledWebViewActivity;
import epic.mychart.customobjects.WPObject;
import epic.mychart.open.IWPCustomFeature;
import epic.mychart.utilities.WPAndroidAPI;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPUI;
import epic.mychart.utilities.WPUtil;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** Contains info about a custom springboard item. */
public class WPCustomFeature extends WPFeature implements WPObject, IWPCustomFeature
{
    ////////
    // CONSTANTS
    ////////

    public enum WPFeatureType
    {
        /**
         * The int values are the codes read from the "type" element and are what getEnum maps
         * back.
         */
        APP(0),
        WEB(1),
        UNKNOWN(-1);

        private int _value;

        WPFeatureType(int value)
        {
            _value = value;
        }

        /**
         * Maps a server type code to an enum. Only 0 and 1 are known, so a code such as 7 or -1
         * becomes UNKNOWN. getIntent then returns null for it, and isValidFeature rejects it.
         */
        public static WPFeatureType getEnum(int featureType)
        {
            switch(featureType)
            {
                case 0: return APP;
                case 1: return WEB;
                default: return UNKNOWN;
            }
        }

        public int getValue()
        {
            return _value;
        }
    }

    ////////////////////////////////////////
    // PROPERTY DECLARATIONS
    ////////////////////////////////////////

    ////////
    // PRIVATE VARIABLES
    ////////

    /** Icon of the feature */
    private Drawable _icon = null;
    /** URL to load an image for this feature */
    private String _imageUrl;
    /** The version of this feature's image */
    private int _imageVersion;
    /** The image loaded from imageUrl */
    protected Bitmap _featureImage = null;
    /** The feature type */
    private WPFeatureType _type = WPFeatureType.UNKNOWN;
    /** The properties dependent on the feature type */
    private String _uri;
    /** The properties dependent on the feature type */
    private String _packageName = "";
    /** The properties dependent on the feature type */
    private String _className = "";
    /** A list of possible security points to verify we have access to this feature. If any are present, this feature will be enabled */
    private final ArrayList<String> _securityPoints;
    /** A list of possible host to verify we have access to. */
    private final ArrayList<String> _allowedHosts;
    ///////////////////////////////////////

    ////////////////////////////////////////
    // PUBLIC PROPERTIES
    ////////////////////////////////////////

    public WPFeatureType getType()
    {
        return _type;
    }



    ////////////////////////////////////////
    // INITIALIZATION
    ////////////////////////////////////////

    ////////
    // WPCustomFeature Constructor
    ////////

    public WPCustomFeature()
    {
        // Leaves the type UNKNOWN and the title empty, so the feature stays invalid until parse
        // fills it in.
        super("", false, 0, new Bundle());
        _securityPoints = new ArrayList<>(0);
        _allowedHosts = new ArrayList<>(0);
    }

    /** Constructor that is the most basic configuration of a custom app feature.*/
    public WPCustomFeature(String packageName, String title) {
        // An app feature built this way has an empty class name. getIntent passes that empty name
        // on when it builds the intent.
        super(title, false, 0, new Bundle());
        _type = WPFeatureType.APP;
        _securityPoints = new ArrayList<>(0);
        _allowedHosts = new ArrayList<>(0);
        this._packageName = packageName;
    }

    ////////
    // end WPCustomFeature Constructor
    ////////


    ////////
    // public void parse(XmlPullParser parser, String parentElemName)
    ////////

    /** Reads this object from an XML parser, starting at the child of [parentElemName].
     *
     * @param parser The parser from which we read.
     * @param parentElemName The name of the parent element of this object. When this method
     *      is called, the StartTag for the parent elem has already been read. This method
     *      will read Tag by Tag until it reaches the EndTag for [parentElemName]. */
    @Override
    public void parse(XmlPullParser parser, String parentElemName) throws XmlPullParserException, IOException
    {
        // Reads past the parent start tag first. checkParseLoop ends the loop at the parent's end
        // tag.
        int event = parser.next();

        while( WPXML.checkParseLoop( parser, event, parentElemName ) )
        {
            String name = WPXML.getElementNameWithoutNamespace(parser);

            if(name.equalsIgnoreCase("Uri"))
            {
                _uri = parser.nextText().trim();
            }
            else if(name.equalsIgnoreCase("type"))
            {
                // Integer.valueOf throws NumberFormatException on empty or non-numeric text. That
                // exception is not caught here, so it leaves parse.
                _type = WPFeatureType.getEnum( Integer.valueOf(parser.nextText().trim()));
            }
            else if(name.equalsIgnoreCase("featureName"))
            {
                setTitle(parser.nextText().trim());
            }
            else if(name.equalsIgnoreCase("featureImage"))
            {
                setFeatureImage(parser.nextText().trim());
            }
            else if(name.equalsIgnoreCase("imageVersion"))
            {
                setImageVersion(Integer.valueOf(parser.nextText().trim()));
            }
            else if(name.equalsIgnoreCase("ClassName"))
            {
                _className = parser.nextText().trim();
            }
            else if(name.equalsIgnoreCase("Package"))
            {
                _packageName = parser.nextText().trim();
            }
            else if(name.equalsIgnoreCase("Alert"))
            {
                setBadgeNum(Integer.valueOf(parser.nextText().trim()));
            }
            else if(name.equalsIgnoreCase("SecurityPoints"))
            {
                // Each SecurityPoints element appends to the existing list. Repeated elements
                // therefore accumulate rather than replace.
                setSecurityPoints(parser.nextText().trim());
            }
            else if(name.equalsIgnoreCase("AllowedHosts"))
            {
                setAllowedHosts(parser.nextText().trim());
            }

            // Get the next item (to loop back up)
            event = parser.next();
        }
    }

    /**
     * Splits a comma list, drops blank entries and trims the rest. For example, " a.com, ,b.com "
     * gives [a.com, b.com]. Hosts are only ever added, so duplicates are kept.
     */
    private void setAllowedHosts(String allowedHosts) {
        String[] hosts = allowedHosts.split(",");
        for(String host : hosts) {
            if(!WPString.isNullOrWhiteSpace(host)) {
                _allowedHosts.add(host.trim());
            }
        }
    }

    /**
     * Same rules as setAllowedHosts: blank entries are dropped, the rest are trimmed and appended.
     */
    private void setSecurityPoints(String securityPoints) {
        String[] points = securityPoints.split(",");
        for(String point : points) {
            if(!WPString.isNullOrWhiteSpace(point)) {
                _securityPoints.add(point.trim());
            }
        }
    }

    ////////
    // end parse(XmlPullParser parser, String parentElemName)
    ////////



    @Override
    public Intent getIntent(Context context)
    {
        // Returns null for an UNKNOWN type, so callers must handle a missing intent.
        Intent intent;
        switch(_type)
        {
            case WEB:
            {
                intent = TitledWebViewActivity.makeIntent(context, _uri, _allowedHosts);
                // CLEAR_TOP reuses an existing web view activity in the task and clears whatever
                // sits above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Limits resolution to activities in the package "epic.mychart.android".
                intent.setPackage("epic.mychart.android");
                break;
            }
            case APP:
                intent = WPUtil.makeIntentFromPackageAndClassName(context, _packageName, _className);
                break;
            default:
                intent = null;
                break;
        }
        return intent;
    }

    @Override
    public boolean hasSecurity(){
        if(_securityPoints.isEmpty()) {
            return true;
        }

        for(String point : _securityPoints) {
            if(WPUtil.isFeatureEnabled(point.toUpperCase(Locale.US))) {
                return true;
            }
        }

        return false;
    }

    ////////
    // public Drawable getIcon(Context context)
    ////////

    /** Returns a drawable that graphically represents this object.
     *
     * @param context The current context.
     * @return The drawable that graphically represents this object. Could return null.
     */
    @Override
    public Drawable getIcon(Context context)
    {
        // The icon is built once and cached. A bitmap set later through setFeatureImage does not
        // replace an icon that is already cached. The fallback order is: feature image, installed
        // app icon, icon of the intent handler, bundled default.
        if (null == _icon)
        {
            // Used to look up application and intent icons
            PackageManager pm = context.getPackageManager();

            // Make the icon itself
            if (null != _featureImage)
            {
                _icon = WPUI.bitmapToPressableDrawable(context, _featureImage);
            }
            // If our feature details didn't come with an icon, fall back on the app icon
            if (null == _icon)
            {
                if (_type == WPFeatureType.APP)
                {
                    try
                    {
                        // Throws when the package is not installed. The exception is swallowed so
                        // that the next fallback runs.
                        _icon = pm.getApplicationIcon(_packageName);
                    }
                    catch (Exception ignored) { }
                }
            }

            // Fall back on the icon of whatever handles the feature's intent
            if (null == _icon)
            {
                Intent launchIntent = null;
                switch (_type)
                {
                    case WEB: launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(_uri)); break;
                    // An app feature falls back to the icon of whatever handles a market details
                    // link for its package.
                    case APP: launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + _packageName)); break;
                }

                try
                {
                    _icon = WPUI.getIconFromIntent(context, pm, launchIntent, true);
                }
                catch (Exception ignored) { }
            }

            // If we still don't have an icon, give it a default value
            if (null == _icon){
                int defaultIconId;
                switch (_type)
                {
                    // Last resort is a bundled drawable chosen by type.
                    case WEB: defaultIconId = R.drawable.wp_springboard_customwebsite; break;
                    case APP: defaultIconId = R.drawable.wp_springboard_customapp; break;
                    default:  defaultIconId = R.drawable.icon; break;
                }
                _icon = WPAndroidAPI.getDrawable(context, defaultIconId);
            }
        }

        return _icon;
    }

    /** Returns whether this feature has enough information to be valid.
     *
     * @return Whether this feature has enough information to be valid.
     */
    @Override
    public boolean isValidFeature()
    {
        // A blank title always makes the feature invalid. WEB needs a non-empty uri and APP a
        // non-empty package; UNKNOWN is never valid.
        if (WPString.isNullOrWhiteSpace(getTitle()))
        {
            return false;
        }

        switch(_type)
        {
            case WEB:
            {
                return !WPString.isNullOrEmpty(_uri);
            }
            case APP:
            {
                return !WPString.isNullOrEmpty(_packageName);
            }
        }

        return false;
    }

    ////////
    // end public Drawable getIcon(Context context)
    ////////

    ///////////////////////////////
    // PRIVATE HELPER METHODS
    ///////////////////////////////

    private void setFeatureImage(String imageUrl)
    {
        // Stores only the URL. The bitmap arrives separately through setFeatureImage(Bitmap).
        this._imageUrl = imageUrl;
    }

    private void setImageVersion(int imageVersion)
    {
        this._imageVersion = imageVersion;
    }

    ////////////////////////////////
    // PUBLIC HELPER METHODS
    ////////////////////////////////

    @Override
    public Bitmap getFeatureImage()
    {
        return _featureImage;
    }

    @Override
    public String getImageUrl()
    {
        return _imageUrl;
    }

    @Override
    public int getImageVersion()
    {
        return _imageVersion;
    }

    @Override
    public void setFeatureImage(Bitmap image)
    {
        // Has no effect on the icon once getIcon has cached one.
        this._featureImage = image;
    }
}
