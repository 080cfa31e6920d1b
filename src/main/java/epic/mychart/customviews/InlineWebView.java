package epic.mychart.customviews;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import epic.mychart.android.library.R;
import epic.mychart.custominterfaces.ILoadingListener;
import epic.mychart.general.DeepLinkManager;
import epic.mychart.utilities.WPWeb;

import org.lanvedor.myhealth.utilities.SHCHtmlUtil;

/**
 * A webview that displays/renders inline html text.  Hyperlinks either launch an internal activity or ask the user
 * if he wants to open the url in a browser.
 */
public class InlineWebView extends WebView
{
	public ILoadingListener _loadingListener;
	private boolean _openLinksExternally;

	public InlineWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initInlineWebView();
	}

	public InlineWebView(Context context)
	{
		super(context);
		initInlineWebView();
	}

	public InlineWebView(Context context, ILoadingListener loadingListener)
	{
		super(context);
		_loadingListener = loadingListener;
		initInlineWebView();
	}

	public InlineWebView(Context context, ILoadingListener loadingListener, boolean openLinksExternally)
	{
		super(context);
		_loadingListener = loadingListener;
		_openLinksExternally = openLinksExternally;
		initInlineWebView();
	}

	/**
	 * Creates a web view that pays attention to the accessibility font scale settings.
	 *
	 * @param context a Context object used to access application assets
	 * @param attrs an AttributeSet passed to our parent
	 * @param defStyleAttr an attribute in the current theme that contains a
	 *        reference to a style resource that supplies default values for
	 *        the view. Can be 0 to not look for defaults.
	 */
	public InlineWebView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initInlineWebView();
	}

	/**
	 * Initialize web view.
	 */
	private void initInlineWebView()
	{
		float scale = getContext().getResources().getConfiguration().fontScale;
		// The accessibility font scale becomes a percentage. For example, a fontScale of 1.3 gives
		// a text zoom of 130.
		getSettings().setTextZoom((int) (scale * 100));
		getSettings().setJavaScriptEnabled(true);

		setWebViewClient(new WebViewClient() 
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url)
			{
				// Check if the url is null
				if (url == null)
				{
					// Every branch returns true, so this view never navigates away from its inline
					// content. Links are only handed off or ignored.
					return true;
				}

				// Check to see if it's an epichttp deeplink
				if (url.startsWith("epichttp://"))
				{
					DeepLinkManager.tryLaunchActivityForEpicHttpDeepLink(getContext(), url);
					return true;
				}

				// If we are suppose to be opening links in external browser
				if (_openLinksExternally)
				{
					// If the context is not an Activity, the link is dropped without any feedback.
					Context c = getContext();
					if (c instanceof Activity)
					{
						WPWeb.launchBrowser((Activity) c, url);
					}
				}

				// If it's an http(s) url then ask if the user wants to launch a browser
				else if (url.startsWith("http://") || url.startsWith("https://"))
				{
					// Only http and https links get the confirmation prompt. Schemes other than
					// epichttp and myhealth are ignored.
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					builder
						.setMessage(getContext().getString(R.string.web_goto_browser, url))
						.setPositiveButton(R.string.generic_continue, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();

								// Launch url in a browser
								Context c = getContext();
								if (c instanceof Activity)
								{
									WPWeb.launchBrowser((Activity) c, url);
								}
							}
						})
						.setNegativeButton(R.string.web_no, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener()
						{
							@Override
							public void onCancel(DialogInterface dialog)
							{
							}
						});
					// An empty title is set so that only the message shows.
					builder.setTitle("");
					AlertDialog alert = builder.create();
					// show throws BadTokenException if the window's activity is no longer running.
					// The dialog is then cancelled instead of crashing.
					try
					{
						alert.show();
					}
					catch (WindowManager.BadTokenException e)
					{
						alert.cancel();
					}
				}

				// If it's a myhealth deeplink
				else if (url.startsWith("myhealth://"))
				{
					DeepLinkManager.tryLaunchActivityForMyHealthDeepLink(getContext(), url);
				}
				return true;
			}
		});

		setWebChromeClient(new WebChromeClient() 
		{
			@Override
			public boolean onConsoleMessage(ConsoleMessage message)
			{
				// The page reports that its images have finished loading by logging this exact
				// text. Returning true consumes the message, and a listener is notified at most
				// once per load by the container.
				if (message.message().equals("imagesFinishedLoadingMessage"))
				{
					if (_loadingListener != null)
					{
						_loadingListener.finishedLoading();
					}
					return true;
				}
				return false;
			}
			
			@Override
			public Bitmap getDefaultVideoPoster()
			{
				// This is a 1x1 fully transparent bitmap, so no placeholder image is drawn before
				// a video plays.
				Bitmap defaultVideo = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(defaultVideo);
				canvas.drawARGB(0x00, 0x00, 0x00, 0x00);
				return defaultVideo;
			}
		});
	}

	@Override
	public void loadData(String data, String mimeType, String encoding)
	{
		// Every caller's HTML is prepared and encoded here. Passing HTML that has already been
		// prepared would process it twice.
		boolean isRightToLeft = getContext().getResources().getBoolean(R.bool.wp_is_right_to_left);
		super.loadData(WPWeb.safeEncode(SHCHtmlUtil.prepareHtmlForInlineWebView(getContext(), data, isRightToLeft)), mimeType, encoding);
	}
}
