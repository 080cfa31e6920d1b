/*
 * Hosts a one-page workflow for entering a new credit card. The allowed card brands arrive in the
 * launching intent and go to NewCardPagesFlow. Once the page validates, the flow calls back
 * workflowIsCompleted, and the activity returns the entered card to its caller.
 */
package org.lanvedor.myhealth.echeckin;

import android.content.Intent;
import android.os.Bundle;

import epic.mychart.android.library.R;
import epic.mychart.billing.CreditCard;
import epic.mychart.customobjects.WPCategory;
import epic.mychart.utilities.Constants;

import java.util.ArrayList;

import org.lanvedor.myhealth.echeckin.pages.NewCardPage;
import org.lanvedor.myhealth.workflowframework.WorkflowActivity;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;

/**
 * WorkflowActivity to add new credit card
 *
 */
public class NewCardActivity extends WorkflowActivity {

	private ArrayList<WPCategory> allowedCardBrands;
			
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The caller must supply the "AllowedCardBrands" extra. The flow later uses this list to
		// set up the card page's layout.
		allowedCardBrands = getIntent().getExtras().getParcelableArrayList("AllowedCardBrands");
		
		setTitle("Add New Card");
				
		// Passing this activity as the context lets the flow cast it to its completion listener.
		// The flow throws if that cast is not possible.
		mPagesFlow = new NewCardPagesFlow(this, allowedCardBrands);		
	}
	@Override
	protected void setupBasicLayout() {
		super.setupBasicLayout();
		
		setupBottomNavigationButton(R.id.navLayout, "Done", true); 
	}
	
	@Override
	public void workflowIsCompleted() {
		
		WorkflowPage currentPage = mPagesFlow.getCurrentPage();
		
		// If the current page is not a NewCardPage, nothing happens and the activity stays open.
		if(currentPage instanceof NewCardPage){
			CreditCard newCard = ((NewCardPage) currentPage).getNewCreditCard();
			
			if(newCard != null){
				Intent intent = new Intent();
				intent.putExtra("NewCard", newCard);
				
				// A new card is returned only under REQUEST_CODE_NEW_CARD_UPDATE_STATUS with the
				// "NewCard" extra. A null card finishes with no result set.
				setResult(Constants.REQUEST_CODE_NEW_CARD_UPDATE_STATUS, intent);
				finish();
			}else{
				finish();
			}	
		}
		
	}

}
