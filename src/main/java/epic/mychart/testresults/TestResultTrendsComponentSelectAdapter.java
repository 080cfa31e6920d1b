/*
 * Backs a checkbox list of component names with an extra first row that selects all of them. Row 0
 * is the all row and row n shows name n-1; getView checks each box from the selection list,
 * processComponentSelection toggles it, and getSelectedComponentNames exposes the result.
 */
package epic.mychart.testresults;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import epic.mychart.android.library.R;

import java.util.ArrayList;

public class TestResultTrendsComponentSelectAdapter extends BaseAdapter
{
  private Context mContext;
  private LayoutInflater inflater;
  ArrayList<String> mAllComponentNames = new ArrayList<>();
  ArrayList<String> mSelectedComponentNames = new ArrayList<>();

  /**
   * Both lists are copied, so toggles change only the adapter's selection until a caller reads it
   * back.
   */
  public TestResultTrendsComponentSelectAdapter(Context context, ArrayList<String> allComponents, ArrayList<String> selectedComponent)
  {
    mContext = context;
    mAllComponentNames.addAll(allComponents);
    mSelectedComponentNames.addAll(selectedComponent);
    inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public int getCount()
  {
    // One more than the names for the all row; with three names, rows 0 to 3.
    return mAllComponentNames.size() + 1;
  }

  @Override
  public Object getItem(int position)
  {
    // Shifted by one for the all row; here only rows 1 and up call it.
    return mAllComponentNames.get(position - 1);
  }

  @Override
  public long getItemId(int position)
  {
    return position - 1;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    View rowView;
    if (convertView == null)
    {
      rowView = inflater.inflate(R.layout.schedule_timeslots_filter_provider_row, parent, false);

    }
    else
    {
      rowView = convertView;
    }

    TextView contentView = (TextView) rowView.findViewById(R.id.listitem_content);
    CheckBox selectButton = (CheckBox) rowView.findViewById(R.id.select_button);

    if (position == 0)
    {
      contentView.setText(mContext.getString(R.string.testresult_trends_all_components));
      // The all box is checked when the counts match, e.g. 3 of 3 selected.
      if (mSelectedComponentNames.size() == (mAllComponentNames.size()))
      {
        selectButton.setChecked(true);
      }
      else
      {
        selectButton.setChecked(false);
      }
    }
    else
    {
      String componentName = (String) getItem(position);
      contentView.setText(componentName);
      if (mSelectedComponentNames.contains(componentName))
      {
        selectButton.setChecked(true);
      }
      else
      {
        selectButton.setChecked(false);
      }
    }


    return rowView;
  }

  public void processComponentSelection(int position)
  {
    // Toggle item selection
    if (position == 0)
    {
      // Row 0 selects every name unless all are already selected, in which case it clears the
      // selection: 2 of 3 becomes 3 of 3, and a second tap gives 0.
      if (mSelectedComponentNames.size() != (mAllComponentNames.size()))
      {
        mSelectedComponentNames.clear();
        mSelectedComponentNames.addAll(mAllComponentNames);
      }
      else
      {
        mSelectedComponentNames.clear();
      }
    }
    else
    {
      String name = (String) getItem(position);
      if (mSelectedComponentNames.contains(name))
      {
        mSelectedComponentNames.remove(name);
      }
      else
      {
        mSelectedComponentNames.add(name);
      }
    }
  }

  /**
   * Returns the live list, not a copy, so later toggles change what a holder of it sees.
   */
  public ArrayList<String> getSelectedComponentNames(){
    return mSelectedComponentNames;
  }
}
