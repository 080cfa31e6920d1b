/*
 * Binds Coverage items to rows of the coverage row layout via ListItemAdapter. getHolder looks up
 * a row's name and member-number text views and returns them in a CoverageViewHolder.
 * setViewFromHolder casts its holder back to that type, so it expects one built by getHolder.
 */
package epic.mychart.insurance;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.customadapters.ListItemAdapter;

import java.util.List;

public class CoverageAdapter extends ListItemAdapter<Coverage> {
    private static final int COVERAGE_ROW_LAYOUT = R.layout.wp_coveragerow;

    public CoverageAdapter(Context context, List<Coverage> coverages) {
        super(context, COVERAGE_ROW_LAYOUT, coverages);
    }

    @Override
    protected void setViewFromHolder(int position, Coverage item, Object holder, Context context) {
        // Setup the holder
        CoverageViewHolder coverageHolder = (CoverageViewHolder) holder;

        // Set text
        coverageHolder.coverageName.setText(item.getDisplayName());
        String memberIDLabel = context.getResources().getString(R.string.wp_insurance_memberId);
        // The label resource is used as a format pattern, so the member ID shows only where the
        // label has a format specifier, and a null ID prints as "null" under %s.
        String memberID = String.format(memberIDLabel, item.getMemberID());
        coverageHolder.memberNumber.setText(memberID);
    }

    @Override
    protected Object getHolder(View view) {
        CoverageViewHolder holder = new CoverageViewHolder();
        holder.coverageName = (TextView) view.findViewById(R.id.wp_coverageName);
        holder.memberNumber = (TextView) view.findViewById(R.id.wp_memberNumber);
        return holder;
    }

    /**
     * Holds a row's two text views so filling a row needs no further view lookups.
     */
    private static class CoverageViewHolder {
        public TextView memberNumber;
        public TextView coverageName;
    }
}
