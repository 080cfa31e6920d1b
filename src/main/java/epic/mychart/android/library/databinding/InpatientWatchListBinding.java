/*
 * Declares the binding for the inpatient watch list layout: the five views it exposes and the
 * static ways to get an instance. Every inflate overload ends in ViewDataBinding.inflateInternal
 * with R.layout.inpatient_watch_list, and bind goes through ViewDataBinding.bind with the same
 * layout id, so the concrete object comes from the data-binding mapper. The overloads without a
 * component use DataBindingUtil.getDefaultComponent().
 */
package epic.mychart.android.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import epic.mychart.android.library.R;
import epic.mychart.customviews.WPAnimatedTextView;

public abstract class InpatientWatchListBinding extends ViewDataBinding {
  @NonNull
  public final View dividerView;

  @NonNull
  public final FrameLayout navLayout;

  @NonNull
  public final SearchView searchview;

  @NonNull
  public final WPAnimatedTextView topMsgTextview;

  @NonNull
  public final ListView watchlist;

  /**
   * _localFieldCount is how many observable fields the subclass tracks, and the implementation
   * passes 0; the views are stored as given, in this parameter order.
   */
  protected InpatientWatchListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View dividerView, FrameLayout navLayout, SearchView searchview,
      WPAnimatedTextView topMsgTextview, ListView watchlist) {
    super(_bindingComponent, _root, _localFieldCount);
    this.dividerView = dividerView;
    this.navLayout = navLayout;
    this.searchview = searchview;
    this.topMsgTextview = topMsgTextview;
    this.watchlist = watchlist;
  }

  @NonNull
  public static InpatientWatchListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // When attachToRoot is true the inflated layout is added to root; when it is false, root only
    // supplies layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static InpatientWatchListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return ViewDataBinding.<InpatientWatchListBinding>inflateInternal(inflater, R.layout.inpatient_watch_list, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static InpatientWatchListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static InpatientWatchListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // Inflates with no parent and without attaching, so the caller must add the root view itself.
    return ViewDataBinding.<InpatientWatchListBinding>inflateInternal(inflater, R.layout.inpatient_watch_list, null, false, bindingComponent);
  }

  public static InpatientWatchListBinding bind(@NonNull View view) {
    // view must be the root of an inflated inpatient_watch_list layout that still carries its
    // layout tag; a missing or different tag makes the mapper throw.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static InpatientWatchListBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    // The cast holds because the mapper builds an InpatientWatchListBindingImpl for this layout
    // id.
    return (InpatientWatchListBinding)bind(bindingComponent, view, R.layout.inpatient_watch_list);
  }
}
