/*
 * Turns the XML reply to a two-factor send or validate request into a status enum that
 * TwoFactorActivity switches on. The parse loop walks pull-parser events. On a SendCodeStatus or
 * ValidateCodeStatus start tag it converts the element's text through SendStatus or ValidateStatus
 * and stores the result in sStatus or vStatus.
 */
package epic.mychart.prelogin;

import epic.mychart.customobjects.WPObject;
import epic.mychart.utilities.WPXML;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TwoFactorResponse implements WPObject{

    /**
     * Package-private so the activity can read them; each stays null if its tag is absent from the
     * reply.
     */
    SendStatus sStatus;
    ValidateStatus vStatus;

    public enum SendStatus
    {
        UNKNOWN(0),
        CODESENT(1),
        DEVICEISTRUSTED(2),
        NODESTINATIONS(3),
        OTHERFAILURE(99);

        private final int value;

        private SendStatus(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }

        /**
         * Maps a server integer to a constant; 0 and any unlisted value give UNKNOWN, e.g. 5 or -1
         * both return UNKNOWN.
         */
        public static SendStatus getEnum(int value)
        {
            switch (value)
            {
                case 1:
                    return CODESENT;
                case 2:
                    return DEVICEISTRUSTED;
                case 3:
                    return NODESTINATIONS;
                case 99:
                    return OTHERFAILURE;
                case 0:
                default:
                    return UNKNOWN;
            }
        }
    }


    public enum ValidateStatus
    {
        UNKNOWN(0),
        SUCCESS(1),
        FAILURE(2),
        ACCOUNTDISABLED(3),
        COULDNOTOBTAINLOCK(4);

        private final int value;

        private ValidateStatus(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }

        /**
         * Same scheme as SendStatus.getEnum: 1 to 4 are the known codes and anything else is
         * UNKNOWN.
         */
        public static ValidateStatus getEnum(int value)
        {
            switch (value)
            {
                case 1:
                    return SUCCESS;
                case 2:
                    return FAILURE;
                case 3:
                    return ACCOUNTDISABLED;
                case 4:
                    return COULDNOTOBTAINLOCK;
                case 0:
                default:
                    return UNKNOWN;
            }
        }

    }
    @Override
    public void parse(XmlPullParser pullParser, String namespace) throws XmlPullParserException, IOException {

        //Cycle through the response
        int EVENT_TYPE = pullParser.next();
        // Loops while WPXML.checkParseLoop accepts the current event for the given name; the next
        // event is fetched at the bottom of each pass.
        while(WPXML.checkParseLoop(pullParser, EVENT_TYPE, namespace)){
            String TAG;

            switch(EVENT_TYPE)
            {
                case XmlPullParser.START_TAG:
                    TAG = WPXML.getElementNameWithoutNamespace(pullParser);
                    // Tag names are compared without their namespace and without regard to case.
                    if(TAG.equalsIgnoreCase("SendCodeStatus"))
                    {
                        String text = pullParser.nextText();
                        try
                        {
                            // Numeric text goes through getEnum, e.g. "2" gives DEVICEISTRUSTED.
                            // Non-numeric text is matched to a constant name by valueOf, which is
                            // case-sensitive and throws IllegalArgumentException when no constant
                            // matches.
                            sStatus = SendStatus.getEnum(Integer.parseInt(text));
                        }
                        catch (NumberFormatException e)
                        {
                            sStatus = SendStatus.valueOf(text);
                        }
                    }
                    else if(TAG.equalsIgnoreCase("ValidateCodeStatus"))
                    {
                        String text = pullParser.nextText();
                        try
                        {
                            vStatus = ValidateStatus.getEnum(Integer.parseInt(text));
                        }
                        catch(NumberFormatException e)
                        {
                            vStatus = ValidateStatus.valueOf(text);
                        }
                    }
                    break;
                default:
                    break;
            }

            EVENT_TYPE = pullParser.next();
        }
    }
}
