package org.lanvedor.myhealth.prelogin.accountmanagement;

/**
 * Forgot user name, as the login screen and the pre-login menu name it. The screens are those of
 * org.lanvedor.myhealth.activities.SHCForgotIdActivity (name, date of birth and zip code), which
 * go on to SHCSendReminderActivity to send the user name by e-mail or text message.
 */
public class SHCForgotIdActivity extends org.lanvedor.myhealth.activities.SHCForgotIdActivity {
}
