/*
 * Shows a patient's ordered tests in a ListView under a fixed header, lets the user re-sort them
 * from a menu dialog, and opens a details screen on tap. Each lab-test live data emission replaces
 * the held list, and displayOrderedTestsByViewOption sorts it in place and binds a fresh adapter.
 * A second live data fills a set of request ids that the item click reads to flag a test as
 * schedulable. The sort menu is registered once per view, only after a non-empty list arrives. The
 * tapped position and pixel offset are kept so the list reopens where the user left it.
 */
package org.lanvedor.myhealth.orderedtests;

import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import epic.mychart.android.library.R;
import epic.mychart.fragments.MyChartFragment;
import epic.mychart.utilities.SHCUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.lanvedor.myhealth.adapters.OptionsSelectionListAdapter;
import org.lanvedor.myhealth.customviews.EmptyStateView;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionAppointmentSchedulingTicket;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionOrderedLabTest;
import org.taltara.myhealth.orionapi.model.appointment_scheduling.OrionOrderedLabTestList;

public class OrderedTestsFragment extends MyChartFragment implements MenuProvider {
    private static final String TAG = "OrderedTestsFragment";
    /**
     * Sort labels shown in the dialog; their order must match the OrderedTestsViewOptions
     * declaration, because a dialog row index is mapped to an option and the option's ordinal
     * marks the checked row.
     */
    private final List<String> mOrderedTestsViewOptions = new ArrayList<>();
    /**
     * Rows currently shown; it may be the very list held by the latest OrionOrderedLabTestList,
     * which the sort methods then reorder in place.
     */
    private List<OrionOrderedLabTest> mOrderedTestsList = new ArrayList<>();
    /**
     * Request ids taken from appointment scheduling tickets; a test whose request id is in here is
     * passed to the details screen as schedulable.
     */
    private final Set<String> mOrderedTestRequestIdForApptSch = new HashSet<>();
    /**
     * Guards against registering this fragment as a MenuProvider more than once for the same view.
     */
    private boolean mMenuAdded;
    private SHCMessageDialog mMenuDialog;
    private View mLoader;
    private OrderedTestsViewModel mViewModel;
    private OrderedTestsViewOptions mSelectedOrderedTestsViewOption = OrderedTestsViewOptions.SortByMostRecentlyOrdered;
    private OrionOrderedLabTestList mOrderedLabTestList;
    private EmptyStateView mEmptyListView;
    private ListView mOrderedTestsListView;
    /**
     * ListView position of the last tapped row, counting the header as position 0; -1 means start
     * at the top on the next display.
     */
    private int mSelectedPosition = -1;
    /**
     * Top edge in pixels of the tapped row, fed back to setSelectionFromTop.
     */
    private int mScrollYOffset;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added in enum order: indexes 0, 1 and 2 map to SortByMostRecentlyOrdered,
        // SortByExpectedDate and SortByNameAlphabetically.
        mOrderedTestsViewOptions.add(getString(R.string.ordered_tests_sort_by_most_recently_ordered));
        mOrderedTestsViewOptions.add(getString(R.string.ordered_tests_sort_by_expected_date));
        mOrderedTestsViewOptions.add(getString(R.string.ordered_tests_sort_by_alphabetically));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ordered_tests, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Loader used
        mLoader = view.findViewById(R.id.loading_dialog);

        // Find and set empty view (used when list is empty)
        mEmptyListView = view.findViewById(R.id.ordered_tests_empty_view);
        mOrderedTestsListView = view.findViewById(R.id.ordered_tests_list_view);

        mEmptyListView.setupView(String.valueOf('\u00a4'),
                getString(R.string.no_orders_referrals_msg_title),
                getString(R.string.no_orders_referrals_msg));

        //Clear ordered test request id collections
        mOrderedTestRequestIdForApptSch.clear();

        //Set up header view
        ViewGroup mListHeaderView = createHeaderView();
        // Added before any adapter is set; the false flag makes the header unselectable, so taps
        // on it don't reach the item click listener.
        mOrderedTestsListView.addHeaderView(mListHeaderView, null, false);
        mOrderedTestsListView.setVerticalScrollBarEnabled(false);

