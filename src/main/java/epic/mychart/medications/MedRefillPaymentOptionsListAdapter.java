/*
 * Adapts WPCategory payment options to rows inflated from singlechoicelistitem, labelling each row
 * with the option's name.
 */
package epic.mychart.medications;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.customadapters.ListItemAdapter;
import epic.mychart.customobjects.WPCategory;
import epic.mychart.utilities.WPString;

import java.util.List;

public class MedRefillPaymentOptionsListAdapter extends ListItemAdapter<WPCategory> {

    public MedRefillPaymentOptionsListAdapter(Context context, List<WPCategory> objects) {
        super(context, R.layout.singlechoicelistitem, objects);
    }

    @Override
    protected void setView(int position, WPCategory data, View view) {
        // Only a null or whitespace name reaches the fallback below, so a named option with ID "2"
        // still shows its own name.
        String paymentOptionName = data.getName();

        // Without a name, fall back to the credit card label for ID "2", otherwise hide the row.
        if (!WPString.isNullOrWhiteSpace(paymentOptionName)) {
            TextView textView = (TextView)view;
            textView.setText(paymentOptionName);
        }
        else {
            if (data.getID().equals("2")) {
                // Read from string resources, so the fallback label follows the app's localization
                // rather than server data.
                String paymentOptionCreditCard = getContext().getResources().getString(R.string.medicationrefill_paymentMethodCreditCard);
                TextView textView = (TextView)view;
                textView.setText(paymentOptionCreditCard);
            }
            else {
                // Any other unnamed option, for example ID "1" with an empty name, is hidden
                // rather than shown blank.
                view.setVisibility(View.GONE);
            }
        }
    }
}
