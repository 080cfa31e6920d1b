/*
 * Adapts DeliveryMethod objects to single-line rows in the platform's simple_list_item_1 layout,
 * showing each method's display name.
 */
package epic.mychart.medications;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import epic.mychart.customadapters.ListItemAdapter;
import epic.mychart.utilities.WPString;

import java.util.List;

public class MedRefillDeliveryOptionListAdapter extends ListItemAdapter<DeliveryMethod> {

    public MedRefillDeliveryOptionListAdapter(Context context, List<DeliveryMethod> objects) {
        super(context, android.R.layout.simple_list_item_1, objects);
    }

    @Override
    protected void setView(int position, DeliveryMethod data, View view) {
        // The label is looked up from the type alone through MedicationDisplayManager, and the
        // result can be null or blank.
        String deliveryMethodName = MedicationDisplayManager.getDeliveryMethodName(getContext(), data.getType());

        // Hide the row when the delivery method has no displayable name.
        if (!WPString.isNullOrWhiteSpace(deliveryMethodName)) {
            TextView textView = (TextView)view;
            textView.setText(deliveryMethodName);
        }
        else {
            view.setVisibility(View.GONE);
        }
    }
}
