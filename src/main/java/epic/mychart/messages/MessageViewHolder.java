package epic.mychart.messages;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import epic.mychart.android.library.R;
import epic.mychart.utilities.WPDate;

import java.util.Date;

/**
 * Binds one Message to a list cell that can be swiped to reveal a delete cell on either side.
 * RecyclerView reuses holders, so every bind goes through setup, which resets the swipe state and
 * the cell position.
 */
public class MessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener
{

    private final Context _context;
    private final MessageService.OnMessageSelectListener _callback;
    private final View _root;
    private final TextView _deleteCellLeft;
    private final TextView _deleteCellRight;
    private final TextView title;
    private final TextView subject;
    private final TextView textViewDate;
    private final ImageView read;
    /**
     * True while the right-hand delete cell is showing. onSwiped uses it to skip repeated
     * visibility changes.
     */
    private boolean _swipingFromRightToLeft;

    /**
     * Null until a setup method runs, so clicks before then do nothing.
     */
    private Message _message;

    /**
     * Constructor
     *
     * @param context  The context related to the fragment or activity holding the Recycler View.
     * @param itemView The view representing a message cell.
     * @param callback The listener for receiving messages from the ViewHolder.
     */
    MessageViewHolder(Context context, View itemView, MessageService.OnMessageSelectListener callback, MessageService.MessageFolder folder)
    {
        super(itemView);

        _context = context;
        _callback = callback;

        _root = itemView.findViewById(R.id.ListItem_Root);
        _deleteCellLeft = (TextView)itemView.findViewById(R.id.wp_message_delete_cell_left);
        _deleteCellRight = (TextView)itemView.findViewById(R.id.wp_message_delete_cell_right);

        this.title = (TextView)itemView.findViewById(R.id.ListItem_Title);
        this.subject = (TextView)itemView.findViewById(R.id.ListItem_SubTitle);
        this.textViewDate = (TextView)itemView.findViewById(R.id.ListItem_Date);
        this.read = (ImageView) itemView.findViewById(R.id.ListItem_Read);

        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    /**
     * Brings this message cell to the front by resetting its x position to 0.
     */
    public void bringMessageCellToFront()
    {
        // Undoes any horizontal offset left by a swipe, including one kept from a previous message
        // when the holder is reused.
        _root.setX(0);
        _root.invalidate();
    }

    /**
     * Returns the root view for the message cell.
     *
     * @return View The root view for the message cell.
     */
    public View getRoot()
    {
        return _root;
    }

    /**
     * Sets the view depending on whether or not the cell is being swiped from right to left or left to right.
     *
     * @param fromRightToLeft The direction the cell is being swiped.
     */
    public void onSwiped(boolean fromRightToLeft)
    {
        // Only a change of direction touches the views. Repeated calls in the same direction
        // return early.
        if (fromRightToLeft)
        {
            // If the view is already set for swiping from right to left, don't set it again
            if (_swipingFromRightToLeft)
            {
                return;
            }

            _swipingFromRightToLeft = true;

            // Show the appropriate delete cell view and hide the other
            _deleteCellLeft.setVisibility(View.INVISIBLE);
            _deleteCellRight.setVisibility(View.VISIBLE);
        }
        else
        {
            // If the view is already set for swiping from left to right, don't set it again
            if (!_swipingFromRightToLeft)
            {
                return;
            }

            _swipingFromRightToLeft = false;

            // Show the appropriate delete cell view and hide the other
            _deleteCellLeft.setVisibility(View.VISIBLE);
            _deleteCellRight.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets up the view for the inbox folder.
     *
     * @param message The message to display.
     */
    void setupInbox(Message message)
    {
        //if the subject text of the cell is read or unread
        if (!message.getRead())
        {
            this.title.setTextAppearance(R.style.MessageCellTitleBolded);
            this.subject.setTextAppearance(R.style.MessageCellSubTitleBolded);
            this.textViewDate.setTextAppearance(R.style.MessageCellDateBolded);
            this.read.setImageResource(R.drawable.icn_unread);
            this.read.setVisibility(View.VISIBLE);
        }
        else
        {
            this.title.setTextAppearance(R.style.MessageCellTitle);
            this.subject.setTextAppearance(R.style.MessageCellSubTitle);
            this.textViewDate.setTextAppearance(R.style.MessageCellDate);
            this.read.setVisibility(View.INVISIBLE);
        }

        // Inbox cells show the sender. Sent and draft cells show the recipient.
        this.title.setText(message.getFrom().getName());
        // setup may replace the unread icon set here with a task or attachment icon. It may also
        // show the icon again for a read message.
        this.setup(message);
    }

    /**
     * Sets up the view for the sent folder.
     *
     * @param message The message to display.
     */
    void setupSent(Message message)
    {
        if (!message.getRead())
        {
            this.title.setTextAppearance(R.style.MessageCellTitleBolded);
            this.subject.setTextAppearance(R.style.MessageCellSubTitleBolded);
            this.textViewDate.setTextAppearance(R.style.MessageCellDateBolded);
        }
        else
        {
            this.title.setTextAppearance(R.style.MessageCellTitle);
            this.subject.setTextAppearance(R.style.MessageCellSubTitle);
            this.textViewDate.setTextAppearance(R.style.MessageCellDate);
        }

        // Sent cells never show the plain unread icon, only a task or attachment icon that setup
        // may add.
        this.read.setVisibility(View.INVISIBLE);
        this.title.setText(message.getTo().getName());
        this.setup(message);
    }

    /**
     * Sets up the view for the drafts folder.
     *
     * @param message The message to display.
     */
    void setupDraft(Message message)
    {
        // Drafts are always styled as unread, whatever their read flag.
        this.title.setTextAppearance(R.style.MessageCellTitleBolded);
        this.subject.setTextAppearance(R.style.MessageCellSubTitleBolded);
        this.textViewDate.setTextAppearance(R.style.MessageCellDateBolded);
        this.read.setVisibility(View.INVISIBLE);
        this.title.setText(message.getTo().getName());
        this.setup(message);
    }

    /**
     * Sets the view to the default setting.
     *
     * @param message The message to display.
     */
    private void setup(Message message)
    {
        _message = message;

        // A reused cell starts with the right-hand delete cell showing, matching
        // _swipingFromRightToLeft being set true below.
        _deleteCellLeft.setVisibility(View.INVISIBLE);
        _deleteCellRight.setVisibility(View.VISIBLE);

        // A null or empty subject shows the no-subject text instead.
        if (_message.getSubject() != null && !_message.getSubject().equals(""))
        {
            this.subject.setText(_message.getSubject());
        }
        else
        {
            this.subject.setText(R.string.messages_no_subject);
        }

        //if the cell has incomplete tasks then set the appropriate
        //image, regardless of whether the cell has been read or not
        if(_message.getHasIncompleteTask())
        {
            if(!_message.getRead())
            {
                this.read.setImageResource(R.drawable.icn_unread_qnr);
            }
            else
            {
                this.read.setImageResource(R.drawable.icn_read_qnr);
            }
            this.read.setVisibility(View.VISIBLE);
            this.read.setContentDescription(_context.getString(R.string.wp_listitem_messagetaskicondescription));
        }

        //if the cell has attachments, then set the image to the correct version, based on whether or not the message
        //has been read
        if(_message.getHasAttachments())
        {
            // This check runs after the task check, so when a message has both a task and
            // attachments, the attachment icon is the one shown.
            if(!_message.getRead())
            {
                this.read.setImageResource(R.drawable.icn_unread_attachment);
            }
            else
            {
                this.read.setImageResource(R.drawable.icn_read_attachment);
            }

            this.read.setVisibility(View.VISIBLE);
            this.read.setContentDescription(_context.getString(R.string.wp_listitem_messagetaskicondescription));
        }

        //get the date of the message -- pick default format
        Date date = _message.getDate();
        WPDate.DateFormatType dateFormat = WPDate.DateFormatType.DATE;

        //if the date of the message is today, then set to the time the message arrived instead of the date
        if(WPDate.isToday(date))
        {
            // For example, a message from earlier today shows only its time, while one from
            // yesterday shows its date.
            dateFormat = WPDate.DateFormatType.TIME;
        }

        //set the date of the message
        this.textViewDate.setText(WPDate.DateToString(_context, date, dateFormat));

        // Must agree with the delete cell visibility set above, or the next swipe would skip or
        // repeat its view change.
        _swipingFromRightToLeft = true;

        // Set the cell xposition to 0
        bringMessageCellToFront();
    }

    @Override
    public void onClick(View view)
    {
        if (_message != null && _callback != null)
        {
            _callback.onMessageSelect(_message, _root);
        }
    }

    @Override
    public boolean onLongClick(View view)
    {
        if (_message != null && _callback != null)
        {
            _callback.onMessageLongClicked(_message, this);

            // True marks the long click as consumed. False is returned when no message is bound or
            // no listener was given.
            return true;
        }
        else
        {
            return false;
        }
    }
}
