/*
 * Builds request XML as strings and parses response XML with a namespace-aware pull parser.
 * Parsing starts from getParser; parseList, parseParcelableList and parseObject walk the parser's
 * events, create each item by reflection from the given class and hand the parser to the item's
 * own parse method, while getElementNameWithoutNamespace lets every tag comparison ignore
 * prefixes. The writing helpers are String.format wrappers; getEpicNamespace maps a service
 * version to a URN that writeRoot and writeTag attach as an xmlns attribute. The year namespace
 * fields are public and not final, so reassigning one changes every namespace produced afterwards.
 */
package epic.mychart.utilities;

import android.util.Log;

import epic.mychart.customobjects.WPList;
import epic.mychart.customobjects.WPObject;
import epic.mychart.customobjects.WPParcelable;
import epic.mychart.customobjects.WPParcelableList;

import java.io.IOException;
import java.io.StringReader;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class WPXML
{
    /**
     * Read together with XML_SCHEMA_NAMESPACE by isNilObject, and written by WPXMLSerializer as
     * the "true" marker on a nil element.
     */
    public static final String NIL_ATTRIBUTE_NAME = "nil";
    /**
     * getEpicNamespace fills %1$s with one of the year fields, giving for example
     * "urn:Epic-com:MyChartMobile.2015.Services".
     */
    private static final String EPIC_NAMESPACE_FORMAT = "urn:Epic-com:%1$s";
    /**
     * Wraps a namespace from getEpicNamespace into an attribute string, for example
     * xmlns="urn:Epic-com:MyChartMobile.2015.Services".
     */
    private static final String XMLNS_PROPERTY_FORMAT = "xmlns=\"%1$s\"";

    public static final String XML_SCHEMA_NAMESPACE = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XML_SCHEMA_ARRAYS = "http://schemas.microsoft.com/2003/10/Serialization/Arrays";

    public static String nameSpace2010 = "MyChartMobile.2010.Services";
    public static String nameSpace2011 = "MyChartMobile.2011.Services";
    public static String nameSpace2012 = "MyChartMobile.2012.Services";
    public static String nameSpace2013 = "MyChartMobile.2013.Services";
    public static String nameSpace2014 = "MyChartMobile.2014.Services";
    public static String nameSpace2015 = "MyChartMobile.2015.Services";
    public static String nameSpace2016 = "MyChartMobile.2016.Services";
    public static String nameSpace2017 = "MyChartMobile.2017.Services";
    public static String nameSpace2019 = "MyChartMobile.2019.Services";
    public static String nameSpace2022 = "MyChartMobile.2022.Services";

    public static XmlPullParser getParser(String xml) throws XmlPullParserException
    {
        // A null document is read as empty input, so setInput always gets a reader.
        if(xml==null)
            xml = "";

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        // Namespace awareness makes getName report the local name apart from any resolved prefix.
        factory.setNamespaceAware(true);
        XmlPullParser xpp = factory.newPullParser();
        xpp.setInput(new StringReader(xml));

        return xpp;
    }

    /**
     * parseListWithItems fills the given list's own collections in place, so its return value is
     * not needed here.
     */
    public static <T extends WPParcelable> WPParcelableList<T> parseParcelableList(XmlPullParser xpp, final String listItemType, final String closingTag, Class<T> parcelableClass)
    {
        WPParcelableList<T> parcelableList = new WPParcelableList<>();
        parseListWithItems(parcelableList, xpp, listItemType, closingTag, parcelableClass);
        return parcelableList;
    }

    /** Use this variant of parseList when you need a WPList object back as opposed to an ArrayList.
     *
     * It will quit looking for an item list once it reaches the "closingTag" parameter. Usually this tag denotes the outer
     * shell of the list like <Proxies>, and the contents are a list of <Proxy> items.
     * */
    public static <T extends WPObject> WPList<T> parseList(XmlPullParser xpp, final String listItemType, final String closingTag, Class<T> dataClass)
    {
        WPList<T> list = new WPList<>();
        return parseListWithItems(list, xpp, listItemType, closingTag, dataClass);
    }

    /**
     * Items whose tag matches listItemType, ignoring case, are built and parsed; any other element
     * met after the first event is recorded as an extra element with its text, and the walk ends
     * at the end tag named closingTag or at document end. Parser and reflection failures are
     * logged, and whatever was parsed before the failure is returned.
     */
    private static <T extends WPObject> WPList<T> parseListWithItems(WPList<T> list, XmlPullParser xpp,
                                                                       final String listItemType, final String closingTag,
                                                                       Class<T> dataClass)
    {
        // Items and extra elements go straight into the list's own collections, so the returned
        // list is the same object that was passed in.
        List<T> dataList = list.getObjectList();
        Map<String, String> extraElements = list.getExtraElements();

        // builder for any extra element text we may come across
        StringBuilder extraElementText = new StringBuilder();

        boolean readNext = true;
        boolean foundClosingTag = false;
        // Lets the first start tag the walk meets, usually the container such as <Proxies>, pass
        // through the branch at the else below instead of being stored as an extra element.
        boolean firstElementFound = false; //We don't want to start assuming anything is an extra element until we've made sure xpp has at least hit the first tag
        T item;

        int eventType;

        try {
            // Advances from wherever the caller left the parser; a fresh parser from getParser is
            // moved onto its first reported event.
            eventType = xpp.next();
            //todo: Look into switch-style
            while (eventType != XmlPullParser.END_DOCUMENT && !foundClosingTag) {

                if (eventType == XmlPullParser.START_TAG) {
                    String tag = getElementNameWithoutNamespace(xpp);

                    if (tag.equalsIgnoreCase(listItemType)) {
                        // Needs a public no-argument constructor; without one the reflection
                        // exceptions below end the walk.
                        item = dataClass.newInstance();
                        item.parse(xpp, listItemType);
                        dataList.add(item);
                        // The loop then calls next() from wherever the item's parse left the
                        // parser.
                        readNext = true;

                    } else if (firstElementFound) {

                        // treat this as an unknown element

                        // first, clean out the string builder
                        if (extraElementText.length() > 0) {
                            // The builder is shared by every extra element, so it is emptied
                            // before collecting text for this one.
                            extraElementText.delete(0, extraElementText.length());
                        }

                        readNext = true;
                        // look for text or close tag
                        boolean doneChecking = false;

                        // Collects text events until this element's end tag; for <Count>3</Count>
                        // the map gets "Count" mapped to "3". A child start tag ends the scan
                        // without storing anything, and readNext false lets the outer loop handle
                        // that tag.
                        while (eventType != XmlPullParser.END_DOCUMENT && !doneChecking) {
                            eventType = xpp.next();

                            if (eventType == XmlPullParser.START_TAG) {
                                // found a start tag for a child element; let the outer loop handle it without reading past it
                                readNext = false;
                                doneChecking = true;
                            } else if (eventType == XmlPullParser.END_TAG && getElementNameWithoutNamespace(xpp).equalsIgnoreCase(tag)) {
                                doneChecking = true;
                                // put the contents in our extra list if they exist
                                extraElements.put(tag, extraElementText.toString());
                            } else {
                                extraElementText.append(xpp.getText());
                            }
                        }
                    } else {
                        readNext = true;
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    String tag = getElementNameWithoutNamespace(xpp);
                    readNext = true;
                    // A null or empty closingTag turns off this stop, so the walk runs to
                    // END_DOCUMENT; parseList(String, ...) relies on that by passing null.
                    if (closingTag != null && closingTag.length() > 0) {
                        if (tag.equalsIgnoreCase(closingTag)) {
                            // We found the closing tag for the group we're currently parsing out - abort
                            foundClosingTag = true;
                            // The loop ends here without reading further, leaving the parser on
                            // the closing tag so the caller can continue from it.
                            readNext = false;
                        }
                    }
                }

                // Set after every event, so only the very first event skips extra-element
                // handling.
                firstElementFound = true;

                if (readNext) {
                    eventType = xpp.next();
                }
            }

        } catch (XmlPullParserException e) {
            Log.d("XML", "XmlPullParserException " + e.getMessage());
        } catch (IOException e) {
            Log.d("XML", "IOException " + e.getMessage());
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Returned even after an exception, holding the items parsed until then.
        return list;
    }

    /**
     * Reads a whole document: closingTag is null, so the list ends only at END_DOCUMENT. Null or
     * empty input, or a parser that cannot be created, gives an empty list.
     */
    public static <T extends WPObject> WPList<T> parseList(String xmlString, String listItemType, Class<T> dataClass)
    {
        WPList<T> list = new WPList<>();

        if(xmlString == null || xmlString.length() == 0)
            return list;

        try
        {
            XmlPullParser xpp = WPXML.getParser(xmlString);

            // If there are no entries, this returns an empty list.
            list = WPXML.parseList(xpp, listItemType,null, dataClass);

        }
        catch (XmlPullParserException e)
        {
            Log.d("XML", "XmlPullParserException " + e.getMessage());
        }

        return list;

    }

    /**
     * Returns null for null or empty input, or when the class cannot be instantiated; otherwise
     * returns the new instance, parsed only if a start tag exactly equal to tagName, case
     * included, is found.
     */
    public static <T extends WPObject> T parseObject(String xml, String tagName, Class<T> dataClass)
    {
        T item = null;

        if(xml == null || xml.length() == 0)
            return null;

        try
        {
            item = dataClass.newInstance();

            int eventType;
            String tag;
            XmlPullParser xpp = WPXML.getParser(xml);

            eventType = xpp.next();
            tag = getElementNameWithoutNamespace(xpp);
            // stop at the requested start tag, or at the first end tag
            while (eventType != XmlPullParser.END_TAG && (eventType != XmlPullParser.START_TAG || !tag.equals(tagName)))
            {
                eventType = xpp.next();
                tag = getElementNameWithoutNamespace(xpp);
            }

            if (eventType == XmlPullParser.START_TAG && tag.equals(tagName))
            {
                item.parse(xpp, tagName);
            }

        }
        catch (InstantiationException e) {
            e.printStackTrace();
        }
        catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        return item;
    }

    /**
     * Unlike parseObject, both names are lowercased, so the match ignores case, and the scan runs
     * to the end of the document. For <a><Name>x</Name></a> and "name" the result is "x"; a
     * missing tag, or one with child elements, which makes nextText throw, gives "".
     */
    public static String getFirstInstanceOfTag(String xml, String tagName)
    {
        if(WPString.isNullOrEmpty(xml) || WPString.isNullOrEmpty(tagName))
            return "";

        tagName = tagName.toLowerCase(Locale.US);

        try
        {
            int eventType;
            String tag;
            XmlPullParser xpp = WPXML.getParser(xml);

            eventType = xpp.next();
            tag = getElementNameWithoutNamespace(xpp).toLowerCase(Locale.US);
            while (eventType != XmlPullParser.END_DOCUMENT && (eventType != XmlPullParser.START_TAG || !tag.equals(tagName)))
            {
                eventType = xpp.next();
                tag = getElementNameWithoutNamespace(xpp).toLowerCase(Locale.US);
            }

            if (eventType == XmlPullParser.START_TAG && tag.equals(tagName))
            {
                return xpp.nextText();
            }
        }
        catch (XmlPullParserException e) {
            // fall through and return an empty string
        }
        catch (IOException e) {
            // fall through and return an empty string
        }

        return "";
    }

    public static String writeHeader()
    {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    }


    /**
     * Uses the 2010 service namespace.
     */
    public static String writeRoot(String rootName)
    {
        return writeRoot(rootName, WPAsyncTask.Namespace.MyChart_2010_Service);
    }

    /**
     * writeRoot("Req", MyChart_2015_Service) gives <Req
     * xmlns="urn:Epic-com:MyChartMobile.2015.Services">; the element is left open and is closed
     * with closeParent.
     */
    public static String writeRoot(String rootName, WPAsyncTask.Namespace version)
    {
        return String.format("<%1$s %2$s>", rootName, getEpicNamespaceProperty(version));
    }


    /**
     * A plain namespace string is prefixed only with "urn:", not the Epic-com format; a blank root
     * gives "" and a blank namespace gives a bare <root>.
     */
    public static String writeRoot(String rootName, String namespace)
    {
        if(WPString.isNullOrWhiteSpace(rootName)){
            return "";
        }

        if(WPString.isNullOrWhiteSpace(namespace)){
            return writeParent(rootName);
        }

        return String.format("<%s xmlns=\"urn:%s\">", rootName, namespace);
    }

    public static String writeParent(String parentName)
    {

        return writeParent(parentName, "");
    }

    /**
     * parameters must not be null because isEmpty is called on it; an empty string gives a tag
     * with no attributes.
     */
    public static String writeParent(String parentName, String parameters)
    {
        if(parameters.isEmpty())
            return String.format("<%s>", parentName);

        return String.format("<%s %s>", parentName, parameters);
    }

    public static String closeParent(String parentName)
    {
        return String.format("</%s>", parentName);
    }

    /**
     * tagContent is formatted in verbatim; replaceSpecialCharacters(str, false) escapes text
     * before it is passed in.
     */
    public static String writeTag(String tagName, String tagContent)
    {
        return writeTag(tagName, tagContent, "");
    }

    public static String writeTag(String tagName, String tagContent, String options)
    {
        // Blank options, including null, give a tag with no attributes.
        if (WPString.isNullOrWhiteSpace(options))
        {
            return String.format("<%s>%s</%s>", tagName, tagContent, tagName);
        }

        return String.format("<%s %s>%s</%s>", tagName, options, tagContent, tagName);
    }

    /**
     * The xmlns attribute goes on this element itself, so it and its content take that version's
     * namespace.
     */
    public static String writeTag(String tagName, String tagContent, WPAsyncTask.Namespace version)
    {
        return writeTag(tagName, tagContent, getEpicNamespaceProperty(version));
    }

    public static String getEpicNamespaceProperty(WPAsyncTask.Namespace version)
    {
        String namespaceSegment = getEpicNamespace(version);
        return String.format(XMLNS_PROPERTY_FORMAT, namespaceSegment);
    }

    public static String getEpicNamespace(WPAsyncTask.Namespace version)
    {
        String serviceNamespace;

        // Every version without its own case, MyChart_2010_Service included, falls to the 2010
        // namespace in the default branch.
        switch (version) {
            case MyChart_2022_Service:
                serviceNamespace = nameSpace2022;
                break;
            case MyChart_2019_Service:
                serviceNamespace = nameSpace2019;
                break;
            case MyChart_2017_Service:
                serviceNamespace = nameSpace2017;
                break;
            case MyChart_2016_Service:
                serviceNamespace = nameSpace2016;
                break;
            case MyChart_2015_Service:
                serviceNamespace = nameSpace2015;
                break;
            case MyChart_2014_Service:
                serviceNamespace = nameSpace2014;
                break;
            case MyChart_2013_Service:
                serviceNamespace = nameSpace2013;
                break;
            case MyChart_2012_Service:
                serviceNamespace = nameSpace2012;
                break;
            case MyChart_2011_Service:
                serviceNamespace = nameSpace2011;
                break;
            default:
                serviceNamespace = nameSpace2010;
                break;
        }

        return String.format(EPIC_NAMESPACE_FORMAT, serviceNamespace);
    }

    /**
     * A passed map is cleared and reused, otherwise a new one is made. The walk runs from the next
     * event to the end tag of containerElementName or the document end. Each key element's text is
     * remembered and the next value element is stored under it uppercased, so
     * <Key>a</Key><Value>1</Value> gives "A" mapped to "1"; a value before any key is stored under
     * "", and a second value without a new key overwrites the first.
     */
    public static HashMap<String, String> populateMap(String containerElementName, String keyName, String valueName, XmlPullParser xpp, HashMap<String, String> existingMap)
            throws XmlPullParserException, IOException
    {
        if (existingMap == null)
        {
            existingMap = new HashMap<String, String>();
        }
        else
        {
            existingMap.clear();
        }

        int eventType;
        String tag;
        String key = "";

        eventType = xpp.next();
        tag = getElementNameWithoutNamespace(xpp);
        while (!(eventType == XmlPullParser.END_TAG && tag.equalsIgnoreCase(containerElementName)) && eventType != XmlPullParser.END_DOCUMENT)
        {
            if (eventType == XmlPullParser.START_TAG && tag.equalsIgnoreCase(keyName))
            {
                key = xpp.nextText();
            }
            else if (eventType == XmlPullParser.START_TAG && tag.equalsIgnoreCase(valueName))
            {
                existingMap.put(key.toUpperCase(Locale.US), xpp.nextText());
            }

            eventType = xpp.next();
            tag = getElementNameWithoutNamespace(xpp);
        }

        return existingMap;
    }

    /**
     * Parse failures give null here, unlike parseList, which returns an empty list; a passed
     * returnMap is still cleared by populateMap.
     */
    public static HashMap<String, String> parseHashMap(String containerName, String keyName, String valueName, String xml, HashMap<String, String> returnMap)
    {
        try
        {
            XmlPullParser xpp = getParser(xml);
            return WPXML.populateMap(containerName, keyName, valueName, xpp, returnMap);
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Starts from the event the caller already holds and adds the text of every element named
     * string, ignoring case and prefix as in <a:string>x</a:string>. Returns the event it stopped
     * on, the end tag of endTagName or END_DOCUMENT; if the given event is already that end tag,
     * nothing is read.
     */
    public static int parseStringArray(XmlPullParser xpp, int eventType, Collection<String> dataList, String endTagName) throws XmlPullParserException, IOException
    {
        while (checkParseLoop(xpp, eventType, endTagName))
        {
            if (eventType == XmlPullParser.START_TAG && getElementNameWithoutNamespace(xpp).toLowerCase(Locale.US).equals("string"))
            {
                dataList.add(xpp.nextText());
            }
            eventType = xpp.next();
        }

        return eventType;
    }

    public static String getElementNameWithoutNamespace(XmlPullParser xpp)
    {
        // getName is null on text and document events; the "" returned for those lets callers
        // compare names without null checks.
        String elementName = xpp.getName();
        if (elementName != null)
        {
            // Only the part after the last colon is kept, so "a:string" gives "string" and a name
            // without a colon is unchanged.
            String [] elementParts = elementName.split(":");
            if (elementParts.length > 1)
            {
                // The last piece of the array is the name without the namespace prefix (if we had one)
                elementName = elementParts[elementParts.length - 1];
            }
        }
        else
        {
            elementName = "";
        }

        return elementName;
    }

    /**
     * False at END_DOCUMENT or at an end tag whose name, prefix removed, equals endTagName
     * ignoring case; true for every other event.
     */
    public static boolean checkParseLoop(XmlPullParser xpp, int eventType, String endTagName)
    {
        if (eventType == XmlPullParser.END_DOCUMENT)
        {
            return false;
        }

        return (eventType != XmlPullParser.END_TAG || !getElementNameWithoutNamespace(xpp).equalsIgnoreCase(endTagName));
    }

    public static boolean isNilObject(XmlPullParser parser) throws XmlPullParserException
    {
        // True when the xsi nil attribute reads "true" in any case, or for an empty tag such as
        // <Tag/>; isEmptyElementTag is valid only on a start tag and throws otherwise, hence the
        // throws clause.
        return (Boolean.valueOf(parser.getAttributeValue(XML_SCHEMA_NAMESPACE, NIL_ATTRIBUTE_NAME)) || parser.isEmptyElementTag());
    }

    /**
     * Replaces special characters with escape characters for inserting into XML, or replaces those escape characters with
     * the original special character to be displayed as a raw string.
     *
     * NOTE: <i>In load state</i> means that the string is already an XML string, and we want to decode that into a raw string
     * <i>Not in load state</i> means that the string is a raw string that we are loading into a XML parser
     *
     * @param str string to replace
     * @param isInLoadState set to true if producing a raw string from XML, set to false if escaping a string
     * @return converted string
     */
    public static String replaceSpecialCharacters(final String str, boolean isInLoadState)
    {
        // Null or whitespace input is returned unchanged, so null stays null.
        if (WPString.isNullOrWhiteSpace(str))
        {
            return str;
        }

        // For example, escaping a<b & c gives a&lt;b &amp; c.
        if(isInLoadState)
        {
            // "&amp;lt;" decodes to "&lt;", not "<", because "&lt;" is replaced before "&amp;".
            return str.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&").replace("&quot;", "\"").replace("&apos;", "'");
        }

        // escape '&' first so the entities added below are not escaped again
        return str.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }
}
