/*
 * Fills a pain goal status display in one of two layouts, a full status view or a compact card,
 * picked by the asCard argument to setupLayout. The constructors inflate nothing, so no child view
 * exists until setupLayout runs. It shows the current level and its name, the update time, a pain
 * scale image and a coloured completion indicator. A level of -1 means there is no numeric level.
 */
package org.lanvedor.myhealth.inpatient.patientgoals.goalviews;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.customviews.SHCColorIndicatorView;

import org.lanvedor.myhealth.utilities.SHCDateUtils;
import org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientPainGoal;

public class PainStatusView extends LinearLayout {

    Context mContext;

    public PainStatusView(Context context) {
        super(context);
        mContext = context;
    }

    public PainStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public PainStatusView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        mContext = context;
    }

    public void setupLayout(OrionInpatientPainGoal item, boolean asCard) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Both layouts must carry the ids looked up below; the status description view is read
        // only in the full layout.
        if (!asCard) {
            inflater.inflate(R.layout.inpatient_goals_painstatus_view, this);
        } else {
            inflater.inflate(R.layout.inpatient_goals_paincard_view, this);
        }

        TextView levelTextView = findViewById(R.id.level_textview);
        TextView categoryTextView = findViewById(R.id.category_textview);
        int currentLevel = item.getCurrentLevel();
        // There are three cases. With no level and no name, both texts are hidden. With no level
        // but a name, only the name is shown. Otherwise the number and the name are both shown.
        if (currentLevel == -1 && TextUtils.isEmpty(item.getCurrentLevelName())) {
            levelTextView.setVisibility(GONE);
            categoryTextView.setVisibility(GONE);
        } else if (currentLevel == -1 && !TextUtils.isEmpty(item.getCurrentLevelName())) {
            if (asCard) {  // only show category text
                // INVISIBLE keeps the level's space in the card so the name stays in place, while
                // GONE collapses it in the full view.
                levelTextView.setVisibility(INVISIBLE);
            } else {
                levelTextView.setVisibility(GONE);
            }

            categoryTextView.setText(item.getCurrentLevelName());
        } else {
            levelTextView.setText(String.valueOf(item.getCurrentLevel()));
            categoryTextView.setText(item.getCurrentLevelName());
        }
        // populate updated date
        TextView dateTextView = findViewById(R.id.date_textview);
        String updatedDate;
        if (!asCard) {
            // The full view's date includes the weekday. In both branches the updated time must
            // parse as a long, or NumberFormatException is thrown.
            updatedDate = "Updated: " + SHCDateUtils.formatDayOfWeekDateTime(Long.parseLong(item.getUpdatedTime()));
            TextView statusDescrTextView = findViewById(R.id.statusdescr_textview);
            statusDescrTextView.setText(item.getStatusDescription());
        } else {
            updatedDate = "Updated: " + SHCDateUtils.formatDateTime(Long.parseLong(item.getUpdatedTime()));
        }
        dateTextView.setText(updatedDate);
        SHCColorIndicatorView statusObject = findViewById(R.id.status_indicator_view);
        ImageView painScaleImageView = findViewById(R.id.painscale_imageview);
        if (currentLevel == -1) {
            if (asCard) {
                // With no level, the card gives the date and the image weight 0.8 each and a left
                // margin.
                LayoutParams dateParams = (LayoutParams) dateTextView.getLayoutParams();
                dateParams.weight = 0.8f;
                LayoutParams imageParams = (LayoutParams) painScaleImageView.getLayoutParams();
                imageParams.weight = 0.8f;
                // Converts 16 dp to pixels for the current screen; at density 2.0 this gives 32
                // px.
                int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
                dateParams.leftMargin = margin;
                imageParams.leftMargin = margin;
            }
            // Without a level, the fixed no-pain image is shown instead of the goal's status
            // image.
            painScaleImageView.setImageResource(R.drawable.pain_no);
        } else {
            painScaleImageView.setImageResource(item.getStatusImageResourceId());
        }
        // The status text and the indicator colour both follow isCompleted: Completed with green,
        // In Progress with yellow.
        String goalStatusText = item.isCompleted() ? "Completed" : "In Progress";
        TextView goalStatus = findViewById(R.id.goalstatus_textview);
        goalStatus.setText(goalStatusText);
        if (item.isCompleted()) {
            statusObject.setColor(getContext().getResources().getColor(R.color.shcGreen));
        } else {
            statusObject.setColor(getContext().getResources().getColor(R.color.shcYellow));
        }
    }
}
