package org.lanvedor.myhealth.prelogin.accountmanagement;

import android.content.Context;
import android.util.Log;

import epic.mychart.android.library.R;

import java.util.UUID;

import org.lanvedor.myhealth.accountmanagement.AccountCreateCredentialsPage;
import org.lanvedor.myhealth.messagedialog.SHCMessageDialog;
import org.lanvedor.myhealth.workflowframework.WorkflowHost;
import org.lanvedor.myhealth.workflowframework.WorkflowPage;
import org.lanvedor.myhealth.workflowframework.WorkflowPagesFlow;
import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.taltara.myhealth.orionapi.model.OrionDemographicChoices;
import org.taltara.myhealth.orionapi.model.OrionId;
import org.taltara.myhealth.orionapi.model.OrionPatientLookup;
import org.taltara.myhealth.orionapi.model.new_account.OrionCreatedAccount;
import org.taltara.myhealth.orionapi.model.new_account.OrionKbaQuestion;
import org.taltara.myhealth.orionapi.model.new_account.OrionKbaQuestionsVerification;
import org.taltara.myhealth.orionapi.model.new_account.OrionRetrievedKbaQuestions;
import org.taltara.myhealth.orionapi.model.new_account.OrionSecurityQuestions;

/**
 * Four-page flow in fixed order: authorization, demographics, credit-history questionnaire,
 * credentials. Each page id is a fresh random UUID per flow instance, so pages are recognised only
 * by comparing against these fields.
 */
public class SHCNewAccountCreditHistoryPagesFlow extends WorkflowPagesFlow
{
	private static final String TAG = SHCNewAccountCreditHistoryPagesFlow.class.getName();
	// SHC-specific page ids.
	private final String mSHCNewAccountAuthorizationPageId = UUID.randomUUID().toString();
	private final String mSHCNewAccountDemographicsPageId;
	private final SHCNewAccountDemographicsPage mSHCNewAccountDemographicsPage;
	private final String mSHCNewAccountCreditHistoryQuestionnairePageId;
	private final SHCNewAccountCreditQuestionnairePage mSHCNewAccountCreditQuestionnairePage;
	private final String mAccountCreateCredentialsPageId;
	private final AccountCreateCredentialsPage mAccountCreateCredentialsPage;
	/**
	 * Set from the KBA question retrieval and sent back with the answers for verification. It
	 * stays null if retrieval has not succeeded.
	 */
	private String mSessionId;

	/**
	 * Constructor.
	 *
	 * @param context the context.
	 * @param workflowHost the WorkflowHost containing this flow.
	 */
	public SHCNewAccountCreditHistoryPagesFlow(Context context, WorkflowHost workflowHost)
	{
		super(context, "NewAccountCreditHistoryFlow", workflowHost);

		// Construct and add first page.
		mWorkflowPages.put(mSHCNewAccountAuthorizationPageId, new SHCNewAccountAuthorizationPage(context,
				mSHCNewAccountAuthorizationPageId, workflowHost));
		// The order of mPageIds.add calls sets the page order, and tryToAdvancePage's branches
		// depend on it.
		mPageIds.add(mSHCNewAccountAuthorizationPageId);

		// Construct and add demographics page.
		mSHCNewAccountDemographicsPageId = UUID.randomUUID().toString();
		mSHCNewAccountDemographicsPage = new SHCNewAccountDemographicsPage(context, mSHCNewAccountDemographicsPageId,
				workflowHost);
		mWorkflowPages.put(mSHCNewAccountDemographicsPageId, mSHCNewAccountDemographicsPage);
		mPageIds.add(mSHCNewAccountDemographicsPageId);

		// Construct and add questionnaire page.
		mSHCNewAccountCreditHistoryQuestionnairePageId = UUID.randomUUID().toString();
		mSHCNewAccountCreditQuestionnairePage =
				new SHCNewAccountCreditQuestionnairePage(context, mSHCNewAccountCreditHistoryQuestionnairePageId,
						workflowHost);
		mWorkflowPages.put(mSHCNewAccountCreditHistoryQuestionnairePageId, mSHCNewAccountCreditQuestionnairePage);
		mPageIds.add(mSHCNewAccountCreditHistoryQuestionnairePageId);

		// Construct and add last page.
		mAccountCreateCredentialsPageId = UUID.randomUUID().toString();
		mAccountCreateCredentialsPage = new AccountCreateCredentialsPage(context, mAccountCreateCredentialsPageId,
				workflowHost);
		mWorkflowPages.put(mAccountCreateCredentialsPageId, mAccountCreateCredentialsPage);
		mPageIds.add(mAccountCreateCredentialsPageId);
	}

