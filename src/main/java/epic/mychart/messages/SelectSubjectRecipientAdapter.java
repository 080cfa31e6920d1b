/*
 * Supplies the rows for the selection list in one of two modes fixed at construction: subject
 * strings, or MessageRecipient rows with provider photos. getCount adds one row after the items.
 * getView turns that last position into a footer: a plain text note for subjects, or a tappable
 * info link for recipients that calls the activity's showInfoDialog. Every other position becomes
 * a text row, with a photo in recipient mode, and a check mark when the position equals
 * selectedItemPosition. Photos are read from ProviderImageCache by recipient name. On a cache
 * miss, an ImageDownloader is started with the activity as its listener.
 * recipientsImageDownloadInProgress keeps rebinding from starting a second download for the same
 * name.
 */
package epic.mychart.messages;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.utilities.WPString;

import java.util.ArrayList;

import org.lanvedor.myhealth.utilities.ImageDownloader;
import org.lanvedor.myhealth.utilities.ProviderImageCache;

public class SelectSubjectRecipientAdapter extends BaseAdapter {

	ArrayList<MessageRecipient> recipients; 
	ArrayList<String> subjects;
	private LayoutInflater inflater;
	Context mContext;
	private boolean isSubjectList;
	private int selectedItemPosition;
	/**
	 * Names whose photo download has started; a name is removed once its image is found in the
	 * cache.
	 */
	ArrayList<String> recipientsImageDownloadInProgress= new ArrayList<String>();


	
	/**
	 * In recipient mode, context must be a SelectSubjectRecipientActivity, because the footer
	 * listeners and the ImageDownloader cast it to that type.
	 */
	public SelectSubjectRecipientAdapter(Context context,boolean subjectList, int itemPosition) 
	{
		mContext = context;
		inflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		isSubjectList = subjectList;
		selectedItemPosition = itemPosition;
	}

	
	@Override
	public Object getItem(int position) 
	{
		// Returns null when the list for the current mode is null or empty. Otherwise, position
		// must be below the list size, because the footer position has no item; getView never
		// calls this for the footer.
		Object result = null;
		
		if (isSubjectList == true && subjects != null && (!subjects.isEmpty()))
			result = subjects.get(position);
		if (isSubjectList == false && recipients != null && (!recipients.isEmpty()))
			result = recipients.get(position);
			
		return result;  
	}

	@Override
	public long getItemId(int position) 
	{
		return position;   
	}

	/**
	 * One extra row is added for the footer. For example, 2 recipients give 3 rows, with the
	 * footer at position 2. A null or empty list gives 0 rows, so no footer either.
	 */
	@Override
	public int getCount() {
		if ((isSubjectList == true && subjects != null && (!subjects.isEmpty())))
		   return subjects.size()+1;				  
		if (isSubjectList == false && recipients != null && (!recipients.isEmpty()))
		   return recipients.size()+1;
		return 0;
	}

