/*
 * A popup that shows a destination name, a close icon and a directions button, built from an
 * inflated layout. After construction, setUpLayout binds the data and click handlers and passes
 * user actions to a WayfindingConfirmationViewListener.
 */
package org.lanvedor.myhealth.maps.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;

public class WayfindingConfirmationView extends RelativeLayout {
    private Context context;
    private WayfindingConfirmationViewListener listener;

    public WayfindingConfirmationView(Context context) {
        this(context, null);
    }

    /**
     * Inflates the layout into this view itself, so the child views can be found with
     * findViewById.
     */
    public WayfindingConfirmationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.wayfinding_confirmation_view, this);
    }

    /**
     * The directions button is enabled and given a click handler only when a route exists;
     * otherwise the info text is shown.
     */
    public void setUpLayout(String destination, boolean isRouteAvailable) {
        ImageView closeIcon = (ImageView) findViewById(R.id.shc_popupClose);
        TextView destinationText = (TextView) findViewById(R.id.tv_destination);
        Button directionsButton = (Button) findViewById(R.id.btn_directions);
        TextView infoText = (TextView) findViewById(R.id.tv_info);


        // The view hides itself before notifying the listener.
        closeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setVisibility(GONE);
                if (listener != null) {
                    listener.onViewClosed();
                }
            }
        });

        destinationText.setText(destination);

        directionsButton.setEnabled(isRouteAvailable);
        if (isRouteAvailable) {
            directionsButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onStartWayfinding();
                    }
                }
            });
        }
        // INVISIBLE rather than GONE keeps the info text's space, so the layout does not shift
        // between the two states.
        infoText.setVisibility(isRouteAvailable ? INVISIBLE : VISIBLE);
        requestLayout();

    }

    @Override
    public boolean isShown() {
        return getVisibility() == VISIBLE;
    }

    public void setWayfindingConfirmationViewListener(WayfindingConfirmationViewListener listener) {
        this.listener = listener;
    }

    public interface WayfindingConfirmationViewListener {
        void onStartWayfinding();

        void onViewClosed();
    }
}
