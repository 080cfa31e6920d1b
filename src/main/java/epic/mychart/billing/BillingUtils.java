/*
 * Static helpers that map billing codes and card brands to Android string and drawable resource
 * IDs, and recolor an input field's border to show whether its value is valid. Each lookup returns
 * 0 when it finds no match, and 0 is not a usable resource ID.
 */
package epic.mychart.billing;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.EditText;

import epic.mychart.android.library.R;

public final class BillingUtils {

    public static int getAccountTypeName(BillSummary.BillingAccountType bat) {
        int resId = 0;
        // Switching on a null enum throws NullPointerException. SBO has no case and returns 0.
        switch (bat) {
            case PB:
                resId = R.string.billing_accounttype_pb;
                break;
            case HB:
                resId = R.string.billing_accounttype_hb;
                break;
        }
        return resId;
    }

    /**
     * Translates a card brand name to an image resource.
     * Generally getImageResourceFromBrandId should be preferred.
     */
    public static int getImageResourceFromBrandName(String brandName){
        int resId = 0;
        // Matching is exact and case-sensitive, so "VISA" returns 0. A null name throws
        // NullPointerException.
        switch (brandName) {
            case "American Express":
                resId = R.drawable.cardtype_american_express;
                break;
            case "Discover":
                resId = R.drawable.cardtype_discover;
                break;
            case "MasterCard":
                resId = R.drawable.cardtype_mastercard;
                break;
            case "Visa":
                resId = R.drawable.cardtype_visa;
                break;
        }
        return resId;
    }

    //Card Issuer image lookup by brand ID.
    public static int getImageResourceFromBrandId(String brandId){
        int resId = 0;
        // Covers brand IDs "1" to "4" only, so "5" returns 0 here, while getImageResource maps 5
        // to Diners Club.
        switch (brandId) {
            case "1":
                resId = R.drawable.cardtype_visa;
                break;
            case "2":
                resId = R.drawable.cardtype_mastercard;
                break;
            case "3":
                resId = R.drawable.cardtype_american_express;
                break;
            case "4":
                resId = R.drawable.cardtype_discover;
                break;
        }
        return resId;
    }

    public static int getCardBrandNameResource(String brandId){
        int resId = 0;
        // Integer.parseInt throws NumberFormatException for null, empty or non-numeric IDs such as
        // " 1", rather than returning 0.
        switch (Integer.parseInt(brandId)) {
            case 0:
                break;
            case 1:
                resId = R.string.billing_cardbrandvisa;
                break;
            case 2:
                resId = R.string.billing_cardbrandmastercard;
                break;
            case 3:
                resId = R.string.billing_cardbrandamex;
                break;
            case 4:
                resId = R.string.billing_cardbranddiscover;
                break;
            case 5:
                resId = R.string.billing_cardbranddinersclub;
                break;
        }
        return resId;
    }

    public static void showStatusForInputField(Context context, EditText view, boolean isValid) {
        if(!isValid)
        {
            // mutate gives this view its own copy of the drawable state, so the red fill does not
            // spread to other views sharing the same background. The background must be a
            // LayerDrawable whose shape_border layer is a GradientDrawable, or the casts throw
            // ClassCastException.
            LayerDrawable ld = (LayerDrawable) view.getBackground().mutate();
            GradientDrawable bgShape = (GradientDrawable) ld.findDrawableByLayerId(R.id.shape_border).mutate();
            bgShape.setColor(context.getResources().getColor(R.color.shcRed));
            view.setBackground(ld);
        }
        else {
            // Valid input gets a fresh bordered background, which replaces any red copy set
            // earlier.
            view.setBackground(context.getResources().getDrawable(((R.drawable.shc_border_foursides))));
        }
    }

    /**
     * Gets the image resource of the Card Issuer for the given card type code:
     *  0 = Not Defined
     *  1 = VISA
     *  2 = Master Card
     *  3 = American Express
     *  4 = Discover
     *  5 = Diners Club
     */
    public static int getImageResource(int cardType) {
        int resId;
        // Any code outside 1 to 5, including 0, returns 0.
        switch (cardType) {
            case 1: // VISA
                resId = R.drawable.cardtype_visa;
                break;
            case 2: // MasterCard
                resId = R.drawable.cardtype_mastercard;
                break;
            case 3: // American Express
                resId = R.drawable.cardtype_american_express;
                break;
            case 4: // Discover
                resId = R.drawable.cardtype_discover;
                break;
            case 5: //Diners Club
                resId = R.drawable.cardtype_diners_club;
                break;
            default :
                resId = 0;
        }
        return resId;
    }

}
