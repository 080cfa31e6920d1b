package org.lanvedor.myhealth.echeckin.pages;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.MyChartActivity;
import epic.mychart.utilities.Constants;

import java.util.ArrayList;

import org.lanvedor.myhealth.echeckin.allergy.AddAllergyActivity;
import org.lanvedor.myhealth.echeckin.allergy.RemoveAllergyActivity;
import org.lanvedor.myhealth.messagedialog.MessageDlgButtonDescriptor;
import org.lanvedor.myhealth.messagedialog.PopupButtonListAdapter;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.utilities.SHCMiscUtilities;
import org.lanvedor.myhealth.workflowframework.WorkflowActivity;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;
import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.taltara.myhealth.orionapi.model.allergy.OrionAllergyItem;
import org.taltara.myhealth.orionapi.model.allergy.OrionAllergyList;
import org.taltara.myhealth.orionapi.model.allergy.OrionAllergyLocalItem;
import org.taltara.myhealth.orionapi.model.allergy.OrionValueTitlePair;
import org.taltara.myhealth.orionapi.model.echeckin.OrionECheckinStatus;

/**
 * This class draws ECheckin Allergies Page.
 */
public class ECheckinAllergiesPage extends WorkflowPage {

	/**
	 * Log tag for entries about skipped allergy items in displayData.
	 */
	private static final String TAG = "ECheckinAllergiesPage";

	//Views.
	private LayoutInflater mInflater;
	private ViewGroup mAddAllergyContainer;
	private ViewGroup mNoAllergiesContainer;
	private ViewGroup mOnFileContainer;
	private ViewGroup mToBeAddedContainer;
	private ViewGroup mToBeDeletedContainer;

    /**
     * When true, setupLayout leaves the header untouched, and the flag is passed on to
     * AddAllergyActivity under STANDALONE_MODE.
     */
    private final boolean mIsStandAloneMode;
    //reference for the loaded Allergies
    private OrionAllergyLocalItem[] mAllergyList;

    /**
     * Intent extra key for AddAllergyActivity. It carries mIsStandAloneMode.
     */
    public static final String STANDALONE_MODE = "STANDALONE_MODE";
	/**
	 * Constructor for the allergies page.
	 * @param context The calling activity.
	 * @param pageId The page unique identifier.
	 * @param isStandAloneMode: true if the page is shown on its own, without the eCheckin header
	 */
	public ECheckinAllergiesPage(Context context, String pageId, boolean isStandAloneMode) {
		super(context);
		mPageId = pageId;
        mIsStandAloneMode = isStandAloneMode;
		mPageType = OrionECheckinStatus.CheckinSteps.SHCECheckInAllergies.geteCheckInStepID();

		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = mInflater.inflate(R.layout.echeckin_allergies_view, null);
		setContentView(contentView);
	}

