/*
 * Feeds a pager exactly one page: an IDCardFragment built from the coverage ID and ID card HTML
 * given at construction. getItem ignores the position.
 */
package epic.mychart.insurance;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * An adapter for configuring a view pager for the coverage details
 */
public class CoverageDetailsAdapter extends FragmentPagerAdapter {
    // Members
    private static final int NUM_FRAGMENTS = 1;
    private final String coverageId;
    private final String idCardHTML;

    // Constructor
    public CoverageDetailsAdapter(FragmentManager fm, String coverageId, String htmlString) {
        super(fm);
        this.coverageId = coverageId;
        this.idCardHTML = htmlString;
    }

    @Override
    public Fragment getItem(int position) {
        // A null idCardHTML makes the fragment fetch the card by coverage ID instead of showing
        // stored HTML.
        return IDCardFragment.newInstance(coverageId, idCardHTML);
    }

    @Override
    public int getCount() {
        return NUM_FRAGMENTS;
    }
}