	/**
	 * @param currentPage the WorkflowPage currently being displayed.
	 * @param nextPage the current page's next page or null if no next page exists.
	 */
	@Override
	protected void tryToAdvancePage(WorkflowPage currentPage, final WorkflowPage nextPage)
	{
		// With no current page (the flow's first display), the next page is shown directly with no
		// server call.
		if(currentPage == null)
		{
			mCurrentPage = nextPage;
			requireWorkflowHost().setPageView(nextPage);
		}
		else if (currentPage.getPageId().equals(mSHCNewAccountAuthorizationPageId)) // SHC-specific code.
		{
			// The current page moves forward before the asynchronous load. The demographics page
			// is shown on both the success and connection-error paths, so an error only leaves its
			// choices unset.
			mCurrentPage = nextPage;
			// We just launched the first account creation page, so demographic needs to be pre-populated.

			if(nextPage.getPageId().equals(mSHCNewAccountDemographicsPageId))
			{
				requireWorkflowHost().showSpinner();
				// Get the list of values for demographics REaL tags.
				OrionApi.getREaLOptionsForDemographics(new OrionCompletionHandler()
				{
					@Override
					public void onOrionCallCompleted(OrionAPIResult result)
					{
						requireWorkflowHost().hideSpinner();

						if (result.getConnectionError() == null)
						{
							// Extract the API response out of result object
							OrionDemographicChoices response = result.responseObject.getResponse(
									new OrionDemographicChoices());

							//By now, we have the next page, so let's type case it to the class we know it is.
							((SHCNewAccountDemographicsPage)nextPage).setDemographicChoices(response);

							requireWorkflowHost().setPageView(nextPage);
						}
						else
						{
							requireWorkflowHost().setPageView(nextPage);
						}
					}
				});
			}
			else
			{
				requireWorkflowHost().setPageView(nextPage);
			}
		}
		else if (currentPage.getPageId().equals(mSHCNewAccountDemographicsPageId)) // SHC-specific code.
		{
			// Right after the demographics page, the next page will be the questionnaire page.

			requireWorkflowHost().showSpinner();
			// mCurrentPage only advances when questions arrive. On any failure the user stays on
			// the demographics page and sees an error.
			final OrionCompletionHandler retrieveQuestionsCompletionHandler = result ->
			{
				// Hide the spinner before anything else
				requireWorkflowHost().hideSpinner();

				if (result.getConnectionError() == null)
				{
					// Extract the API response out of result object
					OrionRetrievedKbaQuestions response = result.responseObject.getResponse(new OrionRetrievedKbaQuestions());

					//By now, we have the next page, so let's type cast it to the class we know it is.
					// Type cast and call questionnaire UI build here

					mSessionId = response.getSessionId();
					OrionKbaQuestion[] userKbaQuestions = response.getKbaQuestions();

					// A null or empty question list is treated as an error, because the
					// questionnaire page needs at least one question to build its layout.
					if(userKbaQuestions != null && userKbaQuestions.length > 0)
					{
						mCurrentPage = nextPage;
						((SHCNewAccountCreditQuestionnairePage) nextPage).setupLayout(userKbaQuestions);
						requireWorkflowHost().setPageView(nextPage);
					}
					else
					{
						handleError(R.string.new_account_no_kba_questions_error);
					}

				}
				else
				{
					handleError(R.string.shc_echeckinGenericServerError);
				}
			};

			// Get KBA questions from server.
			OrionApi.retrieveKbaQuestions(
					mSHCNewAccountDemographicsPage.getFirstName(),
					mSHCNewAccountDemographicsPage.getMiddleName(),
					mSHCNewAccountDemographicsPage.getLastName(),
					mSHCNewAccountDemographicsPage.getAddressLineOne(),
					mSHCNewAccountDemographicsPage.getAddressLineTwo(),
					mSHCNewAccountDemographicsPage.getCity(),
					mSHCNewAccountDemographicsPage.getState(),
					mSHCNewAccountDemographicsPage.getZipCode(),
					mSHCNewAccountDemographicsPage.getHomePhone(),
					mSHCNewAccountDemographicsPage.getMobilePhone(),
					mSHCNewAccountDemographicsPage.getWorkPhone(),
					mSHCNewAccountDemographicsPage.getDob(),
					mSHCNewAccountDemographicsPage.getGender(),
					retrieveQuestionsCompletionHandler);
		}
		else if (currentPage.getPageId().equals(mSHCNewAccountCreditHistoryQuestionnairePageId)) // SHC-specific code.
		{
			// One spinner covers two chained calls, verify then getSecurityQuestion. Each path
			// that ends the chain hides it: the security-question handler, or the verify handler's
			// failure branches.
			requireWorkflowHost().showSpinner();
			final OrionCompletionHandler getSecurityQuestionCompletionHandler = result ->
			{
				// Hide the spinner before anything else
				requireWorkflowHost().hideSpinner();

				if (result.getConnectionError() == null)
				{
					// Extract the API response out of result object
					OrionSecurityQuestions response = result.responseObject.getResponse(new OrionSecurityQuestions());

					mCurrentPage = nextPage;

					//By now, we have the next page, so let's type cast it to the class we know it is.
					((AccountCreateCredentialsPage)nextPage).setupLayout(response);

					requireWorkflowHost().setPageView(nextPage);
				}
				else
				{
					handleError(R.string.shc_echeckinGenericServerError);
				}
			};

			// Declared after the security-question handler, which it calls on success, so it does
			// not hide the spinner on that path.
			final OrionCompletionHandler verifyKbaQuestionsCompletionHandler = result ->
			{
				if (result.getConnectionError() == null)
				{
					// Extract the API response out of result object
					OrionKbaQuestionsVerification response =
							result.responseObject.getResponse(new OrionKbaQuestionsVerification());

					// False means the server rejected the answers. The user stays on the
					// questionnaire page, since mCurrentPage is not changed here.
					if (response.getResponse())
					{
						Log.d(TAG, "Getting security questions...");
						OrionApi.getSecurityQuestion(getSecurityQuestionCompletionHandler);
					}
					else
					{
						requireWorkflowHost().hideSpinner();
						handleError(R.string.new_account_kba_questions_verification_error);
					}
				}
				else
				{
					requireWorkflowHost().hideSpinner();
					handleError(R.string.shc_echeckinGenericServerError);
				}
			};

			// Verify KBA questions answers with server.
			OrionApi.verifyKbaQuestions(mSHCNewAccountCreditQuestionnairePage.getSelectedAnswers(),
					mSessionId, verifyKbaQuestionsCompletionHandler);

		}
	}