	/**
	 * Sets up the layout for the view.
	 */
	public void setupLayout() {
		// The header is looked up in both modes but only filled in and made visible outside
		// standalone mode. In standalone mode it keeps its visibility from the layout.
		ECheckinHeaderView headerView = (ECheckinHeaderView) findViewById(R.id.echeckin_header_view);
        if (!mIsStandAloneMode) {
            headerView.setupView(getContext().getResources().getString(R.string.shc_echeckin_allergies_header),
                    "");
            headerView.setVisibility(View.VISIBLE);
        }

		// setupLayout must run before doLoad, because resetLayout and displayData use these
		// containers without null checks.
		mOnFileContainer = (ViewGroup)findViewById(R.id.allergies_on_file_container);
		mNoAllergiesContainer = (ViewGroup)findViewById(R.id.no_allergies_on_file_container);
		mToBeAddedContainer = (ViewGroup)findViewById(R.id.allergies_to_be_added_container);
		mToBeDeletedContainer = (ViewGroup)findViewById(R.id.allergies_to_be_deleted_container);
		mAddAllergyContainer = (ViewGroup)findViewById(R.id.add_allergy_container);
		mAddAllergyContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses REQUEST_CODE_ADD_NEW_ALLERGY_RESULT (1021), the same code deleteActiveAllergy
				// uses, so results from the add and remove screens arrive under one code.
				Intent intent = new Intent(getContext(), AddAllergyActivity.class);
                intent.putExtra(STANDALONE_MODE, mIsStandAloneMode);
				((WorkflowActivity)getContext()).startActivityForResult(intent, Constants.REQUEST_CODE_ADD_NEW_ALLERGY_RESULT);
			}
		});
	}

	/**
	 * Loads the data for the view.
	 */
	public void doLoad() {
		//Show the spinner.
		((WorkflowActivity) getContext()).showSpinner();
		//Make web service call to get the allergy list for the current user.
		OrionCompletionHandler completionHandler = new OrionCompletionHandler() {

			@Override
			public void onOrionCallCompleted(OrionAPIResult orionAPIResult) {
				// Any connection error goes to displayData(null), which hides the add row and
				// leaves every list empty.
				if(orionAPIResult.getConnectionError() == null) {
					OrionAllergyList data = orionAPIResult.getResponseObject().getResponse(new OrionAllergyList());
					displayData(data);
				}
				else {
					displayData(null);
				}
				//Hide the spinner.
				((WorkflowActivity)getContext()).hideSpinner();
			}
		};
		//Web service call.
		OrionApi.getAllergyList(SHCMiscUtilities.getCurrentUserRelationshipId(), completionHandler);
	}

	/**
	 * Reset layout.
	 */
	private void resetLayout() {
		//Show initial views and hide the pending containers
		mAddAllergyContainer.setVisibility(View.VISIBLE);
		// The "no allergies" placeholder starts visible and is hidden only when at least one
		// on-file item is added.
		mNoAllergiesContainer.setVisibility(View.VISIBLE);

		// On File container: keep default views and remove others
		while (mOnFileContainer.getChildCount() > 2) {
			mOnFileContainer.removeViewAt(mOnFileContainer.getChildCount()-1);
		}

		// Pending Adds container: remove added items, keep default view
		while (mToBeAddedContainer.getChildCount() > 1) {
			// Keeps the one child that comes from the layout.
			mToBeAddedContainer.removeViewAt(mToBeAddedContainer.getChildCount()-1);
		}

		mToBeAddedContainer.setVisibility(View.GONE);

		// Pending Remove container: remove added items, keep default view
		while (mToBeDeletedContainer.getChildCount() > 1) {
			mToBeDeletedContainer.removeViewAt(mToBeDeletedContainer.getChildCount()-1);
		}

		mToBeDeletedContainer.setVisibility(View.GONE);
	}

	/**
	 * Displays the data for the view.
	 * @param data The data to display.
	 */
	private void displayData(final OrionAllergyList data) {
		// resetLayout
		resetLayout();
		// On failure the add row is hidden and mAllergyList keeps whatever it held before.
		if (data == null) {
			mAddAllergyContainer.setVisibility(View.GONE);
		} else if (data.getAllergyList().length > 0) {
			//keep reference to the loaded Allergies
			this.mAllergyList = data.getAllergyList();
			// allergyIndex is the position in mAllergyList. The dialogs look the item up again by
			// this index when clicked, so no item is captured.
			for (int allergyIndex =0; allergyIndex < mAllergyList.length; allergyIndex++) {
				//Get allergy item
				OrionAllergyItem currentAllergyItem = mAllergyList[allergyIndex].getLocalItem();
				// Each item is sorted by two facts: an empty ID means a pending addition, and
				// non-null update info means a pending change. Pending additions and on-file items
				// get a remove button. On-file items with update info are pending removals and get
				// a restore button. Items with an empty ID and no update info are logged and
				// skipped.
				if (currentAllergyItem != null) {
					// check status
					// Item without ID is a newly added Allergy
					if (currentAllergyItem.getId().isEmpty()) {
						// display only if it contains update info
						if(currentAllergyItem.getUpdateInfo() != null) {
							ViewGroup viewGroup = createViewItem(currentAllergyItem, allergyIndex, true);
							mToBeAddedContainer.addView(viewGroup);
							mToBeAddedContainer.setVisibility(View.VISIBLE);
						} else {
							// Skipped because, without update info, it has no reference ID for
							// deletePendingAllergy.
							Log.w(TAG, "Invalid item, ID: " + currentAllergyItem.getId() + ", name: " + currentAllergyItem.getName());
						}
					} else {
						// item with a valid ID => item on file
						// case where Update info is null => on file
						if (currentAllergyItem.getUpdateInfo() == null) {
							//add View to mOnFileContainer with remove option "-"
							ViewGroup viewGroup = createViewItem(currentAllergyItem, allergyIndex, true);
							mOnFileContainer.addView(viewGroup);
							mNoAllergiesContainer.setVisibility(View.GONE);
						} else {
							// case where Update info is present => pending removal
							ViewGroup viewGroup = createViewItem(currentAllergyItem, allergyIndex, false);
							mToBeDeletedContainer.addView(viewGroup);
							mToBeDeletedContainer.setVisibility(View.VISIBLE);
						}
					}
				} else {
					Log.w(TAG, "Empty item...");
				}
			}
		}
	}

	/**
	 * Create one view item to be add to UI
	 * @param orionAllergyItem : Orionitem to be add
	 * @param allergyIndex : Allergy reference inside Allergy list
	 * @param displayRemoveOption : display remove option
	 * @return : One view element to be added to UI view
	 */
	private ViewGroup createViewItem(final OrionAllergyItem orionAllergyItem, final int allergyIndex, boolean displayRemoveOption) {
		// Inflated with no parent. The caller adds the result to one of the three containers.
		ViewGroup viewGroup = (ViewGroup)mInflater.inflate(R.layout.echeckin_allergies_item_view, null);
		// Add Allergy name
		TextView headerTextView = (TextView)viewGroup.findViewById(androidx.media.R.id.title);
		headerTextView.setText(orionAllergyItem.getName());

		// Add Allergy description
		TextView descTextView = (TextView)viewGroup.findViewById(R.id.description);
		// getReactions returns an empty string when there are no reactions, and the description is
		// then hidden.
		String reactions = getReactions(orionAllergyItem);
		if (!reactions.isEmpty()) {
			descTextView.setText(reactions);
			descTextView.setVisibility(View.VISIBLE);
		} else {
			descTextView.setVisibility(View.GONE);
		}

		// Add Comments if They are Any
		if (orionAllergyItem.getUpdateInfo() != null && !orionAllergyItem.getUpdateInfo().getComments().isEmpty()) {
			TextView commentTextView = (TextView)viewGroup.findViewById(R.id.comments);
			commentTextView.setText(orionAllergyItem.getUpdateInfo().getComments());
			commentTextView.setVisibility(View.VISIBLE);
		}

		Resources resources = getContext().getResources();
		// Exactly one of the remove and restore buttons is made visible. The other keeps its state
		// from the layout.
		if (displayRemoveOption) {
			//create and add remove option button
			View removeView = viewGroup.findViewById(R.id.remove_btn);
			removeView.setVisibility(View.VISIBLE);
			removeView.setContentDescription(resources.getString(R.string.generic_remove));
			removeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showRemoveOnFileDialog(allergyIndex);
				}
			});
		} else {
			//create and add restore option button
			View restoreView = viewGroup.findViewById(R.id.restore_btn);
			restoreView.setVisibility(View.VISIBLE);
			restoreView.setContentDescription(resources.getString(R.string.generic_restore));
			restoreView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showRestoreDialog(allergyIndex);
				}
			});
		}
		return viewGroup;
	}

	/**
	 * Concatenate All reactions into comma delimited string
	 * @param orionAllergyItem: Item to get reactions from
	 * @return : comma delimited string
	 */
	private String getReactions(OrionAllergyItem orionAllergyItem) {
		// Stays empty when the reaction list has no entries.
		String reactions = "";
		OrionValueTitlePair[] reactionList = orionAllergyItem.getReactionLists();
		if (reactionList.length > 0 ) {
			StringBuilder result = new StringBuilder();
			for(OrionValueTitlePair reactionString : reactionList) {
				result.append(reactionString.getTitle()).append(", ");
			}
			// Removes only the final comma. For the titles "Hives" and "Rash", "Hives, Rash, "
			// becomes "Hives, Rash " with a trailing space.
			result.deleteCharAt(result.length() - 2);
			reactions = result.toString();
		}

		return reactions;
	}

	/**
	 * Display dialog to remove an allergy
	 * @param index : Allergy index
	 */
	private void showRemoveOnFileDialog(final int index) {
		Resources resources = getContext().getResources();
		// Build alert dialog
		SHCMessageDialog alertDialog = new SHCMessageDialog.Builder(getContext())
				.setTitle(resources.getString(R.string.generic_remove))
				.setMessage(resources.getString(R.string.shc_echeckin_allergies_remove_dialog_text))
				.setDialogType(SHCMessageDialog.DialogType.Confirm)
				.create();

		//Prepare actions
		//Yes
		MessageDlgButtonDescriptor action1 = new MessageDlgButtonDescriptor();
		action1.title = resources.getString(android.R.string.yes);
		action1.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
		action1.listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The index is checked against the current mAllergyList, since a reload may have
				// replaced the array after the row was drawn.
				if (index < mAllergyList.length) {
					OrionAllergyItem currentItem = mAllergyList[index].getLocalItem();
					if (currentItem != null) {
						// Rows with an empty ID are shown only when they have update info, so
						// getUpdateInfo is non-null here. A pending addition is removed through a
						// service call, while an on-file item opens the remove screen.
						if (currentItem.getId().isEmpty()) {//Pending Allergies
							deletePendingAllergy(currentItem.getName(), currentItem.getUpdateInfo().getReferenceID(), false);
						} else { //Active allergies
							deleteActiveAllergy(currentItem.getName(), currentItem.getId());
						}
					}
				}
			}
		};

		//No
		MessageDlgButtonDescriptor action2 = new MessageDlgButtonDescriptor();
		// The No button has no listener of its own.
		action2.title = resources.getString(android.R.string.no);
		action2.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Secondary;

		//Add actions to list
		ArrayList<MessageDlgButtonDescriptor> actions = new ArrayList<MessageDlgButtonDescriptor>();
		actions.add(action1);
		actions.add(action2);

		//Prepare adapter
		PopupButtonListAdapter adapter = new PopupButtonListAdapter(getContext(), alertDialog, actions);
		alertDialog.getButtonListView().setAdapter(adapter);
		//Show the dialog
		((MyChartActivity)getContext()).displayPopupMessage(alertDialog, false);
	}

	/**
	 * Display dialog to restore previously deleted allergy
	 * @param index : Item index
	 */
	private void showRestoreDialog(final int index) {
		Resources resources = getContext().getResources();
		// Build alert dialog
		SHCMessageDialog alertDialog = new SHCMessageDialog.Builder(getContext())
				.setTitle(resources.getString(R.string.generic_restore))
				.setMessage(resources.getString(R.string.shc_echeckin_allergies_restore_dialog_text))
				.setDialogType(SHCMessageDialog.DialogType.Confirm)
				.create();

		//Prepare actions
		//Restore
		MessageDlgButtonDescriptor action1 = new MessageDlgButtonDescriptor();
		action1.title = resources.getString(R.string.generic_restore);
		action1.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Primary;
		action1.listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Restore is offered only on pending-removal rows. These always have update info,
				// so getReferenceID can be read directly.
				if (index < mAllergyList.length) {
					OrionAllergyItem currentItem = mAllergyList[index].getLocalItem();
					if (currentItem != null) {
						String name = currentItem.getName();
						String referenceID = currentItem.getUpdateInfo().getReferenceID();
						deletePendingAllergy(name, referenceID, true);
					}
				}
			}
		};

		//No
		MessageDlgButtonDescriptor action2 = new MessageDlgButtonDescriptor();
		action2.title = resources.getString(android.R.string.no);
		action2.buttonType = MessageDlgButtonDescriptor.ActionButtonType.Secondary;

		//Add actions to list
		ArrayList<MessageDlgButtonDescriptor> actions = new ArrayList<MessageDlgButtonDescriptor>();
		actions.add(action1);
		actions.add(action2);

		//Prepare adapter
		PopupButtonListAdapter adapter = new PopupButtonListAdapter(getContext(), alertDialog, actions);
		alertDialog.getButtonListView().setAdapter(adapter);
		//Show the dialog
		((MyChartActivity)getContext()).displayPopupMessage(alertDialog, false);
	}

	/**
	 * Open the remove allergy screen for an allergy on file
	 * @param allergyName: allergy name/description
	 * @param allergyId: allergy ID
	 */
	private void deleteActiveAllergy(String allergyName, String allergyId) {
		Intent intent = new Intent(getContext(), RemoveAllergyActivity.class);
		// These extra keys must match the ones RemoveAllergyActivity reads.
		intent.putExtra("extra_allergy_name", allergyName);
		intent.putExtra("extra_allergy_id", allergyId);
		((WorkflowActivity)getContext()).startActivityForResult(intent, 1021);
	}

	/**
	 * Send web service to remove/restore allergy
	 * @param allergyName: allergy name/description
	 * @param referenceID: allergy reference ID
	 * @param isRestore: -true for restore operation
	 * 					-false for delete operation
	 */
	private void deletePendingAllergy(String allergyName, String referenceID, final boolean isRestore) {
		// Operation codes sent to deleteAllergy: 4 removes a pending entry and 5 restores one.
		// Both go through Integer.parseInt.
		final String REMOVE_OP = "4";
		final String RESTORE_OP = "5";
		String operationType = (isRestore? RESTORE_OP: REMOVE_OP);
		//show spinner
		((WorkflowActivity) getContext()).showSpinner();
		//Make web service call to remove/restore pending Allergies.
		OrionCompletionHandler completionHandler = new OrionCompletionHandler() {

			@Override
			public void onOrionCallCompleted(OrionAPIResult orionAPIResult) {
				//hide spinner
				((WorkflowActivity) getContext()).hideSpinner();
				if (orionAPIResult.getConnectionError() == null) {
					// On success the whole list is fetched again, so the UI reflects the server
					// state and not a local edit.
					doLoad();
				} else {
					String message = (isRestore? getResources().getString(R.string.shc_echeckin_allergies_restore_error) :
							getResources().getString(R.string.shc_echeckin_allergies_remove_error));
					((WorkflowActivity) getContext()).showErrorMessage(getResources().getString(R.string.dialog_title_we_are_sorry), message, false, SHCMessageDialog.DialogType.ErrorDialog);
				}
			}
		};
		// The current user's relationship ID decides whose allergy list is changed.
		OrionApi.deleteAllergy(SHCMiscUtilities.getCurrentUserRelationshipId(), allergyName, "", null, referenceID, Integer.parseInt(operationType), completionHandler);
	}
}
