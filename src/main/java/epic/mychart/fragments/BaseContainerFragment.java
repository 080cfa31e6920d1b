/*
 * Swaps child fragments inside one container through the child fragment manager and pops them
 * back, so a tab keeps its own navigation stack.
 */
package epic.mychart.fragments;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import epic.mychart.android.library.R;

/**
 * A fragment that shows one child fragment at a time in its container (layout
 * base_container_fragment), so a list and its details can swap inside one tab.
 */
public class BaseContainerFragment extends Fragment
{
    /**
     * Shows the given fragment in the container. Every fragment after the first is put on the
     * back stack, so back returns to the one it replaced.
     *
     * @param fragment the fragment to show
     * @param animate  true to slide the new fragment in
     */
    public void replaceFragment(Fragment fragment, boolean animate)
    {
        FragmentManager manager = getChildFragmentManager();
        // Checked before the replace, so the first fragment is not put on the back stack and back
        // never returns to an empty container.
        boolean hasChild = manager.findFragmentById(R.id.container_framelayout) != null;

        FragmentTransaction transaction = manager.beginTransaction();
        if (animate)
        {
            // The second pair is the pop animation, so going back plays the same slide.
            transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right,
                    android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
        transaction.replace(R.id.container_framelayout, fragment);
        if (hasChild)
        {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /**
     * Steps back to the fragment the shown one replaced.
     *
     * @return true when a fragment was popped, false when the first one is showing (nothing to pop)
     */
    public boolean popFragment()
    {
        FragmentManager manager = getChildFragmentManager();
        // A count of 0 means the first fragment is showing. Returning false then leaves the back
        // press to the caller.
        if (manager.getBackStackEntryCount() > 0)
        {
            // popBackStack is asynchronous, so the previous fragment reappears only after this
            // method returns.
            manager.popBackStack();
            return true;
        }
        return false;
    }
}
