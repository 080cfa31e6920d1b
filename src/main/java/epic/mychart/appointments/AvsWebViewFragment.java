/*
 * Shows an after visit summary in a web view and lets the user print it. When the view is created,
 * it reads the navigation arguments and passes mode and the encrypted CSN to createWebView as the
 * encType and csn query parameters. It keeps the PDF name for printing. A menu item borrowed from
 * the sort-by menu is retitled as Print and sends the current web view to the Android print
 * service.
 */
package epic.mychart.appointments;

import android.content.Context;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MenuProvider;

import epic.mychart.android.library.R;

import java.util.HashMap;

import org.lanvedor.myhealth.fragments.MyHealthWebViewFragment;
import org.taltara.myhealth.orionapi.api.OrionApi;

public class AvsWebViewFragment extends MyHealthWebViewFragment implements MenuProvider {

  private String pdfFilename;

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    setLoadingViewStyle(MyHealthWebViewFragment.LoadingStyle.SPINNER);

    // Set up menu
    requireActivity().addMenuProvider(this, getViewLifecycleOwner());

    // Throws IllegalArgumentException when mode or encryptedCsn is missing from the arguments or
    // null.
    AvsWebViewFragmentArgs args = AvsWebViewFragmentArgs.fromBundle(getArguments());

    // Set up query params
    HashMap<String, String> params = new HashMap<>();
    params.put("encType", args.getMode());
    params.put("csn", args.getEncryptedCsn());
    pdfFilename = args.getPdfFilename();

    // Create the WebView to fetch the content
    createWebView(OrionApi.OrionWebFeature.AVS, params);
  }

  @Override
  public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
    menuInflater.inflate(R.menu.sortby, menu);
    MenuItem printAVSOption = menu.findItem(R.id.option_sortby);
    // Only the title changes. The item keeps the sort-by id that onMenuItemSelected checks.
    printAVSOption.setTitle(getString(R.string.generic_print));
  }

  @Override
  public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {

    if (menuItem.getItemId() == R.id.option_sortby) {
      printAVS(mWebView);
      return true;
    }
    return false;
  }

  private void printAVS(WebView webView) {
    PrintManager printManager = (PrintManager) requireContext().getSystemService(Context.PRINT_SERVICE);
    // pdfFilename defaults to "" in the arguments, so this fallback name is used whenever no name
    // was passed.
    PrintDocumentAdapter printDocumentAdapter = webView.createPrintDocumentAdapter(TextUtils.isEmpty(pdfFilename)
        ? "After Visit Summary" : pdfFilename);


    String jobName = getString(R.string.app_name) + " Print AVS";

    // getSystemService can return null, and in that case nothing is printed.
    if (printManager != null) {
      printManager.print(jobName, printDocumentAdapter, new PrintAttributes.Builder().build());
    }
  }

}
