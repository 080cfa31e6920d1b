/*
 * Lets the user keep an ordered list of preferred organizations (WebServer), choose one of them,
 * and reorder or remove them. doLoad reads the saved org IDs. If there are none on the first load,
 * it opens WebServerListActivity to add one. Otherwise it fetches the phonebook, keeps the
 * matching servers in their saved order, and displayData binds them to the list. Adding, deleting,
 * leaving edit mode and displaying each call savePreferred, which stores the list and sets it as
 * the result for LoginActivity. The same list instance is kept across configuration changes
 * through the non-configuration instance.
 */
package epic.mychart.prelogin;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.PreLoginMyChartActivity;
import epic.mychart.custominterfaces.OnDragListener;
import epic.mychart.customobjects.WPApplication;
import epic.mychart.customobjects.WPCallInformation;
import epic.mychart.customobjects.WPList;
import epic.mychart.customviews.ReorderableListView;
import epic.mychart.utilities.Storage;

import java.util.ArrayList;
import java.util.List;

/**
 * The screen in the WebServer setup flow where a user can select their list of preferred providers.
 */
public class PreferredProvidersActivity extends PreLoginMyChartActivity implements OnDragListener
{
	/**
	 * Extra key under which the add screen returns the chosen WebServer as a Parcelable; it is
	 * read back in onActivityResult.
	 */
	public static final String ADD_ORG = "epic.mychart.prelogin.PreferredProvidersActivity.Extra_addorgid";

	private static final String IS_FIRST_LOAD = null;

	private static final int REQUEST_PREFERENCES = 0;
	/**
	 * Only this request code is acted on in onActivityResult; the code from preferencesRequestCode
	 * is not.
	 */
	private static final int REQUEST_ADD_PROVIDER = 1;

	/**
	 * Context menu item IDs, matched against getItemId in onContextItemSelected.
	 */
	private static final int MENU_DELETE = 1;
	private static final int MENU_SELECT = 2;

	/**
	 * Shared by the adapter, savePreferred and the non-configuration instance, so it is cleared
	 * and refilled rather than replaced.
	 */
	private final ArrayList<WebServer> preferredList = new ArrayList<>();

	/**
	 * Row to scroll to in displayData; it is set to the index of a server that was just added or
	 * already listed.
	 */
	private int selectedPosition = 0;
	/**
	 * Row the dragged item currently occupies; it is -1 until a drag starts.
	 */
	private int hover = -1;
	private boolean isEditMode = false;
	/**
	 * Makes the add screen open by itself at most once when nothing is saved; it is carried
	 * through instance state.
	 */
	private boolean isFirstLoad = true;

