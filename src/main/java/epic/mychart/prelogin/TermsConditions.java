/*
 * Holds one block of terms text, filled either by parsing the server's XML or by unparcelling.
 * parse steps past the start tag and reads the following text, with line breaks normalized by
 * WPString.fixNewLines. writeToParcel and the Parcel constructor move the same single string, so
 * the two must stay in step.
 */
package epic.mychart.prelogin;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.customobjects.WPParcelable;
import epic.mychart.utilities.WPString;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Class that holds information about privacy agreement.
 */
public class TermsConditions implements WPParcelable {

    //////////////////////////////////////
	/// <region desc="Variables">
	//////////////////////////////////////
	
	private String terms;
	
	////////////////////////////////////
	/// <endregion>
	///////////////////////////////////

	//////////////////////////////////////
	/// <region desc="Constructors">
	//////////////////////////////////////

	public TermsConditions() {
		
	}

    public TermsConditions(Parcel in) {
        // Reads the one string that writeToParcel writes. Any field added later must be read here
        // in the order it is written.
        terms = in.readString();
    }

	////////////////////////////////////
	/// <endregion>
	////////////////////////////////////

	//////////////////////////////////////
	/// <region desc="IWPParcelable">
	//////////////////////////////////////

    public static final Parcelable.Creator<TermsConditions> CREATOR = new Parcelable.Creator<TermsConditions>() {
        @Override
        public TermsConditions createFromParcel(Parcel in) {
            return new TermsConditions(in);
        }

        @Override
        public TermsConditions[] newArray(int size) {
            return new TermsConditions[size];
        }
    };

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so no special content flags are reported.
        return 0;
    }

	@Override
	public void parse(XmlPullParser parser, String startTag)
			throws XmlPullParserException, IOException {
		// Only one next call is made, so the text must directly follow the start tag. The parser
		// is left on that text token.
		parser.next(); // Skip the tag
		terms = WPString.fixNewLines(parser.getText());
	}
	
	@Override
	public String toString() {
		// Returns the raw terms, or null when none were set.
		return getTerms();
	}
	
	////////////////////////////////////
	/// <endregion>
	////////////////////////////////////
	
	//////////////////////////////////////
	/// <region desc="Accessors">
	//////////////////////////////////////
	
	public String getTerms() {
		return terms;
	}

	/**
	 * Sets this object's Terms property from the specified value.
	 * @param terms the value to set
	 */
	public void setTerms(String terms) {
		this.terms = terms;
	}
	
	////////////////////////////////////
	/// <endregion>
	////////////////////////////////////

    ////////////////////////////////////
    /// <region desc="Parcel Methods">
    ////////////////////////////////////

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the single field that the Parcel constructor reads back.
        dest.writeString(terms);
    }

    ////////////////////////////////////
    /// <endregion>
    ////////////////////////////////////
}