	/**
	 * Creates an account from patient and demographics data once the flow is complete.
	 */
	@Override
	protected void completeFlow()
	{
		// Account creation reads the credentials page, so completing from any other page is a
		// programming error.
		if (!mCurrentPage.getPageId().equals(mAccountCreateCredentialsPageId))
		{
			throw new IllegalStateException("We are supposed to be on AccountCreateCredentialsPage");
		}
		createAccountFromPatientLookup();
	}

	/**
	 * Looks up the patient and then creates the account with the entered demographics and credentials.
	 */
	private void createAccountFromPatientLookup()
	{
		// One spinner spans the lookup and the create call. The lookup handler hides it only on a
		// connection error; otherwise createAccountCompletionHandler hides it.
		requireWorkflowHost().showSpinner();

		final OrionCompletionHandler createAccountCompletionHandler = result ->
		{
			// Hide the spinner before anything else
			requireWorkflowHost().hideSpinner();

			if (result.getConnectionError() == null)
			{
				// Extract the API response out of result object
				OrionCreatedAccount response = result.responseObject.getResponse(new OrionCreatedAccount());
				handleCreatedAccount(response);
			}
			else
			{
				handleError(R.string.shc_echeckinGenericServerError);
			}
		};

		//Now call the REaLPatientLookup API
		OrionCompletionHandler performR3BLookupCompletionHandler = result ->
		{
			if (result.getConnectionError() == null)
			{
				// Extract the API response out of result object
				OrionPatientLookup response = result.responseObject.getResponse(new OrionPatientLookup());

				// If the lookup finds no patient, the flag stays true and userIdentifier stays
				// null. If a patient is found, the flag is false and the found patient id is
				// passed instead.
				boolean createNewRevenueAcctWithInstallmentPlan = true;
				OrionId userIdentifier = null;

				if (response.isFound())
				{
					createNewRevenueAcctWithInstallmentPlan = false;
					userIdentifier = response.getPatientId();
				}

				OrionApi.createPatient(
						mSHCNewAccountDemographicsPage.getFirstName(),
						mSHCNewAccountDemographicsPage.getMiddleName(),
						mSHCNewAccountDemographicsPage.getLastName(),
						mSHCNewAccountDemographicsPage.getAddressLineOne(),
						mSHCNewAccountDemographicsPage.getAddressLineTwo(),
						mSHCNewAccountDemographicsPage.getCity(),
						mSHCNewAccountDemographicsPage.getState(),
						mSHCNewAccountDemographicsPage.getZipCode(),
						mSHCNewAccountDemographicsPage.getHomePhone(),
						mSHCNewAccountDemographicsPage.getMobilePhone(),
						mSHCNewAccountDemographicsPage.getWorkPhone(),
						mSHCNewAccountDemographicsPage.getDob(),
						mSHCNewAccountDemographicsPage.getGender(),
						mSHCNewAccountDemographicsPage.getSsn(),
						mAccountCreateCredentialsPage.getEmail(),
						mAccountCreateCredentialsPage.getPassword(),
						mAccountCreateCredentialsPage.getSecurityQuestion(),
						mAccountCreateCredentialsPage.getSecurityQuestionAnswer(),
						createNewRevenueAcctWithInstallmentPlan,
						userIdentifier,
						createAccountCompletionHandler);
			}
			else
			{
				// Hide the spinner before anything else
				requireWorkflowHost().hideSpinner();

				handleError(R.string.shc_echeckinGenericServerError);
			}
		};

		OrionApi.lookupPatient(
				mSHCNewAccountDemographicsPage.getFirstName(),
				mSHCNewAccountDemographicsPage.getMiddleName(),
				mSHCNewAccountDemographicsPage.getLastName(),
				mSHCNewAccountDemographicsPage.getAddressLineOne(),
				mSHCNewAccountDemographicsPage.getAddressLineTwo(),
				mSHCNewAccountDemographicsPage.getCity(),
				mSHCNewAccountDemographicsPage.getState(),
				mSHCNewAccountDemographicsPage.getZipCode(),
				mSHCNewAccountDemographicsPage.getHomePhone(),
				mSHCNewAccountDemographicsPage.getMobilePhone(),
				mSHCNewAccountDemographicsPage.getWorkPhone(),
				mSHCNewAccountDemographicsPage.getDob(),
				mSHCNewAccountDemographicsPage.getGender(),
				mSHCNewAccountDemographicsPage.getSsn(),
				mSHCNewAccountDemographicsPage.getMrn(),
				performR3BLookupCompletionHandler);
	}

