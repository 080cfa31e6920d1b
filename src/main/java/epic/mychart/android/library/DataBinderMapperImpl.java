/*
 * Maps this library's two data-binding layouts to their binding classes. getDataBinder first turns
 * a layout resource id into a small local number through INTERNAL_LAYOUT_ID_LOOKUP, then checks
 * the root view's tag against the expected tag string before building the matching binding.
 * getLayoutId works the other way, from a tag string to the resource id. Unknown layouts give null
 * or 0, and collectDependencies supplies one further mapper from the base adapters library.
 */
package epic.mychart.android.library;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import epic.mychart.android.library.databinding.InpatientWatchListBindingImpl;
import epic.mychart.android.library.databinding.InpatientWatchlistRowBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local numbers start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 means
   * the layout is not one of these.
   */
  private static final int LAYOUT_INPATIENTWATCHLIST = 1;

  private static final int LAYOUT_INPATIENTWATCHLISTROW = 2;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(epic.mychart.android.library.R.layout.inpatient_watch_list, LAYOUT_INPATIENTWATCHLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(epic.mychart.android.library.R.layout.inpatient_watchlist_row, LAYOUT_INPATIENTWATCHLISTROW);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Example: the id of R.layout.inpatient_watch_list maps to 1 and reaches the first case, while
    // an id from another module maps to 0 and falls through to null.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A known layout whose root view has no tag fails outright instead of returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_INPATIENTWATCHLIST: {
          // The tag must match exactly, including the _0 suffix; calling equals on the constant
          // also turns a tag that is not a string into false, which leads to the exception below.
          if ("layout/inpatient_watch_list_0".equals(tag)) {
            return new InpatientWatchListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for inpatient_watch_list is invalid. Received: " + tag);
        }
        case  LAYOUT_INPATIENTWATCHLISTROW: {
          if ("layout/inpatient_watchlist_row_0".equals(tag)) {
            return new InpatientWatchlistRowBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for inpatient_watchlist_row is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array gives null before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // For a known layout this only checks that the first view has a tag; in every case the method
    // returns null.
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // A tag that is not a key, such as one ending in _1 instead of _0, gives 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Returns null for any id other than BR._all, the only key stored.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Nested holder classes, so each map is built only when its class is first used.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(BR._all, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);

    static {
      sKeys.put("layout/inpatient_watch_list_0", epic.mychart.android.library.R.layout.inpatient_watch_list);
      sKeys.put("layout/inpatient_watchlist_row_0", epic.mychart.android.library.R.layout.inpatient_watchlist_row);
    }
  }
}
