/*
 * Feeds messages into a RecyclerView through ListAdapter, which works out list changes with the
 * diff callback. A non-null item gets a message row, bound by the method that matches the folder.
 * A null slot becomes a placeholder row, loading or empty depending on whether the container
 * reports more to load. Taps on message rows go to the select listener handed to each holder.
 */
package epic.mychart.messages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import epic.mychart.android.library.R;
import epic.mychart.customviews.GrowableRecyclerView;

public class MessageListAdapter extends ListAdapter<Message, RecyclerView.ViewHolder> {

    private final Context _context;
    private final MessageService.MessageFolder _messageFolder;
    private final MessageService.OnMessageSelectListener _messageSelectCallback;
    private final MessageContainer _container;

    /**
     * Two items match only when both slots hold the very same object. For such a pair, the
     * contents test compares IDs, so edits to other fields of a kept object produce no rebind.
     */
    private static final DiffUtil.ItemCallback<Message> DIFF_CALLBACK = new DiffUtil.ItemCallback<Message>() {
        @Override
        public boolean areItemsTheSame(Message oldItem, Message newItem) {
            return oldItem == newItem;
        }

        @Override
        public boolean areContentsTheSame(Message oldItem, Message newItem) {
            return oldItem.getId().equals(newItem.getId());
        }
    };

    /**
     * View types returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_LOADING = 1;
    private static final int VIEW_TYPE_EMPTY = 2;

    /**
     * The container is read each time a null slot's view type is needed.
     */
    MessageListAdapter(Context context, MessageContainer container, MessageService.MessageFolder messageFolder, MessageService.OnMessageSelectListener messageSelectCallback) {
        super(DIFF_CALLBACK);
        this._context = context;
        this._container = container;
        this._messageSelectCallback = messageSelectCallback;
        this._messageFolder = messageFolder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(_context);
        View view;

        switch (viewType) {
            case VIEW_TYPE_ITEM:
                view = inflater.inflate(R.layout.messages_item, parent, false);
                return new MessageViewHolder(_context, view, _messageSelectCallback, _messageFolder);
            case VIEW_TYPE_LOADING:
                view = inflater.inflate(R.layout.wp_msg_dummy_message, parent, false);
                // Loading and empty rows inflate the same placeholder layout with its progress bar
                // hidden; only the holder class differs.
                view.findViewById(R.id.wp_ProgressBar).setVisibility(View.GONE);
                return new GrowableRecyclerView.LoadingViewHolder(view);
            default:
                view = inflater.inflate(R.layout.wp_msg_dummy_message, parent, false);
                view.findViewById(R.id.wp_ProgressBar).setVisibility(View.GONE);
                return new GrowableRecyclerView.EmptyViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Placeholder holders are not bound, and a folder other than the three below leaves a
        // message holder unbound.
        if (holder instanceof MessageViewHolder) {
            MessageViewHolder messageViewHolder = (MessageViewHolder) holder;


            // calling setup based on the message folder type
            if (_messageFolder == MessageService.MessageFolder.INBOX) {
                messageViewHolder.setupInbox(this.getItem(position));
            } else  if (_messageFolder == MessageService.MessageFolder.SENT) {
                messageViewHolder.setupSent(this.getItem(position));
            } else if (_messageFolder == MessageService.MessageFolder.DRAFTS) {
                messageViewHolder.setupDraft(this.getItem(position));
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example: when isLoadMore is true, a null slot returns VIEW_TYPE_LOADING (1); when it is
        // false, a null slot returns VIEW_TYPE_EMPTY (2).
        if (this.getItem(position) != null) {
            return VIEW_TYPE_ITEM;
        } else {
            return _container.isLoadMore() ? VIEW_TYPE_LOADING : VIEW_TYPE_EMPTY;
        }
    }
}
