/*
 * Shows video visit chat messages in a RecyclerView, and ListAdapter diffs each submitted list
 * using DIFF_CALLBACK. getItemViewType marks provider messages as received and all others as sent.
 * onCreateViewHolder uses that type to pick the received or sent layout, and onBindViewHolder
 * fills in the holder's name and body. The holder reads its own view type again when it styles the
 * name, so the type rule in getItemViewType controls both the layout and the name formatting.
 */
package epic.mychart.telemedicine.mibevo;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import epic.mychart.android.library.R;
import epic.mychart.telemedicine.mibevo.model.VideoVisitViewModel;

public class ChatMessageListAdapter extends ListAdapter<VideoVisitViewModel.MessagePayload, RecyclerView.ViewHolder> {
    private final Context mContext;
    private static final DiffUtil.ItemCallback<VideoVisitViewModel.MessagePayload> DIFF_CALLBACK =
            new DiffUtil.ItemCallback<VideoVisitViewModel.MessagePayload>() {
                @Override
                public boolean areItemsTheSame(VideoVisitViewModel.MessagePayload oldItem,
                                               VideoVisitViewModel.MessagePayload newItem) {
                    // Items match only when they are the same object, so a new list built from
                    // fresh but equal payloads is diffed as removals plus insertions, not as
                    // unchanged rows.
                    return oldItem == newItem;
                }

                @Override
                public boolean areContentsTheSame(VideoVisitViewModel.MessagePayload oldMessage,
                                               VideoVisitViewModel.MessagePayload newMessage) {
                    // Only the provider flag and the message text are compared. A change to only
                    // the sender name is not treated as a content change and does not rebind the
                    // row.
                    return oldMessage.getIsFromProvider() == newMessage.getIsFromProvider() &&
                            oldMessage.getMessage().equals(newMessage.getMessage());
                }

            };
    ChatMessageListAdapter(Context context) {
        super(DIFF_CALLBACK);
        mContext = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(mContext);

        // Any type other than received, including VIEW_TYPE_SENT_MESSAGE, gets the sent layout.
        // Both branches build the same holder class, which looks up person_name and message_body
        // in whichever layout was inflated.
        if (viewType != VIEW_TYPE_RECEIVED_MESSAGE) {
            view = inflater.inflate(R.layout.chat_sent_view, parent, false);
            return new ChatMessageViewHolder(view);
        } else {
            view = inflater.inflate(R.layout.chat_received_view, parent, false);
            return new ChatMessageViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ChatMessageViewHolder) {
            ChatMessageViewHolder messageViewHolder = (ChatMessageViewHolder) holder;
            // setPersonName reads getItemViewType(), which RecyclerView has already set on the
            // holder by the time it is bound.
            messageViewHolder.setPersonName(getItem(position).getName());
            messageViewHolder.setMessageBody(getItem(position).getMessage());
        }
    }

    /**
     * These are the values getItemViewType returns and setPersonName checks against, so they only
     * need to be distinct.
     */
    private static final int VIEW_TYPE_SENT_MESSAGE = 0;
    private static final int VIEW_TYPE_RECEIVED_MESSAGE = 1;

    @Override
    public int getItemViewType(int position) {
        int type = VIEW_TYPE_SENT_MESSAGE;
        // For example, a provider message gives 1, which selects chat_received_view and the "from"
        // name format; every other message keeps 0.
        if (getItem(position).getIsFromProvider()) {
            type = VIEW_TYPE_RECEIVED_MESSAGE;
        }
        return type;
    }


    static class ChatMessageViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvPersonName;
        private final TextView tvMessageBody;

        public ChatMessageViewHolder(@NonNull View itemView) {
            super(itemView);
            tvPersonName = itemView.findViewById(R.id.person_name);
            tvMessageBody = itemView.findViewById(R.id.message_body);
        }

        public void setPersonName(String name) {
            SpannableStringBuilder str;
            // The offset 5 is fixed, so the formatted resource string must be at least 5
            // characters long or setSpan throws. The bold span runs from that offset to the end of
            // the string.
            if (this.getItemViewType() == VIEW_TYPE_RECEIVED_MESSAGE) {
                str = new SpannableStringBuilder(itemView.getResources().getString(R.string.video_visit_chat_message_from, name));
                str.setSpan(new StyleSpan(Typeface.BOLD), 5, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                str = new SpannableStringBuilder(name);
                // Sent messages show the bare name, bolded from its first character to its last.
                str.setSpan(new StyleSpan(Typeface.BOLD), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tvPersonName.setText(str);
        }

        public void setMessageBody(String message) {
            tvMessageBody.setText(message);
        }
    }
}
