/*
 * Shows an inpatient mobility goal as a card whose layout is inflated once, at construction.
 * setupLayout fills the card from a goal and switches between a detail state and an error-only
 * state. With a current level, the card becomes clickable and shows the completion colour and
 * text, the update time, the level's name and icon, and one gray-tinted icon per mobility plan
 * item. Without one, only the error text shows and the card is not clickable. The fall-risk label
 * reads the flag stored by setHasFallRisk, so that setter has to run before setupLayout.
 */
package org.lanvedor.myhealth.inpatient.patientgoals.goalviews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.customviews.SHCColorIndicatorView;

import org.lanvedor.myhealth.inpatient.patientgoals.PatientGoalsUtil;
import org.lanvedor.myhealth.utilities.SHCDateUtils;
import org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientMobilityGoal;
import org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientMobilityLevel;
import org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientMobilityPlanItem;

public class MobilityStatusView extends LinearLayout {

    private Context mContext;
    /**
     * Only a true value has an effect: setupLayout then makes the fall-risk label visible, while
     * false leaves the label as the layout set it.
     */
    private boolean hasFallRisk = false;

    public MobilityStatusView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public MobilityStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public MobilityStatusView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        mContext = context;
        init();
    }

    /**
     * Every constructor calls this, so the child views that setupLayout looks up by id already
     * exist when it runs.
     */
    private void init(){
        inflate(mContext, R.layout.inpatient_goals_mobilitycard_view, this);
    }

    public void setupLayout(OrionInpatientMobilityGoal item){
        int currentLevel = item.getCurrentLevel();
        ViewGroup contentLayout = findViewById(R.id.left_content_layout);
        // These params are edited in place; the branches below change the content weight and the
        // error text height on these same objects.
        LinearLayout.LayoutParams contentParams = (LayoutParams) contentLayout.getLayoutParams();
        TextView errorTextView = findViewById(R.id.error_textview);
        LinearLayout.LayoutParams errorParams = (LayoutParams) errorTextView.getLayoutParams();
        ViewGroup indicatorLayout = findViewById(R.id.status_indicator_layout);
        ViewGroup iconsLayout = findViewById(R.id.icons_layout);
        ViewGroup textsLayout = findViewById(R.id.text_layout);
        ImageView caretArrow = findViewById(R.id.right_caretarrow);
        // A level below 1 means there is no current level, and only the error text is shown.
        // Levels are 1-based: level N reads mobilityLevels[N - 1].
        if (currentLevel > 0) {
            setClickable(true);
            // The content gets 0.9 of the row weight in the detail state, against the full 1.0
            // used in the error state.
            contentParams.weight = .9f;
            errorParams.height = LayoutParams.WRAP_CONTENT;
            errorTextView.setVisibility(GONE);
            indicatorLayout.setVisibility(VISIBLE);
            iconsLayout.setVisibility(VISIBLE);
            textsLayout.setVisibility(VISIBLE);
            caretArrow.setVisibility(VISIBLE);
            SHCColorIndicatorView statusObject = findViewById(R.id.status_indicator_view);
            TextView goalStatus = findViewById(R.id.goalstatus_textview);
            // The indicator colour and the status text both follow isCompleted: green with the
            // completed string, yellow with the in-progress string.
            if (item.isCompleted()){
                int color = getResources().getColor(R.color.shcGreen);
                statusObject.setColor(color);
                goalStatus.setText(mContext.getString(R.string.mobility_goal_status_completed));
            } else {
                int color = getResources().getColor(R.color.shcYellow);
                statusObject.setColor(color);
                goalStatus.setText(mContext.getString(R.string.mobility_goal_status_in_progress));
            }
            // populate updated date
            TextView dateTime = findViewById(R.id.date_textview);
            dateTime.setText("");
            dateTime.append("Updated: ");
            // The updated time must be a decimal millisecond string, or Long.parseLong throws
            // NumberFormatException.
            dateTime.append(SHCDateUtils.formatDateTime(Long.parseLong(item.getUpdatedTime())));
            TextView levelName = findViewById(R.id.category_textview);
            ImageView iconView = findViewById(R.id.category_imageview);
            // A level above the array length throws ArrayIndexOutOfBoundsException; a goal at
            // level 3 needs at least three entries.
            OrionInpatientMobilityLevel mobilityLevel = item.getMobilityLevels()[currentLevel - 1];
            levelName.setText(mobilityLevel.getName());
            iconView.setImageResource(PatientGoalsUtil.getIconId(mobilityLevel.getIcon()));
            ViewGroup planLayout = findViewById(R.id.plans_layout);
            // Cleared first so that calling setupLayout again replaces the plan icons instead of
            // adding to them.
            planLayout.removeAllViews();
            for (int i = 0; i < item.getMobilityPlan().getItems().length; ++i) {
                OrionInpatientMobilityPlanItem planItem = item.getMobilityPlan().getItems()[i];
                ImageView planItemImageView = new ImageView(mContext);
                LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // Each icon gets equal weight, so the plan icons share the row evenly; four items
                // each take a quarter of it.
                p.weight = 1;
                Drawable drawable = getResources().getDrawable(PatientGoalsUtil.getIconId(planItem.getIcon()));
                // Plan icons are tinted gray whatever colours their drawables carry.
                drawable.setTint(getResources().getColor(R.color.shcPrimaryGray));
                planItemImageView.setImageDrawable(drawable);
                planItemImageView.setLayoutParams(p);
                planLayout.addView(planItemImageView);
            }
        } else { // no current level
            // With no level the card does not respond to clicks, and the error text fills the full
            // height.
            setClickable(false);
            contentParams.weight = 1.0f;
            errorParams.height = LayoutParams.MATCH_PARENT;
            errorTextView.setVisibility(VISIBLE);
            indicatorLayout.setVisibility(GONE);
            iconsLayout.setVisibility(GONE);
            textsLayout.setVisibility(GONE);
            caretArrow.setVisibility(GONE);
        }
        TextView forText = findViewById(R.id.fall_risk_textview);
        if (hasFallRisk){
            forText.setVisibility(VISIBLE);
        }
    }

    public void setHasFallRisk(boolean hasFallRisk){
        this.hasFallRisk = hasFallRisk;
    }

}
