/*
 * Shows a list of messages with an inbox tab and, for some sessions, a sent-messages tab, and lets
 * the user page through, open, delete and refresh them. Both tabs fill the one messageList that
 * the list adapter renders. isInboxVisible decides whether a load goes through MessageService with
 * the nextMessage cursor or through OrionApi with the pageID cursor. The isLoading flag lets only
 * one load run at a time: doRefresh claims it and each successful load callback releases it after
 * displayData. Paging cursors and scroll position are saved in the Bundle, while the loaded
 * messages travel in a StorageContainer across configuration changes.
 */
package epic.mychart.messages;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.MyChartActivity;
import epic.mychart.customactivities.TitledMyChartActivity;
import epic.mychart.custominterfaces.GrowableListActivity;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.customobjects.WPList;
import epic.mychart.customviews.GrowableListView;
import epic.mychart.general.CustomStrings;
import epic.mychart.messages.MessageService.OnMessageDeleteListener;
import epic.mychart.messages.MessageService.OnMessagesLoadListener;
import epic.mychart.utilities.Constants;
import epic.mychart.utilities.GrowableListener;
import epic.mychart.utilities.Session;
import epic.mychart.utilities.WPDate;
import epic.mychart.utilities.WPDate.DateFormatType;
import epic.mychart.utilities.WPUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog.DialogType;
import org.taltara.myhealth.orionapi.model.messages.OrionSentMessagePage;
import org.taltara.myhealth.orionapi.model.messages.OrionSentMessagePageItem;
import org.taltara.myhealth.orionapi.model.messages.OrionSentMessagesPageWrapper;

/**
 * The Activity tied to the Messages screen.
 *
 */

public class MessagesActivity extends TitledMyChartActivity implements GrowableListActivity
{
	/**
	 * Built in setupBasicLayout and rebuilt in repopulateList; every change to messageList is
	 * followed by notifyDataSetChanged and setInboxVisible on it.
	 */
	private MessageListAdapter adapter;
	private GrowableListView growableListView;
	/**
	 * Holds whichever tab is showing: refreshes clear it, and inbox pages and sent pages are both
	 * appended here. MAX_MESSAGES only sets the starting capacity.
	 */
	private ArrayList<Message> messageList = new ArrayList(MAX_MESSAGES);
	/**
	 * isDataReady reads these: both restore flags together, or isDataLoaded alone, mean there is
	 * data to show.
	 */
	private boolean isInstanceStateRestored,
			isNonConfigStateRestored,
			isDataLoaded;
	/**
	 * Scroll position and pixel offset read from the saved Bundle and reapplied with
	 * setSelectionFromTop when the list is wired up.
	 */
	private int listPosition,
			listOffset;

	private TextView refreshView;
	private Date refreshedDate;
	private LinearLayout messageCategoryLayout;

	private static final int MAX_MESSAGES = 25;

	private final int READ_MESSAGES = 1;
	/**
	 * Paging cursor for the next inbox load; doRefresh resets it to "-1" before the first page.
	 * After a sent-page load it is set to the sent cursor, so openMessage hands
	 * MessageBodyActivity the cursor of whichever tab is showing.
	 */
	private String nextMessage = "-1";

	/**
	 * False once the server reports no more pages; updateLoadMoreButton then marks the list done.
	 */
	private boolean doLoadMore = true;

	private View loader;

	/**
	 * Guards against overlapping loads and is exposed through getLoading; the tab buttons ignore
	 * clicks while it is set.
	 */
	private final AtomicBoolean isLoading = new AtomicBoolean(false);
	private TextView tv_inbox;
	private TextView tv_sentMessages;
	private View inboxView, sentMessagesView;

	private ArrayList<Message> sentMessagesList = new ArrayList<Message>();
	
	/**
	 * Cursor for the sent-messages service; reset to "false" by the refresh button and by the sent
	 * tab so the next sent load starts over.
	 */
	private String pageID = "false";
	private String hasMoreSentMessages = "false";
	
	/**
	 * True while a later sent page is being fetched. populateSentMessageData then appends to the
	 * current adapter instead of rebuilding it.
	 */
	private boolean loading_sent;
	
	private boolean isInboxVisible = true;

