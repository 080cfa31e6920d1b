/*
 * Feeds a list view of hospital locations, one row per HospitalLocation with its name, address and
 * an image. On construction, and whenever updateCurrentLocationPosition is called, the adapter
 * reads the current location id from LocationManager, moves that location to the front of the
 * shared list and remembers its index, so getView shows the current-location marker on that row
 * only. Images come from ProviderImageCache by location name. A cache miss shows a placeholder and
 * starts one ImageDownloader whose completion callback calls notifyDataSetChanged, so the next
 * getView pass finds the bitmap in the cache.
 */
package org.lanvedor.myhealth.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import epic.mychart.android.library.R;

import java.util.ArrayList;
import java.util.List;

import org.lanvedor.myhealth.meridianmodel.HospitalLocation;
import org.lanvedor.myhealth.utilities.ImageDownloader;
import org.lanvedor.myhealth.utilities.ProviderImageCache;
import org.lanvedor.myhealth.wayfinding.LocationManager;

public class LocationAdapter extends BaseAdapter {
    private static final String TAG = "LocationAdapter";

    @SuppressWarnings("FieldCanBeLocal")
    private Context context;
    /**
     * Reset to an empty string when LocationManager returns null or empty, so it is not left null
     * after updateCurrentLocationPosition runs.
     */
    private String currentLocationId = "";
    private List<HospitalLocation> locationModelArrayList;
    /**
     * Index of the current location in the list, or -1 when there is none or its id is not in the
     * list; after updateCurrentLocationPosition it is only ever -1 or 0.
     */
    int currentLocationPosition = -1;
    /**
     * Location names whose image download has been started, which keeps each name to one download
     * at a time; a name leaves this list only when a later getView finds its bitmap in the cache.
     */
    ArrayList<String> locationImageDownloadsInProgress = new ArrayList<>();

    public LocationAdapter(Context context, List<HospitalLocation> locationModelArrayList) {
        this.context = context;
        this.locationModelArrayList = locationModelArrayList;
        updateCurrentLocationPosition();
    }

    /**
     * Reorders the caller's list in place and does not notify the view, so a caller changing the
     * current location must call notifyDataSetChanged itself. Example: list [A, B, C] with C
     * current finds index 2, removes C and inserts it at 0, giving [C, A, B] and position 0; a
     * location already first stays where it is.
     */
    public void updateCurrentLocationPosition(){
        currentLocationId = LocationManager.getInstance(context).getLocationId();
        if(currentLocationId == null || currentLocationId.isEmpty()){
            this.currentLocationId = "";
            this.currentLocationPosition = -1;
            return;
        }
        this.currentLocationPosition = -1;
        // Ids must match exactly, and the loop stops at the first match, so with duplicate ids
        // only the earliest is moved.
        for(int i = 0; i < locationModelArrayList.size(); i++){
            if(locationModelArrayList.get(i).getLocationId().equals(this.currentLocationId)){
                currentLocationPosition = i;
                break;
            }
        }
        // Move the current location to the top of the list
        if(currentLocationPosition > 0){
            HospitalLocation element = locationModelArrayList.remove(currentLocationPosition);
            locationModelArrayList.add(0, element);
            currentLocationPosition = 0;
        }
    }

    @Override
    public int getCount() {
        return locationModelArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return locationModelArrayList.get(position);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            LayoutInflater mInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = mInflater.inflate(R.layout.location_item, null, true);

            holder.locationName = (TextView) view.findViewById(R.id.clinicName);
            holder.locationAddress = (TextView) view.findViewById(R.id.clinicAddress);
            holder.imageView = (ImageView) view.findViewById(R.id.locationImage);
            holder.locationView = view.findViewById(R.id.currentLocation);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        String locationName = locationModelArrayList.get(position).getName();
        holder.locationName.setText(locationName);
        holder.locationAddress.setText(locationModelArrayList.get(position).getAddress());

        // Both branches set visibility because a recycled row may still show the marker it had at
        // another position.
        if(currentLocationPosition == position){
            holder.locationView.setVisibility(View.VISIBLE);
        }else{
            holder.locationView.setVisibility(View.GONE);
        }

        String imageUrl = locationModelArrayList.get(position).getImageUrl();
        if(!TextUtils.isEmpty(imageUrl)) {
            // The cache is keyed by location name, not image URL, so locations with the same name
            // share one bitmap.
            Bitmap bitmap = ProviderImageCache.getInstance().getImage(locationName);
            if (bitmap != null) {
                holder.imageView.setImageBitmap(bitmap);
                if(locationImageDownloadsInProgress.contains(locationName)){
                    locationImageDownloadsInProgress.remove(locationName);
                }
            }else{
                holder.imageView.setImageResource(R.drawable.careteam_list_default);
                if(!locationImageDownloadsInProgress.contains(locationName)) {
                    ImageDownloader imageDownloader = new ImageDownloader(context, ()-> {
                        notifyDataSetChanged();
                    });
                    imageDownloader.downloadImage(imageUrl, locationName);

                    locationImageDownloadsInProgress.add(locationName);
                }else {
                    Log.d(TAG, "Image download for " + locationName +" is in progress");
                }
            }
        }else{
            holder.imageView.setImageResource(R.drawable.careteam_list_default);
        }

        return view;
    }

    private class ViewHolder {

        protected TextView locationName;
        protected TextView locationAddress;
        protected ImageView imageView;
        protected ImageView locationView;

    }
}
