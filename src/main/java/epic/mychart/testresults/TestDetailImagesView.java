/*
 * Shows the image section of a test result, based on the status of each of its image orders.
 * setupLayout picks one of three states. If every order is not yet ordered, it offers a request
 * button. If every order is completed, it lists one link per order that has a URL. Otherwise it
 * shows the pending and disclaimer layouts. The request button calls OrionApi.getImageLink and, on
 * success, switches the view to the pending state. setupLayout relies on the layout that the
 * constructor inflates.
 */
package epic.mychart.testresults;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.FragmentManager;

import epic.mychart.android.library.R;
import epic.mychart.fragments.MyChartFragment;

import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.model.testresult.OrionImageOrderStatus;
import org.taltara.myhealth.orionapi.model.testresult.OrionImageOrdersStatus;

/**
 * View that encapsulates image section in Test Detail Activity.
 */
public class TestDetailImagesView extends androidx.appcompat.widget.LinearLayoutCompat
{
    public TestDetailImagesView(Context context) {
        this(context, null);
    }

    public TestDetailImagesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TestDetailImagesView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(LinearLayoutCompat.VERTICAL);
        // Inflates into this vertical layout, so setupLayout can find its views by id.
        LayoutInflater.from(context).inflate(R.layout.test_detail_images_view, this);
    }

    public void setupLayout(OrionImageOrdersStatus imageStatus, final String result)
    {
        TextView descriptionTextView = findViewById(R.id.test_detail_images_section_description_textview);
        final Button requestImagesButton = findViewById(R.id.request_images_button);
        LinearLayoutCompat linksLayout = findViewById(R.id.test_detail_image_links_layout);
        final ViewGroup pendingLayout = findViewById(R.id.in_progress_layout);
        final ViewGroup disclaimerLayout = findViewById(R.id.warning_layout);

        // The view must sit inside a MyChartFragment, because the fragment is looked up from the
        // clicked view and cast to show and dismiss the loading dialog and to report errors.
        requestImagesButton.setOnClickListener(view -> {

            ((MyChartFragment)FragmentManager.findFragment(view)).showLoadingDialog();
            OrionApi.getImageLink(SHCMiscUtilities.getCurrentUserRelationshipId(), result, linkResult -> {
                ((MyChartFragment)FragmentManager.findFragment(view)).dismissDialog();
                // A null connection error counts as success: the button is replaced by the pending
                // and disclaimer layouts, the same as the in-progress state below.
                if(linkResult.getConnectionError() == null) {
                    requestImagesButton.setVisibility(GONE);
                    pendingLayout.setVisibility(View.VISIBLE);
                    disclaimerLayout.setVisibility(View.VISIBLE);
                } else {
                    ((MyChartFragment)FragmentManager.findFragment(view))
                            .displayErrorMessage(getContext().getString(R.string.testdetail_request_images_error_message)
                                    ,getContext().getString(R.string.dialog_title_we_are_sorry), false);
                }
            });
        });

        // Both flags start true and are cleared by any order that doesn't match. With [NotOrdered,
        // Completed] both become false and the pending branch runs. With an empty list both stay
        // true, and the not-ordered branch wins because it is checked first.
        boolean isImageOrdersNotOrdered = true;
        boolean isImageOrdersCompleted = true;
        for(OrionImageOrderStatus orderStatus : imageStatus.getImageOrdersStatus()) {
            if(orderStatus.getOrderStatus() != OrionImageOrderStatus.OrderStatus.NotOrdered) {
                isImageOrdersNotOrdered = false;
            }
            if (orderStatus.getOrderStatus() != OrionImageOrderStatus.OrderStatus.Completed) {
                isImageOrdersCompleted = false;
            }
        }

        if(isImageOrdersNotOrdered) {
            descriptionTextView.setText(R.string.testdetail_images_section_not_completed_description);
            requestImagesButton.setVisibility(VISIBLE);
        }
        else if(isImageOrdersCompleted) {
            descriptionTextView.setText(R.string.testdetail_images_section_completed_description);
            linksLayout.setVisibility(LinearLayoutCompat.VISIBLE);
            // Package numbers count every order in list order, including orders without a URL. For
            // example, orders with URL, no URL and URL give links numbered 1 and 3.
            int i = 1;
            for(final OrionImageOrderStatus imageOrderStatus : imageStatus.getImageOrdersStatus()) {
                if(TextUtils.isEmpty(imageOrderStatus.getImageUrl())) {
                    // Package numbers count every order, including ones without a link
                    i++;
                    continue;
                }

                TextView linkTextview = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.test_detail_images_link_textview, null);
                linkTextview.setText(getContext().getString(R.string.testdetail_view_image_package, i++));
                linkTextview.setOnClickListener(v -> {
                        // Opens the order's URL with an ACTION_VIEW intent, so whichever installed
                        // app handles the URL shows it.
                        Intent imageIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(imageOrderStatus.getImageUrl()));
                        getContext().startActivity(imageIntent);
                    });
                    linksLayout.addView(linkTextview);
            }
        }
        else {
            descriptionTextView.setText(R.string.testdetail_images_section_not_completed_description);
            pendingLayout.setVisibility(VISIBLE);
            disclaimerLayout.setVisibility(View.VISIBLE);
        }
    }
}
