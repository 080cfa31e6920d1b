package org.lanvedor.myhealth.workflowframework;

import android.app.Activity;
import android.content.Context;
import android.content.MutableContextWrapper;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;

import epic.mychart.android.library.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;

/**
 * Drives a sequence of WorkflowPage objects. mPageIds gives the order and mWorkflowPages maps each
 * ID to its page. Subclasses decide how a move between pages happens and what completion does.
 */
public abstract class WorkflowPagesFlow
{
  public interface FlowEventsListener
  {
    /**
     * Called when the flow reverses to the previous page.
     */
    void onDoReversePage();

    /**
     * Called when flow has completed.
     */
    void workflowIsCompleted();

    /**
     * Shows the spinner.
     */
    void showSpinner();

    /**
     * Hides the spinner.
     */
    void hideSpinner();

    /**
     * Set page view to current page of the flow
     */
    void setPageView(WorkflowPage workflowPage);

    /**
     * Set back option enable/disable
     */
    void handleHomeUpEnabled(boolean isVisible);

    /**
     * Method to show error message dialog
     */
    void showErrorMessage(final String title, final String message, final SHCMessageDialog.DialogType dialogType, final SHCMessageDialog.OnDismissListener onDismissListener);

    /**
     * Method to show general error message
     */
    void showErrorMessage(String connectionError, String error_msg, boolean b, SHCMessageDialog.DialogType none);

    /**
     * Method to display info message
     */
    void showInfoMessage(String yourHealthMsg, final String errorMsg, boolean b);

    /**
     * Method to display success message
     */
    void showSuccessMessage(String yourHealthMsg, final String errorMsg, boolean b);

    /**
     * Method to show loading spinner view
     */
    void showLoadingSpinnerView();

    /**
     * Method to dimiss loading spinner view
     */
    void dismissLoadingSpinnerView();

    void displayContinueFlowDialog(final String title, final String message, final String buttonTitle, final boolean showCancelButton,
                                   final View.OnClickListener clickListener, final SHCMessageDialog.OnDismissListener dismissListener);
  }

  protected Context mContext;
  protected WorkflowPage mCurrentPage;
  protected FlowEventsListener mListener;
  protected Map<String, WorkflowPage> mWorkflowPages;
  protected ArrayList<String> mPageIds;
  protected boolean isReversingPage;
  protected final String mFlowName;

  /**
   * The reference of the host activity that this {@link WorkflowPagesFlow}
   * object currently uses.
   */
  private WorkflowHost mWorkflowHost;

  protected abstract void completeFlow();

  protected abstract void tryToAdvancePage(WorkflowPage currentPage, WorkflowPage candidatePage);

  /**
   * The listener is given separately. This flow can never change hosts, because setWorkflowHost
   * requires a MutableContextWrapper.
   */
  public WorkflowPagesFlow(Context context, String flowName, FlowEventsListener listener)
  {
    mWorkflowPages = new HashMap<>();
    mPageIds = new ArrayList<>();
    isReversingPage = false;

    mContext = context;

    mFlowName = flowName;
    mListener = listener;
  }

  /**
   * @param context
   *          A {@link MutableContextWrapper} context object, so we can let the
   *          underlying activity to change, thus preventing Context memory
   *          leak if the underlying activity is destroyed, but the context
   *          object is still used by other objects.
   * @param flowName
   * @param host
   *          An object implementing the {@link WorkflowHost} interface to be
   *          used as the {@link #mListener} object and through which reference
   *          to the hosting {@link Activity} object can be obtained.
   */
  public WorkflowPagesFlow(Context context, String flowName, WorkflowHost host)
  {
    // The wrapper lets setWorkflowHost swap the underlying activity later without rebuilding the
    // pages that hold this context.
    if (context instanceof MutableContextWrapper)
    {
      mContext = context;
    }
    else
    {
      throw new IllegalArgumentException("context must be an instance of " + MutableContextWrapper.class.getSimpleName());
    }

    mFlowName = flowName;

    mWorkflowHost = host;
    mListener = host;

    mWorkflowPages = new HashMap<>();
    mPageIds = new ArrayList<>();
    isReversingPage = false;
  }


