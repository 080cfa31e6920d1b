/*
 * Shows the pain goal screen. It reads the pain goal from InpatientDataManager and passes that
 * same object to three custom views found in the inflated layout: status, info and education. Each
 * view builds its own content in setupLayout, so this fragment only wires them together. The goal
 * has no null check, so it must be loaded into the manager before this screen opens.
 */
package org.lanvedor.myhealth.inpatient.patientgoals;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import epic.mychart.android.library.R;
import epic.mychart.fragments.MyChartFragment;

import org.lanvedor.myhealth.inpatient.InpatientDataManager;
import org.lanvedor.myhealth.inpatient.patientgoals.goalviews.PainEducationView;
import org.lanvedor.myhealth.inpatient.patientgoals.goalviews.PainInfoView;
import org.lanvedor.myhealth.inpatient.patientgoals.goalviews.PainStatusView;
import org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientPainGoal;

public class PainGoalFragment extends MyChartFragment {

  /**
   * Public no-argument constructor, which the framework uses to recreate the fragment.
   */
  public PainGoalFragment() {}

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.pain_goal_fragment, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    PainStatusView painStatusview = view.findViewById(R.id.statusview);
    PainInfoView painInfoView = view.findViewById(R.id.infoview);
    PainEducationView painEducationView = view.findViewById(R.id.educationview);

    OrionInpatientPainGoal painGoal = InpatientDataManager.getInstance().getPainGoal();

    // The status view also receives false, which PainStatusView interprets.
    painStatusview.setupLayout(painGoal, false);
    painInfoView.setupLayout(painGoal);
    painEducationView.setupLayout(painGoal);

  }

}
