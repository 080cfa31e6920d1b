package org.lanvedor.myhealth.workflowframework;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import epic.mychart.android.library.R;

import java.util.ArrayList;

import org.lanvedor.myhealth.SHCCustomFont;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.scheduling.ScheduleAppointmentPagesFlow;
import org.taltara.myhealth.orionapi.model.echeckin.OrionECheckinStatus;

/**
 * Base view for one step of a workflow. It inflates a shared frame and hosts the page content in
 * its inner container. It also reports completion through a PageStateChangeListener.
 */
public abstract class WorkflowPage extends LinearLayout
{
  public enum PageState
  {
    Incomplete, Complete, None
  }

  protected String mBottomButtonTitle;
  protected String mNavigationTitle;

  private ViewGroup mContainerLayout;
  private PageStateChangeListener mPageStateChangeListener;
  private PageState mPageState;
  private boolean mIsDynamic;
  private boolean mShowCautionDialogueOnBackButtonTap = false;
  private boolean mCanContinue = true;

  protected String mPageType;
  protected ScrollView mScrollviewContainer;
  protected ArrayList<View> mPageInputFields;
  protected SetupLayoutListener mLayoutListener;

  /**
   * The ID of the page. Must be unique.
   */
  protected String mPageId;

  /**
   * The reference of the host activity that {@link WorkflowPagesFlow}
   * currently uses.
   */
  private WorkflowHost mWorkflowHost;

  /**
   * Callback for the page to notify that its state changed.
   */
  public interface PageStateChangeListener
  {
    void OnPageStateChanged(boolean isComplete);

    void SetNavigationButtonVisibility(boolean visible);
  }

  /**
   * The caller supplies the listener directly, so the context need not implement it.
   */
  public WorkflowPage(PageStateChangeListener pageStateChangeListener, Context context)
  {
    super(context);
    init(context);

    mPageStateChangeListener = pageStateChangeListener;
  }

  /**
   * This constructor needs a context that is itself the listener, and throws otherwise.
   */
  public WorkflowPage(Context context)
  {
    super(context);
    init(context);

    if (context instanceof PageStateChangeListener)
    {
      mPageStateChangeListener = (PageStateChangeListener) context;
    }
    else
    {
      // If you see this error, then you probably pass in a Context object
      // that does not implement the PageStateChangeListener interface.
      throw new IllegalArgumentException(
          "Context object here must implement the " + PageStateChangeListener.class.getSimpleName() + " interface.");
    }
  }


  /**
   * The host serves both as the host and as the state listener, so both fields move together if
   * the host changes.
   */
  public WorkflowPage(Context context, String pageId, WorkflowHost workflowHost)
  {
    super(context);
    init(context);
    mPageId = pageId;
    mWorkflowHost = workflowHost;
    mPageStateChangeListener = workflowHost;
  }

  /**
   * Every constructor runs this first, because the container and scroll view fields stay null
   * until the layout is inflated into this view.
   */
  private void init(Context context)
  {
    LayoutInflater.from(context).inflate(R.layout.workflow_page, this);
    mContainerLayout = (ViewGroup) this.findViewById(R.id.workflow_page_container);
    mScrollviewContainer = (ScrollView) this.findViewById(R.id.scrollview_page_container);

    mIsDynamic = false;
    mPageState = PageState.None;
  }

  /**
   * Sets the reference of the host activity that {@link WorkflowPagesFlow}
   * currently uses.
   *
   * @param host
   */
  final void setWorkflowHost(WorkflowHost host)
  {
    // Called by the flow when the hosting activity or fragment is replaced. setPageView runs again
    // so subclasses can rebuild content against the new host.
    mWorkflowHost = host;
    mPageStateChangeListener = host;
    setPageView();
  }

