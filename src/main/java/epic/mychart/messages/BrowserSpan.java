package epic.mychart.messages;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

import epic.mychart.android.library.R;

/**
 * Represents a URL that's clickable
 */
public class BrowserSpan extends ClickableSpan 
{
	// The URL associated with this span
	public final String url;
	
	/**
	 * Creates a new BrowserSpan
	 * 
	 * @param url The URL to navigate to when this span is clicked
	 */
	BrowserSpan(String url)
	{
		this.url = url;
	}

	@Override
	public void onClick(View widget)
	{
		final Uri uri = Uri.parse(url);
		final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		final Context c = widget.getContext();

		try
		{
			// Any failure to start the activity, such as no app being able to open the URI, is
			// caught and shown as a short toast instead of crashing the click.
			c.startActivity(intent);
		}
		catch (Exception e)
		{
			Toast.makeText(c, R.string.browserspan_cannotlaunch, Toast.LENGTH_SHORT).show();
		}
	}
}
