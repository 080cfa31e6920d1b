/*
 * Hosts a single fragment chosen by the FragmentType intent extra: an after-visit summary,
 * share-access page, procedure video, instructions web view or documents list. onCreate reads the
 * extra into fragmentType, and setupBasicLayout switches on it to call one host method. That
 * method sets the title and adds its fragment to fragment_container, unless a fragment with the
 * same tag is already present. The summary path is asynchronous: the surgery CSN is first
 * encrypted through OrionApi, and the fragment is added only once the callback delivers an
 * encrypted value. The toolbar home button finishes the activity.
 */
package org.lanvedor.myhealth.procedures;

import android.os.Bundle;
import android.view.MenuItem;

import epic.mychart.android.library.R;
import epic.mychart.appointments.AvsWebViewFragment;
import epic.mychart.customactivities.TitledMyChartActivity;

import java.util.ArrayList;

import org.lanvedor.myhealth.documents.DocumentsFragment;
import org.lanvedor.myhealth.fragments.AemWebViewFragment;
import org.lanvedor.myhealth.model.MyHealthDebugLog;
import org.lanvedor.myhealth.shareaccess.ShareAccessWebViewFragment;
import org.taltara.myhealth.orionapi.api.OrionAPIResult;
import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionCompletionHandler;
import org.taltara.myhealth.orionapi.model.OrionEncryptDecryptDataList;

public class ProcedureFragmentHostActivity extends TitledMyChartActivity
{
  /**
   * Holds Unknown until onCreate replaces it with the intent's FragmentType extra;
   * setupBasicLayout reads it to pick the fragment.
   */
  FragmentToHostType fragmentType =
    ProcedureFragmentHostActivity.FragmentToHostType.Unknown;

  @Override
  protected int layoutID()
  {
    return R.layout.testdetails;
  }

  /**
   * No state is packed here; a recreated activity instead finds its restored fragment by tag in
   * each host method.
   */
  @Override
  protected void packInstanceState(Bundle bundle)
  {

  }

  @Override
  protected void unpackInstanceState(Bundle bundle)
  {

  }

  @Override
  protected Object packNonConfigurationInstance()
  {
    return null;
  }

  @Override
  protected boolean unpackNonConfigurationInstance(Object o)
  {
    return false;
  }

  @Override
  protected boolean isDataDisplayed()
  {
    return false;
  }

  @Override
  protected boolean isDataReady()
  {
    return false;
  }

  @Override
  protected void displayData()
  {

  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Read after super.onCreate; the cast accepts whatever Serializable the caller stored under
    // FragmentType.
    this.fragmentType =
      (FragmentToHostType) getIntent().getSerializableExtra("FragmentType");
  }

  @Override
  protected void setupBasicLayout()
  {
    shc_enableHome();

    // Unknown adds no fragment and sets no title, so only the home navigation enabled above takes
    // effect.
    if (fragmentType != FragmentToHostType.Unknown)
    {
      switch (fragmentType)
      {
        case AVSFragment:
          hostAVSFragment();
          break;
        case ShareAccessFragment:
          hostShareAccessFragment();
          break;
        case ProcedureVideoFragment:
          hostProcedureVideoFragment();
          break;
        case AEMContent:
          hostAEMWebFragment();
          break;
        case DocumentsFragment:
          hostDocumentFragment();
          break;
      }
    }
  }

  private void hostAVSFragment()
  {
    setTitle("Visit Details");

    // If the fragment manager already holds the summary, for example after recreation, neither a
    // second encryption call nor a second fragment is made.
    if (getSupportFragmentManager().findFragmentByTag("AvsWebViewFragment") != null)
    {
      return;
    }

    // CSN and PDF_Filename come from the launching intent and are passed on unchanged, except that
    // the CSN is encrypted first.
    Bundle bundle = getIntent().getExtras();
    String surgeryCSN = bundle.getString("CSN");
    String pdfFilename = bundle.getString("PDF_Filename");

    encryptCsnAndLoadAVS(surgeryCSN, pdfFilename);
  }

