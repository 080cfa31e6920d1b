/*
 * Drives the two-factor sign-in screen. The user picks email or text delivery, the screen asks the
 * server to send a code, and it posts the typed code for validation. It then loads patient
 * accesses and moves on. Session values decide which buttons start visible: the allowed
 * destinations and the trust permission. Button handlers call callSendCode or callValidateCode,
 * which build an XML request, post it through WPAsyncTask, and use a TwoFactorResponse parsed from
 * the reply to update the views. The inputShown and resendShown flags and the main text are saved
 * in packInstanceState and read back in unpackInstanceState, so setupBasicLayout can rebuild the
 * same view state.
 */
package epic.mychart.prelogin;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.PreLoginMyChartActivity;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.general.AuthenticateResponse;
import epic.mychart.utilities.Session;
import epic.mychart.utilities.ThisDevice;
import epic.mychart.utilities.WPAsyncListener;
import epic.mychart.utilities.WPAsyncTask;
import epic.mychart.utilities.WPLocale;
import epic.mychart.utilities.WPString;
import epic.mychart.utilities.WPUI;
import epic.mychart.utilities.WPXML;
import epic.mychart.utilities.WPXMLSerializer;

import java.util.Arrays;
import java.util.List;

public class TwoFactorActivity extends PreLoginMyChartActivity
{
    private EditText codeInput;
    private Button notReceivedButton;
    private Button emailButton;
    private Button phoneButton;
    private Button submitButton;
    private TextView errorText;
    private TextView mainText;
    /**
     * Main text read back from saved state; setupBasicLayout applies it only when inputShown was
     * restored as true.
     */
    private String mainTextString;
    private TextView sendText;
    private LinearLayout resendLayout;
    private LinearLayout inputLayout;
    private ProgressBar sendingProgress;
    private ProgressBar validatingProgress;
    private CheckBox trustCheckBox;

    /**
     * True once the user asked to resend through the not-received button. On restore it decides
     * whether the send buttons or the not-received button is shown, and each send reply resets it
     * to false.
     */
    private boolean resendShown;
    /**
     * True once the code entry area is visible. It is set when only one destination is allowed or
     * a code was sent, and it is saved across recreation.
     */
    private boolean inputShown;
    /**
     * Comma-separated destination codes, matched against TWOFACTOR_EMAIL and TWOFACTOR_PHONE; null
     * or empty means no contact method is available.
     */
    private String allowedDestinations;
    /**
     * Tints the action bar; it falls back to the wp_primary resource colour when the intent lacks
     * the extra.
     */
    private int serverColor;

    /**
     * These codes are sent as the request's Destination value and are looked up in the split
     * allowedDestinations list.
     */
    private static final String TWOFACTOR_EMAIL = "1";
    private static final String TWOFACTOR_PHONE = "2";

    //region Constants
    public static final String EXTRAS_SERVER_COLOR = "epic.mychart.android.prelogin.TwoFactorActivity#serverColor";
    //endregion

