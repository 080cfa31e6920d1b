/*
 * Binds each care-team provider in the list to a recycled row view, filling in the name, the first
 * specialty, a primary-care label, a profile caret, contact buttons and a photo. getView first
 * resets the row's reusable parts, then sets each piece from the OrionProvider at that position.
 * Photos come from the shared ProviderImageCache, keyed by display name. On a miss it starts one
 * ImageDownloader for that name and records the name in providersImageDownloadInProgress. The
 * downloader's callback calls notifyDataSetChanged, so the list redraws and the next getView finds
 * the bitmap in the cache.
 */
package org.lanvedor.myhealth.inpatient.careteam;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import epic.mychart.android.library.R;
import epic.mychart.utilities.WPString;

import java.util.ArrayList;

import org.lanvedor.myhealth.utilities.ImageDownloader;
import org.lanvedor.myhealth.utilities.ProviderImageCache;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.taltara.myhealth.orionapi.model.OrionProvider;

public class OutpatientCareTeamListAdapter extends BaseAdapter {

    Context mContext;
    /**
     * The list is held by reference, not copied, so changes the caller makes to it show up after
     * notifyDataSetChanged; positions index straight into it.
     */
    ArrayList<OrionProvider> allProviders;
    /**
     * Display names whose photo download has started but whose bitmap has not yet been seen in the
     * cache; it stops getView from starting a second download for the same name while rows are
     * rebound.
     */
    ArrayList<String> providersImageDownloadInProgress = new ArrayList<String>();
    private LayoutInflater inflater;

