/*
 * Fetches health advisories in the background, sorts them by status and shows them in a ListView,
 * hiding a loading panel once data is present. setupBasicLayout creates the loader, the adapter
 * and its backing items list, and it must run before displayData, because useList uses all three.
 * The fetched list is kept in the field list and handed back through the non-configuration hooks
 * across a configuration change; either path makes isDataReady true.
 */
package epic.mychart.healthadvisories;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.TitledMyChartActivity;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.customobjects.WPList;
import epic.mychart.general.CustomStrings;
import epic.mychart.utilities.WPAsyncListener;
import epic.mychart.utilities.WPAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** An activity to load and display health advisories. */
public class HealthAdvisoriesActivity extends TitledMyChartActivity
{
  private List<HealthAdvisory> list;
  private boolean isStateRestored;
  private boolean isDataLoaded;
  private ArrayList<HealthAdvisory> items;
  private HealthAdvisoryListAdapter adapter;
  private View loader;
  
  @Override
  public void doLoad()
  {
    WPAsyncTask<WPList<HealthAdvisory>> task = new WPAsyncTask<WPList<HealthAdvisory>>(this, new WPAsyncListener<WPList<HealthAdvisory>>()
    {
      
      @Override
      public void onTaskCompleted(WPList<HealthAdvisory> results)
      {
        list = results.getObjectList();
        // Sorts with HealthAdvisory.compareTo, which orders by descending status value, so Overdue
        // (20) comes before DueOn (15), DueSoon (10), NotDefined (5) and Satisfied (0).
        // Collections.sort is stable, so equal statuses keep server order.
        Collections.sort(list);
        
        isDataLoaded = true;
        displayData();
      }
      
      @Override
      public void onTaskFailed(WPCallInformation callInfo)
      {
        handleFailedTask(callInfo, true);
      }
    });
    
    task.setShowDialog(false);
    task.getList("healthAdvisory", null, HealthAdvisory.class, "HealthAdvisory");
  }
  
  @Override
  protected Object packNonConfigurationInstance()
  {
    return list;
  }
  
  @Override
  protected boolean unpackNonConfigurationInstance(Object obj)
  {
    list = (List<HealthAdvisory>) obj;
    if (list != null) isStateRestored = true;
    return isStateRestored;
  }

  @Override
  protected void packInstanceState(Bundle outState)
  {
    // Do nothing.
  }

  @Override
  protected void unpackInstanceState(Bundle savedInstanceState)
  {
    // Do nothing.
  }
  
  @Override
  protected void setupBasicLayout()
  {
    setTitle(CustomStrings.get(this, CustomStrings.StringType.HealthAdvisoriesTitle));

    LayoutInflater inflater = getLayoutInflater(); 
    // Because a parent is passed, the loading layout is attached to the root view and inflate
    // returns that root, so the container is looked up beneath it.
    View layout = inflater.inflate(R.layout.loadingdialog, (ViewGroup) findViewById(R.id.HealthAdvisories_Root)); 
    loader = layout.findViewById(R.id.Loading_Container);
    
    setupList();
  }
  
  @Override
  protected void displayData()
  {
    useList();
  }
  
  @Override
  protected boolean isDataDisplayed()
  {
    return false;
  }
  
  @Override
  protected boolean isDataReady()
  {
    return isStateRestored || isDataLoaded;
  }
  
  private void useList()
  {
    // The adapter holds this same list object, so it is cleared and refilled in place rather than
    // replaced, and the ListView only redraws after notifyDataSetChanged.
    this.items.clear();
    this.items.addAll(list);
    
    loader.setVisibility(View.GONE);
    findViewById(R.id.HealthAdvisories_Parent).setVisibility(View.VISIBLE);
    
    adapter.notifyDataSetChanged();
  }
  
  private void setupList()
  {
    items = new ArrayList<HealthAdvisory>(0);
    adapter = new HealthAdvisoryListAdapter(this, items);
    ListView list = (ListView)findViewById(R.id.HealthAdvisories_AdvisoriesList);
    list.setEmptyView(findViewById(R.id.HealthAdvisories_EmptyView));
    list.setAdapter(adapter);
  }
  
  @Override
  protected int layoutID()
  {
    return R.layout.healthadvisories;
  }
}
