/*
 * Shows an empty-state view whose title and message come from the "Title" and "Message" arguments,
 * which ImmunizationsFragment.showEmptyView supplies. emptyView is looked up in onCreateView and
 * filled in onViewCreated, so setupView always runs on an assigned view.
 */
package epic.mychart.healthsummary;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import epic.mychart.android.library.R;
import epic.mychart.fragments.MyChartFragment;

import org.lanvedor.myhealth.customviews.EmptyStateView;

public class ImmunizationsEmptyFragment extends MyChartFragment {
    EmptyStateView emptyView;
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.health_summary_no_immunizations_fragment, container, false);
        emptyView = view.findViewById(R.id.immunizations_EmptyView);
        return view;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // These keys must match the ones showEmptyView puts into the arguments, or the title and
        // message arrive as null.
        String title = args.getString("Title");
        String message = args.getString("Message");
        emptyView.setupView(String.valueOf('J'), title, message);
    }
}
