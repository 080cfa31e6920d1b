/*
 * Binds a web server's name, brand name, locations and banner image into a list row, and holds the
 * edit-mode and dragged-item state that the adapter sets. Each row's tag holds a ViewHolder with
 * the row's child views and the image handle the row currently expects. A server with a cached
 * image shows it at once. Otherwise the row shows a loading view while an async fetch runs; its
 * callback caches the image on the server and shows it only if the row's holder still expects that
 * handle, because list rows are recycled.
 */
package epic.mychart.prelogin;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.utilities.WPAsyncListenerServerList;
import epic.mychart.utilities.WPAsyncTask;
import epic.mychart.utilities.WPString;

public class WebserverCellHandler
{
    private boolean isEditMode;
    /**
     * Org ID of the server being dragged; setView hides any row whose server has this ID.
     */
    private String draggingID = "";

    public void setView(View view, WebServer item)
    {
        ViewHolder holder = getViewHolder(view, item);

        final View loadingView = holder.loadingView;
        final ImageView bannerView = holder.bannerView;

        if (item.getImage() != null)
        {
            setImage(loadingView, bannerView, item.getImage());
        }
        else
        {
            // The banner is hidden first, so a recycled row does not keep showing the previous
            // server's image while the new one loads.
            hideImage(holder);
            getImageForServerAndView(view, loadingView, bannerView, item);
        }

        holder.titleView.setText(item.getMyChartBrandName());
        holder.subtitleView.setText(item.getLocationsString());
        holder.nameView.setText(item.getName());
        // The delete and drag handles become INVISIBLE rather than GONE, so they keep their space
        // and the row layout does not shift when edit mode toggles.
        holder.deleteView.setVisibility(isEditMode ? View.VISIBLE : View.INVISIBLE);
        holder.draggableView.setVisibility(isEditMode ? View.VISIBLE : View.INVISIBLE);
        view.setBackgroundResource(isEditMode ? R.drawable.webserver_background : R.drawable.webserver_background_selector);
        // Visibility is set on every bind, so a row hidden for dragging becomes visible again when
        // it is rebound after the drag ID changes.
        view.setVisibility(item.getOrgID().equals(draggingID) ? View.INVISIBLE : View.VISIBLE);
    }

    protected void setImage(View loadingView, ImageView bannerView, Bitmap image)
    {
        bannerView.setImageBitmap(image);
        bannerView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    protected void getImageForServerAndView(final View view, final View loadingView, final ImageView bannerView, final WebServer item)
    {
        // The loading view stays visible until the fetch callback either shows the image or hides
        // both views.
        loadingView.setVisibility(View.VISIBLE);
        new WPAsyncTask<>(new WPAsyncListenerServerList<Bitmap>(view, item)
        {
            @Override
            public void onTaskCompleted(Bitmap result)
            {
                boolean didSetImage = false;
                ViewHolder holder = (ViewHolder) v.getTag();

                if (result != null)
                {
                    // The image is cached even if the row has moved on, so the next bind of this
                    // server shows it without fetching again.
                    item.setImage(result);
                    // The bitmap is shown only when the row's holder still expects this server's
                    // image handle. A recycled row that is now bound to another server is left
                    // alone.
                    if (holder != null && !WPString.isNullOrWhiteSpace(holder.imageUrl) && holder.imageUrl.equals(item.getImageHandle()))
                    {
                        setImage(loadingView, bannerView, result);
                        didSetImage = true;
                    }
                }
                // Reached on a null result, or when the image was not shown. Both views are hidden
                // unless the row now expects another server's image.
                if (!didSetImage && isRowStillFor(holder, item))
                {
                    removeImage(loadingView, bannerView);
                }
            }

            @Override
            public void onTaskFailed(WPCallInformation info)
            {
                // As above, a row rebound to another server keeps that server's views.
                if (isRowStillFor((ViewHolder) v.getTag(), item))
                {
                    removeImage(loadingView, bannerView);
                }
            }
        }).getImageFromUrl(item.getImageHandle());
    }

    /** Whether the row's holder expects no image or still expects this server's image. */
    private static boolean isRowStillFor(ViewHolder holder, WebServer item)
    {
        return holder == null || WPString.isNullOrWhiteSpace(holder.imageUrl) || holder.imageUrl.equals(item.getImageHandle());
    }

    private void removeImage(View loadingView, ImageView bannerView)
    {
        bannerView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    public void hideImage(ViewHolder holder)
    {
        holder.bannerView.setVisibility(View.GONE);
        holder.loadingView.setVisibility(View.VISIBLE);
    }

    public void setEditMode(boolean editMode)
    {
        isEditMode = editMode;
    }

    private ViewHolder getViewHolder(View view, WebServer item)
    {
        //Views are recycled in a list view, so the tag holds the image handle the view currently expects. This lets
        //us verify that a loaded image still belongs to the view before showing it.
        ViewHolder holder = (ViewHolder) view.getTag();

        if (holder == null)
        {
            holder = new ViewHolder();
            // Child views are looked up once per inflated row and reused on every later bind.
            holder.bannerView = (ImageView) view.findViewById(R.id.ListItem_Banner);
            holder.deleteView = view.findViewById(R.id.WebServerListItem_Delete);
            holder.draggableView = view.findViewById(R.id.ListItem_Draggable);
            holder.loadingView = view.findViewById(R.id.WebServerListItem_Loading);
            holder.nameView = (TextView) view.findViewById(R.id.WebServerListItem_Name);
            holder.subtitleView = (TextView) view.findViewById(R.id.ListItem_SubTitle);
            holder.titleView = (TextView) view.findViewById(R.id.ListItem_Title);
            view.setTag(holder);
        }

        //This will populate the viewholder with the name of the image that we'd need.
        holder.imageUrl = item.getImageHandle();
        return holder;
    }

    public void setDragging(String draggingID)
    {
        this.draggingID = draggingID;
    }


    /**
     * Holds the cached child views plus the image handle the row expects. It is created once per
     * row and stored as the view's tag.
     */
    private static class ViewHolder
    {
        ImageView bannerView;
        View deleteView;
        View draggableView;
        View loadingView;
        TextView nameView;
        TextView subtitleView;
        TextView titleView;
        String imageUrl;
    }
}
