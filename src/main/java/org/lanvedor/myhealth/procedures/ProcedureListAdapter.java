/*
 * Binds procedure cases to list rows, with each adapter instance showing past, future or
 * in-progress procedures according to its ProcedureType. Each row's holder looks up its views and,
 * on bind, fills the name, date and provider lines from the case data. Past and future rows share
 * a plain look and differ only in the date prefix. In-progress rows show the latest status event
 * in mixed fonts, plus an illustration, extra padding and a bordered background. Cases with
 * several procedures show a count and a combined list of distinct provider names, and row ids come
 * from the case's surgery CSN.
 */
package org.lanvedor.myhealth.procedures;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.customadapters.ListItemAdapter;
import epic.mychart.customadapters.SectionsAdapter;
import epic.mychart.utilities.WPDate;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.lanvedor.myhealth.SHCCustomFont;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.model.procedures.OrionProcedureCaseData;
import org.taltara.myhealth.orionapi.model.procedures.OrionProcedureNameProvider;
import org.taltara.myhealth.orionapi.model.procedures.OrionSurgeryStatusEvent;

public class ProcedureListAdapter extends ListItemAdapter<ProcedureListItemData>
  implements SectionsAdapter.ISingleSectionHeader
{

  private static final String PREFIX_PAST_PROCEDURE_DATE = "Completed on ";
  private static final String PREFIX_FUTURE_PROCEDURE_DATE = "Scheduled for ";

  /**
   * Fixed at construction, so every row bound by this adapter takes the same branch in setData.
   */
  private ProcedureType mType;
  /**
   * The same list handed to the superclass; setData compares row positions against its size.
   */
  private List<ProcedureListItemData> mProcedureListData;

  public ProcedureListAdapter(Context context,
                           int aResource,
                           List<ProcedureListItemData> listProcedures,
                           ProcedureType type)
  {
    super(context, aResource, listProcedures);
    mProcedureListData = listProcedures;
    mType = type;
  }

  @Override
  protected Object getHolder(View v)
  {
    // Reuses a holder stored in the view's tag; when there is none, a new holder is built, which
    // looks up the child views.
    ProcedureItemViewHolder holder = (ProcedureItemViewHolder) v.getTag();
    if (holder == null)
    {
      holder = new ProcedureItemViewHolder(v);
    }
    ;
    return holder;
  }

  @Override
  public long getItemId(int position)
  {
    String surgCsn = null;
    // Equal CSN strings give equal ids, so a row keeps its id when the list is rebuilt with the
    // same case.
    surgCsn = items.get(position).getCaseData().getSurgCsn();

    return surgCsn.hashCode();
  }

  @Override
  public SectionsAdapter.ItemViewHolder getViewHolder(View v)
  {
    return new ProcedureItemViewHolder(v);
  }

  private class ProcedureItemViewHolder
    extends SectionsAdapter.ItemViewHolder
  {
    public TextView procedureName;
    public TextView date;
    public TextView providerName;
    public ImageView illustration;
    public ViewGroup layout;
    public View divider;

    public ProcedureItemViewHolder(View view)
    {
      super(view);

      illustration = view.findViewById(R.id.in_progress_illustration);
      procedureName = view.findViewById(R.id.ListItem_Procedure);
      date = view.findViewById(R.id.ListItem_Date);
      providerName = view.findViewById(R.id.ListItem_Provider);
      layout = view.findViewById(R.id.list_item_layout);
      divider = view.findViewById(R.id.divider);
    }

    @Override
    public void onBindData(Object item, int position)
    {
      ProcedureListItemData procedureData = (ProcedureListItemData) item;
      setData(procedureData, position);
    }

    private void setData(ProcedureListItemData data, int position)
    {
      if (mType == ProcedureType.IN_PROGRESS)
      {
        setDataForInProgressProcedure(data);
      }
      else
      {
        OrionProcedureCaseData caseData = data.getCaseData();

        // More than one procedure shows a count and the combined provider names; for example,
        // three procedures by two providers show "Multiple Procedures (3)" and "A & B".
        if(caseData.getProceduresList().length > 1){
          procedureName.setText("Multiple Procedures ("+caseData.getProceduresList().length+")");
          providerName.setText(getProviderNames(caseData.getProceduresList()));
        }else{
          // Otherwise only element 0 is read, so the case must list at least one procedure.
          procedureName.setText(caseData.getProceduresList()[0].getProcedureName());
          providerName.setText(caseData.getProceduresList()[0].getProviderName());
        }

        // Only PAST gets "Completed on"; FUTURE, the only other type that reaches this branch,
        // gets "Scheduled for".
        if (mType == ProcedureType.PAST)
        {
          date.setText(PREFIX_PAST_PROCEDURE_DATE + caseData.getDate());
        }
        else
        {
          date.setText(PREFIX_FUTURE_PROCEDURE_DATE + caseData.getDate());
        }

        // The illustration and background are set on every bind, so a reused row always shows the
        // plain look.
        illustration.setVisibility(View.GONE);
        layout.setBackgroundColor(getContext().getColor(R.color.Transparent));

        // The divider is hidden only when position equals the list size, for example position 3 of
        // a three-item list; every other position shows it.
        if(position == mProcedureListData.size()){
          divider.setVisibility(View.GONE);
        }else{
          divider.setVisibility(View.VISIBLE);
        }
      }
    }

    private void setDataForInProgressProcedure(ProcedureListItemData data)
    {
      OrionProcedureCaseData caseData = data.getCaseData();
      // Status events are taken in list order, and the last one is treated as the current status.
      ArrayList<OrionSurgeryStatusEvent> statusEvents = data.getStatusData();

      if(caseData.getProceduresList().length > 1){
        procedureName.setText("Multiple Procedures ("+caseData.getProceduresList().length+")");
      }else{
        procedureName.setText(caseData.getProceduresList()[0].getProcedureName());
      }

      if (!statusEvents.isEmpty())
      {
        OrionSurgeryStatusEvent currentStatus = statusEvents.get(statusEvents.size() - 1);

        Typeface regularFont = SHCCustomFont.fromString("sanspro_regular", getContext());
        Typeface boldFont = SHCCustomFont.fromString("sanspro_semibold", getContext());

        // Bold "Status: " is followed by the regular-weight event name in one text; "Status: " is
        // 8 characters, so the bold span covers 0 to 8 and the name starts at index 8.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("Status: ");
        builder.setSpan(new SHCMiscUtilities.CustomTypefaceSpan(boldFont),
                        0,
                        builder.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Captured before appending, so the regular span covers only the event name;
        // EXCLUSIVE_EXCLUSIVE keeps either span from growing over text added at its edges.
        int startIndex = builder.length();
        builder.append(currentStatus.getEventName());
        builder.setSpan(new SHCMiscUtilities.CustomTypefaceSpan(regularFont),
                        startIndex,
                        builder.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        date.setText(builder);

        // getTimeIn is treated as epoch milliseconds and formatted as a time of day in the
        // device's default time zone.
        String timeUpdated = WPDate.DateToString(getContext(),
                                                 new Date(currentStatus.getTimeIn()),
                                                 WPDate.DateFormatType.TIME,
                                                 TimeZone.getDefault());

        providerName.setText("Updated at " + timeUpdated);
      }
      else
      {
        // Status hasn't been updated yet.
        if(caseData.getProceduresList().length > 1){
          providerName.setText(getProviderNames(caseData.getProceduresList()));
        }else{
          providerName.setText(caseData.getProceduresList()[0].getProviderName());
        }

        date.setText(PREFIX_FUTURE_PROCEDURE_DATE + caseData.getDate());
      }

      illustration.setVisibility(View.VISIBLE);
      // In-progress rows get 16dp left padding on all three texts and 16dp top padding on the
      // name; the other sides keep their current padding.
      procedureName.setPadding(SHCMiscUtilities.dpToPixels(16, getContext()),
                               SHCMiscUtilities.dpToPixels(16, getContext()),
                               procedureName.getPaddingRight(),
                               procedureName.getPaddingBottom());
      date.setPadding(SHCMiscUtilities.dpToPixels(16, getContext()),
                      date.getPaddingTop(),
                      date.getPaddingRight(),
                      date.getPaddingBottom());
      providerName.setPadding(SHCMiscUtilities.dpToPixels(16, getContext()),
                              providerName.getPaddingTop(),
                              providerName.getPaddingRight(),
                              providerName.getPaddingBottom());

      // The bordered background and hidden divider are applied on every bind of an in-progress
      // row.
      layout.setBackgroundResource(R.drawable.shc_border_brightgray);
      divider.setVisibility(View.GONE);
    }

    /**
     * Duplicates are dropped through the set, and the names join as "A", "A & B" or "A, B & C";
     * the set's iteration order decides which name comes first.
     */
    private String getProviderNames(OrionProcedureNameProvider[] procedures){
      Set<String> providerNames = new HashSet<>();
      StringBuilder add = new StringBuilder();
      int i=0;

      for(OrionProcedureNameProvider procedure : procedures){
        providerNames.add(procedure.getProviderName());
      }

      for(String provider : providerNames){
        add.append(provider);
        i++;

        // i counts the names appended so far: below n-1 a comma follows, at n-1 the ampersand, and
        // after the last name nothing. For n=3, i=1 adds ", ", i=2 adds " & " and i=3 adds
        // nothing.
        if(i <= providerNames.size()-2){
          add.append(", ");
        }else if(i == providerNames.size()-1){
          add.append(" & ");
        }
      }

      return add.toString();
    }
  }

  /**
   * Chooses the binding branch for the whole adapter; only IN_PROGRESS has its own layout.
   */
  public enum ProcedureType
  {
    PAST,
    FUTURE,
    IN_PROGRESS,
  }
}
