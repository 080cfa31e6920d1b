/*
 * Package-level holder that looks up the same offer-cell views as OffersAdapter.OffersViewHolder
 * but binds no data.
 */
package epic.mychart.appointments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.customadapters.SectionsAdapter;

class OffersViewHolder extends SectionsAdapter.ItemViewHolder {

    final View offerView;
    final ViewGroup vgInfo;
    final LinearLayout llContent;
    final TextView txtStatus;
    final View pending;

    OffersViewHolder(View vi) {
        super(vi);
        this.offerView = vi;
        this.vgInfo = (ViewGroup) vi.findViewById(R.id.wp_offercell_normal);
        this.llContent = (LinearLayout) vi.findViewById(R.id.wp_offercell_content);
        this.txtStatus = (TextView) vi.findViewById(R.id.wp_offercell_status);
        this.pending = vi.findViewById(R.id.wp_offercell_pending);
    }

    /**
     * Does nothing, so binding through this holder leaves the looked-up views as they are.
     */
    @Override
    public void onBindData(Object dataObject, int position) {

    }

}