  /**
   * Gets ths host activity that {@link WorkflowPagesFlow} currently uses.
   *
   * @return
   */
  public WorkflowHost requireWorkflowHost()
  {
    // Throws unless a host is set and that host is still usable: an Activity host must not be
    // destroyed, and a Fragment host must be added.
    if (mWorkflowHost == null)
    {
      throw new IllegalStateException("WorkflowPage " + this + " not attached to an activity/fragment.");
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

  public boolean equalsPageType(ScheduleAppointmentPagesFlow.ScheduleAppointmentStep pageType)
  {
    // The match ignores case. A page with no type never matches.
    return ((mPageType != null) && mPageType.equalsIgnoreCase(pageType.toString()));
  }

  public boolean equalsPageType(OrionECheckinStatus.CheckinSteps pageType)
  {
    return ((mPageType != null) && mPageType.equalsIgnoreCase(pageType.geteCheckInStepID()));
  }

  public boolean equalsPageType(String pageType)
  {
    return ((mPageType != null) && mPageType.equalsIgnoreCase(pageType));
  }

  public void setPageState(PageState pageState)
  {
    // While continuing is blocked, the stored state is left unchanged and the listener is always
    // told the page is incomplete.
    if (mCanContinue)
    {
      mPageState = pageState;

      if (mPageStateChangeListener != null)
      {
        mPageStateChangeListener.OnPageStateChanged(pageState == PageState.Complete);
      }
    }
    else
    {
      if (mPageStateChangeListener != null)
      {
        mPageStateChangeListener.OnPageStateChanged(false);
      }
    }
  }

  public void setNavigationButtonVisibility(boolean visibility)
  {
    if (mPageStateChangeListener != null)
    {
      mPageStateChangeListener.SetNavigationButtonVisibility(visibility);
    }
  }

  protected void setPageView()
  {
  }

  /**
   * Must run before validatePage or refreshAllInputFields, because they use the field list created
   * here. Replacing the content also rebuilds that list.
   */
  public void setContentView(View contentView)
  {
    mContainerLayout.removeAllViews();
    mContainerLayout.addView(contentView);

    // RefreshAllInputFields
    mPageInputFields = new ArrayList<View>();
    getAllInputFields(mContainerLayout);
  }

  public void setViewVisibility(boolean visible)
  {
    if (visible)
    {
      mContainerLayout.setVisibility(VISIBLE);
    }
    else
    {
      mContainerLayout.setVisibility(GONE);
    }
  }

  protected void disableScrollOnTouch()
  {
    mScrollviewContainer.requestDisallowInterceptTouchEvent(true);
  }

  protected void scrollToTop()
  {
    mScrollviewContainer.scrollTo(0, 0);
  }

  protected void showSingleChoiceDialog(final TextView textView, String title, final String[] choices)
  {
    final SHCMessageDialog scheduleConfirmDialog =
        new SHCMessageDialog.Builder(getContext()).setTitle(title).showTitleImage(false)
            .setDialogType(SHCMessageDialog.DialogType.Confirm).create();

    // The adapter is built from the same array, so a clicked row index indexes choices directly.
    ArrayAdapter<CharSequence> adapter =
        new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, choices);
    ListView listView = scheduleConfirmDialog.getListItemView();
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View arg1, int itemIndex, long arg3)
      {
        scheduleConfirmDialog.dismiss();

        textView.setText(choices[itemIndex]);
      }
    });

    scheduleConfirmDialog.showWindow(mContainerLayout);
  }

  protected void showMultipleChoiceDialog(final EditText textField, String title, String message, final String[] choices,
      String selectedChoicesText)
  {
    SHCMessageDialog.Builder builder = new SHCMessageDialog.Builder(getContext()).setTitle(title).showTitleImage(false)
        .setDialogType(SHCMessageDialog.DialogType.MultipleChoice).showCloseButton(true);

    if (!TextUtils.isEmpty(message))
    {
      builder.setMessage(message);
    }

    final SHCMessageDialog scheduleConfirmDialog = builder.create();

    ArrayAdapter<CharSequence> adapter =
        new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_multiple_choice, choices);
    final ListView listView = scheduleConfirmDialog.getListItemView();
    listView.setAdapter(adapter);
    listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

    // Rows are pre-checked before the dismiss listener is attached, so earlier selections survive
    // when the dialog is reopened.
    setListViewSelectedChoices(listView, choices, selectedChoicesText);
    scheduleConfirmDialog.setOnDismissListener(new SHCMessageDialog.OnDismissListener()
    {
      @Override
      public void onDismiss()
      {
        StringBuilder choicesStringBuilder = new StringBuilder();
        // The array can hold entries for rows that were checked and then unchecked, so each value
        // is tested. Its keys are ascending, so the joined text follows list order, not click
        // order.
        SparseBooleanArray booleanArray = listView.getCheckedItemPositions();
        for (int i = 0; i < booleanArray.size(); i++)
        {
          boolean isChecked = booleanArray.valueAt(i);

          if (isChecked)
          {
            if (choicesStringBuilder.length() != 0)
            {
              // This separator must match the split in setListViewSelectedChoices, or saved text
              // will no longer re-check its rows.
              choicesStringBuilder.append(", ");
            }

            choicesStringBuilder.append(choices[booleanArray.keyAt(i)]);
          }
        }

        textField.setText(choicesStringBuilder.toString());
      }
    });

    scheduleConfirmDialog.showWindow(mContainerLayout);
  }

  /**
   * Highlights the ones in the list view who matches the given choices.
   *
   * @param listView
   * @param allChoices
   * @param selectedChoicesText
   *          The text shown in the EditText.
   */
  private void setListViewSelectedChoices(ListView listView, String[] allChoices, String selectedChoicesText)
  {
    // Restores checks from text joined with ", ". For example, "Fever, Cough" checks the rows
    // whose text equals "Fever" and "Cough". Pieces that match no choice are ignored.
    if (TextUtils.isEmpty(selectedChoicesText))
    {
      return;
    }

    String[] selectedChoices = selectedChoicesText.split(", ");
    for (int i = 0; i < allChoices.length; ++i)
    {
      for (String choice : selectedChoices)
      {
        if (choice.equals(allChoices[i]))
        {
          listView.setItemChecked(i, true);
        }
      }
    }
  }

  private SpannableString formattedString(CharSequence text)
  {
    SpannableString spanString = new SpannableString(text);
    spanString.setSpan(SHCCustomFont.fromString("sanspro_semibold", getContext()), 0, spanString.length(), 0x21);
    return spanString;
  }

  /**
   * Validates the page based on the data entered by users those are on that
   * page.
   *
   * @return A {@link ValidationResult} object with the validation result.
   */
  public ValidationResult validatePage()
  {
    ValidationResult rtnValue = new ValidationResult();

    // The cast assumes getRequiredInputFields returns only EditText views. Only each field's own
    // visibility is checked, and the loop stops at the first empty field.
    for (View editText : getRequiredInputFields())
    {
      if ((editText.getVisibility() == VISIBLE) && TextUtils.isEmpty(((EditText) editText).getText()))
      {
        rtnValue.mPassed = false;
        rtnValue.mErrorMessage = "All fields are required.";
        break;
      }
    }

    return rtnValue;
  }

  /**
   * Subclasses override this to narrow which fields are required. By default every EditText found
   * in the content is required.
   */
  protected ArrayList<View> getRequiredInputFields()
  {
    return mPageInputFields;
  }

  // Get list of ALL input edits on the page and hang on to it
  private void getAllInputFields(ViewGroup viewGroup)
  {
    // The search is depth first and in layout order. Nested groups are searched, and only EditText
    // leaves are collected.
    for (int i = 0; i < viewGroup.getChildCount(); i++)
    {
      View child = viewGroup.getChildAt(i);

      if (child instanceof ViewGroup)
      {
        getAllInputFields((ViewGroup) child);// Recurse
      }
      else if (child instanceof EditText)
      {
        mPageInputFields.add(child);
      }
    }
  }

  public void cleanupOnBackButtonTap()
  {
  }

  protected void refreshAllInputFields()
  {
    mPageInputFields.clear();
    getAllInputFields(mContainerLayout);
  }

  protected void setErrorStyle(EditText edit)
  {
    edit.setBackgroundResource(R.drawable.shc_inputfielderrorborder);
  }

  protected void setSuccessStyle(EditText edit)
  {
    edit.setBackgroundResource(R.drawable.shc_brightgray_border_white_bg_no_rounding);
  }

  /**
   * Returns the action title for the bottom button.
   *
   * @return
   */
  public String getBottomButtonTitle()
  {
    return mBottomButtonTitle;
  }

  /**
   * Returns the navigation title for the page.
   *
   * @return
   */
  public String getNavigationTitle()
  {
    return mNavigationTitle;
  }

  /**
   * Gets the container {@link ViewGroup} of the page.
   *
   * @return the container {@link ViewGroup} of the page.
   */
  public ViewGroup getPageContainerLayout()
  {
    return mContainerLayout;
  }

  /**
   * Gets the pageId of the page.
   *
   * @return the pageId of the page.
   */
  public String getPageId()
  {
    return mPageId;
  }

  public String getPageType()
  {
    return mPageType;
  }

  public boolean getShowCautionDialogueOnBackButtonTap()
  {
    return mShowCautionDialogueOnBackButtonTap;
  }

  public WorkflowHost getWorkflowHost()
  {
    return mWorkflowHost;
  }

  public boolean isDynamic()
  {
    return mIsDynamic;
  }

  /**
   * A callback for the host activity to pass to notify that the
   * {@link Activity#onBackPressed()} was called. Derived classes should
   * override this method to handle the actual logic of navigating back.
   *
   * @return If this method returns true, it indicates that the back event was
   *         handled while false means otherwise. If false, the host activity
   *         should invoke the default behavior to handle the back event.
   */
  public boolean onBackPressed()
  {
    // Current implementation does nothing and lets the host activity handle
    // the default action of the onBackPressed() event.
    return false;
  }

  /**
   * A callback for the host activity to pass to notify that a menu item was
   * selected.
   *
   * @see {@link Activity#onOptionsItemSelected(MenuItem)}
   * @param item
   * @return If this method returns true, it means returning true to the
   *         activity's onOptionsItemSelect method.
   */
  public boolean onOptionsItemSelected(MenuItem item)
  {
    return false;
  }

  public void setCanContinue(boolean canContinue)
  {
    mCanContinue = canContinue;
  }

  public void setDynamicType(boolean isDynamic)
  {
    mIsDynamic = isDynamic;
  }

  public void setSetupLayoutListener(SetupLayoutListener setupLayoutListener)
  {
    mLayoutListener = setupLayoutListener;
  }

  public void setShowCautionDialogueOnBackButtonTap(boolean showCautionDialogueOnBackButtonTap)
  {
    mShowCautionDialogueOnBackButtonTap = showCautionDialogueOnBackButtonTap;
  }

}
