package org.lanvedor.myhealth.inpatient.careteam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;

import java.util.ArrayList;

import org.lanvedor.myhealth.utilities.ImageDownloader;
import org.lanvedor.myhealth.utilities.ProviderImageCache;
import org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientProvider;

/**
 * Adaptor class for the CareTeam ListView.
 */
public class CareTeamListAdapter extends BaseAdapter {

    /**
     * These values double as view types, so they must stay between 0 and getViewTypeCount() minus
     * 1.
     */
    private static final int TYPE_PROVIDER = 0;
    private static final int TYPE_HEADER = 1;

    Context mContext;
    ArrayList<OrionInpatientProvider> allProviders;
    ArrayList<String> providersImageDownloadInProgress = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * This must not exceed the size of allProviders. Zero means a flat list with no headers.
     */
    int mImportantProvidersNum = 0;

    public CareTeamListAdapter(Context context, ArrayList<OrionInpatientProvider> allProviders) {
        mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.allProviders = allProviders;
    }

    @Override
    public int getCount() {
        // Returns total count of Items in the list, including section items
        int totalItemsNum = this.allProviders.size();
        // Example: 3 important and 2 other providers give 5 rows plus 2 headers, 7 in all. If all
        // 3 are important, only the top header is added, giving 4.
        if (mImportantProvidersNum > 0) {
            // there are also sections to display so both count of Important + Others sections contribute to the total get count
            totalItemsNum++;
            int otherProvidersNum = this.allProviders.size() - mImportantProvidersNum;
            if (otherProvidersNum > 0) {
                // there are other providers to display too.
                totalItemsNum++;
            }
        }

        return totalItemsNum;
    }

