/*
 * Base for screens that show one file and let the user send it to another app. onCreate copies the
 * display name and path from the intent extras into protected fields, shows the name as the title
 * and turns on up navigation. Subclasses must set mimeType before a share happens. The share menu
 * item wraps the path in a FileProvider content URI and opens a chooser; up and back both finish
 * with RESULT_OK.
 */
package epic.mychart.customviews;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.FileProvider;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.TitledMyChartActivity;
import epic.mychart.utilities.FileUtil;

import java.io.File;

public abstract class ShareAttachmentActivity extends TitledMyChartActivity
{
    protected static final String KEY_FILE_NAME = "key_file_name";
    protected static final String KEY_FILE_PATH = "key_file_path";
    protected String _name;
    protected String _path;
    protected String mimeType;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        _name = getIntent().getStringExtra(KEY_FILE_NAME);
        _path = getIntent().getStringExtra(KEY_FILE_PATH);

        //Enables the back button in the menu bar
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null)
        {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);

            // A null or empty name leaves the title as it is; the title is also left alone when
            // there is no action bar.
            if (!TextUtils.isEmpty(_name))
            {
                setTitle(_name);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.wp_menu_share, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        //Handle item selection
        int itemId = item.getItemId();
        if (itemId == R.id.wp_menu_share)
        {
            shareFile();
        }
        else if (itemId == android.R.id.home)
        {
            setResult(Activity.RESULT_OK);
            finish();
        }

        // Every item, including the two handled above, is still passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }

    private void shareFile()
    {
        doShare();
    }

    private void doShare()
    {
        // getUriForFile throws if the file lies outside the provider's configured roots; the
        // content URI and the read grant flag let the receiving app open the file without a raw
        // path.
        Uri uri = FileProvider.getUriForFile(this, FileUtil.getMyHealthAuthority(this), new File(_path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setDataAndType(uri, mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, null));
    }

    @Override
    public void onBackPressed()
    {
        setResult(Activity.RESULT_OK);
        finish();
    }
}
