/*
 * Shows the name of a medication being removed and collects a comment about it. Callers must call
 * setupLayout with the name before reading getComment, because the comment view is looked up only
 * there.
 */
package org.lanvedor.myhealth.echeckin.pages;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import epic.mychart.android.library.R;

import org.lanvedor.myhealth.customviews.EditTextWithLimitView;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;

public class RemoveMedicationCommentPage extends WorkflowPage {

    /**
     * Null until setupLayout runs, so getComment fails if it is called before that.
     */
    EditTextWithLimitView commentsView;

    /**
     * Unlike the search pages, this constructor sets no page type or bottom button title.
     */
    public RemoveMedicationCommentPage(Context context, String pageId) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setContentView(inflater.inflate(R.layout.echeckin_remove_med_comment_view, null));
        // set unique page id
        mPageId = pageId;
    }

    public void setupLayout(String medName) {

        ECheckinHeaderView eCheckinHeaderView = (ECheckinHeaderView) findViewById(R.id.echeckin_header_view);
        eCheckinHeaderView.setupView(getContext().getString(R.string.shc_echeckin_medications_remove_header_title), "");

        TextView medicationNameView = (TextView) findViewById(R.id.medication_name);
        medicationNameView.setText(medName);

        commentsView = (EditTextWithLimitView) findViewById(R.id.comments_view);
        commentsView.setupLayout(100);
    }

    public String getComment() {
        return commentsView.getInputText();
    }
}