        //ListView on Item Click Listener
        mOrderedTestsListView.setOnItemClickListener((parent, view1, position, id) -> {
            // Saved so displayOrderedTestsByViewOption can restore this row and offset when the
            // view is rebuilt after returning from the details screen.
            mSelectedPosition = position;
            mScrollYOffset = view1.getTop();

            // Position 0 is the header view
            OrionOrderedLabTest orionOrderedLabTest = mOrderedTestsList.get(position - 1);
            // The ticket set is read at tap time, so tickets that arrive after the list has loaded
            // still count.
            boolean isApptSchedulable = mOrderedTestRequestIdForApptSch.contains(orionOrderedLabTest.getOpData().getRequestId());

            OrderedTestsFragmentDirections.ActionOrderedTestsFragmentToOrderedTestsDetailsFragmentNavGraph action
                    = OrderedTestsFragmentDirections.actionOrderedTestsFragmentToOrderedTestsDetailsFragmentNavGraph(
                    orionOrderedLabTest, mOrderedLabTestList.getMrn(), isApptSchedulable);
            NavHostFragment.findNavController(OrderedTestsFragment.this).navigate(action);
        });

        //ViewModel and live data
        mViewModel = new ViewModelProvider(this).get(OrderedTestsViewModel.class);
        // Observed with the view lifecycle owner so updates stop when the view is destroyed and
        // resume against the new view.
        mViewModel.getOrderedLabTestListLiveData().observe(getViewLifecycleOwner(), (orderedLabTestList) -> {
            mOrderedLabTestList = orderedLabTestList;
            // A null result and an empty list both lead to the empty state.
            if (mOrderedLabTestList != null && !mOrderedLabTestList.getOrderedLabTestList().isEmpty()) {
                mOrderedTestsList = mOrderedLabTestList.getOrderedLabTestList();
            } else {
                // Empties the held list instead of swapping in a new one, so
                // displayOrderedTestsByViewOption sees isEmpty and shows mEmptyListView.
                mOrderedTestsList.clear();
            }

            // The sort menu is only offered once there is something to sort.
            if (!mOrderedTestsList.isEmpty() && !mMenuAdded) {
                mMenuAdded = true;
                // Tied to the view lifecycle owner, so the provider is removed with the view;
                // onDestroyView clears mMenuAdded so the next view adds it again.
                requireActivity().addMenuProvider(this, getViewLifecycleOwner());
            }

            //Display ordered lab tests by current selected option
            displayOrderedTestsByViewOption();

            // The loader is hidden on every emission, including an empty one.
            mLoader.setVisibility(View.GONE);
        });

        //Set observable on Orion Appt Sch Ticket
        mViewModel.getOrionAppointmentSchedulingTicketLiveData().observe(getViewLifecycleOwner(), orionTickets -> {
            for (OrionAppointmentSchedulingTicket ticket : orionTickets) {
                if (!ticket.getRequestIdList().isEmpty()) {
                    // Only the first request id of each ticket is recorded; tickets with no ids
                    // are skipped, and repeated ids collapse in the set.
                    mOrderedTestRequestIdForApptSch.add(ticket.getRequestIdList().get(0));
                }
            }
        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The provider registered against the old view lifecycle is gone with it, so the flag is
        // cleared to allow registration for the next view.
        mMenuAdded = false;
    }

    /**
     * Called when a MenuProvider is ready to create a androidx.core.view.MenuHost instance for
     * the main menu provided by the app.
     *
     * @param menu     The options menu in which you place your items.
     * @param inflater Use this inflater to include your own menu items
     */
    @Override
    public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Add menu items here
        inflater.inflate(R.menu.sortby, menu);
        MenuItem menuItem = menu.findItem(R.id.option_sortby);
        menuItem.setTitle(getString(R.string.testresults_menu_title));
    }

    /**
     * Called by the androidx.core.view.MenuHost when a given menu item is selected.
     * The implementation should return <code>true</code> if the item selection is handled by
     * this MenuProvider; <code>false</code> otherwise.
     *
     * @param menuItem The menu item that was selected.
     * @return <code>true</code> if the given menu item is handled by this menu provide;
     * <code>false</code> otherwise.
     */
    @Override
    public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
        // Only the sort item is handled here; returning false lets other providers handle any
        // other item.
        if (menuItem.getItemId() == R.id.option_sortby) {
            showOrderedTestsSortOptionsDialog();
            return true;
        }

