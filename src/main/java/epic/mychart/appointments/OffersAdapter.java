/*
 * Supplies offer rows along two list paths. As an ArrayAdapter, getView reuses or inflates the
 * offer cell, keeps a holder in the view tag and rebuilds the row's content. Through
 * SectionsAdapter, getViewHolder builds a holder that does the same work in onBindData. Both paths
 * empty the content area and pass the offer to WPOfferDisplayManager.handleStatus along with the
 * adapter's click listener.
 */
package epic.mychart.appointments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.customadapters.SectionsAdapter;

import java.util.List;

public class OffersAdapter extends ArrayAdapter<Offer> implements SectionsAdapter.ISingleSectionHeader {

    private final EntryClickListener listener;

    public OffersAdapter(Context context, List<Offer> offers, EntryClickListener listener) {
        super(context, R.layout.wp_offercell, R.id.wp_offercell_status, offers);
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View vi = getOrInflateView(convertView, parent);

        // The holder is cached in the view tag, so a recycled row skips the findViewById lookups.
        final OffersViewHolder vh = getOrCreateViewHolder(vi);
        Offer entry = getItem(position);

        updateUI(vh, entry, position);
        return vi;
    }

    private OffersViewHolder getOrCreateViewHolder(View vi) {
        OffersViewHolder vh = (OffersViewHolder) vi.getTag();
        if (vh == null) {
            vh = new OffersViewHolder(vi);
            vi.setTag(vh);
        }

        return vh;
    }

    private View getOrInflateView(View vi, ViewGroup parent) {
        if (vi == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.wp_offercell, parent, false);  
        }

        return vi;
    }

    private void updateUI(OffersViewHolder vh, Offer entry, int position) {
        // Clearing first keeps a recycled row from still showing views that were added for an
        // earlier offer.
        vh.llContent.removeAllViews();

        WPOfferDisplayManager.handleStatus(getContext(), vh, entry, position, this.listener);
    }

    /**
     * Offers whose ids have equal hash codes get the same item id.
     */
    @Override
    public long getItemId(int position) {
        // Item IDs come from the offer ID's hash code
        return getItem(position).getId().hashCode();
    }

    @Override
    public SectionsAdapter.ItemViewHolder getViewHolder(View v) {
        return new OffersViewHolder(v, this.listener);
    }

    /**
     * There is one layout and so a single view type; the layout resource id serves as that type's
     * value.
     */
    @Override
    public int getItemViewType(int position) {
        return R.layout.wp_offercell;
    }

    public static class OffersViewHolder extends SectionsAdapter.ItemViewHolder {

        final View offerView;
        final ViewGroup vgInfo;
        final LinearLayout llContent;
        final TextView txtStatus;
        final View pending;
        private final EntryClickListener entryClickListener;

        /**
         * Used by getView, which passes the adapter's listener to handleStatus itself, so this
         * holder keeps none.
         */
        public OffersViewHolder(View vi) {
            this(vi, null);
        }

        public OffersViewHolder(View vi, EntryClickListener listener) {
            super(vi);
            this.offerView = vi;
            this.vgInfo = (ViewGroup)vi.findViewById(R.id.wp_offercell_normal);
            this.llContent = (LinearLayout)vi.findViewById(R.id.wp_offercell_content);
            this.txtStatus = (TextView)vi.findViewById(R.id.wp_offercell_status);
            this.pending = vi.findViewById(R.id.wp_offercell_pending);

            this.entryClickListener = listener;
        }

        /**
         * Does the same steps as updateUI, but uses the listener stored at construction, which is
         * null for holders made with the one-argument constructor.
         */
        @Override
        public void onBindData(Object dataObject, int position) {
            this.llContent.removeAllViews();
            WPOfferDisplayManager.handleStatus(itemView.getContext(), this, (Offer)dataObject, position, entryClickListener);
        }
    }

}