	/**
	 * No convertView is reused; each call inflates a fresh row.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		View layout = null;
		
		// if this is the last row and is subject list let's provide
		// information about message subject selections being limited
		if ((isSubjectList == true && position == subjects.size()))
		{
			// The same info layout serves both modes; only the visibility of its two parts
			// differs.
			layout = inflater.inflate(R.layout.messages_select_info_listrow, parent, false);
			TextView footerText = (TextView) layout
	        .findViewById(R.id.footerText_textview);
			ViewGroup footerView = (ViewGroup) layout
		        .findViewById(R.id.recipients_footerLayout);
			footerText.setVisibility(View.VISIBLE);
			// INVISIBLE hides the recipient info area but keeps the space it takes in the layout.
			footerView.setVisibility(View.INVISIBLE);
		}
		// else if we are displaying at Select Recipent screen 
		// and are getting ready to display last item
		else if ((isSubjectList == false && position == recipients.size()))
		{
			layout = inflater.inflate(R.layout.messages_select_info_listrow, parent, false);
			TextView footerText = (TextView) layout.findViewById(R.id.footerText_textview);
			footerText.setVisibility(View.INVISIBLE);
			
			ViewGroup footerView = (ViewGroup) layout.findViewById(R.id.recipients_footerLayout);
			TextView footerInfo = (TextView)layout.findViewById(R.id.footerInfoText);
			ImageView footerInfoImage = (ImageView)layout.findViewById(R.id.footerInfoImage);

			// The text and the icon both open the same dialog, so either one can be tapped.
			footerInfo.setOnClickListener(new View.OnClickListener()
	         {@Override
            public void onClick(View v)
            {
               ((SelectSubjectRecipientActivity)mContext).showInfoDialog();      
            }});
			
			footerInfoImage.setOnClickListener(new View.OnClickListener()
			{
	         @Override
            public void onClick(View v)
            {
               ((SelectSubjectRecipientActivity)mContext).showInfoDialog();
            }
			});
			
			footerView.setVisibility(View.VISIBLE);
		}
		else
		{
			layout = inflater.inflate(R.layout.messages_select_listrow, parent, false);
				
			TextView textView = (TextView)
		        layout.findViewById(R.id.item_content_textview);
			ImageView checkImageView = (ImageView)
			   layout.findViewById(R.id.selected_mark_imageview);
			ImageView imageView = (ImageView)
			   layout.findViewById(R.id.recipient_imageview);
		    // check what type of items we are dealing with
		    if (isSubjectList == true)
		    {
		    	// this is a list of subjects
		    	if (position != subjects.size())
		    	{
		    		// Subject rows show only the text; the recipient photo view is hidden with
		    		// GONE so it takes no space.
		    		String currentSubject = (String)getItem(position);
		    		textView.setText(currentSubject);
		    		// we are displaying mesage subjects so we do not need to 
		    		// display image for the recipient
		    		imageView.setVisibility(View.GONE);

		    	}
	    	}
		    
		    else
		    {
		    	// this is a list of recipients
		    	MessageRecipient currentRecipient =(MessageRecipient) getItem(position);
		    	textView.setText(currentRecipient.getName());
		    	// photo
		    	
		    	if (WPString.isNullOrEmpty(currentRecipient.getPhotoUrl()) == false)
		    	{
		    		String providerImageUrl = currentRecipient.getPhotoUrl();
		    		// The cache key is the recipient's name, so recipients with the same name
		    		// share one cached image.
		    		String imageKey = currentRecipient.getName();
		    		Bitmap providerImage = ProviderImageCache.getInstance().getImage(imageKey);
		    		if(providerImage != null)
		    		{
		    			imageView.setImageBitmap(providerImage);
		    			// The image has arrived, so the pending mark is cleared.
		    			if (recipientsImageDownloadInProgress.contains(imageKey))
						{
							recipientsImageDownloadInProgress.remove(imageKey);
						}
		    		}
		    		else if (!recipientsImageDownloadInProgress.contains(imageKey))
		    		{
		    			// The activity is passed as the ImageDownloadedListener, so its
		    			// onImageDownloadCompleted refreshes the list and this lookup runs again.
		    			ImageDownloader imageDownloader = new ImageDownloader(mContext, 
		    					(SelectSubjectRecipientActivity)mContext);
		    		            
			            imageDownloader.downloadImage(providerImageUrl, imageKey);
			            // Marking the name stops later rebinds from starting another download
			            // while this one is pending.
			            recipientsImageDownloadInProgress.add(imageKey);
			            
		    		}
		    	}
		    	
		    	
		    }
		    
			// display the Check next to the currently selected item
	    	if (position == selectedItemPosition)
	    	{
	    		// Only the row whose position equals the caller's selected position is checked; -1
	    		// matches none.
	    		checkImageView.setVisibility(View.VISIBLE);
	    	}
	    	else
	    	{
	    		checkImageView.setVisibility(View.GONE);
	    	}
			
		}
		
        
		return layout;
	}

	
	/**
	 * The list is stored by reference, not copied, so the adapter and the activity share the same
	 * ArrayList.
	 */
	public void setRecipients(ArrayList<MessageRecipient> recipients) {
		this.recipients = recipients;
	}
	
	public void setSubjects(ArrayList<String> subjects) {
		this.subjects = subjects;
	}

}