	/**
	 * Keys into the extra elements of an inbox load result, giving the next cursor and the
	 * load-more flag.
	 */
	public static final String KEY_POSITION_INFO = "PositionInfo",
		KEY_LOAD_MORE = "LoadMore";

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The result code starts as RESULT_CODE_UPDATE_ALERTS_NO; every path that changes the
		// message list (refresh, delete, returning from a message with changed alerts) replaces it
		// with RESULT_CODE_UPDATE_ALERTS_YES.
		setResult(Constants.RESULT_CODE_UPDATE_ALERTS_NO, new Intent());
		
		// Wires the tab toggle right after the base class has set up the screen.
		setupInboxOutboxToggle();	
	}

	/**
	 * Returns the shared flag itself, not a copy, so a caller that sets it affects doRefresh's
	 * compareAndSet here.
	 */
	@Override
	public AtomicBoolean getLoading()
	{
		return isLoading;
	}

	@Override
	public void doLoad()
	{
		Log.d("MessagesActivity", "Inside doLoad before calling doRefresh");
		doRefresh();
	}

	@Override
	protected void packInstanceState(Bundle outState)
	{
		outState.putString("PARCEL_MESSAGES_NEXTMESSAGE", nextMessage);
		outState.putBoolean("PARCEL_MESSAGES_DOLOADMORE", doLoadMore);
		// Falls back to position 0 and offset 0 when the list has not been built or has no visible
		// child.
		outState.putInt("PARCEL_MESSAGES_POSITION", (growableListView != null ? growableListView.getFirstVisiblePosition() : 0));
		outState.putInt("PARCEL_MESSAGES_OFFSET", (growableListView != null && growableListView.getChildAt(0) != null ? growableListView.getChildAt(0).getTop() : 0));
	}

	protected void unpackInstanceState(Bundle savedInstanceState)
	{
		nextMessage = savedInstanceState.getString("PARCEL_MESSAGES_NEXTMESSAGE");
		doLoadMore = savedInstanceState.getBoolean("PARCEL_MESSAGES_DOLOADMORE");
		listPosition = savedInstanceState.getInt("PARCEL_MESSAGES_POSITION");
		listOffset = savedInstanceState.getInt("PARCEL_MESSAGES_OFFSET");

		// Only half of the readiness condition; isDataReady also needs isNonConfigStateRestored,
		// because the messages themselves are not in the Bundle.
		isInstanceStateRestored = true;
	}


	/**
	 * Carries the message list and refresh time across a configuration change; the constructor
	 * copies the list, so a later clear of messageList leaves the saved copy intact.
	 */
	private class StorageContainer
	{
		public ArrayList<Message> messageList;
		public Date refreshedDate;
		public StorageContainer(ArrayList<Message> list, Date refreshedDate)
		{
			this.messageList = new ArrayList<Message>(list);
			this.refreshedDate = refreshedDate;
		}
	}

	/**
	 * Any exception while building the container yields null, which unpackNonConfigurationInstance
	 * treats as nothing restored.
	 */
	protected Object packNonConfigurationInstance()
	{
		try
		{
			return new StorageContainer(messageList, refreshedDate);
		}
		catch(Exception e)
		{
			return null;
		}
	}

	/**
	 * Adopts the saved list object itself as messageList. The flag is set only when that list is
	 * non-null, and the return value reports it.
	 */
	protected boolean unpackNonConfigurationInstance(Object savedState)
	{
		if (savedState != null)
		{
			StorageContainer state = (StorageContainer)savedState;
			messageList = state.messageList;
			if (messageList != null)
				isNonConfigStateRestored = true;
			refreshedDate = state.refreshedDate;
		}

		return isNonConfigStateRestored;
	}

	/**
	 * Order matters: the adapter must exist before it is attached, and listPosition/listOffset
	 * must already be unpacked for setSelectionFromTop to restore the old scroll.
	 */
	protected void setupBasicLayout()
	{
		shc_enableHome();
		loader = getLayoutInflater().inflate(R.layout.loadingdialog, (ViewGroup)findViewById(R.id.Messages_Root)).findViewById(R.id.Loading_Container);

		setTitle(CustomStrings.get(this, CustomStrings.StringType.MessagesTitle));

		super.doLoad();
		addButtons();
		
		shcNavDrawerSetUp();

		adapter = new MessageListAdapter(this, messageList, isInboxVisible);
		growableListView = (GrowableListView)findViewById(R.id.Messages_MessageHeadersList);
		growableListView.setOnItemClickListener(new OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
			{
				openMessage(position, isInboxVisible);
			}
		});
		refreshView = (TextView)findViewById(R.id.Messages_RefreshTime);
		registerForContextMenu(growableListView);
		growableListView.setOnScrollListener(new GrowableListener(this));
		growableListView.setAdapter(adapter);
		// Restores the scroll saved by packInstanceState; both values are 0 on a fresh start.
		growableListView.setSelectionFromTop(listPosition, listOffset);

		setupListeners();

		updateLoadMoreButton();
		
		sentMessagesView = findViewById(R.id.sentMessagesView);
		inboxView = findViewById(R.id.inboxView);
		
		// The inbox tab starts selected, matching isInboxVisible's initial true.
		tv_inbox.setSelected(true);
	}

	protected int layoutID()
	{
		return R.layout.messages;
	}

	protected boolean isDataDisplayed()
	{
		return false;
	}

	/**
	 * Common end step of every successful load: it hides the loader, shows the list, redraws rows
	 * and re-enables the refresh button that aboutToGrow or the refresh click turned off.
	 */
	protected void displayData()
	{
		loader.setVisibility(View.GONE);
		findViewById(R.id.Messages_Parent).setVisibility(View.VISIBLE);
		growableListView.setVisibility(View.VISIBLE);
		adapter.notifyDataSetChanged();
		adapter.setInboxVisible(isInboxVisible);
		// Skipped when no load or restore has set a refresh time yet.
		if (refreshedDate != null)
			refreshView.setText(String.format(getString(R.string.messages_refreshedat), WPDate.DateToString(this, refreshedDate, DateFormatType.TIME)));
		updateLoadMoreButton();
		switchRefreshEnabled(true);
	}

	protected boolean isDataReady()
	{
		return (isInstanceStateRestored && isNonConfigStateRestored) || isDataLoaded;
	}

	public MyChartActivity getActivity()
	{
		return this;
	}

	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenuInfo info)
	{
		super.onCreateContextMenu(menu, view, info);
		getMenuInflater().inflate(R.menu.messages, menu);
	}

	/**
	 * The long-pressed row comes from AdapterContextMenuInfo.position. Delete goes to the inbox or
	 * sent path depending on the visible tab.
	 */
	public boolean onContextItemSelected(MenuItem item)
	{
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		int id = item.getItemId();

		if (id == R.id.MessagesMenu_Delete)
		{
			if(isInboxVisible)
				deleteMessage(info.position);
			else
				deleteSentMessage(info.position);
			return true;

		}
		else if (id == R.id.MessagesMenu_Open)
		{
			openMessage(info.position, isInboxVisible);
			return true;
		}

		return super.onContextItemSelected(item);
	}

	/**
	 * MessageBodyActivity may page further while the user reads, so its returned list, cursor and
	 * load-more flag replace the local ones wholesale instead of being merged.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent returnIntent)
	{
		if (requestCode == READ_MESSAGES && resultCode == RESULT_OK)
		{
			final MessageBodyActivity.OutputObject outputObject = new MessageBodyActivity.OutputObject(returnIntent);

			messageList.clear();
			messageList.addAll(outputObject.getMessages());
			nextMessage = outputObject.getNextMessage();
			doLoadMore = outputObject.isDoLoadMore();

			boolean changeAlerts = outputObject.isChangeAlerts();
			final int position = outputObject.getPositionIndex();

			if (changeAlerts)
				setResult(Constants.RESULT_CODE_UPDATE_ALERTS_YES, new Intent());

			adapter.notifyDataSetChanged();
			adapter.setInboxVisible(isInboxVisible);

			// A negative index means no row to return to. Otherwise the selection is posted so it
			// runs after the list has taken in the new data, placing the row 10 pixels from the
			// top.
			if (position >= 0)
			{
				growableListView.post(new Runnable() {
      				public void run() {
						growableListView.setSelectionFromTop(position, 10);
					}
				});
			}
		}
	}

	/**
	 * compareAndSet claims the load flag atomically; if a load is already running the call does
	 * nothing, so repeated clicks cannot start two loads. The list is emptied and both cursors
	 * reset before sendTask fetches the first page of the visible tab.
	 */
	private void doRefresh()
	{
		if (isLoading.compareAndSet(false, true))
		{
			messageList.clear();
			adapter.notifyDataSetChanged();
			adapter.setInboxVisible(isInboxVisible);

			nextMessage = "-1";
			doLoadMore = true;
			loader.setVisibility(View.VISIBLE);
			growableListView.setVisibility(View.GONE);
			// Puts the growing footer back for the new first page.
			growableListView.addFooter();
			Log.d("MessagesActivity", "Before calling send task in doRefresh");
			sendTask(isInboxVisible);
			setRefreshTime();
			
			// A refresh always reports that alerts may have changed, whatever the load returns.
			setResult(Constants.RESULT_CODE_UPDATE_ALERTS_YES);
		}
	}
	
	private void setRefreshTime()
	{
		refreshedDate = new Date();
		refreshView.setText(String.format(getString(R.string.messages_refreshedat), WPDate.DateToString(this, refreshedDate, DateFormatType.TIME)));
	}

	private void setupListeners()
	{		if (WPUtil.isFeatureEnabled("MEDICALADVICE"))
		{
			findViewById(R.id.Messages_ComposeButton).setVisibility(View.VISIBLE);
			findViewById(R.id.Messages_ComposeButton).setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					Intent composePage = new Intent(MessagesActivity.this, ComposeActivity.class);
					startActivity(composePage);
				}
			});
		}

		findViewById(R.id.Messages_RefreshButton).setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// Restarts the sent cursor and disables the button until displayData turns it back
				// on. The adapter is cleared before doRefresh starts the first page.
				pageID = "false";
				switchRefreshEnabled(false);
				resetAdapter();
				doRefresh();
			}

		});
	}

	
	/**
	 * The row is removed and the result set right away, without waiting for the server; the
	 * completion handler only dismisses the loading dialog.
	 */
	private void deleteSentMessage(int position) 
	{
		final Message message = adapter.getItem(position);
		
		showLoadingDialog();
		
		OrionApi.deleteSentMessage(message.getId(), new OrionCompletionHandler()
		{
			public void onOrionCallCompleted(OrionAPIResult result)
		    {
		        dismissDialog();
		    }
		});

		messageList.remove(message);
		adapter.notifyDataSetChanged();
		adapter.setInboxVisible(isInboxVisible);
		
		setResult(Constants.RESULT_CODE_UPDATE_ALERTS_YES, new Intent());
	}
	
	private void deleteMessage(int position)
	{
		final Message message = adapter.getItem(position);
		// Only read messages with no incomplete task go to the server. An unread message is
		// reported before a pending task, because its check comes first.
		if (message.getRead() && !message.getHasIncompleteTask())
		{
			try
			{
				// On success MessageDeleteAdapter removes this same Message object from the list.
				MessageService.deleteMessage(message, this, getString(R.string.messagesmenu_deleting), new MessageDeleteAdapter(message));
			}
			catch (IOException e)
			{
				// The IOException is wrapped in a WPCallInformation so it goes through the same
				// failure handling as a failed server call.
				WPCallInformation callInfo = new WPCallInformation();
				callInfo.setException(e);
				handleFailedTask(callInfo, false);
			}
			
		}
		else
		{
			if (!message.getRead())
			{
				displayOkAlert(R.string.messagesmenu_messagenotread, R.string.shc_we_are_sorry);
			}
			else if (message.getHasIncompleteTask())
			{
				displayOkAlert(R.string.messagesmenu_messagehastask, R.string.shc_oops);
			}
			else
			{
				displayOkAlert(R.string.messagesmenu_couldnotdelete, R.string.shc_oops);
			}
		}
	}

	/**
	 * Passes the whole list, cursor and load-more flag so the body screen can step through
	 * messages and keep paging; READ_MESSAGES routes its answer to onActivityResult.
	 */
	private void openMessage(int position, boolean isInboxVisible)
	{
		startActivityForResult(MessageBodyActivity.getIntent(this, messageList, position, nextMessage, doLoadMore, isInboxVisible), READ_MESSAGES);
	}

	/**
	 * Loads the following page into the current tab without clearing the list; for the sent tab it
	 * first sets loading_sent so the adapter is kept.
	 */
	public void getNextPage()
	{
		Log.d("MessagesActivity", "Before calling send task in getNextPage");
		
		if(isInboxVisible == false)
			loading_sent = true;
		
		sendTask(isInboxVisible);
	}
	
	private void sendTask(boolean isInboxVisible)
	{
		Log.d("MessagesActivity", "Before calling send task" + " | isInboxVisible: " + isInboxVisible);
		if(isInboxVisible)
			sendTask();
		else
		{
			OrionApi.getSentMessagesList(pageID, new OrionCompletionHandler() {
				@Override
				public void onOrionCallCompleted(OrionAPIResult result) {
					// A page counts as received only with no connection error, a response object
					// and error code 0; anything else takes the error branch.
					if (result.getConnectionError() == null && result.responseObject != null
							&& result.responseObject.getOrionErrorCode() == 0) {
						OrionSentMessagesPageWrapper response = result.responseObject.getResponse(new OrionSentMessagesPageWrapper());
						populateSentMessageData(response.getMyHealthMailboxPage());
					}else{
						// The load flag stays set while the error dialog is up; closing it calls
						// switchToInbox, which clears the flag and reloads the inbox.
						isLoading.set(true);
						isDataLoaded = false;
						displayData();
						if (messageList.size() == 0)
							growableListView.setEmptyView(findViewById(R.id.Messages_EmptyView));
						handleError(getResources().getString(R.string.shc_unableToFetchSent), true);
					}
				}
			});
		}
	}
	

	private void sendTask()
	{
		MessageService.loadMessages(nextMessage, new OnMessagesLoadListener()
		{
			@Override
			public void onMessagesNotLoaded(WPCallInformation callInfo)
			{
				handleFailedTask(callInfo, true);
			}

			@Override
			public void onMessagesLoaded(WPList<Message> messages)
			{
				// Appends rather than replaces, so successive pages build up the list; doRefresh
				// has already cleared it for a first page.
				messageList.addAll(messages.getObjectList());
				nextMessage = messages.getExtraElements().get(KEY_POSITION_INFO);
				// Boolean.valueOf yields false for a missing value or anything other than "true"
				// ignoring case, which ends paging.
				doLoadMore = Boolean.valueOf(messages.getExtraElements().get(KEY_LOAD_MORE));
				displayData();
				// Released only after displayData, so a tab click cannot slip in while the list is
				// being redrawn.
				isLoading.set(false);
				isDataLoaded = true;

				if (messageList.size() == 0)
					growableListView.setEmptyView(findViewById(R.id.Messages_EmptyView));
			}
		});
	}

	/**
	 * Only ever marks the list done, never undoes it.
	 */
	private void updateLoadMoreButton()
	{
		if (!doLoadMore)
			growableListView.markAsDone();
	}

	private class MessageDeleteAdapter implements OnMessageDeleteListener
	{
		Message targetMessage;
		public MessageDeleteAdapter(Message targetMessage)
		{
			this.targetMessage = targetMessage;
		}
		public void onMessageNotDeleted(WPCallInformation callInfo)
		{
			handleFailedTask(callInfo, false);
		}

		public void onMessageDeleted(String status)
		{
			// Any status containing "true" counts as deleted, e.g. "true" removes the row;
			// anything else shows the could-not-delete alert.
			if (status.contains("true"))
			{
				messageList.remove(targetMessage);
				adapter.notifyDataSetChanged();
				adapter.setInboxVisible(isInboxVisible);
				Intent returnData = new Intent();
				setResult(Constants.RESULT_CODE_UPDATE_ALERTS_YES, returnData);
			}
			else
				displayOkAlert(R.string.messagesmenu_couldnotdelete, R.string.shc_oops);
		}
	}

	/**
	 * Disables refresh while a new page loads so a refresh cannot clear the list mid-append;
	 * displayData re-enables it.
	 */
	public void aboutToGrow()
	{
		switchRefreshEnabled(false);
	}

	private void switchRefreshEnabled(boolean isEnabled)
	{
		View refreshButton = findViewById(R.id.Messages_RefreshButton);
		refreshButton.setClickable(isEnabled);
		refreshButton.setEnabled(isEnabled);
	}
	
	private void setupInboxOutboxToggle()
	{
		messageCategoryLayout = ((LinearLayout)findViewById(R.id.messageCategoryLayout));
		tv_inbox = (TextView)findViewById(R.id.inbox);
		
		// The tabs are shown and wired only when the session's iLocalUserIndex is -1; otherwise
		// only the inbox is used.
		if((Integer) Session.get("iLocalUserIndex") == Integer.valueOf(-1))
		{
			messageCategoryLayout.setVisibility(View.VISIBLE);
			tv_sentMessages = (TextView)findViewById(R.id.sentMessages);
			
			tv_inbox.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Each tab ignores clicks while a load runs and makes itself unclickable once
					// selected, so tapping the active tab does not reload it.
					if(!isLoading.get()) {
						tv_inbox.setClickable(false);
						tv_inbox.setSelected(true);
						tv_sentMessages.setSelected(false);
						inboxView.setVisibility(View.VISIBLE);
						sentMessagesView.setVisibility(View.INVISIBLE);
						tv_sentMessages.setClickable(true);
						
			    		Log.d("MessagesActivity", "Inbox Clicked"); 
						isInboxVisible = true;
			    		doLoad();
			    	}
				}
			});
			
			tv_sentMessages.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!isLoading.get()) {
						tv_sentMessages.setClickable(false);
			    		tv_sentMessages.setSelected(true);
			    		tv_inbox.setSelected(false);
			    		// Starts the sent box from its first page, and clearing loading_sent makes
			    		// populateSentMessageData rebuild the adapter for sent rows.
			    		pageID = "false";
			    		sentMessagesView.setVisibility(View.VISIBLE);
			    		inboxView.setVisibility(View.INVISIBLE);
			    		tv_inbox.setClickable(true);
			    		
			    		
			    		Log.d("MessagesActivity", "Sent items clicked"); 
			    		
			    		isInboxVisible = false;
			    		loading_sent = false;
			    		doLoad();
			    	}
				}
			});
		}
	}
	
	/**
	 * Handle errors
	 */
	public void handleError(String errorMsg, final boolean isClose) 
	{
		SHCMessageDialog shcErrorDialog = new SHCMessageDialog.Builder(this)
											.setTitle(getResources().getString(R.string.shc_we_are_sorry))
											.setMessage(errorMsg)
											.setDialogType(DialogType.ErrorDialog)
											.create();
		shcErrorDialog.setOnDismissListener(new SHCMessageDialog.OnDismissListener() {
			
			@Override
			public void onDismiss()
			{
				// Only an error raised with isClose returns the user to the inbox once the dialog
				// is dismissed.
				if (isClose) {
					switchToInbox();
				}
			}
		});
		displayPopupMessage(shcErrorDialog, isClose ? false : true);
	}
	
	public void populateSentMessageData(OrionSentMessagePage sentMessagePage) 
	{
		OrionSentMessagePageItem[] messagesList = sentMessagePage.getMessageList();
		// Copies hasMore into doLoadMore and the next page id into both cursors, so paging and
		// openMessage follow the sent box.
		doLoadMore = sentMessagePage.hasMore();
		pageID = sentMessagePage.getNextPageBeginMessageId();
		nextMessage = pageID;
		
		for (OrionSentMessagePageItem message : messagesList) 
		{
			messageList.add(message.getMessage());
		}
		
		// A first sent page (loading_sent false) gets a fresh adapter built with the current
		// isInboxVisible; later pages reuse the adapter already attached.
		if(!loading_sent)
		{
			repopulateList();
		}
		
		displayData();
		isLoading.set(false);
		isDataLoaded = true;
		
		if (messageList.size() == 0)
			growableListView.setEmptyView(findViewById(R.id.Messages_EmptyView));
		
		loader.setVisibility(View.GONE);
	}

	/**
	 * Clears the adapter and reattaches it so the list shows no rows until the refresh fills them
	 * again.
	 */
	public void resetAdapter() 
	{
		adapter.clear();
		growableListView.setAdapter(adapter);
	}
	
	/**
	 * Repeats the list wiring from setupBasicLayout with a new adapter over messageList, including
	 * the click listener, context menu, scroll listener and saved scroll position.
	 */
	public void repopulateList()
	{
		adapter = new MessageListAdapter(this, messageList, isInboxVisible);
		growableListView = (GrowableListView)findViewById(R.id.Messages_MessageHeadersList);
		growableListView.setOnItemClickListener(new OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
			{
				openMessage(position, isInboxVisible);
			}
		});
		refreshView = (TextView)findViewById(R.id.Messages_RefreshTime);
		registerForContextMenu(growableListView);
		growableListView.setOnScrollListener(new GrowableListener(this));
		growableListView.setAdapter(adapter);
		growableListView.setSelectionFromTop(listPosition, listOffset);
	}

	/**
	 * Does what the inbox tab click does, but first clears the load flag that a failed sent load
	 * left set; without that, doRefresh's compareAndSet would refuse to run.
	 */
	public void switchToInbox() 
	{
		tv_inbox.setClickable(false);
		tv_inbox.setSelected(true);
		tv_sentMessages.setSelected(false);
		inboxView.setVisibility(View.VISIBLE);
		sentMessagesView.setVisibility(View.INVISIBLE);
		tv_sentMessages.setClickable(true);
		
		isInboxVisible = true;
		isLoading.set(false);
		doLoad();
	}
}
