/*
 * Holds the header TextView of a section row in a RecyclerView and binds text and a top padding to
 * it; every bindHeader overload ends in the pixel version.
 */
package epic.mychart.customobjects;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import epic.mychart.android.library.R;

public class SectionHeaderViewHolder extends RecyclerView.ViewHolder
{
    private TextView _headerView;

    public SectionHeaderViewHolder(View itemView)
    {
        super(itemView);
        _headerView = (TextView) itemView.findViewById(R.id.wp_section_header_view_holder);
    }

    public void bindHeader(String header)
    {
        bindHeader(header, 0);
    }

    public void bindHeader(String header, Context context)
    {
        // Converts the general padding dimension to whole pixels by rounding, so 15.6 px becomes
        // 16.
        bindHeader(header, Math.round(context.getResources().getDimension(R.dimen.wp_general_padding)));
    }

    public void bindHeader(String header, int topPaddingPx)
    {
        _headerView.setText(header);
        // Sets every side, so a recycled view never keeps padding from an earlier bind; every side
        // except the top is set to 0.
        _headerView.setPadding(0, topPaddingPx, 0, 0);
    }
}
