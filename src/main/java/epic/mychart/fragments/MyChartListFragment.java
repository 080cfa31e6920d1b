package epic.mychart.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.ListFragment;

import epic.mychart.customactivities.MyChartActivity;

/**
 * MyChartListFragment provides the default look and feel for a MyChart list-based fragment.
 */
public abstract class MyChartListFragment extends ListFragment {
    private MyChartActivity activity;

    @Override
    public void onAttach(Activity newActivity) {
        super.onAttach(newActivity);
        this.activity = newActivity instanceof MyChartActivity ? (MyChartActivity) newActivity : null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps loaded data across configuration changes, so onStart can
        // display it instead of loading again.
        this.setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A layout id of 0 falls back to ListFragment's default layout.
        if (getLayoutID() != 0) {
            return inflater.inflate(getLayoutID(), container, false);
        }
        else {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
    }

    @Override
    public void onViewCreated(@NonNull View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        // A watermark is added only for a nonzero id and a ViewGroup root. FrameLayout and
        // RelativeLayout roots get params placing it at the bottom right; other groups get plain
        // wrap-content params.
        if (getWatermarkID() != 0 && root instanceof ViewGroup) {
            ViewGroup rootViewGroup = (ViewGroup)root;
            ViewGroup.LayoutParams params;

            if (rootViewGroup instanceof FrameLayout) {
                params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.BOTTOM | Gravity.RIGHT);
            }
            else if (rootViewGroup instanceof RelativeLayout) {
                params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                ((RelativeLayout.LayoutParams)params).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                ((RelativeLayout.LayoutParams)params).addRule(RelativeLayout.ALIGN_RIGHT);
            }
            else {
                params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            final View list = root.findViewById(android.R.id.list);
            final ImageView watermark = new ImageView(root.getContext());
            watermark.setImageResource(getWatermarkID());
            // The watermark goes right after the list so it draws above it. If there is no list
            // child, indexOfChild gives -1 and position 0 puts it first, beneath everything.
            final int position = rootViewGroup.indexOfChild(list) + 1;
            rootViewGroup.addView(watermark, position, params);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The basic layout is set up on every start. Data is loaded only when not ready; otherwise
        // the retained data is displayed without a new request.
        setupBasicLayout();
        if (!isDataReady()) {
            doLoad();
        } else {
            displayData();
        }
    }

    /**
     * Gets the ID for the standardized watermark display for this list view.
     * @return A drawable ID.
     */
    @DrawableRes
    protected abstract int getWatermarkID();

    /**
     * Gets the resource ID of the layout to be inflated for this fragment
     * @return A layout ID.
     */
    @LayoutRes
    protected abstract int getLayoutID();

    /**
     * Gets whether or not the underlying data is ready to be displayed.
     *
     * @return Whether or not the underlying data is ready to be displayed.
     */
    protected abstract boolean isDataReady();


    /**
     * Method to set up basics of this fragment.
     */
    protected abstract void setupBasicLayout();

    /**
     * Method to load needed data for this fragment.
     */
    protected abstract void doLoad();

    /**
     * Method to display the loaded data
     */
    protected abstract void displayData();

    /**
     * Gets the activity of this fragment
     * @return The MyChartActivity that this fragment belongs to
     */
    public MyChartActivity getMyChartActivity(){ return this.activity; }
}