	// ---------------------------------------------------------------------------------------------
	//	User Alert methods
	// ---------------------------------------------------------------------------------------------

	private void handleCreatedAccount(OrionCreatedAccount response)
	{
		// Success needs both the web and the SSO account to be created. An existing user name is
		// checked before a login mismatch, so it takes precedence when both are reported.
		if (response.isCreationOfWebAccount() && response.isCreationOfSSOAccount())
		{
			// Success
			handleSuccess(R.string.new_account_creation_success);
		}
		else if (response.isUserNameFoundInMyHealth() || response.isUserNameFoundInSSO())
		{
			// User name already exists
			handleError(R.string.new_account_creation_user_name_error);
		}
		else
		{
			if (response.isLoginMismatch())
			{
				handleError(R.string.new_account_creation_login_mismatch_error);
			}
			else
			{
				// Generic error
				handleError(R.string.new_account_creation_error);
			}
		}
	}

	private void handleSuccess(int messageCode)
	{
		requireWorkflowHost().showSuccessMessage(mContext.getString(R.string.dialog_title_success),
                mContext.getString(messageCode), true);
	}

	private void handleError(int messageCode)
	{
		requireWorkflowHost().showErrorMessage(mContext.getString(R.string.dialog_title_we_are_sorry),
                mContext.getString(messageCode),false, SHCMessageDialog.DialogType.ErrorDialog);
	}
}
