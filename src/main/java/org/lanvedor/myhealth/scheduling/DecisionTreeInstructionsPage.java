/*
 * Shows the message of a decision-tree response as linkified HTML. It keeps the response, the tree
 * id and the panel and bundle flags so later workflow steps can read them through the getters.
 * setupLayout must be called after construction to fill the text, and the page always reports
 * itself complete.
 */
package org.lanvedor.myhealth.scheduling;

import android.content.Context;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.utilities.SHCUtil;

import org.lanvedor.myhealth.workflowframework.ValidationResult;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionDecisionTreeResponse;

public class DecisionTreeInstructionsPage  extends WorkflowPage {

    private OrionDecisionTreeResponse mDTResponse;
    private boolean mIsPanelAppt;
    private boolean mIsBundleAppt;
    private String mDecisionTreeId;
    private TextView instructionsTV;

    private Context mContext;

    public DecisionTreeInstructionsPage(Context context, String pageId)
    {
        super(context);
        mContext = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setContentView(inflater.inflate(R.layout.schedule_dt_instructions_page, null));

        mPageId = pageId;
        mPageType = ScheduleAppointmentPagesFlow.ScheduleAppointmentStep.DTInstructions.toString();

        instructionsTV = findViewById(R.id.instructions_info);
    }

    /**
     * Turns the message's own link markup into HTML links, then linkifies web URLs and phone
     * numbers; the movement method set first makes those links tappable.
     */
    public void setupLayout(OrionDecisionTreeResponse dtResponse, boolean isPanelAppt, boolean isBundleAppt, String decisionTreeId)
    {
        mIsPanelAppt = isPanelAppt;
        mIsBundleAppt = isBundleAppt;
        mDecisionTreeId = decisionTreeId;
        mDTResponse = dtResponse;
        String instructions = dtResponse.getMessage();

        instructionsTV.setMovementMethod(LinkMovementMethod.getInstance());

        Spannable s = SHCUtil.linkifyHtml(SHCUtil.convertEpicLinkToHtmlLink(instructions), Linkify.WEB_URLS | Linkify.PHONE_NUMBERS, true, instructionsTV);
        instructionsTV.setText(s);

        // Validates at once, which marks the page complete as soon as the text is shown.
        validatePage();
    }

    /**
     * No checks are made: the state is always set to Complete and a default result is returned.
     */
    @Override
    public ValidationResult validatePage()
    {
        //TODO set page state based upon validation result
        setPageState(PageState.Complete);

        return new ValidationResult();
    }

    public OrionDecisionTreeResponse getDTResponse() {
        return mDTResponse;
    }

    public String getDecisionTreeId() { return mDecisionTreeId; }

    public boolean isBundleAppt() {
        return mIsBundleAppt;
    }

    public boolean isPanelAppt() { return mIsPanelAppt; }
}
