/*
 * Placeholder view with an icon, a title and a description, all three shown as text views, so the
 * icon is supplied as text. Every constructor inflates the same layout into the view and caches
 * the three views. setupView then fills them in one call.
 */
package org.lanvedor.myhealth.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;

public class EmptyStateView extends LinearLayout {

    /**
     * Bound in every constructor, so setupView works whichever constructor built the view.
     */
    TextView emptyStateIcon, emptyStateTitle, emptyStateDescription;

    public EmptyStateView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.empty_state_view, this);
        emptyStateIcon = findViewById(R.id.empty_state_image);
        emptyStateTitle = findViewById(R.id.empty_state_title);
        emptyStateDescription = findViewById(R.id.empty_state_description);
    }

    public EmptyStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.empty_state_view, this);
        emptyStateIcon = findViewById(R.id.empty_state_image);
        emptyStateTitle = findViewById(R.id.empty_state_title);
        emptyStateDescription = findViewById(R.id.empty_state_description);
    }

    public EmptyStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.empty_state_view, this);
        emptyStateIcon = findViewById(R.id.empty_state_image);
        emptyStateTitle = findViewById(R.id.empty_state_title);
        emptyStateDescription = findViewById(R.id.empty_state_description);
    }

    /**
     * Each text is set as given, with no empty check, so a view with empty text stays in the
     * layout.
     */
    public void setupView(String iconText, String titleText, String descriptionText) {
        emptyStateIcon.setText(iconText);
        emptyStateTitle.setText(titleText);
        emptyStateDescription.setText(descriptionText);
    }
}
