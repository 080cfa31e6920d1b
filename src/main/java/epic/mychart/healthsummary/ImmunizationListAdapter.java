/*
 * Renders each immunization as a list row: the name as the main text, every date joined by ", " as
 * the detail text, a right caret in the icon area, and the date field hidden. getHolder returns
 * the holder found in the row's tag, or a new holder wrapping the row when the tag is empty.
 * setViewFromHolder fills that holder for one position and then calls addRightArrowIcon, which
 * rebuilds the icon area each time because rows are reused.
 */
package epic.mychart.healthsummary;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import epic.mychart.android.library.R;
import epic.mychart.customadapters.ListTextItemAdapter;
import epic.mychart.customadapters.ListTextItemHolder;

import java.util.List;

import org.taltara.myhealth.orionapi.model.immunizations.OrionImmunization;

public class ImmunizationListAdapter extends ListTextItemAdapter<OrionImmunization> {

    public ImmunizationListAdapter(Context context, List<OrionImmunization> immunizationsList)
    {
        super(context, immunizationsList);
    }

    @Override
    protected Object getHolder(View v) {
        ListTextItemHolder holder = (ListTextItemHolder) v.getTag();
        if (holder == null)
            holder = new ListTextItemHolder(v);
        return holder;
    }

    @Override
    protected void setViewFromHolder(int position, OrionImmunization currentItem, Object holderObject, Context ctxt) {

        ListTextItemHolder holder = (ListTextItemHolder) holderObject;

        // Long names wrap onto several lines instead of being cut off with an ellipsis.
        holder.text.setEllipsize(null);
        holder.text.setSingleLine(false);
        holder.text.setText(currentItem.getName());
        StringBuilder builder = new StringBuilder();

        // Dates A, B and C become "A, B, C": the first is appended alone and each later one gets a
        // ", " in front. With no dates the detail text is hidden so the row does not keep an empty
        // line or text from an earlier row.
        if(!currentItem.getDatesList().isEmpty()) {
            builder.append(currentItem.getDatesList().get(0));

            for (int i=1; i < currentItem.getDatesList().size(); i++){
                builder.append(", ");
                builder.append(currentItem.getDatesList().get(i));
            }
            holder.detailedText.setVisibility(View.VISIBLE);
            holder.detailedText.setText(builder.toString());
            holder.detailedText.setEllipsize(null);
            holder.detailedText.setSingleLine(false);
        }else
            holder.detailedText.setVisibility(View.GONE);


        addRightArrowIcon(ctxt, holder);

        // The date field is hidden on every row, because the dates are already shown in the detail
        // text.
        holder.date.setVisibility(View.GONE);
    }

    private void addRightArrowIcon(Context context, ListTextItemHolder holder){
        // Rows are reused, so old icons are removed first; otherwise each bind would add one more
        // arrow.
        holder.icons.removeAllViews();

        // Measuring with 0, 0 (unspecified) gives the title text's natural height, which then
        // becomes the arrow's height.
        holder.text.measure(0, 0);
        int textHeight = holder.text.getMeasuredHeight();

        final ImageView rightArrow = new ImageView(context);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, textHeight, 0);

        final Resources res = context.getResources();
        // The padding is 10 plus the dimension in pixels, truncated to an int; a dimension of 8.5
        // px gives 18.
        int padding = (int) (10 + res.getDimension(R.dimen.wp_general_celliconpadding));
        rightArrow.setLayoutParams(params);
        rightArrow.setImageResource(R.drawable.right_caret_android);
        rightArrow.setPadding(padding, padding, padding, padding);

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) holder.icons.getLayoutParams();
        // The icon area's bottom is constrained to the detail text's bottom, so the arrow lines up
        // with the lower edge of the row's text.
        layoutParams.bottomToBottom = holder.detailedText.getId();
        holder.icons.setLayoutParams(layoutParams);

        holder.icons.addView(rightArrow);

    }

}
