/*
 * Shows the entry screen for account activation, where each option row either launches a dedicated
 * activation activity or opens an information dialog. Every launch follows one pattern: an
 * explicit intent with FLAG_ACTIVITY_CLEAR_TOP, then startActivity, then finish(). Dialogs are
 * kept in promptDialog so that onResume can dismiss one that is still showing. The options menu
 * adds a cancel item that finishes the host activity.
 */
package org.lanvedor.myhealth.prelogin.accountmanagement;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import epic.mychart.android.library.R;
import epic.mychart.fragments.MyChartFragment;

import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.servers.SHCServer;
import org.lanvedor.myhealth.servers.SHCServers;

public class SHCNewAccountFragment extends MyChartFragment
{
    private static final String TAG = "SHCNewAccountActivity";

    SHCMessageDialog promptDialog;

    public SHCNewAccountFragment() { }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Needed so the cancel item inflated in onCreateOptionsMenu appears.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.shc_new_account, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        requireActivity().setTitle(getString(R.string.new_account_header_title));

        ViewGroup smsOptionLayout = view.findViewById(R.id.sms_option_layout);
        smsOptionLayout.setOnClickListener(v -> navigateToSmsVerification());

        ViewGroup accessCodeOptionLayout = view.findViewById(R.id.access_code_option);
        accessCodeOptionLayout.setOnClickListener(v -> runActivateAccountByAccessCode());

        ViewGroup helpDeskOptionLayout = view.findViewById(R.id.help_desk_option);
        helpDeskOptionLayout.setOnClickListener(v -> displayHelpDeskDialog());

        // The credit-card and questionnaire rows share one launcher: false selects the credit-card
        // activity and true selects the credit-history activity.
        ViewGroup creditCardOptionLayout = view.findViewById(R.id.credit_card_option);
        creditCardOptionLayout.setOnClickListener(v -> runActivateAccountAuthorizationPage(false));

        ViewGroup questionnaireOptionLayout = view.findViewById(R.id.questionnaire_option);
        questionnaireOptionLayout.setOnClickListener(v -> runActivateAccountAuthorizationPage(true));

        ViewGroup activationInformationOptionLayout = view.findViewById(R.id.activation_information_option);
        activationInformationOptionLayout.setOnClickListener(v -> displayActivationInfoDialog());

    }

    @Override
    public void onResume()
    {
        super.onResume();
        // A dialog still held when the fragment resumes is dismissed and dropped, so returning to
        // this screen shows the option list without a leftover prompt.
        if(promptDialog != null)
        {
            promptDialog.dismiss();
            promptDialog = null;
        }
    }

    private void navigateToSmsVerification()
    {
        Intent intent = new Intent(requireContext(), SmsSignUpActivity.class);
        // CLEAR_TOP removes any activities above an existing instance of the target in the task
        // before that instance is brought forward.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void runActivateAccountByAccessCode()
    {
        Intent intent = new Intent(requireContext(), SHCNewAccountAccessCodeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * The message embeds a scheduling address chosen from the preferred server's name. The
     * production name, compared ignoring case, maps to a fixed address. Any other name is
     * lowercased and prefixed to the host text with nothing in between, and the staging name is
     * first replaced by Stage.
     */
    private void displayHelpDeskDialog()
    {
        String title = getString(R.string.new_account_help_desk_title);

        // Build the scheduling URL from the preferred server's name
        SHCServer shcServers = SHCServers.getPreferredSHCServer(requireContext());
        String helpDeskMessage;
        String serverName = shcServers.getName();
        boolean productionServer = serverName.equalsIgnoreCase("Stanford Production");
        if(productionServer)
        {
            helpDeskMessage = getString(R.string.new_account_help_desk_promt_text,
                    "https://mychart.health.example/MakeAppointment/openscheduling");
        }
        else
        {
            if (serverName.equalsIgnoreCase("Staging (DNS)"))
            {
                serverName = "Stage";
            }
            // For example, a server named Test yields a host starting with test, joined directly
            // to the rest of the host text.
            String serverURL = "https://" + serverName.toLowerCase() + "mychart.health.example/MakeAppointment/openscheduling";
            helpDeskMessage = getString(R.string.new_account_help_desk_promt_text, serverURL);
        }

        // Stored so onResume can dismiss it; a second dialog opened before a resume replaces the
        // reference to the first.
        promptDialog = new SHCMessageDialog.Builder(requireContext())
                               .setTitle(title)
                               .setMessage(helpDeskMessage)
                               .setDialogType(SHCMessageDialog.DialogType.InfoDialog)
                               .create();
        promptDialog.showWindow(null);
    }

    /**
     * true opens the credit-history activity and false opens the credit-card one; both then follow
     * the shared launch-and-finish pattern.
     */
    private void runActivateAccountAuthorizationPage(boolean creditHistory)
    {
        Intent intent;
        if(creditHistory)
        {
            intent = new Intent(requireContext(), SHCNewAccountCreditHistoryActivity.class);
        }
        else
        {
            intent = new Intent(requireContext(), SHCNewAccountCreditCardActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void displayActivationInfoDialog()
    {
        String title = getString(R.string.new_account_activation_information_title);
        String message = getString(R.string.new_account_activation_information_prompt_text);

        // Unlike the help-desk dialog, this one hides the title image and uses the wide layout.
        promptDialog = new SHCMessageDialog.Builder(requireContext())
                               .setTitle(title)
                               .setMessage(message)
                               .setDialogType(SHCMessageDialog.DialogType.InfoDialog)
                               .showTitleImage(false)
                               .setWideDialog(true)
                               .create();
        promptDialog.showWindow(null);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.schedule_appt_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Cancel finishes the whole host activity. The item is still passed to super, and super's
        // return value is what this method reports.
        if (item.getItemId() == R.id.schedule_cancel)
        {
            requireActivity().finish();
        }

        return super.onOptionsItemSelected(item);
    }

}
