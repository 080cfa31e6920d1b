/*
 * Renders e-signature documents as rows and reports taps back to its owner by row position.
 * ListAdapter diffs each submitted list on a background thread using DIFF_CALLBACK.
 * onBindViewHolder then fills a DocumentViewHolder with the document type, a signed or unsigned
 * status with its icon, and an optional date line. The listener given to the constructor receives
 * the bound position, which DocumentsFragment uses as an index into its own cached document array.
 */
package org.lanvedor.myhealth.documents;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import epic.mychart.android.library.R;

import org.taltara.myhealth.orionapi.model.echeckin.OrionESignatureDocument;

public class DocumentsListAdapter extends ListAdapter<OrionESignatureDocument, RecyclerView.ViewHolder> {

    /**
     * Items match only when they are the very same instance. Contents are compared by getCsn()
     * alone, which needs a non-null CSN on the old item.
     */
    private static final DiffUtil.ItemCallback<OrionESignatureDocument> DIFF_CALLBACK = new DiffUtil.ItemCallback<OrionESignatureDocument>() {
        @Override
        public boolean areItemsTheSame(@NonNull OrionESignatureDocument oldItem, @NonNull OrionESignatureDocument newItem) {
            return oldItem == newItem;
        }

        @Override
        public boolean areContentsTheSame(@NonNull OrionESignatureDocument oldItem, @NonNull OrionESignatureDocument newItem) {
            return oldItem.getCsn().equals(newItem.getCsn());
        }
    };

    /**
     * Looks up the three text views once when the holder is created, so each bind reuses them.
     */
    static class DocumentViewHolder extends RecyclerView.ViewHolder {

        private final View mItemView;
        private final TextView mDocumentTypeTextView;
        private final TextView mDocumentSignStatusTextView;
        private final TextView mDocumentSignDateTextView;

        public DocumentViewHolder(@NonNull View itemView) {
            super(itemView);

            mItemView = itemView;

            mDocumentTypeTextView = itemView.findViewById(R.id.type_textview);
            mDocumentSignStatusTextView = itemView.findViewById(R.id.status_textview);
            mDocumentSignDateTextView = itemView.findViewById(R.id.date_textview);
        }

        public TextView getDocumentSignDateTextView() {
            return mDocumentSignDateTextView;
        }

        public TextView getDocumentSignStatusTextView() {
            return mDocumentSignStatusTextView;
        }

        public TextView getDocumentTypeTextView() {
            return mDocumentTypeTextView;
        }

        public View getItemView() {
            return mItemView;
        }
    }

    private final Context mContext;
    /**
     * Receives the row position of each tapped item.
     */
    private OnDocumentSelectedListener mListener;

    public DocumentsListAdapter(@NonNull Context context, @NonNull OnDocumentSelectedListener listener) {
        super(DIFF_CALLBACK);
        mContext = context;
        mListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.document_item_view, parent, false);
        return new DocumentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder creates only DocumentViewHolder, so this check always passes here.
        if (holder instanceof DocumentViewHolder) {

            OrionESignatureDocument document = getItem(position);
            DocumentViewHolder viewHolder = (DocumentViewHolder) holder;

            // A new click listener is set on every bind and captures the position of that bind.
            // For example, a row bound at position 2 reports 2 when tapped.
            viewHolder.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onDocumentSelected(position);
                    }
                }
            });

            viewHolder.getDocumentTypeTextView().setText(document.getDocumentType());
            // Hidden first because holders are recycled: a row that showed a date must not keep it
            // when rebound to a document without one.
            viewHolder.getDocumentSignDateTextView().setVisibility(View.GONE);

            // Signed documents show the done icon and the signed date. Unsigned ones show the
            // start icon and the added date. The icon sits at the start, and 0 means no drawable
            // on the other sides.
            if (document.isSigned()) {
                viewHolder.getDocumentSignStatusTextView().setText(R.string.document_signed_status_text);
                viewHolder.getDocumentSignStatusTextView().setCompoundDrawablesWithIntrinsicBounds(R.drawable.icn_done, 0, 0, 0);

                String signedDate = document.getSignedDate();
                // The date line is made visible only when a date string exists. Otherwise it stays
                // hidden.
                if (!TextUtils.isEmpty(signedDate)) {
                    viewHolder.getDocumentSignDateTextView().setVisibility(View.VISIBLE);
                    viewHolder.getDocumentSignDateTextView().setText(mContext.getString(R.string.document_signed_date, signedDate));
                }
            } else {
                viewHolder.getDocumentSignStatusTextView().setText(R.string.document_unsigned_status_text);
                viewHolder.getDocumentSignStatusTextView().setCompoundDrawablesWithIntrinsicBounds(R.drawable.icn_start, 0, 0, 0);

                // Same rule as the signed date: the line appears only for a non-empty added date,
                // formatted through document_added_date.
                String addedDate = document.getAddedDate();
                if (!TextUtils.isEmpty(addedDate)) {
                    viewHolder.getDocumentSignDateTextView().setVisibility(View.VISIBLE);
                    viewHolder.getDocumentSignDateTextView().setText(mContext.getString(R.string.document_added_date, addedDate));
                }
            }
        }
    }

    public interface OnDocumentSelectedListener {
        void onDocumentSelected(int position);
    }
}
