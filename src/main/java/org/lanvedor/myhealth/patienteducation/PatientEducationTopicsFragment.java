/*
 * Shows the topics of one patient-education title as a tappable list and opens the points screen
 * for the chosen topic. The title comes from the PatientEducationOrionMgr singleton by the
 * position argument, and its topics feed a PatientEducationTopicsListAdapter. When this screen's
 * back stack entry carries the topic_update_required flag, the fragment reloads all encounters and
 * titles, showing a loading dialog until the manager calls back through GetEncountersListener. It
 * then rebuilds the list or shows an empty-state message, and refreshes the host activity's
 * badges.
 */
package org.lanvedor.myhealth.patienteducation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.fragment.NavHostFragment;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.TitledMyChartActivity;
import epic.mychart.fragments.MyChartFragment;

import java.util.ArrayList;
import java.util.Arrays;

import org.lanvedor.myhealth.patienteducation.pe_model.PatientEducationEncounterTitle;
import org.taltara.myhealth.orionapi.model.patienteducation.OrionPatientEducationEncounterPoint;
import org.taltara.myhealth.orionapi.model.patienteducation.OrionPatientEducationEncounterTopic;

public class PatientEducationTopicsFragment extends MyChartFragment implements AdapterView.OnItemClickListener, PatientEducationOrionMgr.GetEncountersListener {

    /**
     * Key read from this fragment's own back stack entry saved state; a true value asks for a
     * reload of topic statuses when the view is created.
     */
    public static final String KEY_TOPIC_UPDATE_REQ = "topic_update_required";
    private ListView mTopicsListView;
    private TextView mNoTopicsView;
    /**
     * Title currently shown; after a successful reload it is replaced with the matching title from
     * the refreshed data.
     */
    private PatientEducationEncounterTitle mTitle;
    /**
     * Backing list handed to the adapter and used by onItemClick to map a tapped row to its topic,
     * so it must stay in step with the adapter's rows.
     */
    private ArrayList<OrionPatientEducationEncounterTopic> mTopicsList;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View patienteducationTopicsView = inflater.inflate(R.layout.patienteducation_topics_fragment, container, false);
        mTopicsListView = patienteducationTopicsView.findViewById(R.id.education_listView);
        mNoTopicsView = patienteducationTopicsView.findViewById(R.id.titles_EmptyView);
        return patienteducationTopicsView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before the adapter is built, because it sets both mTitle and mTopicsList; the
        // provider name and encounter date shown on every row come from the title.
        getTopicsData();
        PatientEducationTopicsListAdapter adapter = new PatientEducationTopicsListAdapter(requireActivity(), mTopicsList, mTitle.getEncounterTitle().getProvider().getName(), mTitle.getEncounterInfo().getEncounterDate());
        mTopicsListView.setAdapter(adapter);
        mTopicsListView.setOnItemClickListener(this);

        //Checking whether a topic status update was requested through the back stack entry
        NavBackStackEntry navBackStackEntry = NavHostFragment.findNavController(this).getCurrentBackStackEntry();
        if (navBackStackEntry != null) {
            Boolean updatetopicsFragment = navBackStackEntry.getSavedStateHandle().get(KEY_TOPIC_UPDATE_REQ);
            // The flag is removed before acting on it, so the reload happens once per request and
            // not again each time the view is recreated.
            navBackStackEntry.getSavedStateHandle().remove(KEY_TOPIC_UPDATE_REQ);
            // A missing key reads as null, which is treated the same as no update requested.
            if (updatetopicsFragment != null && updatetopicsFragment) {
                updateTopicStatus();
            }
        }
    }

    private void getTopicsData() {
        PatientEducationTopicsFragmentArgs args = PatientEducationTopicsFragmentArgs.fromBundle(requireArguments());
        int position = args.getPosition();
        // The position argument indexes the manager's list of titles; the topics array is then
        // copied into a new ArrayList for the adapter.
        mTitle = PatientEducationOrionMgr.getInstance().getTitleByIndex(position);
        OrionPatientEducationEncounterTopic[] topics = mTitle.getEncounterTitle().getTopics();
        mTopicsList = new ArrayList<>(Arrays.asList(topics));
    }

    private void updateTopicStatus() {
        //Getting data again from Orion to check if points are updated with new response
        //And topic status is also updated
        if (isAdded() && getActivity() != null) {
            showLoadingDialog();
            PatientEducationOrionMgr.getInstance().getAllEncountersAndTitlesFromOrion(this);
        }
    }

    @Override
    public void onGetEncountersResult(boolean isSuccess) {
        // The callback can arrive after the user has left the screen; without this check
        // dismissDialog and the view updates would run against a detached fragment.
        if (isAdded() && getActivity() != null) {
            dismissDialog();
            if (isSuccess) {
                // The title is found again by the encounter number, encounter date and title id
                // taken from the old title, not by the original position argument.
                mTitle = PatientEducationOrionMgr.getInstance().getTitle(mTitle.getEncounterInfo().getEncounterNumber(), mTitle.getEncounterInfo().getEncounterDate(), mTitle.getEncounterTitle().getId());
                OrionPatientEducationEncounterTopic[] topics = mTitle.getEncounterTitle().getTopics();
                // Null topics show the no-titles text and an empty array shows the no-topics text;
                // only a non-empty array replaces the list and the adapter.
                if (topics == null) {
                    mTopicsListView.setVisibility(View.GONE);
                    mNoTopicsView.setVisibility(View.VISIBLE);
                    mNoTopicsView.setText(R.string.education_no_titles);
                } else if (topics.length == 0) {
                    mTopicsListView.setVisibility(View.GONE);
                    mNoTopicsView.setVisibility(View.VISIBLE);
                    mNoTopicsView.setText(R.string.education_no_topics);
                } else {
                    mTopicsList = new ArrayList<>(Arrays.asList(topics));
                    PatientEducationTopicsListAdapter adapter = new PatientEducationTopicsListAdapter(getActivity(), mTopicsList, mTitle.getEncounterTitle().getProvider().getName(), mTitle.getEncounterInfo().getEncounterDate());
                    mTopicsListView.setAdapter(adapter);
                }
            }
            ((TitledMyChartActivity)getActivity()).refreshBadgeNumbers();
        }
    }

    @Override
    public void onGetEncountersNoData() {
        //Showing the empty state when no data is returned
        if (isAdded() && getActivity() != null) {
            dismissDialog();
            mTopicsListView.setVisibility(View.GONE);
            mNoTopicsView.setVisibility(View.VISIBLE);
            mNoTopicsView.setText(R.string.education_no_titles);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
        //Getting number of points
        OrionPatientEducationEncounterPoint[] points = mTopicsList.get(position).getPoints();
        if (points.length > 0) {
            PatientEducationTopicsFragmentDirections.ActionPatientEducationTopicsFragmentToPatientEducationPointFragment pointFragmentAction =
                    PatientEducationTopicsFragmentDirections.actionPatientEducationTopicsFragmentToPatientEducationPointFragment(position);
            //Navigating to PatienteducationPointFragment passing list position in the arguments
            NavHostFragment.findNavController(this).navigate(pointFragmentAction);
        }
    }
}