        return false;
    }

    /**
     * Builds the list header whose description contains the referrals title as a teal, bold,
     * clickable link. The span bounds come from finding that title inside the formatted
     * description; e.g. a 9-character title starting at index 20 gives a span from 20 to 29.
     */
    private ViewGroup createHeaderView() {
        ViewGroup mListHeaderView = (ViewGroup) getLayoutInflater().inflate(R.layout.ordered_tests_header_layout, null);
        TextView descriptionText = mListHeaderView.findViewById(R.id.description_text);
        String referrals = getString(R.string.insurance_landing_category_referrals_title);
        String descriptionLabel = getString(R.string.ordered_tests_description, referrals);
        int spanStart = descriptionLabel.indexOf(referrals);
        int spanEnd = spanStart + referrals.length();

        SpannableString s = new SpannableString(descriptionLabel);
        s.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                // Leaving for referrals clears the saved row so the list starts at the top when
                // shown again.
                mSelectedPosition = -1;

                //Navigate to ReferralsWebViewFragment
                Uri uri = Uri.parse("android-app://org.lanvedor.myhealth.updateinsurance.ReferralsWebViewFragment");
                // Navigates by deep link through the parent fragment's NavController rather than
                // this fragment's own.
                NavHostFragment.findNavController(requireParentFragment()).navigate(uri);
            }
        }, spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.shcTeal)),
                spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new StyleSpan(Typeface.BOLD), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new SHCUtil.URLSpanNoUnderline(""), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        descriptionText.setText(s);
        // Without LinkMovementMethod the TextView would not pass touches to the ClickableSpan.
        descriptionText.setMovementMethod(LinkMovementMethod.getInstance());
        return mListHeaderView;
    }

    /**
     * Lazily builds one sort dialog and reuses it; each time it opens, the option list gets a new
     * adapter so the checked row reflects the current selection.
     */
    private void showOrderedTestsSortOptionsDialog() {
        if (mMenuDialog == null) {
            mMenuDialog = new SHCMessageDialog.Builder(requireContext())
                    .setTitle(getString(R.string.testresults_view_options_title))
                    .showTitleImage(true)
                    .setDialogType(SHCMessageDialog.DialogType.Confirm)
                    .create();
        }

        // A second menu tap while the dialog is open does nothing, so the listener and adapter are
        // not reset under the user.
        if (mMenuDialog.isShowing()) {
            return;
        }

        ListView listItemView = mMenuDialog.getListItemView();
        listItemView.setAdapter(new OptionsSelectionListAdapter(requireContext(), mOrderedTestsViewOptions, mSelectedOrderedTestsViewOption.ordinal()));
        listItemView.setOnItemClickListener((parent, view, position, id) -> {
            // Any row dismisses the dialog; an index outside 0 to 2 leaves the option unchanged
            // but still re-displays the list.
            mMenuDialog.dismiss();
            switch (position) {
                case 0:
                    mSelectedOrderedTestsViewOption = OrderedTestsViewOptions.SortByMostRecentlyOrdered;
                    break;
                case 1:
                    mSelectedOrderedTestsViewOption = OrderedTestsViewOptions.SortByExpectedDate;
                    break;
                case 2:
                    mSelectedOrderedTestsViewOption = OrderedTestsViewOptions.SortByNameAlphabetically;
                    break;
            }

            //Reset scroll position
            mSelectedPosition = -1;
            //Display ordered lab tests by current selected option
            displayOrderedTestsByViewOption();
        });
        mMenuDialog.showWindow(getView());
    }


    /**
     * Shows the empty state when there are no tests; otherwise sorts mOrderedTestsList in place,
     * binds a new OrderedTestsListAdapter over it and restores the saved row. Because the header
     * takes position 0, valid saved positions run from 1 to getCount(): with 3 tests a saved 3 is
     * restored, while 4 or -1 is ignored and the list starts at the top.
     */
    private void displayOrderedTestsByViewOption() {
        if (mOrderedTestsList.isEmpty()) {
            // Hiding the ListView also hides its header.
            mOrderedTestsListView.setVisibility(View.GONE);
            mEmptyListView.setVisibility(View.VISIBLE);
        } else {
            switch (mSelectedOrderedTestsViewOption) {
                case SortByMostRecentlyOrdered:
                    sortByMostRecentlyOrdered(mOrderedTestsList);
                    break;
                case SortByExpectedDate:
                    sortByExpectedDateChronologically(mOrderedTestsList);
                    break;
                case SortByNameAlphabetically:
                    sortByNameAlphabetically(mOrderedTestsList);
                    break;
                default:
                    break;
            }

            mEmptyListView.setVisibility(View.GONE);
            OrderedTestsListAdapter adapter = new OrderedTestsListAdapter(requireContext(), mOrderedTestsList);
            mOrderedTestsListView.setAdapter(adapter);
            mOrderedTestsListView.setVisibility(View.VISIBLE);
            if (mSelectedPosition > 0 && mSelectedPosition <= adapter.getCount()) {
                mOrderedTestsListView.setSelectionFromTop(mSelectedPosition, mScrollYOffset);
            }
        }
    }

    /**
     * Sorts by expected date ascending, tests without a date last, ties broken by order name.
     * Dates are compared with String.compareTo, not parsed. E.g. for a test X with no date and a
     * test Y with one, Y sorts before X whatever their names; two undated tests fall back to name
     * order.
     */
    private void sortByExpectedDateChronologically(List<OrionOrderedLabTest> orderedTestList) {
        Collections.sort(orderedTestList, (labTest1, labTest2) -> {
            int compareResult;
            if (TextUtils.isEmpty(labTest1.getExpectedDate())) {
                if (TextUtils.isEmpty(labTest2.getExpectedDate())) {
                    compareResult = labTest1.getOrderName().compareTo(labTest2.getOrderName());
                } else {
                    compareResult = 1;
                }
            } else {
                if (TextUtils.isEmpty(labTest2.getExpectedDate())) {
                    compareResult = -1;
                } else {
                    if (labTest1.getExpectedDate().equals(labTest2.getExpectedDate())) {
                        compareResult = labTest1.getOrderName().compareTo(labTest2.getOrderName());
                    } else {
                        compareResult = labTest1.getExpectedDate().compareTo(labTest2.getExpectedDate());
                    }
                }
            }
            return compareResult;
        });
    }

    /**
     * Natural String order of order names, which is case-sensitive: "Zinc" sorts before
     * "bilirubin".
     */
    private void sortByNameAlphabetically(List<OrionOrderedLabTest> orderedTestList) {
        Collections.sort(orderedTestList, Comparator.comparing(OrionOrderedLabTest::getOrderName));
    }

    /**
     * Same shape as the expected-date comparator but on order date, with the operands swapped in
     * the final comparison so greater date strings come first; tests without an order date still
     * go last and ties fall back to ascending order name.
     */
    private void sortByMostRecentlyOrdered(List<OrionOrderedLabTest> orderedTestList) {
        Collections.sort(orderedTestList, (labTest1, labTest2) -> {
            int compareResult;
            if (TextUtils.isEmpty(labTest1.getOrderDate())) {
                if (TextUtils.isEmpty(labTest2.getOrderDate())) {
                    compareResult = labTest1.getOrderName().compareTo(labTest2.getOrderName());
                } else {
                    compareResult = 1;
                }
            } else {
                if (TextUtils.isEmpty(labTest2.getOrderDate())) {
                    compareResult = -1;
                } else {
                    if (labTest1.getOrderDate().equals(labTest2.getOrderDate())) {
                        compareResult = labTest1.getOrderName().compareTo(labTest2.getOrderName());
                    } else {
                        compareResult = labTest2.getOrderDate().compareTo(labTest1.getOrderDate());
                    }
                }
            }
            return compareResult;
        });
    }

    /**
     * Declaration order matters: ordinal() marks the checked dialog row and must line up with the
     * labels added in onCreate.
     */
    private enum OrderedTestsViewOptions {
        SortByMostRecentlyOrdered,
        SortByExpectedDate,
        SortByNameAlphabetically;
    }
}
