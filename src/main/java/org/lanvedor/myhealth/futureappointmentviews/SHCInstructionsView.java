package org.lanvedor.myhealth.futureappointmentviews;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.appointments.Appointment;
import epic.mychart.utilities.SHCUtil;

import java.util.List;

/**
 * View that shows the instructions info for the appointment.
 */
public class SHCInstructionsView extends LinearLayout {

    /**
     * Constructors only inflate; setupLayout or setupLayoutForPanelAppointment fills the sections
     * and sets their visibility.
     */
    public SHCInstructionsView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.shc_instructions_view, this);
    }

    public SHCInstructionsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.shc_instructions_view, this);
    }

    public SHCInstructionsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.shc_instructions_view, this);
    }

    /**
     * Gets the text views from the xml layout and populates them accordingly.
     *
     * @param patientInstructions HTML string.
     * @param locationInstructions HTML string.
     */
    public void setupLayout(String patientInstructions, String locationInstructions) {
        TextView patientInstructionsHeaderView = (TextView) findViewById(R.id.shc_instructions_view_patient_instructions_header_textview);
        TextView patientInstructionsContentView = (TextView) findViewById(R.id.shc_instructions_view_patient_instructions_content_textview);
        // LinkMovementMethod makes the links in the rendered text respond to taps.
        patientInstructionsContentView.setMovementMethod(LinkMovementMethod.getInstance());

        TextView locationInstructionsHeaderView = (TextView) findViewById(R.id.shc_instructions_view_location_instructions_header_textview);
        TextView locationInstructionsContentView = (TextView) findViewById(R.id.shc_instructions_view_location_instructions_content_textview);
        locationInstructionsContentView.setMovementMethod(LinkMovementMethod.getInstance());

        // Populate patient instructions header and content textviews
        if (TextUtils.isEmpty(patientInstructions)) {
            patientInstructionsHeaderView.setVisibility(GONE);
            patientInstructionsContentView.setVisibility(GONE);
        }
        else {
            // A whitespace-only string also lands here, since TextUtils.isEmpty treats only null
            // and "" as empty. The section then shows its trimmed, empty text.
            patientInstructionsHeaderView.setVisibility(VISIBLE);
            patientInstructionsContentView.setVisibility(VISIBLE);

            // Only patient instructions pass through removeUnwantedStrings, and only their linkify
            // call receives the TextView; location instructions skip both.
            String modifiedPatientInstructions = SHCUtil.removeUnwantedStrings(patientInstructions.trim());

            // Convert epic link to html link tag
            modifiedPatientInstructions = SHCUtil.convertEpicLinkToHtmlLink(modifiedPatientInstructions);

            // Make web links and phone numbers clickable
            patientInstructionsContentView.setText(SHCUtil.linkifyHtml(modifiedPatientInstructions, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS, true, patientInstructionsContentView));
        }

        // Populate location instructions header and content textviews
        if (TextUtils.isEmpty(locationInstructions)) {
            locationInstructionsHeaderView.setVisibility(GONE);
            locationInstructionsContentView.setVisibility(GONE);
        }
        else {
            locationInstructionsHeaderView.setVisibility(VISIBLE);
            locationInstructionsContentView.setVisibility(VISIBLE);

            // Convert epic link to html link tag
            String htmlLinkModifiedLocationInstructions = SHCUtil.convertEpicLinkToHtmlLink(locationInstructions.trim());

            // Make web links and phone numbers clickable
            locationInstructionsContentView.setText(SHCUtil.linkifyHtml(htmlLinkModifiedLocationInstructions, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS, true));
        }
    }

    /**
     * Gets the text views from the xml layout and populates them accordingly.
     * For panel appointment, show instructions from patient demographics and all the child appointments
     *
     * @param patientInstructions HTML string.
     * @param locationInstructions HTML string.
     */
    public void setupLayoutForPanelAppointment(String patientInstructions, String locationInstructions, List<Appointment> childAppts) {
        TextView patientInstructionsHeaderView = (TextView) findViewById(R.id.shc_instructions_view_patient_instructions_header_textview);
        TextView patientInstructionsContentView = (TextView) findViewById(R.id.shc_instructions_view_patient_instructions_content_textview);
        patientInstructionsContentView.setMovementMethod(LinkMovementMethod.getInstance());

        TextView locationInstructionsHeaderView = (TextView) findViewById(R.id.shc_instructions_view_location_instructions_header_textview);
        TextView locationInstructionsContentView = (TextView) findViewById(R.id.shc_instructions_view_location_instructions_content_textview);
        locationInstructionsContentView.setMovementMethod(LinkMovementMethod.getInstance());

        // Unlike setupLayout, patientInstructions must be non-null here, since trim is called on
        // it directly. childAppts and each child's instruction strings must be non-null too.
        StringBuilder allPatientInstructions = new StringBuilder(patientInstructions.trim());

        // Add a line break if patient instructions is not empty
        if (!TextUtils.isEmpty(allPatientInstructions)){
            // With this separator and one child whose visit type is "Lab" and instruction is "B",
            // a base of "A" becomes "A<br>\n<b>Lab</b>\nB<br>\n".
            allPatientInstructions.append("<br>\n");
        }

        // Add the child appointments patient instruction
        for (Appointment child : childAppts) {
            // Set up the patient instructions
            if (!TextUtils.isEmpty(child.getHtmlPatientInstruction().trim())) {        // First check format HTML
                // HTML instructions win over plain text for each child; a child with neither adds
                // no heading at all.
                allPatientInstructions.append("<b>").append(child.getVisitTypeName()).append("</b>").append("\n");
                allPatientInstructions.append(child.getHtmlPatientInstruction().trim()).append("<br>\n");
            }
            else if (!TextUtils.isEmpty(child.getPatientInstruction().trim())) {       // Then check format Plain Text
                allPatientInstructions.append("<b>").append(child.getVisitTypeName()).append("</b>").append("\n");
                allPatientInstructions.append(child.getPatientInstruction().trim()).append("<br>\n");
            }
        }

        // Populate patient instructions header and content textviews
        if (TextUtils.isEmpty(allPatientInstructions)) {
            // Reached only when the base text was blank and no child contributed, since every
            // append adds non-empty text.
            patientInstructionsHeaderView.setVisibility(GONE);
            patientInstructionsContentView.setVisibility(GONE);
        }
        else {
            patientInstructionsHeaderView.setVisibility(VISIBLE);
            patientInstructionsContentView.setVisibility(VISIBLE);

            // The combined text is not trimmed again, so its trailing "<br>\n" is passed through.
            String modifiedPatientInstructions = SHCUtil.removeUnwantedStrings(allPatientInstructions.toString());

            // Convert epic link to html link tag
            modifiedPatientInstructions = SHCUtil.convertEpicLinkToHtmlLink(modifiedPatientInstructions);

            // Make web links and phone numbers clickable
            patientInstructionsContentView.setText(SHCUtil.linkifyHtml(modifiedPatientInstructions, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS, true, patientInstructionsContentView));
        }

        // Populate location instructions header and content textviews
        if (TextUtils.isEmpty(locationInstructions)) {
            locationInstructionsHeaderView.setVisibility(GONE);
            locationInstructionsContentView.setVisibility(GONE);
        }
        else {
            // Location instructions come only from the argument; child appointments add nothing to
            // them.
            locationInstructionsHeaderView.setVisibility(VISIBLE);
            locationInstructionsContentView.setVisibility(VISIBLE);

            // Convert epic link to html link tag
            String htmlLinkModifiedLocationInstructions = SHCUtil.convertEpicLinkToHtmlLink(locationInstructions.trim());

            // Make web links and phone numbers clickable
            locationInstructionsContentView.setText(SHCUtil.linkifyHtml(htmlLinkModifiedLocationInstructions, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS, true));
        }
    }


}
