package epic.mychart.springboard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import epic.mychart.android.library.R;
import epic.mychart.utilities.WPAndroidAPI;
import epic.mychart.utilities.WPUI;

import java.util.ArrayList;
import java.util.List;

/**
 * WPColorDialogFragment is a dialog fragment which displays some number of colors defined in the
 * branding possibilities.
 */
public class WPColorDialogFragment
        extends DialogFragment
{
    /** Holds the parent which will be informed of color clicks. */
    private WPColorClickListener listener;

    /**
     * Retained across activity re-creation. onAttach then points the listener at the new activity.
     */
    public WPColorDialogFragment()
    {
        setRetainInstance(true);
    }

    /**
     * Create the actual dialog.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Context context = getActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.main_selectcolor);
        builder.setView(createContentView(context));

        return builder.create();
    }

    /**
     * The host activity must implement WPColorClickListener. Otherwise attaching throws a
     * ClassCastException that names the activity.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        try
        {
            // Set the parent.
            listener = (WPColorClickListener) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " does not implement " +
                    WPColorClickListener.class.getName());
        }
    }


    /** Listener which will implement the callback for color clicks. */
    public interface WPColorClickListener
    {
        /**
         * Called when the user clicks a given color.
         *
         * @param index The index of the color clicked.
         */
        void onColorClick(int index);
    }


    /**
     * Creates a grid view which contains a list of square views of the available colors.
     *
     * @param context The current context used for inflation.
     *
     * @return A view that contains the updated color list.
     */
    public View createContentView(Context context)
    {
        // Create and set up the grid view.
        final GridView view = new GridView(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        view.setLayoutParams(params);

        // Set the various parameters of the grid view.
        float padding = getResources().getDimension(R.dimen.wp_general_mintouchablepadding);
        // Adding 0.5f rounds to the nearest pixel instead of truncating, for example 47.6 becomes
        // 48 rather than 47.
        float width = getResources().getDimension(R.dimen.wp_general_mintouchable);
        int paddingInt = (int)(padding + 0.5f);

        view.setColumnWidth((int)(width + 0.5f));
        // AUTO_FIT places as many columns of the rounded width as the grid's width allows.
        view.setNumColumns(GridView.AUTO_FIT);
        view.setHorizontalSpacing(paddingInt);
        view.setVerticalSpacing(paddingInt);
        view.setPadding(paddingInt, paddingInt, paddingInt, paddingInt);

        // Get the number of colors that should be shown.
        TypedArray colorArray = WPUI.getColorArray(context, WPUI.UserColorEnum.NORMAL);
        int numColors = getResources().getInteger(R.integer.Branding_NumberOfColors);
        // A configured count of zero or less falls back to 7.
        numColors = numColors <= 0 ? 7 : numColors;

        // Get the list of active colors.
        List<Integer> colorList = new ArrayList<>(numColors);
        // Transparent or undefined entries are skipped, so later colors move up. If entry 2 is
        // transparent, entry 3 shows at position 2, and onColorClick receives the grid position,
        // not the array index.
        for (int index = 0; index < numColors; index++)
        {
            int color = colorArray.getColor(index, Color.TRANSPARENT);
            if (color != Color.TRANSPARENT)
            {
                colorList.add(color);
            }
        }

        // Create the adapter responsible for displaying the color list.
        ArrayAdapter<Integer> adapter = new ArrayAdapter<Integer>(context, 0, colorList)
        {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent)
            {
                Context context = parent.getContext();
                // Inflate a color view if needed.
                if (convertView == null)
                {
                    convertView = LayoutInflater.from(context)
                            .inflate(R.layout.wp_colorsquare, parent, false);
                }

                // Get the icon as a drawable.
                Drawable drawable = WPAndroidAPI.getDrawable(context, R.drawable.wp_portraitcolor);
                // mutate keeps the color changes below from reaching other drawables loaded from
                // the same resource.
                drawable.mutate();

                // Get the current color in a variety of different forms.
                int baseColor = getItem(position);
                int highlightColor = WPUI.convertColor(context, baseColor, WPUI.UserColorEnum.HIGHLIGHT);

                // Update the color of the icon.
                if (drawable instanceof GradientDrawable)
                {
                    GradientDrawable vector = (GradientDrawable) drawable;
                    vector.setColor(baseColor);
                    vector.setStroke((int) WPUI.dpToPx(context, 2), highlightColor);
                }
                else
                {
                    drawable.setColorFilter(baseColor, PorterDuff.Mode.MULTIPLY);
                }

                WPAndroidAPI.setBackground(convertView, drawable);

                // Initialize the events.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        // The listener stays null until onAttach runs.
                        if (listener != null)
                        {
                            listener.onColorClick(position);
                        }
                    }
                });

                return convertView;
            }
        };

        view.setAdapter(adapter);

        return view;
    }
}
