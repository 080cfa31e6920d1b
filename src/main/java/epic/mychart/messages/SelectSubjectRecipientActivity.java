/*
 * Shows a list of subject or topic strings, or of MessageRecipient objects, handed in through the
 * launching intent, and returns the tapped position to the caller. The two static factories build
 * that intent. onCreate reads the mode flags and copies the matching list. setupBasicLayout sets
 * the title and finds the ListView, which displayData needs already assigned. doLoad then marks
 * the data ready and calls displayData, which binds a SelectSubjectRecipientAdapter and a click
 * listener. The adapter adds one footer row after the items; in recipient mode, tapping it opens
 * an info dialog. Photo downloads started by the adapter report back through
 * onImageDownloadCompleted, which refreshes the rows.
 */
package epic.mychart.messages;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.TitledMyChartActivity;

import java.util.ArrayList;

import org.lanvedor.myhealth.SHCCustomFont;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.utilities.ImageDownloader;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;

/* 
 * An Activity that allows user to choose a message subject or a
 * message recipient and returns the choice in a result intent */
public class SelectSubjectRecipientActivity extends TitledMyChartActivity implements
		ImageDownloader.ImageDownloadedListener
{
	/**
	 * Chooses which of the two lists onCreate fills and which adapter mode displayData uses;
	 * isTopicSelection only changes the title in subject mode.
	 */
	private boolean isRecipientSelection;
	private boolean isTopicSelection;
	private ArrayList<String> subjects = new ArrayList<String>();
	private ArrayList<MessageRecipient> availableRecipients = new ArrayList<MessageRecipient>();
	
	/**
	 * These two flags are reported through the isDataReady and isDataDisplayed overrides; doLoad
	 * sets the first and displayData sets the second.
	 */
	private boolean isDataReady = false;
	private boolean isDataDisplayed = false;
	
	SelectSubjectRecipientAdapter selectableItemsAdapter;
	ListView selectListView;
	private static final String AVAILABLE_ITEMS = "available_items";
	private static final String SELECTED_ITEM_POSITION = "selected_item_position";
	private static final String IS_RECIPIENT_SELECTION = "is_recipient_selection";
	private static final String IS_TOPIC_SELECTION = "is_topic_selection";
	/**
	 * Position of the caller's current choice; the fallback of -1 matches no adapter position, so
	 * no row gets a check mark.
	 */
	int currentlySelecteditemPosition = -1;
	
	
	/** This method is used to return the intent needed to start this activity */
	public static Intent getIntentForSubjectsOrTopics(Context packageContext, ArrayList<String> subjectValues, boolean isForTopicSelection, int itemPosition)
	{
		Intent intent = new Intent(packageContext, SelectSubjectRecipientActivity.class);
		// Both factories store their list under the same AVAILABLE_ITEMS key; the
		// IS_RECIPIENT_SELECTION flag tells onCreate whether to read it as strings or as
		// parcelables.
		intent.putStringArrayListExtra(AVAILABLE_ITEMS, subjectValues);
		intent.putExtra(SELECTED_ITEM_POSITION, itemPosition);
		// Written as false explicitly so that onCreate reads the string list.
		intent.putExtra(IS_RECIPIENT_SELECTION, false);
		intent.putExtra(IS_TOPIC_SELECTION, isForTopicSelection);
		
		return intent;
	}
	
	/** This method is used to return the intent needed to start this activity */
	public static Intent getIntentForRecipients(Context packageContext, ArrayList<MessageRecipient> recipients, int itemPosition)
	{
		Intent intent = new Intent(packageContext, SelectSubjectRecipientActivity.class);
		// The topic flag is not written here, so onCreate reads it as false; in recipient mode it
		// has no effect.
		intent.putParcelableArrayListExtra(AVAILABLE_ITEMS, recipients);
		intent.putExtra(SELECTED_ITEM_POSITION, itemPosition);
		intent.putExtra(IS_RECIPIENT_SELECTION, true);
		
		return intent;
	}
	
	@Override
	protected void onCreate(Bundle icicle) 
	{
		super.onCreate(icicle);
        // read the selection mode flags
        Intent callingIntent = getIntent();
        isRecipientSelection = callingIntent.getBooleanExtra(IS_RECIPIENT_SELECTION, false);
        isTopicSelection = callingIntent.getBooleanExtra(IS_TOPIC_SELECTION, false);
        // Only the list for the current mode is filled, and the other stays empty. The extra must
        // be present, because addAll on a null list throws NullPointerException.
        if (isRecipientSelection == false)
        	this.subjects.addAll(callingIntent.getStringArrayListExtra(AVAILABLE_ITEMS));
        else
        	this.availableRecipients.addAll(callingIntent.getParcelableArrayListExtra(AVAILABLE_ITEMS));
        // A missing position falls back to -1, which marks no row as selected.
        currentlySelecteditemPosition = getIntent().getIntExtra(SELECTED_ITEM_POSITION,
				-1);
	}

	@Override
	protected void setupBasicLayout()
	{
		 // The title is picked from the two flags: "Select Subject" or "Select Topic" in string
		 // mode, and "Select Recipient" otherwise.
		 if (isRecipientSelection == false)
	        {
	        	if (isTopicSelection == false)
	        		setTitle("Select Subject");
	        	else
	        		setTitle("Select Topic");
	        	
	        }
	        else
	        {
	        	setTitle("Select Recipient");
	        }
		 // displayData dereferences selectListView, so this lookup must run before displayData.
		 selectListView = (ListView)this.findViewById(R.id.select_listView);
	}

	@Override
	public void doLoad()
	{
		// No fetch is needed, because the items already arrived in the intent; the data is ready
		// at once.
		isDataReady = true;
		displayData();
	}

	@Override
	protected void displayData()
	{
        if (isRecipientSelection == false)
        {
        	// With no subjects, no adapter or listener is set and the list stays blank, but
        	// isDataDisplayed still becomes true below.
        	if (!subjects.isEmpty())
            {
            	// true selects subject mode in the adapter; currentlySelecteditemPosition decides
            	// which row shows the check mark.
            	this.selectableItemsAdapter = new SelectSubjectRecipientAdapter(this, true, currentlySelecteditemPosition);
            	this.selectableItemsAdapter.setSubjects(subjects);
            	selectListView.setAdapter(this.selectableItemsAdapter);
            	
                selectListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                   @Override
                   public void onItemClick(AdapterView<?> parent, View view,
                         int position, long id)
                   {
                      // The adapter reports subjects.size()+1 rows, and the last is a footer. With
                      // 3 subjects, taps on positions 0–2 return a choice and a tap on position 3
                      // is ignored.
                      if (position<subjects.size())
                         sendCurrentSelectionback(position);
                   }
                });
            }
        }
        else
        {
        	
            	// Unlike subject mode, the recipient adapter is bound even when the list is empty;
            	// its getCount then returns 0, so not even the footer row shows.
            	this.selectableItemsAdapter = new SelectSubjectRecipientAdapter(this, false, currentlySelecteditemPosition);
            	this.selectableItemsAdapter.setRecipients(availableRecipients);
            	selectListView.setAdapter(this.selectableItemsAdapter);
            	selectListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                   @Override
                   public void onItemClick(AdapterView<?> parent, View view,
                         int position, long id)
                   {
                      // Position availableRecipients.size() is the footer row, so it opens the
                      // info dialog instead of returning a selection.
                      if (position == availableRecipients.size())
                         showInfoDialog();
                      else
                         sendCurrentSelectionback(position);
                   }
                });
        }
        selectListView.setFooterDividersEnabled(false);
        isDataDisplayed = true;
	}
	
   public void showInfoDialog()
   {
      Typeface regTypeface = SHCCustomFont.fromString("sanspro_regular", this);
      Typeface boldTypeface = SHCCustomFont.fromString("sanspro_bold", this);
      Typeface italicTypeface = SHCCustomFont.fromString("sanspro_italic", this);
      
      SpannableStringBuilder messageInfoStr = new SpannableStringBuilder();

      messageInfoStr.append("If the doctor you want to message is not listed, it is because:" + "\n");
      messageInfoStr.setSpan(new SHCMiscUtilities.CustomTypefaceSpan(boldTypeface), 0, messageInfoStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      
      // Each span covers only the text just appended: index is recorded before the append and the
      // length after, so each typeface applies to [index, length). The first heading span starts
      // at 0 and is bold.
      int index = messageInfoStr.length();
      messageInfoStr.append("You have not recently seen or are not scheduled to see this doctor.");
      messageInfoStr.setSpan(new SHCMiscUtilities.CustomTypefaceSpan(regTypeface), index, messageInfoStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      
      index = messageInfoStr.length();
      // Each regular-weight reason is followed by an italic line of advice that starts with its
      // own newline.
      messageInfoStr.append("\n" + "Please contact the clinic to schedule the in-person visit instead." + "\n" + "\n");
      messageInfoStr.setSpan(new SHCMiscUtilities.CustomTypefaceSpan(italicTypeface), index, messageInfoStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      
      index = messageInfoStr.length();
      messageInfoStr.append("Or this doctor was seen in Urgent Care or the Emergency Department.");
      messageInfoStr.setSpan(new SHCMiscUtilities.CustomTypefaceSpan(regTypeface), index, messageInfoStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      
      index = messageInfoStr.length();
      messageInfoStr.append("\n" + "Please go ahead and message your Primary Care doctor instead.\n" + "\n");
      messageInfoStr.setSpan(new SHCMiscUtilities.CustomTypefaceSpan(italicTypeface), index, messageInfoStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      
      index = messageInfoStr.length();
      messageInfoStr.append("Or this doctor is not open to receiving messages.");
      messageInfoStr.setSpan(new SHCMiscUtilities.CustomTypefaceSpan(regTypeface), index, messageInfoStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      
      index = messageInfoStr.length();
      messageInfoStr.append("\n" + "Please call the clinic instead.");
      messageInfoStr.setSpan(new SHCMiscUtilities.CustomTypefaceSpan(italicTypeface), index, messageInfoStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

      (new SHCMessageDialog.Builder(this)
            .setTitle(getString(R.string.message_info_dialog_title))
            .setDialogType(SHCMessageDialog.DialogType.InfoDialog)
            .setSpannedMessage(messageInfoStr)
            .applySpan(false)
            .create())
         .showWindow(this.getWindow().getDecorView());
   }
	
	/**
	 * The returned position is an index into the list the caller passed in; finish closes this
	 * screen so the caller receives the result.
	 */
	public void sendCurrentSelectionback(int selection)
	{		
		Intent intentResult = new Intent();
		// The caller must read the result under this exact key.
		intentResult.putExtra("SelectedPosition", selection);
		setResult(RESULT_OK, intentResult);			
		this.finish();

	}


	@Override
	public void onImageDownloadCompleted()
	{
		// Downloads are only started by recipient-mode rows, which exist only after displayData
		// has created the adapter. Notifying it rebinds the rows, so getView checks the image
		// cache again.
		this.selectableItemsAdapter.notifyDataSetChanged();
		
	}

	@Override
	protected boolean isDataDisplayed()
	{
		return isDataDisplayed;
	}

	@Override
	protected boolean isDataReady()
	{
		return isDataReady;
	}

	@Override
	protected int layoutID()
	{
		
		return R.layout.messages_select_subject_recip_activity;
	}

	/**
	 * Nothing is saved here, because onCreate rebuilds both lists and the selected position from
	 * the launching intent.
	 */
	@Override
	protected void packInstanceState(Bundle outState) {
		
		
		
	}

	/**
	 * No object is kept across configuration changes; the data comes back from the intent.
	 */
	@Override
	protected Object packNonConfigurationInstance() {
		
		return null;
	}

	@Override
	protected void unpackInstanceState(Bundle savedInstanceState) {
		
		
		
	}

	@Override
	protected boolean unpackNonConfigurationInstance(Object nonConfigurationData) {
		
		return false;
	}



}