	private WebServerListAdapter adapter;
	private ReorderableListView listView;
	private View loadingView;
	private View emptyView;
	/**
	 * Kept so that onStop can leave edit mode and reset this item's title and icon.
	 */
	private MenuItem itmEdit;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.preferredproviders);

		// Registering the list makes a long press open the menu built in onCreateContextMenu.
		registerForContextMenu(findViewById(R.id.PreferredProviders_List));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflates only once; when the edit item is already present, itmEdit keeps its earlier
		// reference.
		if (menu.findItem(R.id.myc_preferredprovidersmenu_edit) == null)
		{
			getMenuInflater().inflate(R.menu.wp_preferredproviders, menu);
			itmEdit = menu.findItem(R.id.myc_preferredprovidersmenu_edit);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int itemId = item.getItemId();

		if (itemId == R.id.myc_preferredprovidersmenu_add)
		{
			addToPreferred();
			return true;
		}

		if (itemId == R.id.myc_preferredprovidersmenu_edit)
		{
			onToggleEditMode(item);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Canceled results and other request codes skip the save entirely.
		if ((requestCode == REQUEST_ADD_PROVIDER) && (resultCode == RESULT_OK))
		{
			WebServer server = data.getParcelableExtra(ADD_ORG);

			if (server != null)
			{
				// indexOf uses WebServer equality, so a server already in the list is not added
				// again; only the scroll target moves to it. Example: with 3 entries, a new server
				// gets selectedPosition 3 and is appended at index 3.
				selectedPosition = preferredList.indexOf(server);

				if (selectedPosition < 0)
				{
					selectedPosition = preferredList.size();

					preferredList.add(server);
					adapter.notifyDataSetChanged();

					LoginActivity.didChangeList = true;
				}
			}

			// Runs even when the server was null or already present, which refreshes the stored
			// list and the result intent.
			savePreferred();
		}
	}

	@Override
	protected void onStart()
	{
		// A branded app without a valid custom phonebook closes this screen before it starts.
		if (WPApplication.isBrandedApp() && !PreLoginUtil.hasValidCustomPhonebook())
		{
			finish();
		}

		super.onStart();
	}

	@Override
	public void onStop()
	{
		if (isEditMode)
		{
			// Leaving edit mode here saves any reordering and restores the menu item before the
			// screen stops.
			onToggleEditMode(itmEdit);
		}

		super.onStop();
	}

	/**
	 * Allows the user to add a provider to their preferred list.
	 */
	public void addToPreferred()
	{
		Intent addPref = new Intent(this, WebServerListActivity.class);
		startActivityForResult(addPref, REQUEST_ADD_PROVIDER);
	}

	/**
	 * Triggers either edit mode or view mode, depending on what mode is currently active. Also changes the text in the
	 * menu item.
	 *
	 * @param item
	 * the Item in the Options Menu that was selected.
	 */
	public void onToggleEditMode(MenuItem item)
	{
		// The flag is flipped first so that the list, the adapter and the menu item all read the
		// new mode; only leaving edit mode saves.
		isEditMode = !isEditMode;

		listView.setEditMode(isEditMode);
		adapter.setEditMode(isEditMode);

		if (!isEditMode)
		{
			item.setTitle(R.string.preferredproviders_edit);
			item.setIcon(R.drawable.ic_action_edit);
			savePreferred();
		}
		else
		{
			item.setTitle(R.string.preferredproviders_done);
			item.setIcon(R.drawable.ic_action_accept);
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * Saves the current Preferred list and sets it as the activity result.
	 */
	private void savePreferred()
	{
		LoginActivity.didChangeList = true;
		PreLoginUtil.replacePreferred(preferredList);
		// Reports RESULT_CANCELED with position -1, where selectItem reports RESULT_OK with the
		// chosen row.
		setResult(RESULT_CANCELED, LoginActivity.makeIntent(this, -1, preferredList));
	}

	/**
	 * Loads the saved preferred organizations, or opens the add screen on a first load with none saved.
	 */
	@Override
	protected void doLoad()
	{
		List<String> cachedOrgIds = PreLoginUtil.getPreferredOrgIdList(this);

		// After the first load, an empty saved list goes to loadPreferredOrgs anyway and ends with
		// an empty list on screen.
		if (cachedOrgIds.isEmpty() && isFirstLoad)
		{
			addToPreferred();
			isFirstLoad = false;
		}
		else
		{
			isFirstLoad = false;
			loadPreferredOrgs(cachedOrgIds);
		}
	}

	private void loadPreferredOrgs(final List<String> cachedOrgIDs)
	{
		WPPhoneBookService.getPhonebook(this, new WPPhoneBookService.GetPhonebookCallback()
		{
			@Override
			public void onGetPhonebook(WPList<WebServer> servers)
			{
				// Slots are indexed by position in the saved ID list, so the result follows the
				// saved order, not the phonebook order. Example: saved [B, A] and phonebook [A, B,
				// C] put A in slot 1 and B in slot 0, skip C, and give B, A.
				WebServer[] returnedOrgs = new WebServer[cachedOrgIDs.size()];

				for (WebServer server : servers.getObjectList())
				{
					int index = cachedOrgIDs.indexOf(server.getOrgID());

					if (index >= 0)
					{
						returnedOrgs[index] = server;
					}
				}

				// Slots stay null for saved IDs that are not in the phonebook, so those entries
				// drop out; entries are appended to whatever preferredList already holds.
				for (WebServer organization : returnedOrgs)
				{
					if (organization != null)
					{
						preferredList.add(organization);
					}
				}

				displayData();
			}

			@Override
			public void onFailPhonebook(WPCallInformation callInformation)
			{
				phoneBookServiceDidFail(callInformation);
			}
		});
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		if (v.getId() == R.id.PreferredProviders_List)
		{
			AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
			WebServer org = adapter.getItem(adapterInfo.position);

			menu.setHeaderTitle(org.getName());

			// Organizations whose ID contains "custom" get only the select option, not remove.
			if (!org.getOrgID().contains("custom"))
			{
				menu.add(Menu.NONE, MENU_DELETE, 1, R.string.webserver_remove_from_defaults);
			}

			menu.add(Menu.NONE, MENU_SELECT, 2, R.string.webserver_select);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// The position is that of the row that was long-pressed.
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();

		switch (item.getItemId())
		{
			case MENU_SELECT:
			{
				selectItem(adapter.getItem(menuInfo.position), menuInfo.position);

				return true;
			}
			case MENU_DELETE:
			{
				deleteFromPreferred(menuInfo.position);

				return true;
			}
		}

		// Unknown item IDs return false so other handlers may take the selection.
		return false;
	}

	/**
	 * Removes the item at the given position from the list.
	 *
	 * @param position
	 * the position of the item in the list to remove.
	 */
	private void deleteFromPreferred(int position)
	{
		// Out-of-range positions are ignored, including -1 from getPositionForView when the row is
		// not found.
		if ((position >= 0) && (position < preferredList.size()))
		{
			WebServer toDelete = preferredList.get(position);

			if (toDelete != null)
			{
				preferredList.remove(position);

				savePreferred();

				adapter.notifyDataSetChanged();

				LoginActivity.didChangeList = true;

				// Clears the stored selection when it names the organization just removed.
				if (Storage.getApplicationString("PrefOrgId", "").equals(toDelete.getOrgID()))
				{
					Storage.setApplicationString("PrefOrgId", "");
				}
			}
		}
	}

	@Override
	protected void packInstanceState(Bundle outState)
	{
		// Only this flag survives through the Bundle; the list itself travels as the
		// non-configuration instance.
		outState.putBoolean(IS_FIRST_LOAD, isFirstLoad);
	}

	@Override
	protected void unpackInstanceState(Bundle savedInstanceState)
	{
		// Defaults to false when the key is absent, so a restored screen does not reopen the add
		// screen by itself.
		isFirstLoad = savedInstanceState.getBoolean(IS_FIRST_LOAD, false);
	}

	@Override
	protected Object packNonConfigurationInstance()
	{
		return preferredList;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected boolean unpackNonConfigurationInstance(Object nc)
	{
		if (nc != null)
		{
			preferredList.clear();
			preferredList.addAll((List<WebServer>)nc);

			// Returns true only when at least one organization was restored.
			return !preferredList.isEmpty();
		}

		return false;
	}

	@Override
	protected void setupBasicLayout()
	{
		listView = (ReorderableListView)findViewById(R.id.PreferredProviders_List);
		loadingView = findViewById(R.id.PreferredProviders_Loading);
		emptyView = findViewById(R.id.PreferredProviders_Empty);

		// Created once and bound to preferredList.
		if (adapter == null)
		{
			adapter = new WebServerListAdapter(this, preferredList, false, null);
		}

		setTitle(R.string.preferredproviders_title);
		actionBar.setSubtitle(R.string.preferredproviders_subtitle);
	}

	@Override
	protected boolean isDataReady()
	{
		// Data counts as ready once the list holds at least one entry.
		return !preferredList.isEmpty();
	}

	@Override
	protected boolean isDataDisplayed()
	{
		return false;
	}

	@Override
	protected int preferencesRequestCode()
	{
		return REQUEST_PREFERENCES;
	}

	@Override
	protected boolean shouldShowActionBar()
	{
		return true;
	}

	/**
	 * Sets the selected org ID to the one at the given position, then finishes the activity.
	 *
	 * @param selectedOrg
	 * the {@link WebServer} item that was selected.
	 * @param position
	 * the position of the selected item.
	 */
	private void selectItem(WebServer selectedOrg, int position)
	{
		Storage.setApplicationString("PrefOrgId", selectedOrg.getOrgID());
		// Returns the chosen row and the list with RESULT_OK, then closes the screen.
		setResult(RESULT_OK, LoginActivity.makeIntent(this, position, preferredList));
		finish();
	}

	@Override
	protected void displayData()
	{
		listView.setEditMode(isEditMode);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Taps do nothing in edit mode, so rows can be dragged or deleted without being
				// selected.
				if (!isEditMode)
				{
					selectItem(adapter.getItem(position), position);
				}
			}
		});

		loadingView.setVisibility(View.GONE);
		listView.setEmptyView(emptyView);
		listView.setOnDragListener(this);
		// Scrolls so that the row at selectedPosition sits 10 pixels below the top of the list.
		listView.setSelectionFromTop(selectedPosition, 10);

		savePreferred();
	}

	@Override
	public boolean onStartDrag(int index)
	{
		// Records where the drag begins; returning true accepts the drag.
		hover = index;
		adapter.setDraggingPosition(index);

		return true;
	}

	@Override
	public void onKeepDragging(int hoverIndex)
	{
		// Moves only when the hovered row changes, and each move goes from the last hover to the
		// new one. Example: from 0, hovering 1 calls moveItem(0,1) and hovering 2 then calls
		// moveItem(1,2).
		if (hoverIndex != hover)
		{
			adapter.moveItem(hover, hoverIndex);
			hover = hoverIndex;
		}
	}

	@Override
	public void onEndDrag(int draggingIndex, int dropIndex)
	{
		// The order was already changed during onKeepDragging; it is saved when edit mode ends.
		adapter.clearDragging();
	}

	/**
	 * A method called by the delete drawable in edit mode. Will remove the org from the preferred provider list.
	 *
	 * @param deletedContainer
	 * The drawable view in the list item that was clicked to delete the item.
	 */
	public void onDeleteItem(View deletedContainer)
	{
		if (deletedContainer != null)
		{
			// The delete drawable's parent is the row view, which the list maps back to its
			// adapter position.
			ViewParent parent = deletedContainer.getParent();
			if (parent != null && parent instanceof View)
			{
				int position = listView.getPositionForView((View)parent);
				deleteFromPreferred(position);
			}
		}
	}
}
