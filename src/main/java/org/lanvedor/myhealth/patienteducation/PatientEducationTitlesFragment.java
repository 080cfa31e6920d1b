/*
 * Lists patient education titles fetched through PatientEducationOrionMgr, optionally narrowed to
 * one appointment. onCreate reads the "CSN" argument, then onViewCreated shows a loading dialog
 * and starts the fetch with this fragment as listener. The manager answers through
 * onGetEncountersResult or onGetEncountersNoData, which dismiss the dialog and then fill the list
 * or show the empty state. When titles match the CSN only those are shown, otherwise all of them
 * are. A tap maps the row back to an index in the manager's title list and navigates to the topics
 * screen with it.
 */
package org.lanvedor.myhealth.patienteducation;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.navigation.NavDirections;
import androidx.navigation.fragment.NavHostFragment;

import epic.mychart.android.library.R;
import epic.mychart.fragments.MyChartFragment;

import java.util.ArrayList;

import org.lanvedor.myhealth.customviews.EmptyStateView;
import org.lanvedor.myhealth.patienteducation.pe_model.PatientEducationEncounterTitle;

public class PatientEducationTitlesFragment extends MyChartFragment implements
         PatientEducationOrionMgr.GetEncountersListener,
         AdapterView.OnItemClickListener{

    private ListView mTitlesListView;
    private EmptyStateView mNoTitlesEmptyView;
    /**
     * Encounter number to filter by. getString returns null when the key is absent, and
     * TextUtils.isEmpty treats null like empty, so both cases mean no filtering.
     */
    private String appointmentCsn = "";
    /**
     * Titles matching appointmentCsn. It stays empty when there is no CSN or nothing matched, and
     * onItemClick checks it to know whether the rows are filtered.
     */
    ArrayList<PatientEducationEncounterTitle> appointmentTitles = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundleArguments = getArguments();
        if(bundleArguments != null) {
            appointmentCsn = bundleArguments.getString("CSN");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.patienteducation_titles_fragment, container, false);

        mTitlesListView = view.findViewById(R.id.education_listView);
        mNoTitlesEmptyView = view.findViewById(R.id.titles_EmptyView);
        // The fragment itself handles clicks, because only it knows which list the adapter was
        // given and so how to read the clicked position.
        mTitlesListView.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Either callback dismisses this dialog, and only while the fragment is still attached.
        showLoadingDialog();
        PatientEducationOrionMgr.getInstance().getAllEncountersAndTitlesFromOrion(this);
    }

    @Override
    public void onGetEncountersResult(boolean success) {
        // The user might have navigated away from the page before the async task completed
        // We will do nothing in this case
        if (isAdded() && getActivity() != null) {
            dismissDialog();

            if (success) {
                ArrayList<PatientEducationEncounterTitle> allTitles = PatientEducationOrionMgr.getInstance().getAllTitles();

                if (allTitles.isEmpty()) {
                    onGetEncountersNoData();
                } else {
                    // The list is cleared first so that a repeated fetch does not add the same
                    // titles twice.
                    if (!TextUtils.isEmpty(appointmentCsn)) {
                        appointmentTitles.clear();
                        for (PatientEducationEncounterTitle title : allTitles) {
                            // Exact string match of each title's encounter number against the CSN.
                            // For example, with titles from two visits, only the titles of the
                            // matching visit are kept.
                            if (title.getEncounterInfo().getEncounterNumber().equals(appointmentCsn)) {
                                appointmentTitles.add(title);
                            }
                        }
                    }
                    if (!appointmentTitles.isEmpty()) {
                        PatientEducationTitlesListAdapter adapter = new PatientEducationTitlesListAdapter(getActivity(), appointmentTitles);
                        mTitlesListView.setAdapter(adapter);
                    } else {
                        // Falls back to every title when the CSN is empty or no title matched it.
                        PatientEducationTitlesListAdapter adapter = new PatientEducationTitlesListAdapter(getActivity(), allTitles);
                        mTitlesListView.setAdapter(adapter);
                    }
                }
            } else {
                // A failed fetch shows the same empty state as a successful fetch with no titles.
                mTitlesListView.setVisibility(View.GONE);
                mNoTitlesEmptyView.setupView(String.valueOf('\u00A9'), getString(R.string.no_care_resources_health_information_title), getString(R.string.no_care_resources_health_information_msg));
                mNoTitlesEmptyView.setVisibility(View.VISIBLE);
            }

        }

    }

    @Override
    public void onGetEncountersNoData(){
        if(isAdded() && getActivity() != null) {
            dismissDialog();
            mTitlesListView.setVisibility(View.GONE);
            mNoTitlesEmptyView.setupView(String.valueOf('\u00A9'), getString(R.string.no_care_resources_health_information_title),getString(R.string.no_care_resources_health_information_msg));
            mNoTitlesEmptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // When no title matched the appointment, the full list is shown and the position is already an index into it
        if (!TextUtils.isEmpty(appointmentCsn) && !appointmentTitles.isEmpty()) {
            // Here the row position indexes the filtered list. For example, if two titles matched,
            // tapping row 1 picks the second match, and the manager's index for that title's id
            // replaces 1.
            PatientEducationEncounterTitle selectedTitle = appointmentTitles.get(position);
            // Search for the title ID
            position = PatientEducationOrionMgr.getInstance().getTitleIndexById(selectedTitle.getEncounterTitle().getId());
        }
        // This index is the only argument passed to the topics destination.
        NavDirections action = PatientEducationTitlesFragmentDirections.actionPatientEducationTitlesFragmentToPatientEducationTopicsFragment(position);
        NavHostFragment.findNavController(this).navigate(action);
    }

}