  /**
   * @param context
   *          A context object implementing {@link FlowEventsListener}.
   * @param flowName
   */
  public WorkflowPagesFlow(Context context, String flowName)
  {
    mWorkflowPages = new HashMap<>();
    mPageIds = new ArrayList<>();
    isReversingPage = false;

    mContext = context;
    mFlowName = flowName;

    if (context instanceof FlowEventsListener)
    {
      mListener = (FlowEventsListener) context;
    }
    else
    {
      // If you see this error, then you probably pass in a Context object
      // that does not implement the FlowEventsListener interface.
      throw new IllegalArgumentException(
          "Context object here must implement the " + FlowEventsListener.class.getSimpleName() + " interface.");
    }
  }

  /**
   * Gets the current active page in the flow.
   *
   * @return
   */
  public WorkflowPage getCurrentPage()
  {
    return mCurrentPage;
  }

  /**
   * Gets ths host activity that this {@link WorkflowPagesFlow} object
   * currently uses.
   *
   * @return
   */
  public WorkflowHost getWorkflowHost()
  {
    return mWorkflowHost;
  }

  public boolean isReversing()
  {
    return isReversingPage;
  }

  /**
   * Sets the host activity that {@link WorkflowPagesFlow} currently uses.
   *
   * @param host
   */
  public void setWorkflowHost(WorkflowHost host)
  {
    // Passing the same host again does nothing. The host and listener are replaced before the
    // context check, so they have already changed if this throws.
    if (mWorkflowHost != host)
    {
      mWorkflowHost = host;
      mListener = host;
      Context context = mContext;

      if (context instanceof MutableContextWrapper)
      {
        ((MutableContextWrapper) context).setBaseContext(host.getHostActivity());

        // Every page, not just the current one, is moved to the new host so that pages shown later
        // use it too.
        for (WorkflowPage page : mWorkflowPages.values())
        {
          page.setWorkflowHost(host);
        }
      }
      else
      {
        throw new IllegalStateException("Context must be an instance of " + MutableContextWrapper.class.getSimpleName());
      }
    }
  }

  /**
   * Gets ths host activity that this {@link WorkflowPagesFlow} object
   * currently uses.
   *
   * @return
   */
  public WorkflowHost requireWorkflowHost()
  {
    if (mWorkflowHost == null)
    {
      throw new IllegalStateException("WorkflowPagesFlow " + this + " not attached to an activity/fragment.");
    }

    if ((mWorkflowHost instanceof Activity) && ((Activity) mWorkflowHost).isDestroyed())
    {
      throw new IllegalStateException("Hosting Activity " + mWorkflowHost + " is destroyed.");
    }

    if ((mWorkflowHost instanceof Fragment) && !((Fragment) mWorkflowHost).isAdded())
    {
      throw new IllegalStateException("Hosting Fragment " + mWorkflowHost + " is not attached.");
    }

    return mWorkflowHost;
  }

  /**
   * A callback used for the host activity to pass the {@link
   * Activity#onBackPressed()} callback to the flow object.
   *
   * @return
   */
  public boolean onBackPressed()
  {
    if (mCurrentPage != null)
    {
      return mCurrentPage.onBackPressed();
    }

    return false;
  }

  public boolean onOptionsItemSelected(MenuItem item)
  {
    if (mCurrentPage != null)
    {
      return mCurrentPage.onOptionsItemSelected(item);
    }

    return false;
  }

  // Backed by possible dynamic pages
  public boolean isLastPageInFlow()
  {
    // Requires a current page and at least one page ID. IDs are compared ignoring case.
    return mCurrentPage.getPageId().equalsIgnoreCase(mPageIds.get(mPageIds.size() - 1));
  }

  public boolean isFirstPageInFlow()
  {
    return mCurrentPage.getPageId().equalsIgnoreCase(mPageIds.get(0));
  }

  public boolean isSecondPageInFlow()
  {
    if (mPageIds.size() > 1)
    {
      return mCurrentPage.getPageId().equalsIgnoreCase(mPageIds.get(1));
    }
    else
    {
      return false;
    }
  }

  // Backed by possible dynamic pages
  public int getCurrentPageIndex()
  {
    // The lookup here is case sensitive and returns -1 when the current page's ID has been removed
    // from the list.
    return mPageIds.indexOf(mCurrentPage.getPageId());
  }

  public WorkflowPage getFirstPage()
  {
    return mWorkflowPages.get(mPageIds.get(0));
  }

  public int getNumberOfPagesInFlow()
  {
    return mPageIds.size();
  }

