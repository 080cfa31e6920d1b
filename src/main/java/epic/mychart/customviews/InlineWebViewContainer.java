/*
 * Wraps an InlineWebView in a relative layout and keeps it hidden behind a spinning progress bar
 * until the page is ready. loadHtmlString shows the bar, starts an 8000 ms timer and loads the
 * HTML. The container passes itself to the web view as its loading listener, so finishedLoading
 * can be reached either from the web view or from the timer, whichever comes first.
 * finishedLoading then cancels the timer, removes the bar, lets the web view size to its content
 * and fades it in.
 */
package epic.mychart.customviews;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import epic.mychart.custominterfaces.ILoadingListener;
import epic.mychart.utilities.WPUI;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A container for a web view.  It renders the web view with a progress bar while it loads.
 */
public class InlineWebViewContainer extends RelativeLayout implements ILoadingListener 
{
	private InlineWebView _webView;
	private ProgressBar _progressBar;
	private Timer _loadingTimer;
	private boolean _finishedLoading;
	private boolean _openLinksExternally;

	/** The timeslice to wait for images to load before we assume completion of page load and display it */
	private static final int IMAGE_LOADING_TIMEOUT = 8000;

	public InlineWebViewContainer(Context context)
	{
		super(context);
		initInlineWebViewContainer();
	}

	public InlineWebViewContainer(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initInlineWebViewContainer();
	}

	/**
	 * Initialize the web view.
	 *
	 * @param openLinksExternally whether or not to open links in an external browser.
	 */
	public InlineWebViewContainer(Context context, boolean openLinksExternally)
	{
		super(context);
		// Must be set before init, because the web view is built with this value.
		_openLinksExternally = openLinksExternally;
		initInlineWebViewContainer();
	}

	private void initInlineWebViewContainer() 
	{
		_webView = new InlineWebView(getContext(), this, _openLinksExternally);
		_webView.setFocusable(false);
		_webView.getSettings().setLoadWithOverviewMode(true);
		// While hidden, the web view holds a fixed 60 dp height, which is later replaced by
		// WRAP_CONTENT.
		int hiddenHeight = (int)WPUI.dpToPx(getContext(), 60);
		_webView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, hiddenHeight));
		_webView.setAlpha(0f);
		// Index 0 puts the web view under the progress bar, which is added at index 1.
		addView(_webView, 0);
	}
	
	public void loadHtmlString(String htmlString)
	{
		if (_webView != null)
		{
			addLoadingIndicator();
			// Cleared so the finishedLoading guard lets this new load complete.
			_finishedLoading = false;
			// The timer starts before the load, so a page that never reports completion still
			// appears after 8000 ms.
			startTimer();
			_webView.loadData(htmlString, "text/html", null);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);

		// Fire the onscroll handler of every scrollable div once the page has loaded
		if (_finishedLoading)
		{
			// Runs after every layout pass once loading is done. It calls onscroll on each element
			// with class scrollableDiv, and the trailing 1 gives the script a result value.
			_webView.evaluateJavascript(
					"var scrollableDivs = document.getElementsByClassName('scrollableDiv');" +
							"for (var i=0; i<scrollableDivs.length; i++) {" +
							"scrollableDivs[i].onscroll();" +
							"} 1;",
					null);
		}
	}

	@Override
	public void finishedLoading() 
	{
		// Both the listener and the timer can arrive; only the first runs the steps below.
		if (_finishedLoading)
		{
			return;
		}
		_finishedLoading = true;

		stopTimer();
		hideLoadingIndicator();
		animateWebView();
	}
	
	private void addLoadingIndicator() 
	{
		// A bar is created only when none exists; hideLoadingIndicator nulls it, so the next load
		// builds a fresh one.
		if (_progressBar == null)
		{
			_progressBar = new ProgressBar(getContext());
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(CENTER_IN_PARENT);
			_progressBar.setLayoutParams(params);
			addView(_progressBar, 1);
		}

		// INVISIBLE rather than GONE keeps the web view's 60 dp slot in the layout.
		_webView.setVisibility(View.INVISIBLE);
	}
	
	private void hideLoadingIndicator() 
	{
		_webView.setVisibility(View.VISIBLE);
		if (_progressBar != null)
		{
			removeView(_progressBar);
			_progressBar = null;
		}
	}

	
	private void startTimer() 
	{
		_loadingTimer = new Timer();
		_loadingTimer.schedule(new TimerTask() 
		{
			@Override
			public void run() 
			{
				// The timer task runs off the UI thread, so finishedLoading is posted to the
				// Activity's UI thread; if the context is not an Activity, the timeout does
				// nothing.
				Context c = getContext();
				if (c instanceof Activity)
				{
					((Activity)c).runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							finishedLoading();
						}
					});
				}				
			}
		}, IMAGE_LOADING_TIMEOUT);
	}
	
	private void stopTimer()
	{
		if (_loadingTimer == null)
		{
			return;
		}
		
		_loadingTimer.cancel();
		_loadingTimer = null;
	}

	private void animateWebView()
	{
		ViewGroup.LayoutParams layoutParams = _webView.getLayoutParams();
		// WRAP_CONTENT lets the web view grow to the rendered page height.
		layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		_webView.setLayoutParams(layoutParams);

		// Fades alpha from 0 to 1 over 400 ms.
		_webView.animate()
				.setDuration(400)
				.alpha(1f);
	}
}