    @Override
    public Object getItem(int position) {
        //returns object's item according to it's position taking into account that there are also 2
        // Sections (Important, Other) so getting the appropriate provider object for the current VISIBLE item
        Object res = null;

        //IF CURRENT ITEM IS TITLE THIS IS PROVIDER WITHOUT DATA..NULL
        if (getItemViewType(position) == TYPE_HEADER) {
            res = null;
        } else {
            // With N important providers, the rows are: header at 0, important providers at 1..N,
            // header at N+1, others from N+2. With N = 3, position 5 maps to index 3, the first
            // other provider. Position N+1 never reaches this branch because it is a header.
            if (mImportantProvidersNum > 0 && position > mImportantProvidersNum) {
                res = allProviders.get(position - 2); //-2 BECAUSE NEED MINUS TWO HEADERS
            } else if (mImportantProvidersNum > 0) {
                res = allProviders.get(position - 1); //-1 BECAUSE FIRST HEADER
            } else {
                res = allProviders.get(position); //0 BECAUSE NO HEADERS
            }
        }

        return res;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public int getViewTypeCount() {
        // This must equal the number of distinct row types, so ListView only hands back a
        // convertView of the same type. The inflate step below relies on that and never checks the
        // recycled view's type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns int constant depending on type of the item currently visible.
        // If type is section returns TYPE_HEADER, otherwise TYPE_PROVIDER

        // Headers only exist when there are important providers: one at position 0
        // and one right after the important providers
        int type = TYPE_PROVIDER;
        if (mImportantProvidersNum > 0 && (position == 0 || position == (mImportantProvidersNum + 1))) {
            type = TYPE_HEADER;
        }

        return type;
    }

    public void setImportantProvidersCount(int importantProvidersCount) {
        mImportantProvidersNum = importantProvidersCount;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        //GETTING THE TYPE OF VIEW BEFORE INFLATING IT BASED ON THE SPECIFIC POSITION TYPE =TYPE TITLE OR PROVIDER
        final int type = getItemViewType(position);

        // The View can be null if:
        // the app started, the 1st item is drawn OR
        // 1st several items are drawn
        // the new item is drawn after the 1st one is scrolled out for recycling
        // this is where we decide whether to create a new View and from what type

        //INFLATING EITHER PROVIDER VIEW OR TITLE VIEW
        if (view == null) {
            if (type == (TYPE_PROVIDER)) {
                view = inflater.inflate(R.layout.inpatient_careteam_listrow, parent, false);

            } else if (type == (TYPE_HEADER)) {
                view = inflater.inflate(R.layout.listview_section, parent, false);
            }
        }

        // Now when the View was created and inflated, populate it with data
        // If this is a section, just update the text title
        // If this is a provider information, populate all the fields
        if (type == (TYPE_PROVIDER)) {
            // we are in Provider information row. Populate the row
            final OrionInpatientProvider item = (OrionInpatientProvider) getItem(position);

            TextView providerNameText = view.findViewById(R.id.providerName_textview);
            TextView providerRolesText = view.findViewById(R.id.providerRoles_textview);
            ImageView rightCaret = view.findViewById(R.id.right_caretarrow);
            ImageView image = view.findViewById(R.id.provider_imageview);
            // Rows are recycled, so every field is reset before binding. Otherwise a previous
            // provider's text, image or caret could show.
            providerNameText.setText("");
            providerRolesText.setText("");
            Drawable draw = mContext.getResources().getDrawable(R.drawable.careteam_list_default);
            image.setImageDrawable(draw);

            String providerRolesString = null;

            //INITIAL RIGHT ARROW VISIBILITY TO BE SURE IS NOT VISIBLE
            rightCaret.setVisibility(View.INVISIBLE);
            providerRolesString = item.rolesToString();
            String providerName = item.getProfile().getName();
            providerNameText.setText(providerName);
            providerRolesText.setText(providerRolesString);

            // SHOWING THE option depending on another condition if Provider has a profile url
            String providerProfileUrl = item.getProfile().getProfileUrl();
            if (providerProfileUrl != null && !providerProfileUrl.equals(""))
            { rightCaret.setVisibility(View.VISIBLE);
            }
            String imageUrl = item.getProfile().getImageUrl();
            if (imageUrl != null && !imageUrl.equals("")) {


                // Images are keyed by provider name, so providers with the same name share one
                // image and one download.
                Bitmap bitmap = ProviderImageCache.getInstance().getImage(providerName);
                if (bitmap != null) {
                    image.setImageBitmap(bitmap);
                    Log.d("CareTeamAdapter", "CareTeamAdapter: got image from cache for " + providerName);
                    // A cache hit ends the in-progress state, so a later miss can start a new
                    // download.
                    if (providersImageDownloadInProgress.contains(providerName)) {
                        providersImageDownloadInProgress.remove(providerName);
                        Log.d("CareTeamAdapter", "CareTeamAdapter: removed " + providerName + "from InProgress list");
                    }
                } else if (!providersImageDownloadInProgress.contains(providerName)) {
                    Log.d("CareTeamAdapter", "CareTeamAdapter: calling ImageDownloader for " + providerName);
                    new ImageDownloader(mContext, this::notifyDataSetChanged).downloadImage(imageUrl, providerName);
                    providersImageDownloadInProgress.add(providerName);
                } else {
                    Log.d("CareTeamAdapter", "CareTeamAdapter: image download for " + providerName + " is in progress");
                }
            }
        } else {
            // we are in section row. Populate it
            LinearLayout linearLayout = view.findViewById(R.id.section_layout);
            linearLayout.setBackgroundColor(mContext.getResources().getColor(R.color.shcPrimaryLtGray));


            String sectionTitle = "";
            final TextView sectionTitleText = view.findViewById(R.id.tvSectionTitle);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) sectionTitleText.getLayoutParams();

            // Only the top header gets a title; the header between the groups is an untitled,
            // shorter spacer. Layout heights are in pixels.
            if ((position == 0 && mImportantProvidersNum > 0)) {
                //IMPORTANT PROVIDERS AND AT POSITION 0

                sectionTitle = "CORE TEAM";
                layoutParams.height = 80;
            } else {
                layoutParams.height = 40;
            }

            sectionTitleText.setText(sectionTitle);
            sectionTitleText.setTextColor(mContext.getResources().getColor(R.color.shcGray));
        }

        return view;
    }

}