  private void hostShareAccessFragment()
  {
    setTitle("Share Access");

    //Restore if needed
    ShareAccessWebViewFragment fragment =
      (ShareAccessWebViewFragment) getSupportFragmentManager().findFragmentByTag(
        "ShareAccessWebViewFragment");
    // Adding only when the tag lookup fails keeps a recreated activity from stacking a second copy
    // over the restored one.
    if (fragment == null)
    {
      fragment = new ShareAccessWebViewFragment();
      getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,
                                                         fragment,
                                                         "ShareAccessWebViewFragment")
                                 .commit();
    }
  }

  private void hostProcedureVideoFragment()
  {
    setTitle("What to Expect");

    ProcedureVideoFragment fragment =
      (ProcedureVideoFragment) getSupportFragmentManager().findFragmentByTag(
        "ProcedureVideoFragment");
    // Same tag check as the other host methods, so this method adds the video fragment at most
    // once.
    if (fragment == null)
    {
      fragment = new ProcedureVideoFragment();
      getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,
                                                         fragment,
                                                         "ProcedureVideoFragment")
                                 .commit();
    }
  }

  private void hostAEMWebFragment()
  {
    setTitle("Procedure Instructions");

    AemWebViewFragment fragment = (AemWebViewFragment) getSupportFragmentManager().findFragmentByTag(
      "AemWebViewFragment");
    if (fragment == null)
    {
      fragment = new AemWebViewFragment();
      // All intent extras become the fragment's arguments, so whatever the launcher put in the
      // intent reaches the web view fragment.
      fragment.setArguments(getIntent().getExtras());
      getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,
                                                         fragment,
                                                         "AemWebViewFragment")
                                 .commit();

    }
  }


  private void hostDocumentFragment()
  {
    setTitle("Documents");
    // Checked under ProcedureDocumentsFragment, the same tag the add below uses.
    if (getSupportFragmentManager().findFragmentByTag("ProcedureDocumentsFragment") != null)
    {
      return;
    }
    Bundle bundle = getIntent().getExtras();
    // This flag travels in the bundle given to the fragment as its arguments.
    bundle.putBoolean("FutureSurgeryDocuments", true);
    DocumentsFragment fragment = new DocumentsFragment();
    fragment.setArguments(bundle);

    getSupportFragmentManager().beginTransaction()
                               .add(R.id.fragment_container,
                                    fragment,
                                    "ProcedureDocumentsFragment").commit();

  }

  private void encryptCsnAndLoadAVS(String notEncryptedSurgeryCSN,
                                    String pdfFilename)
  {
    // The API takes a list, but this call sends one value, so only element 0 of the reply is read.
    ArrayList<String> encryptDecryptList = new ArrayList<>();
    encryptDecryptList.add(notEncryptedSurgeryCSN);

    // The call returns before the result arrives; the fragment is created only inside this
    // handler.
    OrionApi.encryptDecryptData(encryptDecryptList, true, new OrionCompletionHandler()
    {
      @Override
      public void onOrionCallCompleted(OrionAPIResult orionAPIResult)
      {
        if (orionAPIResult.getConnectionError() == null)
        {
          OrionEncryptDecryptDataList encryptedResponse = orionAPIResult.getResponseObject()
                                                                        .getResponse(
                                                                          new OrionEncryptDecryptDataList());

          // If the response holds no encrypted values, nothing is added and no error message is
          // shown.
          if (encryptedResponse != null && encryptedResponse.getEncryptedDataList() != null &&
            encryptedResponse.getEncryptedDataList().length > 0)
          {
            String encCsn = encryptedResponse.getEncryptedDataList()[0].getResponseValue();

            // The fragment is committed with commitAllowingStateLoss because this callback can
            // arrive after the activity's state was saved, when a plain commit throws
            // IllegalStateException.
            AvsWebViewFragment fragment = new AvsWebViewFragment();

            Bundle bundle = new Bundle();
            // Add the parameters to the bundle
            bundle.putString("encryptedCsn", encCsn);
            bundle.putString("mode", "4");
            bundle.putString("pdfFilename", pdfFilename);

            // Set the bundle as arguments for the fragment
            fragment.setArguments(bundle);

            //Load the Visit Summary within the Fragment Container
            getSupportFragmentManager().beginTransaction()
                                       .add(R.id.fragment_container,
                                            fragment,
                                            "AvsWebViewFragment").commitAllowingStateLoss();
          }

        }
        else
        {
          // Logs the CSN together with the connection error's error code and meta code, then shows
          // an error dialog; no fragment is added on this path.
          MyHealthDebugLog.getInstance().debugAfterVisitSummary(
            "Failed to encrypt CSN: " + notEncryptedSurgeryCSN +
              orionAPIResult.getConnectionError().getErrorCode() + " Meta Code: " +
              orionAPIResult.getConnectionError().getCode());
          displayErrorMessage(getString(R.string.visit_data_not_available),
                              getString(R.string.dialog_title_we_are_sorry),
                              true);
        }
      }
    });
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // The toolbar home arrow closes this activity; every other item goes to the superclass.
    if (item.getItemId() == android.R.id.home)
    {
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Codes 0 to 4 name the hosted fragments and -1 is Unknown; getValue and valueOf(int) convert
   * between code and constant, so 3 gives AEMContent.
   */
  public enum FragmentToHostType {
    AVSFragment                     (0),
    ShareAccessFragment             (1),
    ProcedureVideoFragment          (2),
    AEMContent                      (3),
    DocumentsFragment               (4),
    Unknown                         (-1);

    private final Integer value;

    FragmentToHostType(Integer value) { this.value = value; }

    public Integer getValue() { return this.value; }

    public FragmentToHostType valueOf(int value)
    {
      switch (value)
      {
        case 0: return AVSFragment;
        case 1: return ShareAccessFragment;
        case 2: return ProcedureVideoFragment;
        case 3: return AEMContent;
        case 4: return DocumentsFragment;
        default: return Unknown;
      }
    }
  }
}
