/*
 * Supplies the argument-free navigation action from the message tabs to the message landing
 * screen; the private constructor leaves only the static factory.
 */
package epic.mychart.messages;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import epic.mychart.android.library.R;

public class MessagesTabBarFragmentDirections {
    private MessagesTabBarFragmentDirections() {}

    public static NavDirections actionMessagesTabBarFragmentToMessageLandingFragment() {
        return new ActionOnlyNavDirections(
                R.id.action_messagesTabBarFragment_to_messageLandingFragment);
    }
}
