/*
 * A compact row that shows the insurance network status for a time slot as a label plus a status
 * icon. A small info glyph sits at the end of the label, and tapping it opens an explanatory
 * dialog. setupLayout maps one of four known status strings to its label, dialog text and icon,
 * and hides the row for any other value. After layout it nudges the icon down when the label fits
 * on one line. The view inflates its own layout into itself, so callers only construct it and call
 * setupLayout.
 */
package org.lanvedor.myhealth.scheduling;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;

import epic.mychart.android.library.R;
import epic.mychart.utilities.WPUI;

import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;

///A simple view class for showing Network provider information on by the time slot item.
public class InsuranceProviderNetworkView extends androidx.constraintlayout.widget.ConstraintLayout
{
    public InsuranceProviderNetworkView(Context context)
    {
        // Delegates to the two-argument constructor so both construction paths inflate the same
        // layout.
        this(context, null);
    }

    public InsuranceProviderNetworkView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflates with this as the root, so the layout's children become children of this
        // ConstraintLayout and findViewById works on them.
        inflater.inflate(R.layout.insurance_provider_network_view, this);
    }

    public void setupLayout(String providerNetwork, String insurancePlanName)
    {
        // Makes the row visible before it is filled in; the fallback branch below hides it again
        // for an unrecognized status.
        if (getVisibility() != VISIBLE)
        {
            setVisibility(VISIBLE);
        }

        TextView networkStatusTv = (TextView) findViewById(R.id.network_status_tv);
        // Without LinkMovementMethod the TextView would not forward taps to the ClickableSpan on
        // the info glyph.
        networkStatusTv.setMovementMethod(LinkMovementMethod.getInstance());

        ImageView networkStatusIv = (ImageView) findViewById(R.id.network_status_iv);

        Drawable infoIcon = AppCompatResources.getDrawable(getContext(), R.drawable.icn_info);
        // Sizes the info icon to one text line square so it lines up with the label text.
        infoIcon.setBounds(0, 0, networkStatusTv.getLineHeight(), networkStatusTv.getLineHeight());
        ImageSpan imageSpan = new ImageSpan(infoIcon, ImageSpan.ALIGN_BOTTOM);

        // Constant-first equals means a null providerNetwork matches no branch and falls through
        // to hiding the view.
        if ("IN_NETWORK".equals(providerNetwork))
        {
            SpannableStringBuilder networkStatus = new SpannableStringBuilder();
            networkStatus.append(getContext().getString(R.string.timeslot_page_network_status_in_network));
            // Builds label + two spaces + one space carrying the image. For a 10-character label
            // the length is 13, so the clickable span below covers index 12 to 13, which is
            // exactly the glyph.
            networkStatus.append("  ");  //Add two spaces before the image
            networkStatus.append(" ", imageSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Attaches the click handler only to that last image character, so tapping the label
            // text does nothing.
            networkStatus.setSpan(new InsuranceProviderNetworkViewClickableSpan(getContext().getString(R.string.timeslot_page_network_status_info_in_network_dialog_title),
                                                                                getContext().getString(R.string.timeslot_page_network_status_info_in_network_dialog_message, insurancePlanName)),
                                  networkStatus.length() - 1, networkStatus.length(),
                                  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            networkStatusTv.setText(networkStatus);

            // Each branch also swaps the standalone status icon next to the text.
            networkStatusIv.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.icn_in_network));
        }
        else if ("OUT_OF_NETWORK".equals(providerNetwork))
        {
            SpannableStringBuilder networkStatus = new SpannableStringBuilder();
            networkStatus.append(getContext().getString(R.string.timeslot_page_network_status_out_of_network));
            networkStatus.append("  ");  //Add two spaces before the image
            networkStatus.append(" ", imageSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            networkStatus.setSpan(new InsuranceProviderNetworkViewClickableSpan(
                                          getContext().getString(R.string.timeslot_page_network_status_info_out_of_network_dialog_title),
                                          getContext().getString(R.string.timeslot_page_network_status_info_out_of_network_dialog_message, insurancePlanName)),
                                  networkStatus.length() - 1, networkStatus.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            networkStatusTv.setText(networkStatus);

            networkStatusIv.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.icn_out_of_network));
        }
        else if ("NO_COVERAGE".equals(providerNetwork))
        {
            SpannableStringBuilder networkStatus = new SpannableStringBuilder();
            networkStatus.append(getContext().getString(R.string.timeslot_page_network_status_no_coverage));
            networkStatus.append("  ");  //Add two spaces before the image
            networkStatus.append(" ", imageSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Unlike the other three branches, the no-coverage message is not formatted with the
            // plan name.
            networkStatus.setSpan(new InsuranceProviderNetworkViewClickableSpan(
                                          getContext().getString(R.string.timeslot_page_network_status_info_status_no_coverage_dialog_title),
                                          getContext().getString(R.string.timeslot_page_network_status_info_status_no_coverage_dialog_message)),
                                  networkStatus.length() - 1, networkStatus.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            networkStatusTv.setText(networkStatus);

            networkStatusIv.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.icn_network_status_no_coverage));
        }
        else if ("UNKNOWN".equals(providerNetwork))
        {
            SpannableStringBuilder networkStatus = new SpannableStringBuilder();
            networkStatus.append(getContext().getString(R.string.timeslot_page_network_status_unknown));
            networkStatus.append("  ");  //Add two spaces before the image
            networkStatus.append(" ", imageSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            networkStatus.setSpan(new InsuranceProviderNetworkViewClickableSpan(
                                          getContext().getString(R.string.timeslot_page_network_status_info_status_unknown_dialog_title),
                                          getContext().getString(R.string.timeslot_page_network_status_info_status_unknown_dialog_message, insurancePlanName)),
                                  networkStatus.length() - 1, networkStatus.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            networkStatusTv.setText(networkStatus);

            networkStatusIv.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.icn_network_status_unknown));
        }
        else
        {
            // For any other network provider string, hide the view instead of showing a new state string.
            if(getVisibility() == VISIBLE)
            {
                // In this case the text and icon keep whatever they last showed; only visibility
                // changes.
                setVisibility(GONE);
            }
        }

        // We need to wait until the text is laid out so we can get the right line count.
        networkStatusTv.post(() -> {
            // The line count is only valid after layout, hence the post. With one line the icon
            // gets a 4dp top margin. With more lines the margin is left unchanged. The posted
            // check still runs when the view has been hidden.
            if (networkStatusTv.getLineCount() == 1)
            {
                ConstraintLayout.LayoutParams imageParams =
                        (ConstraintLayout.LayoutParams) networkStatusIv.getLayoutParams();
                imageParams.topMargin = (int) WPUI.dpToPx(getContext(), 4.0F);
                networkStatusIv.setLayoutParams(imageParams);
            }
        });
    }

    /**
     * A span that carries one dialog's title and message and shows them as an info dialog anchored
     * to the tapped widget.
     */
    private static class InsuranceProviderNetworkViewClickableSpan extends ClickableSpan
    {
        private final String title;
        private final String message;

        InsuranceProviderNetworkViewClickableSpan(String title, String message)
        {
            this.title = title;
            this.message = message;
        }

        /**
         * The dialog is tied to the widget as its anchor and is set to dismiss if that anchor
         * leaves the window.
         */
        @Override
        public void onClick(View widget)
        {
            // Pop an info dialog
            new SHCMessageDialog.Builder(widget.getContext())
                    .setTitle(title)
                    .setMessage(message)
                    .setDialogType(SHCMessageDialog.DialogType.InfoDialog)
                    .setDismissOnAnchorViewDetached(true)
                    .create().showWindow(widget);
        }
    }
}
