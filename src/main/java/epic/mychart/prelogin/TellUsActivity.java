/*
 * Opens a full-screen WebView with JavaScript enabled on the Tell Us page. The page URL is built
 * from a fixed host, the language string for the device's default locale, and a fixed endpoint.
 */
package epic.mychart.prelogin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import epic.mychart.utilities.WPLocale;

import java.util.Locale;

/**
 * A screen that contains a WebView showing the Tell Us page for the current language.
 */
@SuppressLint("SetJavaScriptEnabled")
public class TellUsActivity extends Activity
{
	private static final String TELL_US_HOST = "https://providers.example/mychart/web/";
	private static final String TELL_US_ENDPOINT = "/ProviderRequest";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		WebView toShow = new WebView(this);
		toShow.getSettings().setJavaScriptEnabled(true);
		// Scroll bars are drawn over the content, so they take no layout width.
		toShow.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		Locale currentLocal = Locale.getDefault();
		// The language segment sits between the host and the endpoint, so each locale loads its
		// own page.
		String url = TELL_US_HOST + WPLocale.getLanguageString(currentLocal) + TELL_US_ENDPOINT;

		toShow.loadUrl(url);

		setContentView(toShow);
	}
}
