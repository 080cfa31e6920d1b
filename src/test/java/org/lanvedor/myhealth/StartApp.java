/*
 * Runs the app by hand under Robolectric with native graphics, so the saved pictures are rendered.
 * It goes from the splash screen to the next screen and, when that is the login screen, signs in.
 * Each screen's text is printed and its picture saved through AppDriver.
 */
package org.lanvedor.myhealth;

import android.app.Activity;

import epic.mychart.android.library.R;
import epic.mychart.prelogin.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not one of the tests): starts the server replacements, launches the
 * manifest's launcher activity, signs in with the user given by -Duser / -Dpassword (default: one
 * from stubs/data/users.json) and prints what each screen shows, saving a picture of each under
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppDriver.startServers();
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(screen, "1-splash");
        screen = AppDriver.next(screen, 20000);
        show(screen, "2-" + screen.getClass().getSimpleName());

        // When the second screen has no user name field, the run ends after saving it.
        if (screen.findViewById(R.id.wp_LoginItem_txtUserName) == null) {
            return;
        }
        // The -Duser and -Dpassword system properties override the built-in defaults.
        screen = AppDriver.submitLogin(screen, System.getProperty("user", "alex.rivera"),
                System.getProperty("password", "Orion#2024"));
        show(screen, "3-" + screen.getClass().getSimpleName());
    }

    private static void show(Activity activity, String name) throws Exception {
        // Prints the screen's text first, then the path of the picture saved under the given name.
        System.out.println(AppDriver.screenText(activity));
        System.out.println("(picture: " + AppDriver.savePicture(activity, name) + ")");
    }
}
