/*
 * Declares the binding for one inpatient watch list row: the selection icon and name views it
 * exposes and the static ways to get an instance. Every inflate overload ends in
 * ViewDataBinding.inflateInternal with R.layout.inpatient_watchlist_row, and bind goes through
 * ViewDataBinding.bind with the same id. The overloads without a component use
 * DataBindingUtil.getDefaultComponent().
 */
package epic.mychart.android.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import epic.mychart.android.library.R;
import epic.mychart.customviews.WPAnimatedTextView;

public abstract class InpatientWatchlistRowBinding extends ViewDataBinding {
  @NonNull
  public final ImageView selectionIcon;

  @NonNull
  public final WPAnimatedTextView testgroupName;

  /**
   * The implementation passes 0 for _localFieldCount; the two views are stored as given.
   */
  protected InpatientWatchlistRowBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView selectionIcon, WPAnimatedTextView testgroupName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.selectionIcon = selectionIcon;
    this.testgroupName = testgroupName;
  }

  @NonNull
  public static InpatientWatchlistRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // When attachToRoot is true the row is added to root; when it is false, root only supplies
    // layout parameters, which suits a list adapter that returns the row itself.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static InpatientWatchlistRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return ViewDataBinding.<InpatientWatchlistRowBinding>inflateInternal(inflater, R.layout.inpatient_watchlist_row, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static InpatientWatchlistRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static InpatientWatchlistRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // Inflates with no parent, so the row's root layout parameters are not resolved against any
    // container.
    return ViewDataBinding.<InpatientWatchlistRowBinding>inflateInternal(inflater, R.layout.inpatient_watchlist_row, null, false, bindingComponent);
  }

  public static InpatientWatchlistRowBinding bind(@NonNull View view) {
    // view must be a row root that still has its layout tag, or the mapper throws.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static InpatientWatchlistRowBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    return (InpatientWatchlistRowBinding)bind(bindingComponent, view, R.layout.inpatient_watchlist_row);
  }
}