    //region Name-Value Pair IDs
    public static final String STATE_INPUT_SHOWN = "sis";
    /**
     * Bundle keys shared by packInstanceState and unpackInstanceState.
     */
    public static final String STATE_RESEND_SHOWN = "srs";
    public static final String MAIN_TEXT = "mt";
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wp_twofactor);

        // Read once here; every branch in setupBasicLayout uses this copy.
        allowedDestinations = (String)Session.get("keep_allowed");

        // Get the server color
        serverColor = getIntent().getExtras().getInt(EXTRAS_SERVER_COLOR, getResources().getColor(R.color.wp_primary));
    }

    @Override
    protected void setupBasicLayout()
    {
        setTitle(R.string.wp_twofactor_title);

        int baseColor = getResources().getColor(R.color.BaseText);
        // The bar colour is the server colour adjusted against the base text colour by
        // WPUI.getReadableSaturatedColor.
        actionBar.setBackgroundDrawable(new ColorDrawable(WPUI.getReadableSaturatedColor(this, baseColor, serverColor, true)));

        emailButton = (Button)findViewById(R.id.wp_TwoFactor_Email);
        phoneButton = (Button)findViewById(R.id.wp_TwoFactor_Phone);
        submitButton = (Button)findViewById(R.id.wp_TwoFactor_Submit);
        notReceivedButton = (Button)findViewById(R.id.wp_TwoFactor_CodeNotReceived);
        inputLayout = (LinearLayout)findViewById(R.id.wp_TwoFactor_inputlayout);
        mainText = (TextView)findViewById(R.id.wp_TwoFactor_MainText);
        sendText = (TextView)findViewById(R.id.wp_TwoFactor_ResendText);
        errorText = (TextView)findViewById(R.id.wp_TwoFactor_ErrorText);
        codeInput = (EditText)findViewById(R.id.wp_TwoFactor_CodeInput);
        trustCheckBox = (CheckBox)findViewById(R.id.wp_TwoFactor_CheckBox);
        resendLayout = (LinearLayout)findViewById(R.id.wp_TwoFactor_SendLayout);
        sendingProgress = (ProgressBar)findViewById(R.id.wp_TwoFactor_Sending_Progress);
        validatingProgress = (ProgressBar)findViewById(R.id.wp_TwoFactor_Validating_Progress);

        // Rebuilding a recreated screen: show the input area with the saved main text, then either
        // the send buttons or the not-received button, depending on resendShown.
        if(inputShown)
        {
            inputLayout.setVisibility(View.VISIBLE);
            mainText.setText(mainTextString);

            if(resendShown)
            {
                notReceivedButton.setVisibility(View.GONE);
                resendLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                resendLayout.setVisibility(View.GONE);
                notReceivedButton.setVisibility(View.VISIBLE);
            }
        }

        // When trusting is not allowed the checkbox is hidden, and callValidateCode also sends
        // false whatever the box says.
        boolean canTrust = (Boolean)Session.get("keep_trusted");

        if(!canTrust)
        {
            trustCheckBox.setVisibility(View.GONE);
        }

        // With no destinations only an error naming the brand from Session is shown; the other
        // views keep their inflated or restored state.
        if(WPString.isNullOrEmpty(allowedDestinations))
        {
            errorText.setText(getString(R.string.wp_twofactor_nocontactmethods, Session.get("keep_mychartbrandname")));
            errorText.setVisibility(View.VISIBLE);
        }
        else
        {
            // Splits on commas and drops whitespace around them, e.g. "1 , 2" gives ["1", "2"].
            List<String> destinations = Arrays.asList(allowedDestinations.split("\\s*,\\s*"));
            // Both channels allowed: on a fresh screen show the chooser (send layout with the
            // choose-method text) and keep the input hidden until a code is sent.
            if(destinations.contains(TWOFACTOR_EMAIL) && destinations.contains(TWOFACTOR_PHONE))
            {
                if(!inputShown)
                {
                    mainText.setText("");
                    sendText.setText(R.string.wp_twofactor_choosemethod);
                    resendLayout.setVisibility(View.VISIBLE);
                    inputShown = false;
                }
            }
            else
            {
                // One channel: set the main text to that channel's sent-code message and hide the
                // other channel's button.
                if(!destinations.contains(TWOFACTOR_EMAIL))
                {
                    mainText.setText(getString(R.string.wp_twofactor_sentcode_sms, Session.get("keep_mychartbrandname")));
                    emailButton.setVisibility(View.GONE);
                }
                else if(!destinations.contains(TWOFACTOR_PHONE))
                {
                    mainText.setText(getString(R.string.wp_twofactor_sentcode_email, Session.get("keep_mychartbrandname")));
                    phoneButton.setVisibility(View.GONE);
                }

                // Skipped on restore, where the block above has already set visibility from the
                // saved flags.
                if(!inputShown)
                {
                    inputLayout.setVisibility(View.VISIBLE);
                    notReceivedButton.setVisibility(View.VISIBLE);
                    inputShown = true;
                }
            }
        }

        notReceivedButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Records resend mode so it survives recreation, and swaps the not-received button
                // for the send options.
                resendShown = true;
                sendText.setText(R.string.wp_twofactor_resendcode);
                resendLayout.setVisibility(View.VISIBLE);
                notReceivedButton.setVisibility(View.GONE);
            }
        });

        emailButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                callSendCode(TWOFACTOR_EMAIL);
            }
        });

        phoneButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                callSendCode(TWOFACTOR_PHONE);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                callValidateCode();
            }
        });

        codeInput.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent)
            {
                // Only the key-down of Enter submits and is consumed, so one press validates once;
                // other keys reach the field normally.
                if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
                {
                    callValidateCode();
                    return true;
                }

                return false;
            }
        });
    }

    /**
     * This screen loads no data, and doLoad and displayData do nothing. All server calls start
     * from the button handlers.
     */
    @Override
    protected boolean isDataReady()
    {
        return false;
    }

    @Override
    protected boolean isDataDisplayed()
    {
        return false;
    }

    /**
     * Saves the live main text rather than mainTextString, so text set by a send reply is kept.
     */
    @Override
    protected void packInstanceState(Bundle outState)
    {
        // Save state of which elements are shown
        outState.putBoolean(STATE_INPUT_SHOWN, inputShown);
        outState.putBoolean(STATE_RESEND_SHOWN, resendShown);
        outState.putString(MAIN_TEXT, mainText.getText().toString());
    }

    @Override
    protected void displayData()
    {
        // Show nothing
    }

    /**
     * The values read here take effect in setupBasicLayout, so the restored layout appears only if
     * this runs before that method.
     */
    @Override
    protected void unpackInstanceState(Bundle inState)
    {
        // Restore state of which elements to show
        inputShown = inState.getBoolean(STATE_INPUT_SHOWN);
        resendShown = inState.getBoolean(STATE_RESEND_SHOWN);
        mainTextString = inState.getString(MAIN_TEXT);
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object data)
    {
        return false;
    }

    @Override
    protected boolean shouldShowActionBar()
    {
        return true;
    }

    @Override
    protected Object packNonConfigurationInstance()
    {
        return null;
    }

    @Override
    protected void doLoad()
    {
        // No loading needs to be done here
    }

    //region Callback Methods
    /**
     * Calls TwoFactorCodeSend to ask web server to send code to the email or number depending on TWOFACTOR_EMAIL
     * or TWOFACTOR_PHONE parameter passed into the method.
     * @param method Either TwoFactorActivity.TWOFACTOR_EMAIL or TwoFactorActivity.TWOFACTOR_PHONE depending
     *                   on if we want the code to be sent to your email or your phone number.
     */
    private void callSendCode(final String method)
    {
        // The listener is built first and runs after the post returns. Both of its callbacks hide
        // the sending spinner before doing anything else.
        final WPAsyncTask task = new WPAsyncTask<String>(this, new WPAsyncListener<String>()
        {
            @Override
            public void onTaskCompleted(String result) throws Throwable
            {
                sendingProgress.setVisibility(View.GONE);
                TwoFactorResponse res = new TwoFactorResponse();
                res.parse(WPXML.getParser(result), "TwoFactorCodeSendResponse");
                // The send options were hidden when the request started, so resend mode is cleared
                // for every reply.
                resendShown = false;

                switch (res.sStatus)
                {
                    // Code sent: reveal the input if it is not shown yet, name the channel in the
                    // main text and offer the not-received button.
                    case CODESENT:
                    {
                        if(!inputShown) inputLayout.setVisibility(View.VISIBLE);

                        if(method.equals(TWOFACTOR_EMAIL))
                        {
                            mainText.setText(getString(R.string.wp_twofactor_sentcode_email, Session.get("keep_mychartbrandname")));
                        }
                        else
                        {
                            mainText.setText(getString(R.string.wp_twofactor_sentcode_sms, Session.get("keep_mychartbrandname")));
                        }

                        notReceivedButton.setVisibility(View.VISIBLE);
                        inputShown = true;
                        break;
                    }
                    // The server reports the device already trusted, so no code is needed and
                    // login continues straight away.
                    case DEVICEISTRUSTED:
                    {
                        goToNewActivity();
                        break;
                    }
                    // Any other status, such as NODESTINATIONS, OTHERFAILURE or UNKNOWN, brings
                    // the send options back and shows a send error.
                    default:
                    {
                        resendLayout.setVisibility(View.VISIBLE);
                        displayOkAlert(R.string.wp_twofactor_senderror, 0, false);
                        break;
                    }
                }
            }

            @Override
            public void onTaskFailed(WPCallInformation callInformation)
            {
                sendingProgress.setVisibility(View.GONE);
                handleFailedTask(callInformation, true);
            }
        });

        // Swaps the send options for a spinner while the request runs.
        resendLayout.setVisibility(View.GONE);
        sendingProgress.setVisibility(View.VISIBLE);

        try
        {
            WPXMLSerializer ser = new WPXMLSerializer(WPAsyncTask.Namespace.MyChart_2015_Service);
            ser.startDocument();
            {
                ser.startTag("TwoFactorCodeSendRequest");
                {
                    // Destination carries the channel code passed to this method, "1" or "2".
                    ser.writeTag("Destination", method);
                    ser.writeTag("DeviceID", ThisDevice.id());
                    ser.writeTag("AppID", "2");
                }
                ser.endTag("TwoFactorCodeSendRequest");
            }
            ser.endDocument();

            task.setShowDialog(false);
            task.setNamespace(WPAsyncTask.Namespace.MyChart_2015_Service);
            // Posted without the task's own dialog; the inline spinner shows progress instead.
            task.post("auth/twofactor/sendcode", ser.toString(), false);
        }
        catch (Exception ex)
        {
            // A failure while building or posting is wrapped in a WPCallInformation and goes
            // through the same failure handling as a failed call.
            WPCallInformation error = new WPCallInformation();
            error.setException(ex);
            handleFailedTask(error, false);
        }
    }

    /**
     * Sends the code that is in the TwoFactorActivity#codeInput to the web service for validation.
     * Sets the Device Trusted to be true or false depending on the setting in TwoFactorActivity#trustCheckBox.
     */
    private void callValidateCode()
    {
        final WPAsyncTask task = new WPAsyncTask<String>(this, new WPAsyncListener<String>()
        {
            @Override
            public void onTaskCompleted(String result) throws Throwable
            {
                // INVISIBLE rather than GONE keeps the spinner's space in the layout.
                validatingProgress.setVisibility(View.INVISIBLE);

                TwoFactorResponse res = new TwoFactorResponse();
                res.parse(WPXML.getParser(result), "TwoFactorCodeValidateResponse");

                switch (res.vStatus)
                {
                    case SUCCESS:
                    {
                        goToNewActivity();
                        break;
                    }
                    // Account disabled: the submit button stays hidden, and the alert gets true as
                    // its third argument, unlike the retry cases below.
                    case ACCOUNTDISABLED:
                    {
                        displayOkAlert(R.string.wp_twofactor_accountdisabled, 0, true);
                        break;
                    }
                    // Wrong code: submit comes back so the user can try again.
                    case FAILURE:
                    {
                        submitButton.setVisibility(View.VISIBLE);
                        displayOkAlert(R.string.wp_twofactor_incorrectinput, 0, false);
                        break;
                    }
                    // UNKNOWN, COULDNOTOBTAINLOCK and any other status get a general validation
                    // error and a retry.
                    default:
                    {
                        submitButton.setVisibility(View.VISIBLE);
                        displayOkAlert(R.string.wp_twofactor_validateerror, 0, false);
                        break;
                    }
                }
            }

            @Override
            public void onTaskFailed(WPCallInformation callInformation)
            {
                validatingProgress.setVisibility(View.INVISIBLE);
                submitButton.setVisibility(View.VISIBLE);
                handleFailedTask(callInformation, true);
            }
        });

        String code = codeInput.getText().toString();

        // An empty code stops here with no request and no message; the task built above is never
        // posted.
        if(code.equals(""))
        {
            return;
        }

        // Trust is requested only when the box is ticked and Session allows it, e.g. a ticked box
        // with keep_trusted false still sends "false".
        String pin_trustDevice = "false";

        if(trustCheckBox.isChecked())
        {
            if((Boolean)Session.get("keep_trusted"))
            {
                pin_trustDevice = "true";
            }
        }

        try
        {
            WPXMLSerializer ser = new WPXMLSerializer(WPAsyncTask.Namespace.MyChart_2015_Service);
            ser.startDocument();
            {
                ser.startTag("TwoFactorCodeValidateRequest");
                {
                    ser.writeTag("Code", code);
                    ser.startTag("Device");
                    {
                        ser.writeTag("App", "2");
                        ser.writeTag("ID", ThisDevice.id());
                        ser.writeTag("Model", ThisDevice.model());
                        ser.writeTag("Name", ThisDevice.name());
                    }
                    ser.endTag("Device");
                    ser.writeTag("TrustThisDevice", pin_trustDevice);
                }
                ser.endTag("TwoFactorCodeValidateRequest");
            }
            ser.endDocument();

            // The spinner and the hidden submit button are set only after serialising succeeds, so
            // the catch path below leaves submit usable.
            validatingProgress.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.INVISIBLE);

            task.setShowDialog(false);
            task.setNamespace(WPAsyncTask.Namespace.MyChart_2015_Service);
            task.post("auth/twofactor/validatecode", ser.toString(), false);
        }
        catch (Exception ex)
        {
            WPCallInformation error = new WPCallInformation();
            error.setException(ex);
            handleFailedTask(error, false);
        }
    }

    /**
     * Loads the patient accesses and continues to the next activity. This is called after the code is sent and
     * the device is trusted or if the code is validated.
     */
    private void goToNewActivity()
    {
        // Loads patient accesses; the listener picks the next step from the login result.
        WPAsyncTask task = new WPAsyncTask<>(this, new WPAsyncListener<AuthenticateResponse.LoginResultType>()
        {
            @Override
            public void onTaskCompleted(AuthenticateResponse.LoginResultType result)
            {
                if (result == AuthenticateResponse.LoginResultType.Success)
                {
                    // Depending on what type of login, we should get to the appropriate activity
                    Intent intent = PreLoginUtil.checkTermsConditions(TwoFactorActivity.this);

                    // Remove activity from stack
                    markAsDone();

                    // Now start the activity
                    startActivity(intent);
                }
                else
                {
                    // Restore locale to default.
                    WPLocale.reset(getResources());
                    int errorMessage;
                    // NoResponse and NoAccess have their own messages; every other failure result
                    // shows the general login alert.
                    switch (result)
                    {
                        case NoResponse:
                            errorMessage = R.string.login_alertservererror;
                            break;
                        case NoAccess:
                            errorMessage = R.string.login_alertnoaccess;
                            break;
                        default:
                            errorMessage = R.string.login_alertgeneral;
                            break;
                    }

                    displayOkAlert(errorMessage, 0, true);
                }
            }

            @Override
            public void onTaskFailed(WPCallInformation callInformation) throws Throwable
            {
                handleFailedTask(callInformation, false, true);
            }
        });
        task.getPatientAccesses();
    }
    //endregion Callback Methods
}
