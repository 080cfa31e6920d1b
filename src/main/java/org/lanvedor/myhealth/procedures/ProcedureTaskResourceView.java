/*
 * Shows one row of a procedure's task or resource list, and every constructor inflates the same
 * fixed layout into the view. For each row, the caller picks one setup method: to-do task or info
 * text, completed task, resource title, or progress tracker item. Task type and status decide
 * which of the layout's caret, divider and alternate sections stay visible. setItemText builds
 * task text as a semibold title line above a regular-weight description, and a null task turns the
 * row into the empty "no tasks" state. The to-do, completed and resource setups store their item
 * for the getters.
 */
package org.lanvedor.myhealth.procedures;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;

import org.lanvedor.myhealth.SHCCustomFont;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;

public class ProcedureTaskResourceView extends LinearLayout {

    /**
     * Set only by setupLayoutForResource, so it is null on task rows.
     */
    ProcedureDetailResourceItem resourceItem;
    /**
     * Set by the to-do and completed task setups. The progress tracker setup leaves it unchanged.
     */
    ProcedureDetailTaskInfoItem taskInfoItem;

    public ProcedureTaskResourceView(Context context) {
        super(context);
        // Inflating with this view as the root attaches the layout's views as its children, which
        // lets the setup methods find them with findViewById.
        LayoutInflater.from(context).inflate(R.layout.procedure_task_resource_view, this);
    }

    public ProcedureTaskResourceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.procedure_task_resource_view, this);
    }

    public ProcedureTaskResourceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.procedure_task_resource_view, this);
    }

    public void setupLayoutForToDoTaskOrInfo(ProcedureDetailTaskInfoItem taskInfo) {
        taskInfoItem = taskInfo;
        setItemText(taskInfo);
    }

    public void setupLayoutForCompletedTask(ProcedureDetailTaskInfoItem taskInfo) {
        taskInfoItem = taskInfo;
        // Swaps the regular row for the completed layout, which shows only the task title.
        findViewById(R.id.task_resource_layout).setVisibility(GONE);
        TextView tv = findViewById(R.id.completed_task_title);
        tv.setText(taskInfo.getTitle());
        // A completed ECHECK_IN or QNRS task loses its caret, just as it does in setItemText.
        if ((taskInfo.getTaskType() == ProcedureDetailTaskInfoItem.TaskType.ECHECK_IN ||
                taskInfo.getTaskType() == ProcedureDetailTaskInfoItem.TaskType.QNRS) &&
                taskInfo.getTaskStatus() == ProcedureDetailTaskInfoItem.TaskStatus.COMPLETED) {
            findViewById(R.id.right_caretarrow_completedtask).setVisibility(GONE);
        }
        findViewById(R.id.completed_task_layout).setVisibility(VISIBLE);
    }

    public void setupLayoutForResource(ProcedureDetailResourceItem resource) {
        resourceItem = resource;
        TextView tv = findViewById(R.id.preparation_item_text);
        tv.setText(resource.getResourceTitle());
        tv.setTypeface(SHCCustomFont.fromString("sanspro_semibold", getContext()));
        // Resource rows carry no icon, so any compound drawable on the text is cleared.
        tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    public void hideDivider() {
        findViewById(R.id.divider_view).setVisibility(GONE);
    }

    public void setupLayoutForProgressTrackerItem(ProcedureDetailTaskInfoItem taskInfo) {
        setItemText(taskInfo);
        // INVISIBLE, unlike GONE, keeps the caret's space, so the text lines up with rows that do
        // show a caret.
        findViewById(R.id.right_caretarrow).setVisibility(INVISIBLE);
    }

    private void setItemText(ProcedureDetailTaskInfoItem taskInfo) {
        if (taskInfo != null) {
            TextView tv = findViewById(R.id.preparation_item_text);
            Typeface regular_font = SHCCustomFont.fromString("sanspro_regular", getContext());
            Typeface semibold_font = SHCCustomFont.fromString("sanspro_semibold", getContext());
            SpannableStringBuilder spannable = new SpannableStringBuilder();
            if (!TextUtils.isEmpty(taskInfo.getTitle())) {
                spannable.append(taskInfo.getTitle() + "\n");
                spannable.setSpan(new SHCMiscUtilities.CustomTypefaceSpan(semibold_font), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // The description starts where the title ends, or at 0 when there is no title, so the
            // two spans never overlap. For example, title "Fast" and description "No food" give
            // "Fast\nNo food", with semibold over 0–5 and regular over 5–12.
            int start =spannable.length();
            spannable.append(taskInfo.getDescription());
            spannable.setSpan(new SHCMiscUtilities.CustomTypefaceSpan(regular_font), start, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(spannable);
            // An icon id of -1 means no icon, and in that case the left drawable is cleared.
            if (taskInfo.getIconResourceId() != -1) {
                Drawable resourceDrawable = getContext().getDrawable(taskInfo.getIconResourceId());
                tv.setCompoundDrawablesWithIntrinsicBounds(resourceDrawable, null, null, null);
            } else {
                tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            // PROCEDURE_INFO rows are plain text, with no caret and no divider.
            if (taskInfo.getTaskType() == ProcedureDetailTaskInfoItem.TaskType.PROCEDURE_INFO) {
                findViewById(R.id.right_caretarrow).setVisibility(GONE);
                findViewById(R.id.divider_view).setVisibility(GONE);
            } else if ((taskInfo.getTaskType() == ProcedureDetailTaskInfoItem.TaskType.ECHECK_IN ||
                    taskInfo.getTaskType() == ProcedureDetailTaskInfoItem.TaskType.QNRS) &&
                    taskInfo.getTaskStatus() == ProcedureDetailTaskInfoItem.TaskStatus.COMPLETED) {
                findViewById(R.id.right_caretarrow).setVisibility(GONE);
            }
        } else {
            // A null task shows the "no tasks" layout in place of the row and its divider.
            findViewById(R.id.task_resource_layout).setVisibility(GONE);
            findViewById(R.id.divider_view).setVisibility(GONE);
            findViewById(R.id.notasks_layout).setVisibility(VISIBLE);
        }
    }

    public ProcedureDetailResourceItem getResourceItem() {
        return resourceItem;
    }

    public ProcedureDetailTaskInfoItem getTaskInfoItem() {
        return taskInfoItem;
    }
}