  protected WorkflowPage getNextPage()
  {

    WorkflowPage nextPage = null;

    if (mCurrentPage == null)
    {
      // No current page means the flow has not started yet, so the first page comes next.
      nextPage = mWorkflowPages.get(mPageIds.get(0));
    }
    else
    {
      if (isLastPageInFlow())
      {
        nextPage = null;
      }
      else
      {
        // If the current ID is missing, the index is -1, so this yields the first page.
        int nextPageIndex = getCurrentPageIndex() + 1;
        nextPage = mWorkflowPages.get(mPageIds.get(nextPageIndex));
      }
    }

    return nextPage;
  }

  private WorkflowPage getPreviousPage()
  {

    WorkflowPage prevPage = null;

    if (mCurrentPage == null)
    {
      // With no current page, going back also yields the first page.
      prevPage = mWorkflowPages.get(mPageIds.get(0));
    }
    else
    {
      int prevPageIndex = getCurrentPageIndex();
      if (prevPageIndex <= 0)
      {
        prevPage = null;
      }
      else
      {
        prevPage = mWorkflowPages.get(mPageIds.get(prevPageIndex - 1));
      }
    }

    return prevPage;
  }

  public ValidationResult isAllowedToAdvance()
  {
    if (mCurrentPage != null)
    {
      return mCurrentPage.validatePage();
    }

    return new ValidationResult();
  }

  public void advancePage()
  {
    WorkflowPage candidatePage = getNextPage();

    if (candidatePage != null)
    {
      // Cleared before tryToAdvancePage so the subclass can use isReversing to tell a forward move
      // from a backward one.
      isReversingPage = false;

      tryToAdvancePage(mCurrentPage, candidatePage);
    }
    else
    {
      // Flow that calls this method is done
      completeFlow();
    }
  }

  public void reversePage()
  {
    final WorkflowPage previousPage = getPreviousPage();

    // On the first page there is no previous page, so going back does nothing here.
    if (previousPage != null)
    {
      if (mCurrentPage.getShowCautionDialogueOnBackButtonTap())
      {
        // When confirmation is required, the page only changes if the user confirms. Dismissing
        // the dialog leaves the flow unchanged.
        mListener.displayContinueFlowDialog(mContext.getString(R.string.scheduling_dialog_title), mContext.getString(R.string.scheduling_cancel_and_return_msg), mContext.getString(R.string.scheduling_cancel_and_return_confirmation), true, new View.OnClickListener()
        {

          @Override
          public void onClick(View arg0)
          {
            doReversePage(previousPage);
          }
        }, null);
      }
      else
      {
        doReversePage(previousPage);
      }
    }
  }

  /**
   * The previous page was found before this runs, so removing the dynamic page's ID below does not
   * affect which page is shown next.
   */
  private void doReversePage(WorkflowPage previousPage)
  {
    mListener.onDoReversePage();
    mCurrentPage.cleanupOnBackButtonTap();

    isReversingPage = true;

    // Remove dynamic page
    String currentPageId = mCurrentPage.getPageId();
    if (mCurrentPage.isDynamic())
    {
      mWorkflowPages.remove(currentPageId);
      mPageIds.remove(currentPageId);
      Log.d("WorkflowPagesFlow", "***********  reversePage(): removed dynamic page");
    }

    // The page passed as current may already have been removed from the flow.
    tryToAdvancePage(mCurrentPage, previousPage);
  }

  public void removePage(String targetPageId)
  {
    mWorkflowPages.remove(targetPageId);
    mPageIds.remove(targetPageId);
  }

  public void startFlow()
  {
    // A flow that already has a current page, for example after its host was recreated, shows that
    // page again instead of restarting.
    if (mCurrentPage != null)
    {
      mListener.setPageView(mCurrentPage);
    }
    else
    {
      advancePage();
    }
  }

  public boolean isPageTypeInWorkflowPages(String pageType)
  {
    for (String key : mWorkflowPages.keySet())
    {
      WorkflowPage workflowPage = mWorkflowPages.get(key);

      if (workflowPage != null && workflowPage.equalsPageType(pageType))
      {
        return true;
      }
    }

    return false;
  }

  public void removeWorkflowPages(String pageType)
  {
    // The iterator allows removal while looping. Pages that are in the map but not in the ID list
    // are left untouched.
    Iterator<String> iterator = mPageIds.iterator();

    while (iterator.hasNext())
    {
      String obj = iterator.next();
      WorkflowPage workflowPage = mWorkflowPages.get(obj);

      if (workflowPage != null && workflowPage.equalsPageType(pageType))
      {
        iterator.remove();
        mWorkflowPages.remove(obj);
      }
    }
  }

  /**
   * Clean up the object and resources
   */
  public void onDestroy()
  {
  }
}