    public OutpatientCareTeamListAdapter(Context context, ArrayList<OrionProvider> allProviders)
    {
        this.mContext = context;
        this.inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.allProviders = allProviders;
    }
    public Object getItem(int position) {
        return allProviders.get(position);
    }
    /**
     * The position doubles as the id, so ids are not stable when the list changes.
     */
    public long getItemId(int position) {
        return position;
    }
    @Override
    public int getCount() {
        return this.allProviders.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View rowView;

        // convertView is a row this method returned earlier and may still show another provider,
        // which is why the views below are reset before use.
        rowView = convertView;

        if(rowView == null) {
            rowView = inflater.inflate(R.layout.inpatient_careteam_listrow, parent,false);
        }

        TextView nameTextView = (TextView)(rowView.findViewById(R.id.providerName_textview));
        TextView rolesTextView = (TextView)(rowView.findViewById(R.id.providerRoles_textview));
        TextView specialtyTextView = (TextView)(rowView.findViewById(R.id.providerSpecialty_textview));
        ImageView caretImageView = (ImageView)(rowView.findViewById(R.id.right_caretarrow));
        ImageView providerImage = (ImageView)(rowView.findViewById(R.id.provider_imageview));
        Button messageButton = (Button)(rowView.findViewById(R.id.button1));
        Button appointmentButton = (Button)(rowView.findViewById(R.id.button2));
        ViewGroup buttons_view = (ViewGroup)(rowView.findViewById(R.id.buttons_layout));
        nameTextView.setText("");
        rolesTextView.setText("");

        // Default picture shown until a cached bitmap is found for this provider; without it a
        // recycled row would keep the previous provider's photo.
        providerImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.careteam_list_default));
        caretImageView.setVisibility(View.INVISIBLE);

        OrionProvider orionProvider = (OrionProvider) getItem(position);

        //Display The Name
        String displayName = orionProvider.getDisplayName();
        // Example: display name N with designation MD gives "N, MD"; a null or empty designation
        // leaves the name unchanged.
        String providerName = displayName;
        if(!WPString.isNullOrEmpty(orionProvider.getDesignation())) {
            providerName += ", ";
            providerName += orionProvider.getDesignation();
        }
        nameTextView.setText(providerName);

        //Display the specialties

        if (orionProvider.getSpecialties().length > 0) {
            // Only the first specialty is shown; with an empty array the view is removed from
            // layout with GONE, whereas the role view below is only made INVISIBLE and keeps its
            // space.
            specialtyTextView.setText(orionProvider.getSpecialties()[0]);
            specialtyTextView.setVisibility(View.VISIBLE);
        }
        else{
            specialtyTextView.setVisibility(View.GONE);
        }

        //Display the roles
        if (WPString.isNullOrEmpty(orionProvider.getRelationship()) || !orionProvider.getRelationship().equals("PCP")){
            // Only a relationship exactly equal to "PCP", case-sensitive, gets the label; anything
            // else, including null or empty, hides it.
            rolesTextView.setVisibility(View.INVISIBLE);
        }
        else{
            String primaryCareDoctor = "Your Primary Care Physician";
            SpannableStringBuilder builder = new SpannableStringBuilder();
            // The ImageSpan covers the single leading space, so the icon is drawn in place of that
            // character, followed by a space and the label text.
            builder.append(" ", new ImageSpan(mContext, R.drawable.icn_physician), 0).append(" " + primaryCareDoctor);
            rolesTextView.setText(builder);
            rolesTextView.setVisibility(View.VISIBLE);
        }

        //Display the caret image
        String contactUrl = orionProvider.getProfileUrl();


        // The caret appears only for a non-empty profile URL; it was set INVISIBLE above so that
        // recycled rows don't keep it.
        if (contactUrl != null && !contactUrl.equals("")) {
            caretImageView.setVisibility(View.VISIBLE);
        }

        boolean allow_contact = orionProvider.getCanRecvMsg();
        // The buttons and their container start GONE on each bind, and the branches below make the
        // chosen buttons visible again.
        messageButton.setVisibility(View.GONE);
        appointmentButton.setVisibility(View.GONE);
        buttons_view.setVisibility(View.GONE);

        if(allow_contact == true) {

            messageButton.setText("Message");
            messageButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icn_expire_upcoming, 0, 0, 0);
            // Tints the drawable just set, since index 0 of getCompoundDrawables is the left slot.
            SHCMiscUtilities.colorifyImage(ContextCompat.getColor(mContext, R.color.shcTeal),
                    messageButton.getCompoundDrawables()[0]);

            messageButton.setVisibility(View.VISIBLE);

             messageButton.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {

                }
            });

        }

        else{

            messageButton.setText("Message");
            messageButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icn_expire_upcoming, 0, 0, 0);
            SHCMiscUtilities.colorifyImage(ContextCompat.getColor(mContext, R.color.shcTeal),
                    messageButton.getCompoundDrawables()[0]);
            messageButton.setVisibility(View.VISIBLE);

            messageButton.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {

                }
            });
            appointmentButton.setText("Appointment");
            appointmentButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icn_reschedule, 0, 0, 0);
            SHCMiscUtilities.colorifyImage(ContextCompat.getColor(mContext, R.color.shcTeal),
                    appointmentButton.getCompoundDrawables()[0]);
            appointmentButton.setVisibility(View.VISIBLE);

            appointmentButton.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {

                }
            });

        }
        //Display the provider image
        String imageUrl = orionProvider.getImageUrl();

        if (imageUrl != null && !imageUrl.equals("")) {
            // check if the image has been downloaded and added to the cache, otherwise we go to download it
            Bitmap cachedProviderImage = ProviderImageCache.getInstance().getImage(displayName);
            // The cache key is the display name, not the URL, so two providers with the same
            // display name share one photo.
            if (cachedProviderImage != null) {
                providerImage.setImageBitmap(cachedProviderImage);
                // Once the bitmap is in the cache the name is dropped, so the in-progress list
                // holds only pending downloads.
                if (providersImageDownloadInProgress.contains(displayName)) {
                    providersImageDownloadInProgress.remove(displayName);
                }
            }
            else {
                if (!providersImageDownloadInProgress.contains(displayName)) {
                    // The callback rebinds the visible rows, and this getView then takes the cache
                    // branch above; because the name is added here, each name starts at most one
                    // download while it stays in the list.
                    new ImageDownloader(mContext, () -> notifyDataSetChanged()).downloadImage(imageUrl, displayName);
                    providersImageDownloadInProgress.add(displayName);
                }
            }
        }

        return rowView;
    }

}
