/*
 * Checks the shared helpers that the forms and server parsing rely on: field validation,
 * locale-aware decimal parsing, background color animation and XML objects that survive a Parcel
 * round trip.
 */
package epic.mychart.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcel;
import android.view.View;

import epic.mychart.appointments.Diagnosis;

import java.text.ParseException;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shared rules that forms and the portal's answers rest on. */
@RunWith(RobolectricTestRunner.class)
public class SharedRulesTest {

    @Test
    public void formEntriesAreValidatedAsTheFormsExpect() {
        assertTrue(WPValidation.validateCardNumber("4111 1111 1111 1111"));
        // The two card numbers differ only in their last digit, so the validator must look at more
        // than length and digit content.
        assertFalse(WPValidation.validateCardNumber("4111 1111 1111 1112"));
        assertFalse(WPValidation.validateCardNumber("4111"));
        assertTrue(WPValidation.validatePhone("(650) 555-0110"));
        assertTrue(WPValidation.validatePhone("+1 650 555 0110"));
        // Ten digits pass with or without a country prefix and punctuation, but a seven-digit
        // number is refused.
        assertFalse(WPValidation.validatePhone("555-0110"));
        assertTrue(WPValidation.validateEmail("alex.rivera@example.com"));
        assertFalse(WPValidation.validateEmail("alex.rivera@"));
    }

    @Test
    public void numbersAreReadInTheServersFormatterLocale() throws Exception {
        // The formatter locale is stored first, then setAll runs, and only then is text parsed.
        Storage.setApplicationBoolean(Storage.PREF_LOCALESET, true);
        Storage.setApplicationString(Storage.PREF_FORMATTER_LOCALE, "de-DE");
        WPLocale.setAll(RuntimeEnvironment.getApplication().getResources());
        // With de-DE the comma is the decimal separator, and the spaces around the number are
        // tolerated.
        assertEquals(98.6, WPLocale.parseDecimal(" 98,6 "), 1e-9);

        Storage.setApplicationString(Storage.PREF_FORMATTER_LOCALE, "en-US");
        WPLocale.setAll(RuntimeEnvironment.getApplication().getResources());
        // With en-US the comma groups thousands, so 1,234.5 reads as 1234.5.
        assertEquals(1234.5, WPLocale.parseDecimal("1,234.5"), 1e-9);
        try {
            // Trailing text makes the whole reading fail, rather than yielding 120.
            WPLocale.parseDecimal("120 mmHg");
            fail("a number followed by text was read");
        } catch (ParseException expected) {
            // the reading form shows its message for this
        }
    }

    @Test
    public void aViewsBackgroundAnimatesToTheNewColor() {
        View view = new View(RuntimeEnvironment.getApplication());
        // end() is called on the returned object, so the color is read at the final state and not
        // partway through.
        WPAndroidAPI.animateViewBackground(view, Color.WHITE, Color.RED, null, 300).end();
        assertEquals(Color.RED, ((ColorDrawable) view.getBackground()).getColor());
    }

    @Test
    public void aParsedObjectSurvivesAParcel() {
        // The first element has its name tag as NAME and an extra Other tag, yet its name is still
        // expected to be read.
        List<Diagnosis> parsed = WPXML.parseList(
                "<Diagnoses><Diagnosis><NAME>Asthma</NAME><ObjectID>17</ObjectID><Other>x</Other></Diagnosis>"
                        + "<Diagnosis><Name>Flu</Name><ObjectID>18</ObjectID></Diagnosis></Diagnoses>",
                "Diagnosis", Diagnosis.class).getObjectList();
        assertEquals(2, parsed.size());

        Parcel parcel = Parcel.obtain();
        parsed.get(0).writeToParcel(parcel, 0);
        // The position is rewound to 0, because createFromParcel reads from the current position,
        // which after writing is the end.
        parcel.setDataPosition(0);
        Diagnosis copy = Diagnosis.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("Asthma", copy.getName());
        assertEquals("17", copy.getId());
        // The element whose tag is spelled Name parses too.
        assertEquals("Flu", parsed.get(1).getName());
    }
}
