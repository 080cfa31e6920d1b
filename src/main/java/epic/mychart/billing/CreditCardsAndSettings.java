/*
 * Holds the saved cards for a billing account, the allowed card brands, and two payment-form
 * settings: whether to ask for the security code and whether cards may be saved. It is filled in
 * one of three ways: from an Orion saved-payment response, from server XML through parse, or from
 * a Parcel. The two lists are final and owned by this object. The getters return them directly, so
 * changes callers make show up here.
 */
package epic.mychart.billing;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPCategory;
import epic.mychart.customobjects.WPParcelable;
import epic.mychart.customobjects.WPParcelableList;
import epic.mychart.utilities.WPXML;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.taltara.myhealth.orionapi.model.billing.OrionCardBrand;
import org.taltara.myhealth.orionapi.model.billing.OrionCreditCard;
import org.taltara.myhealth.orionapi.model.billing.OrionSavedPaymentMethod;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CreditCardsAndSettings implements WPParcelable{

    private boolean drawSecurityCode; // indicate that the preference for if secure code should be requested
    private boolean allowSavingCards; // indicate that the preference for if a card should be stored or not
    private final ArrayList<CreditCard> cards = new ArrayList<>(10); //the array of cards associated with the account
    private final ArrayList<WPCategory> allowedCardBrands = new ArrayList<>(5); // the array of allowed card issuer types

    public CreditCardsAndSettings() { }

    public void initializeFromOrionResponse(OrionSavedPaymentMethod orionPaymentMethod) {
        if (orionPaymentMethod != null) {
            // Cards and brands are appended to the existing lists without clearing them.
            // getSavedCards and getAllowedCardBrands must return non-null arrays, or Arrays.asList
            // throws NullPointerException.
            ArrayList<OrionCreditCard> orionCards = new ArrayList<>(Arrays.asList(orionPaymentMethod.getSavedCards()));
            for (OrionCreditCard orionCard: orionCards) {
                CreditCard card = new CreditCard();
                card.initializeWithOrionCard(orionCard);
                cards.add(card);
            }

            ArrayList<OrionCardBrand> orionBrands = new ArrayList<>(Arrays.asList(orionPaymentMethod.getAllowedCardBrands()));
            for (OrionCardBrand orionBrand: orionBrands) {
                WPCategory brand = new WPCategory();
                // The brand index is stored as a string, so index 2 becomes "2".
                brand.setIndex(String.valueOf(orionBrand.getBrandIndex()));
                brand.setName(orionBrand.getIconAltText());  // storing the Type name of the card used as visual indicator
                allowedCardBrands.add(brand);
            }

            // DRAW SECURITY CODE?
            drawSecurityCode = true;

            // ALLOW SAVING CARDS?
            allowSavingCards = orionPaymentMethod.getPaymentData().isAllowSavingPaymentMethod();
        } else {// default to true
            drawSecurityCode = true;
            allowSavingCards = true;
        }
    }

    public CreditCardsAndSettings(Parcel in) {
        // Two flags in the order writeToParcel writes them: drawSecurityCode, then
        // allowSavingCards.
        boolean[] bools = new boolean[2];
        in.readBooleanArray(bools);
        setDrawSecurityCode(bools[0]);
        setAllowSavingCards(bools[1]);
        // readList adds into the final lists, which are empty on a newly constructed object. Cards
        // must be read before brands to match writeToParcel.
        in.readList(cards, CreditCard.class.getClassLoader());
        in.readList(allowedCardBrands, WPCategory.class.getClassLoader());
    }

    public static final Parcelable.Creator<CreditCardsAndSettings> CREATOR = new Parcelable.Creator<CreditCardsAndSettings>() {
        public CreditCardsAndSettings createFromParcel(Parcel in) {
            return new CreditCardsAndSettings(in);
        }

        public CreditCardsAndSettings[] newArray(int size) {
            return new CreditCardsAndSettings[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeBooleanArray(new boolean[] {isDrawSecurityCode(), isAllowSavingCards()});
        dest.writeList(cards);
        dest.writeList(allowedCardBrands);
    }

    @Override
    public void parse(XmlPullParser parser, String parentTag) throws XmlPullParserException, IOException {
        for (int event = parser.next(); WPXML.checkParseLoop(parser, event, parentTag); event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String element = WPXML.getElementNameWithoutNamespace(parser).toLowerCase(Locale.US);

                //Contains attribute to draw security code (or not)
                if (element.equals("requiresecuritycode")){
                    // Boolean.valueOf gives true only for "true" in any case, so any other text
                    // turns the setting off.
                    setDrawSecurityCode(Boolean.valueOf(parser.nextText()));
                }
                //Contains attribute to allow saving cards or not
                else if (element.equals("allowsavingcards")){
                    setAllowSavingCards(Boolean.valueOf(parser.nextText()));
                }
                //List of Credit Card brands supported
                else if (element.equals("brands")) {
                    // Replaces the brand list with the Brand children of Brands instead of merging
                    // into it.
                    WPParcelableList list = WPXML.parseParcelableList(parser, "Brand", "Brands", WPCategory.class);
                    allowedCardBrands.clear();
                    allowedCardBrands.addAll(list.getObjectList());
                }
                // List of cards on file
                else if (element.equals("cards")){
                    // Replaces the card list in the same way, with each Card child built as a
                    // CreditCard.
                    WPParcelableList list = WPXML.parseParcelableList(parser, "Card", "Cards", CreditCard.class);
                    cards.clear();
                    cards.addAll(list.getObjectList());
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ArrayList<WPCategory> getAllowedCardBrands() {
        return this.allowedCardBrands;
    }

    public ArrayList<CreditCard> getCards() {
        return cards;
    }

    public boolean isAllowSavingCards() {
        return allowSavingCards;
    }

    public boolean isDrawSecurityCode() {
        return drawSecurityCode;
    }

    public void setAllowSavingCards(boolean allowSavingCards) {
        this.allowSavingCards = allowSavingCards;
    }

    public void setDrawSecurityCode(boolean drawSecurityCode) {
        this.drawSecurityCode = drawSecurityCode;
    }
}
