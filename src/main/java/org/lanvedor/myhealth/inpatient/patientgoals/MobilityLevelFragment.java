/*
 * Shows details of the patient's current mobility level, read from the InpatientDataManager
 * singleton rather than from navigation arguments. onViewCreated sets the activity title and the
 * level icon. It then fills two sections, info and expect, each with a title, a leading drawable
 * and an HTML description. Both descriptions go through the same steps: parse the HTML, then
 * replace each platform BulletSpan with a MyHealthBulletSpan over the same range. The manager must
 * already hold the mobility goal when the view is created.
 */
package org.lanvedor.myhealth.inpatient.patientgoals;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import epic.mychart.android.library.R;
import epic.mychart.fragments.MyChartFragment;
import epic.mychart.utilities.SHCUtil;

import org.lanvedor.myhealth.inpatient.InpatientDataManager;
import org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientGoalInfo;
import org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientMobilityGoal;
import org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientMobilityLevel;

public class MobilityLevelFragment extends MyChartFragment {

  /**
   * Public no-argument constructor, which the framework uses to recreate the fragment.
   */
  public MobilityLevelFragment() {}

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    return inflater.inflate(R.layout.mobility_level_fragment, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // There is no null check, so the goal must already be loaded into the singleton before this
    // screen opens.
    OrionInpatientMobilityGoal mobilityGoal = InpatientDataManager.getInstance().getMobilityGoal();
    requireActivity().setTitle(mobilityGoal.getCurrentLevelName());
    // getCurrentLevel is 1-based: level 1 maps to index 0 and level 3 to index 2. A level of 0, or
    // one above the array length, throws ArrayIndexOutOfBoundsException.
    OrionInpatientMobilityLevel currentMobilityLevel = mobilityGoal.getMobilityLevels()[mobilityGoal.getCurrentLevel() - 1];

    //Current Mobility level icon
    ImageView iconView = view.findViewById(R.id.iv_mobility_level_icon);
    // PatientGoalsUtil maps the level's icon value to a drawable resource id.
    iconView.setImageResource(PatientGoalsUtil.getIconId(currentMobilityLevel.getIcon()));

    //What's Going On?
    final OrionInpatientGoalInfo info = mobilityGoal.getInfo();
    TextView infoTitle = view.findViewById(R.id.tv_mobility_info_title);
    infoTitle.setText(info.getTitle());
    //Set the drawable
    int iconId = info.getIconId() != 0 ? info.getIconId() : R.drawable.ic_clipboard;
    Drawable infoIcon = ResourcesCompat.getDrawable(getResources(), iconId, requireActivity().getTheme());
    // Places the drawable to the left of the title text at its intrinsic size.
    infoTitle.setCompoundDrawablesWithIntrinsicBounds(infoIcon, null, null, null);

    TextView infoDescription = view.findViewById(R.id.mobility_info_description_textview);
    // The flag puts a single line break after each list item. The cast requires fromHtml to return
    // a SpannableStringBuilder, so that its spans can be removed and replaced below.
    SpannableStringBuilder infoHtmlDescription = (SpannableStringBuilder)Html.fromHtml(info.getHtml(), Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM);
    //Fancy up the bullet points
    BulletSpan[] infoDescriptionBullets = infoHtmlDescription.getSpans(0, infoHtmlDescription.length(), BulletSpan.class);
    for (BulletSpan bullet : infoDescriptionBullets) {
      // Reads the range before removeSpan, because once a span is detached, getSpanStart and
      // getSpanEnd return -1.
      int end = infoHtmlDescription.getSpanEnd(bullet);
      int start = infoHtmlDescription.getSpanStart(bullet);
      infoHtmlDescription.removeSpan(bullet);
      // SPAN_EXCLUSIVE_EXCLUSIVE keeps the new bullet from growing over text inserted at either
      // edge of the list item.
      infoHtmlDescription.setSpan(new SHCUtil.MyHealthBulletSpan(40, requireContext().getColor(R.color.shcGray), 8), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    infoDescription.setText(infoHtmlDescription);

    //What to expect
    final OrionInpatientGoalInfo expect = mobilityGoal.getExpect();
    TextView expectTitle = view.findViewById(R.id.tv_mobility_expect_title);
    expectTitle.setText(expect.getTitle());

    //Set the drawable
    int expectIconId = expect.getIconId() != 0 ? expect.getIconId() : R.drawable.ic_person;
    Drawable expectIcon = ResourcesCompat.getDrawable(getResources(), expectIconId, requireActivity().getTheme());
    expectTitle.setCompoundDrawablesWithIntrinsicBounds(expectIcon, null, null, null);

    //set the description
    TextView expectDescription = view.findViewById(R.id.mobility_expect_description_textview);
    SpannableStringBuilder expectHtmlDescription = (SpannableStringBuilder)Html.fromHtml(expect.getHtml(), Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM);

    //Fancy up the bullet points
    BulletSpan[] expectDescriptionBullets = expectHtmlDescription.getSpans(0, expectHtmlDescription.length(), BulletSpan.class);
    // Same bullet replacement as in the info section, applied to the expect description.
    for (BulletSpan bullet : expectDescriptionBullets) {
      int end = expectHtmlDescription.getSpanEnd(bullet);
      int start = expectHtmlDescription.getSpanStart(bullet);
      expectHtmlDescription.removeSpan(bullet);
      expectHtmlDescription.setSpan(new SHCUtil.MyHealthBulletSpan(40, requireContext().getColor(R.color.shcGray), 8), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    //Set the formatted string
    expectDescription.setText(expectHtmlDescription);

  }

}
