/*
 * Adapts the list of servers to a ViewPager. Each position inflates a login page and binds it to
 * its server through one shared LoginViewHandler, and destroying a page unbinds it. A SparseArray
 * keyed by position tracks the attached pages, so the activity's calls for password scrubbing,
 * keyboard changes and back presses can reach the page at a given position.
 */
package epic.mychart.prelogin;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import epic.mychart.android.library.R;

import java.util.List;

/**
 * Pages of the login screen: one login form per preferred server, bound by a
 * {@link LoginViewHandler}. The pages alive in the pager are kept by position.
 */
public class LoginAdapter extends PagerAdapter {
    private final LoginActivity activity;
    private final List<WebServer> servers;
    private final LoginViewHandler viewHandler;
    /**
     * Holds only positions the pager has instantiated and not yet destroyed; get returns null for
     * any other position.
     */
    private final SparseArray<View> pages = new SparseArray<>();

    public LoginAdapter(LoginActivity activity, List<WebServer> servers) {
        this.activity = activity;
        this.servers = servers;
        this.viewHandler = new LoginViewHandler(activity);
    }

    @Override
    public int getCount() {
        return servers.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as the key object, so a view matches only
        // itself.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View page = LayoutInflater.from(activity).inflate(R.layout.wp_loginitem, container, false);
        viewHandler.setView(page, servers.get(position));
        container.addView(page);
        // Recorded so the position-based methods below can find this page.
        pages.put(position, page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View page = (View) object;
        // voidView unbinds the page before it leaves the container, then the entry is dropped so
        // no stale page is reached later.
        viewHandler.voidView(page);
        container.removeView(page);
        pages.remove(position);
    }

    /**
     * Clears the password typed on the page at position.
     */
    public void scrubPassword(int position) {
        viewHandler.scrubPassword(pages.get(position));
    }

    /**
     * Tells the page at position that the soft keyboard came out or went away.
     */
    public void onKeyboardChange(boolean show, int position) {
        // Out-of-range positions are ignored. An in-range position whose page is not alive passes
        // null for the page.
        if (position >= 0 && position < servers.size()) {
            viewHandler.onKeyboardChange(pages.get(position), servers.get(position), show);
        }
    }

    /**
     * Lets the page at position handle back (its web login); false when it did not.
     */
    public boolean onBackPressed(int position) {
        // An out-of-range position returns false, so the caller handles back itself.
        if (position < 0 || position >= servers.size()) {
            return false;
        }
        return viewHandler.onBackPressed(pages.get(position), servers.get(position));
    }
}
