package epic.mychart.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.method.DigitsKeyListener;
import android.text.style.CharacterStyle;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.customobjects.PortraitBitmapDrawable;
import epic.mychart.customobjects.WPApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A class meant to be used for cross-platform UI manipulations
 *
 */
public final class WPUI
{
	/**
	 * Static helpers only; no instances.
	 */
	private WPUI() {}

	/**
	 * Toggles a button's state enabled and adapts the look and text color accordingly.
	 * @param button The button to toggle
	 * @param state The state in which the button should be (true for enabled, false for disabled)
	 */
	public static void enableButton(TextView button, boolean state)
	{
		enableButton(button,state,R.drawable.btn_green_selector, R.drawable.btn_disabled);
	}
	
	/**
	 * Enables the button depending on state and selects which type of button it is.
	 * @param button The button to enable/disable
	 * @param state The enabled state of the button
	 * @param bType The type of button it is
	 */
	public static void enableButton(TextView button, boolean state, ButtonType bType)
	{
		
		// A null bType throws here. Default shares the Green branch, so any unlisted type gets the
		// green look.
		switch(bType)
		{
		case Green:
		default:
			enableButton(button,state,R.drawable.btn_green_selector, R.drawable.btn_disabled);
			break;
		case Red:
			enableButton(button, state, R.drawable.btn_red_selector, R.drawable.btn_disabled);
			break;
		case Gray:
			// Gray uses the light enabled text colour instead of the dark one used by the other
			// types.
			enableButton(button, state, R.drawable.btn_gray_selector, R.drawable.btn_disabled, R.color.BigButtonLight, R.color.DisabledButtonText);
			if(state)
				button.setShadowLayer(0.6f, 0, 1, R.color.BottomEtchedShadow);
			else
				button.setShadowLayer(0.6f, 0, -1, R.color.TopEtchedShadow);
			
			break;
		}
	}
	
	/**
	 * Toggles a button's enabled state and applies a provided background and text color depending on state
	 * @param button The button to enable/disable
	 * @param state The state of the button
	 * @param enabledBackground The background to display while enabled
	 * @param disabledBackground The background to display while disabled
	 */
	public static void enableButton(TextView button, boolean state, int enabledBackground, int disabledBackground)
	{
		enableButton(button, state, enabledBackground, disabledBackground, R.color.BigButtonDark, R.color.DisabledButtonText);
	}
	
	/**
	 * Toggles a button's state enabled and sets the background depending on the state.
	 * @param button The button to toggle
	 * @param state The state of the button
	 * @param enabledBG The enabled background asset
	 * @param disabledBG The disabled background asset
	 */
	public static void enableButton(TextView button, boolean state, int enabledBG, int disabledBG, int enabledTxt, int disabledTxt)
	{
		// setBackgroundResource applies the new drawable's own padding, so the padding is saved
		// first and restored afterwards. Without this, toggling would change the button's padding.
		int padding[] = new int[] {button.getPaddingLeft(), button.getPaddingTop(),
									button.getPaddingRight(), button.getPaddingBottom()};
		Resources resources = button.getResources();
		if(state)
		{
			button.setBackgroundResource(enabledBG);
			button.setTextColor(resources.getColor(enabledTxt));
		}
		else
		{
			button.setBackgroundResource(disabledBG);
			button.setTextColor(resources.getColor(disabledTxt));
		}
		
		button.setPadding(padding[0], padding[1], padding[2], padding[3]);
	}
	
	private static final int ICON_WIDTH = 50;
	private static final int ICON_HEIGHT = 50;
	private static final int DEPRESSED_DIP = 2;
	/**
	 * Takes a drawable and turns it into a state list drawable with {@value #DEPRESSED_DIP}dp of padding for the correct spacing
	 * when pressing.
	 * @param context The context of the application
	 * @param originalDrawable The original drawable used to normally display
	 * @return A new state list drawable if the originalDrawable is provided, null if not
	 */
	public static StateListDrawable drawableToPressableDrawable(Context context, Drawable originalDrawable)
	{
		if(originalDrawable == null)
			return null;
		// Adding 0.5f before the int cast rounds to the nearest pixel. At density 1.5, 50dp gives
		// 75px and 2dp gives 3px. The 50dp size applies only when the drawable reports no
		// intrinsic size.
		int baseWidth = (int)(dpToPx(context, ICON_WIDTH)+0.5f), baseHeight = (int)(dpToPx(context, ICON_HEIGHT)+0.5f);
		
		int depressionOffset = (int)(dpToPx(context, DEPRESSED_DIP)+0.5f);
		if(originalDrawable.getIntrinsicWidth() > 0)
			baseWidth = originalDrawable.getIntrinsicWidth();
		if(originalDrawable.getIntrinsicHeight() > 0)
			baseHeight = originalDrawable.getIntrinsicHeight();

		// The extra offset on the right and bottom leaves transparent room, so the shifted pressed
		// copy has the same outer size as the normal one.
		Bitmap b = Bitmap.createBitmap(baseWidth+depressionOffset, baseHeight+depressionOffset, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		originalDrawable.setBounds(0, 0, baseWidth, baseHeight);
		originalDrawable.draw(c);
		
		return paddedBitmapToPressableDrawable(context, b, baseWidth, baseHeight);
		
	}
	
	/**
	 * Takes a bitmap and turns it into a state list drawable with {@value #DEPRESSED_DIP}dp of padding for the correct spacing
	 * when pressing.
	 * @param context The context of the application
	 * @param originalBitmap The source bitmap
	 * @return A new state list drawable containing the new depressed drawable and the original drawable.
	 */
	public static StateListDrawable bitmapToPressableDrawable(Context context, Bitmap originalBitmap)
	{
		if(originalBitmap == null)
			return null;
		//The original width and height of the bitmap
		int baseWidth = originalBitmap.getWidth(), baseHeight = originalBitmap.getHeight();
		
		int depressionOffset = (int)(dpToPx(context, DEPRESSED_DIP)+0.5f);
		
		//Make a new bitmap with the offset of the drawable
		Bitmap b = Bitmap.createBitmap(baseWidth+depressionOffset, baseHeight+depressionOffset, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		Paint p = new Paint();
		c.drawBitmap(originalBitmap, 0, 0, p);
		
		return paddedBitmapToPressableDrawable(context, b, baseWidth, baseHeight);
	}
	
	/**
	 * Creates a button depression state list drawable given a padded background and its original size.
	 * @param context The context of the invoker
	 * @param paddedDrawable The padded version of the drawable
	 * @param originalWidth The width of the drawable before being padded
	 * @param originalHeight The height of the drawable before being padded
	 * @return Returns a pressable button state list drawable based on parameters
	 */
	private static StateListDrawable paddedBitmapToPressableDrawable(Context context, Bitmap paddedDrawable, int originalWidth, int originalHeight)
	{
		Resources resources = context.getResources();
		// This needs to equal the DEPRESSED_DIP offset used by the callers, so both states have
		// identical bitmap sizes.
		int depressionOffset = (int)(dpToPx(context, 2.0f)+0.5f);
		//Create the new bitmap to hold the depression offset
		Bitmap selectedBitmap = Bitmap.createBitmap(originalWidth+depressionOffset, originalHeight+depressionOffset, Bitmap.Config.ARGB_8888);
		
		//Paint the original bitmap to the offset bitmap, shifted to look pressed.
		Paint p = new Paint();
		Canvas c = new Canvas(selectedBitmap);
		c.setBitmap(selectedBitmap);
		// The pressed copy is shifted by a fixed 3 pixels, not dp, regardless of density.
		c.drawBitmap(paddedDrawable, 3f, 3f, p);
		
		Drawable normal = new BitmapDrawable(resources, paddedDrawable);
		Drawable selected = new BitmapDrawable(resources, selectedBitmap);
		
		StateListDrawable stateList = new StateListDrawable();
		// A StateListDrawable uses the first matching entry, and the empty state set matches
		// everything. The pressed state therefore has to be added before the fallback.
		stateList.addState(new int[] {android.R.attr.state_pressed}, selected);
		stateList.addState(new int[] { }, normal);
		
		return stateList;
	}
	
	/**
	 * Searches through the applications on the machine according to the intent filter provided by the intent.
	 * If none is specifically set as the standard it uses the most preferred one, then the one with the highest priority.
	 * From that icon, it optionally creates a state list drawable.
	 * @param context The context of the application.
	 * @param manager The package manager used for lookup
	 * @param intent The intent used to filter applications.
	 * @param toPressableDrawable Whether to turn the icon into a pressable state list drawable
	 * @return Returns the icon of the found application, or null if none was found.
	 */
	public static Drawable getIconFromIntent(Context context, PackageManager manager, Intent intent, boolean toPressableDrawable)
	{
		//Query for all activities that match the intent.
		List<ResolveInfo> activityList =  manager.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
		
		//We are finding the the location of the most preferred application
		int preferredOrderIndex = -1;
		// MIN_VALUE starts the search so any real value is larger.
		int preferredOrder = Integer.MIN_VALUE;
		
		//The priority of the index for if no preferred option saved
		int priorityIndex = -1;
		int maxPriority = Integer.MIN_VALUE;

		//The default application the user has selected (if any was chosen)
		int defaultActivityIndex = -1;
		
		// Equal preferredOrder values keep the earlier entry. Priority is examined only for
		// entries that do not raise preferredOrder, and it is used only when no entry set
		// preferredOrderIndex. An isDefault entry ends the search immediately.
		for(int i = 0; i < activityList.size(); i++)
		{
			ResolveInfo ri = activityList.get(i);
			
			// Entries without application info are skipped, because the icon lookup below needs
			// it.
			if(ri.activityInfo == null || ri.activityInfo.applicationInfo == null)
				continue;

			//If it is the default application, just use the default application
			if(ri.isDefault)
			{
				defaultActivityIndex = i;
				break;
			}
				
			if(ri.preferredOrder > preferredOrder)
			{
				preferredOrder = ri.preferredOrder;
				preferredOrderIndex = i;
			}
			else if(ri.priority > maxPriority)
			{
				maxPriority = ri.priority;
				priorityIndex = i;
			}
		}
		
		ResolveInfo riToUse = null;
		
		if(defaultActivityIndex >= 0)
		{
			riToUse = activityList.get(defaultActivityIndex);
		}
		else if(preferredOrderIndex >= 0)
		{
			riToUse = activityList.get(preferredOrderIndex);
		}
		else if(priorityIndex >= 0)
		{
			riToUse = activityList.get(priorityIndex);
		}

		Drawable finalDrawable = null;
		
		if(riToUse != null)
		{
			Drawable d = manager.getApplicationIcon(riToUse.activityInfo.applicationInfo);
			if(toPressableDrawable)
			{
				finalDrawable = drawableToPressableDrawable(context, d);
			}
			else
			{
				finalDrawable = d;
			}
				
		}
		// Null when no usable activity matched the intent.
		return finalDrawable;
	}
	/**
	 * Converts dp to px using this screen's specs.
	 * @param context Context of the application
	 * @param dpVal The value in dp
	 * @return Returns the translation into pixels
	 */
	public static float dpToPx(Context context, float dpVal)
	{
		// dp times screen density, e.g. 16dp at density 2.0 gives 32.0px. The result is unrounded.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal, context.getResources().getDisplayMetrics());
	}
	
	/**
	 * Converts sp to px using this screen's specs.
	 * @param context Context of the application
	 * @param spVal The value in sp
	 * @return Returns the translation into pixels
	 */
	public static float spToPx(Context context, float spVal)
	{
		// sp also scales with the user's font-size setting, not only density.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spVal, context.getResources().getDisplayMetrics());
	}


	/**
	 * A sentinel, so a margin of exactly -1dp cannot be requested.
	 */
	public static final float DO_NOT_CHANGE = -1;
	/**
	 * Sets up the margins for buttons given certain properties
	 * @param context The context associated with the button
	 * @param relevantButton The view to adjust the margins on
	 * @param top The top margin in dp that you want (-1 for no change)
	 * @param right The right margin in dp that you want (-1 for no change)
	 * @param bottom The bottom margin in dp that you want (-1 for no change)
	 * @param left The left margin in dp that you want (-1 for no change)
	 */
	public static void setMargins(Context context, View relevantButton, float top, float right, float bottom, float left)
	{
		ViewGroup.LayoutParams params = relevantButton.getLayoutParams();
		// Other layout param types are left alone. The params are changed in place without
		// setLayoutParams, so no relayout is requested here.
		if(params instanceof ViewGroup.MarginLayoutParams)
		{
			ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams)params;
			if(top != DO_NOT_CHANGE)
				marginParams.topMargin = (int)dpToPx(context, top);
			if(right != DO_NOT_CHANGE)
				marginParams.rightMargin = (int)dpToPx(context, right);
			if(bottom != DO_NOT_CHANGE)
				marginParams.bottomMargin = (int)dpToPx(context, bottom);
			if(left != DO_NOT_CHANGE)
				marginParams.leftMargin = (int)dpToPx(context, left);
		}
	}
	
	/**
	 * Contrast ratios of 4.5:1 for normal text and 3:1 for large text.
	 */
	private static final double MINIMUM_RELATIVE_LUMINANCE_RATIO = 4.5;
	private static final double MINIMUM_RELATIVE_LUMINANCE_RATIO_LARGE = 3.0;
	/**
	 * OR-ing this forces a colour opaque. On its own it is opaque black.
	 */
	private static final int FULL_ALPHA = 0xFF000000;
	/**
	 * Similar to getReadableColor, but ensures a saturation is present before processing.
	 */
	public static int getReadableSaturatedColor(Context context, int desiredOnBgColor, int portraitColor, boolean isLarge)
	{
		portraitColor = getSaturatedColor(context, portraitColor);
		return getReadableColor(context, desiredOnBgColor, portraitColor, isLarge);
	}

	/**
	 * Returns a color on the specified background color, modifies color depending on if it is large or small.
	 * @param context The context used to access the resources
	 * @param desiredOnBgColor The desired color on this background
	 * @param portraitColor The regular portrait color
	 * @param isLarge A boolean that modifies the hsv depending if the text is large or small.
	 * @return Depending on isLarge, it will return a portrait color modified such that it will meet the 4.5 (and 3.0 for large) luminance ratio.
	 */
	public static int getReadableColor(Context context, int desiredOnBgColor, int portraitColor, boolean isLarge)
	{
		//Calculates the luminance of the onBgColor
		double onBgLuminance = luminance(desiredOnBgColor);
		
		double minimumRatio = (isLarge ? MINIMUM_RELATIVE_LUMINANCE_RATIO_LARGE : MINIMUM_RELATIVE_LUMINANCE_RATIO);
		
		float hsv[] = new float[3];
		Color.colorToHSV(portraitColor, hsv);
		
		int modifiedPortraitColor;
		double modifiedLuminance;
		// Each pass moves the value (brightness) 0.05 away from the background. Once brightness
		// hits 1, saturation drops by 0.05 instead. The loop ends at the first colour that passes,
		// or at black or white, so it runs at most about 40 times.
		do
		{
			//Create a new color and see if it is above the ratio
			modifiedPortraitColor = Color.HSVToColor(hsv);
			
			//Exit as soon as the ratio is met so the portrait is not made darker or less saturated than needed.
			modifiedLuminance = luminanceRatio(desiredOnBgColor, modifiedPortraitColor);

			if(modifiedLuminance >= minimumRatio)
				break;
			
			//If not, and the background color is brighter than this one, then make this color darker.
			if(onBgLuminance > luminance(modifiedPortraitColor))
			{
				//Make color darker
				hsv[2] -= 0.05f;
				
				//If the value is less than 0, give up and make the text total black.
				if(hsv[2] < 0)
					return FULL_ALPHA;
			}
			else
			{
				//If the background luminance is darker, then make portrait brighter.
				hsv[2] += 0.05f;
				if(hsv[2] > 1f)
				{
					hsv[2] = 1f;
					//Desaturate the portrait color to make it meet the luminosity requirements.
					hsv[1] -=  0.05f;
					if(hsv[1] < 0)
						return FULL_ALPHA | 0x00FFFFFF;
				}
			}
				
		} while(true);
		
		return modifiedPortraitColor;
	}

	private static final int RELEASED_NUMBER_OF_COLORS = 7;
	
	/**
	 * Inspects a color: an unsaturated color is replaced by the default color, a weakly saturated one gets a minimum saturation.
	 * @param originalColor The original color to be inspected.
	 * @return The processed version of the inputted.
	 */
	private static int getSaturatedColor(Context context, int originalColor)
	{
		float hsv[] = new float[3];
		Color.colorToHSV(originalColor, hsv);
		// Zero saturation covers black, white and greys, which have no hue to keep, so the default
		// colour replaces them. Saturation 0.1 is raised to 0.30 with hue and value kept.
		if(hsv[1] == 0){
			//fall back to the default log in button color
			return context.getResources().getColor(R.color.DefaultLogInButtonColor);
		}
		else if(hsv[1] < 0.30f)
			hsv[1] = 0.30f;

		return Color.HSVToColor(hsv);
	}
	//The first UTF control char, used to delimit formatted segments
	private static final char UTF_CNTRL_1 = (char) 1;
	private static final double sWeight(double x)
	{
		// sRGB channel linearization: small channel values are linear, larger ones follow the 2.4
		// power curve.
		return (x < 0.03928 ? (x / 12.92) : (Math.pow(((x + 0.055) / 1.055), 2.4)));
	}
	private static final double luminance(int color)
	{
		double r = Color.red(color) / 255.0;
		double g = Color.green(color) / 255.0;
		double b = Color.blue(color) / 255.0;

		// Relative luminance weights green most. White gives 1.0 and black gives 0.0.
		return (0.2126 * sWeight(r)) + (0.7152 * sWeight(g)) + (0.0722 * sWeight(b));
	}
	private static final double luminanceRatio(int color1, int color2)
	{
		return luminanceRatio(luminance(color1), luminance(color2));
	}
	private static final double luminanceRatio(double luminance1, double luminance2)
	{
		// Order-independent, ranging from 1 to 21. White on black gives (1+0.05)/(0+0.05) = 21.
		return (Math.max(luminance1, luminance2) + 0.05) / (Math.min(luminance1, luminance2) + 0.05);
			
	}

	/**
	 * Creates the portrait drawable of a user, using the stored image or else the first letter of the name.
	 * @param context The context used to access the resources
	 * @param rid The rid of the user so that we can create an icon if the user has none
	 * @param name The name of the user so that we can add a letter to the icon if the user has none.
	 */
	public static Drawable getPatientImage(Context context, String rid, CharSequence name)
	{
		//If the user has an image associated with them, then display it.
		Bitmap iconBitmap = WPUtil.loadUserBitmap(context, rid);

		//This color is going to determine the color user icon
		int backgroundColor = getUserColor(context,rid, UserColorEnum.NORMAL);

		//This is the color that highlights the user.
		int foregroundColor = convertColor(context, backgroundColor, UserColorEnum.HIGHLIGHT);

		PortraitBitmapDrawable defaultBitmap = new PortraitBitmapDrawable(foregroundColor, backgroundColor);
		// With no stored bitmap, name must be non-empty, because its first character is read.
		if(iconBitmap != null)
			defaultBitmap.setBitmap(iconBitmap);
		else
			defaultBitmap.setLetter(name.charAt(0));

		return defaultBitmap;
	}
	
	public static void setWeight(View childView, float weight)
	{
		// Weight only has meaning inside a LinearLayout, so other parents are ignored.
		if(childView.getLayoutParams() instanceof LinearLayout.LayoutParams)
		{
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)childView.getLayoutParams();
			layoutParams.weight = weight;
			childView.setLayoutParams(layoutParams);
		}		
	}
	
	public static CharSequence formatStrings(Context context, String[] subStrings, int formatStringID, CharacterStyle[][] formatStyles) 
	{
		int count = subStrings.length;
		String[] controlStrings = new String[count];
		char[] controlChars = new char[count];
		
		for(int i = 0; i < count; i++)
		{
			// Empty substrings get no markers. Their controlChars entry stays '\0', so their
			// styles are not applied.
			if(WPString.isNullOrEmpty(subStrings[i]))
			{
				controlStrings[i] = "";
				continue;
			}
			controlChars[i] = (char)(UTF_CNTRL_1 + i);
			controlStrings[i] = Character.toString(controlChars[i]) + subStrings[i] + Character.toString(controlChars[i]);
		}
		
		//Formatting string
		String formatString = context.getString(formatStringID, (Object[])controlStrings);
		
		return formatStringsWithControlChars(context, controlChars, formatString, formatStyles);
	}
	
	/**
	 * Creates a formatted charsequence using style for specific segments of a string.  Every time possible use String resource files(strings.xml)
	 * to manipulate the parameters.  Fastest way is to manipulate the style arguments.
	 * @param context The context of the caller
	 * @param controlChars The characters that delimit which segments of sequence will be formatted.  (Make sure those characters are placed in the string respectively
	 * and as a pair, i.e. foo abe bar [abe is start and end control string, any word after abe will be styled for a range between abe boundaries]).  
	 * These pairs cannot be nested,and must be unique unless intentional (yet still possible, or in cases where it doesn't matter if the style is applied more than once).
	 * @param sequence The sequence to apply styles to with delimiting control characters
	 * @param formatStyles The styles to apply with the given range.  Important to note that the position of the style corresponds to the relative position of the control.
	 * So if there are two control strings in sequence, the first style set will correspond to the first range of control characters and the second style set will correspond to the seconds
	 * set of control characters.  For each style in the set, it will be applied to the range.  These cannot be duplicated and must be different character styles.
	 * @return The formatted charactersequence.
	 */
	public static CharSequence formatStringsWithControlChars(Context context, char[] controlChars, CharSequence sequence, CharacterStyle[][] formatStyles)
	{
		int controlTokens = controlChars.length;
		
		SpannableStringBuilder ssb = new SpannableStringBuilder(sequence);
		
		String tokenString = sequence.toString();
		
		//This array is to keep an array of the ranges(which characters to delete)
		ArrayList<Pair<Integer,Integer>> controlRegionArray = new ArrayList<Pair<Integer,Integer>>(controlTokens);
		//This loop finds the right control string tokens
		
		//Step 1: Make the first string range = every character between the found first control character up to and including the next control character
		//Step 2: Make the second string range = the control char (of the same type) to the very next occurring control char (no nesting)
 		//	If both step 1 and 2 work with no indexOf()==-1, then step 3
		//Step 3: Add these indices into an array (used to delete the ranges because they will be deleted sequentially in the finished product)
		for(int i = 0; i < controlTokens; i++)
		{
			char controlCharacter = controlChars[i];
			int controlToken1 = tokenString.indexOf(controlCharacter);
			// Searching from just past the first marker finds its closing partner. A missing first
			// marker still fails the check below.
			int controlToken2 = tokenString.indexOf(controlCharacter, controlToken1+1);
			
			if(controlToken1 >= 0 && controlToken2 >= 0)
			{
				controlRegionArray.add(new Pair<Integer,Integer>(controlToken1, controlToken2));
				
				//Apply formatting
				if(formatStyles != null && i < formatStyles.length && formatStyles[i] != null)
				{
					int c = formatStyles[i].length;
					for(int j = 0; j < c; j++)
					{
						// The span covers the first marker up to, not including, the second.
						// Deleting markers later shifts the span along with the text.
						ssb.setSpan(formatStyles[i][j], controlToken1, controlToken2, 0);
					}
				}
			}
		}

		//Sort so the ranges are deleted from the end of the string towards the start
		Collections.sort(controlRegionArray,new Comparator<Pair<Integer, Integer>>(){
			@Override
			public int compare(Pair<Integer, Integer> pLHS, Pair<Integer, Integer> pRHS)
			{
				if(pLHS.equals(pRHS))
					return 0;
				else if (pLHS.second > pRHS.second)
					return -1;
				else 
					return 1;
			}});
		
		//For each of the control regions, delete the subrange of the control regions in the final available string (just like the process for finding the ranges)
		int controlArraySize = controlRegionArray.size();
		for(int i = 0; i < controlArraySize; i++)
		{
			Pair<Integer,Integer> controlCharRanges = controlRegionArray.get(i);
			
			//This step is so that we delete the 2nd control char first, we also don't want to get rid of the characters in between
			ssb.delete(controlCharRanges.second, controlCharRanges.second+1);
			
			//This step is so that we delete the 1st control char
			ssb.delete(controlCharRanges.first, controlCharRanges.first+1);
		}
		
		return ssb;
	}

	public enum UserColorEnum{
		HIGHLIGHT,
		NORMAL,
		BACKGROUND
	}
	/**
	 * Gets the user color, but makes it so that the color is guaranteed to contrast sufficiently with nearby colors.
	 */
	public static int getUserColor(Context context, String rid, UserColorEnum userColorEnum){
		//The stored value is either an index into the color array or a color with full alpha
		String colorKey = WPUtil.userColorString(rid);
		// Any negative stored value, including this -1 default, triggers default-colour setup
		// below and a re-read that defaults to 0.
		int representativeColor = Storage.getApplicationInteger(colorKey, -1);

		int numberOfColors = context.getResources().getInteger(R.integer.Branding_NumberOfColors);
		// A missing or non-positive branding count falls back to 7.
		if(numberOfColors <= 0)
			numberOfColors = RELEASED_NUMBER_OF_COLORS;
		
		//Means we haven't set the default colors yet
		if(representativeColor < 0)
		{
			WPUtil.setupDefaultColors((List) Session.get("keep_sPatientAccess"), numberOfColors);
			representativeColor = Storage.getApplicationInteger(colorKey, 0);
		}
		
		
		// Values without all alpha bits set are indices into the colour array. They wrap modulo
		// the count, e.g. index 9 with 7 colours picks 2.
		if((representativeColor & FULL_ALPHA) != FULL_ALPHA)
		{
			TypedArray colorArray = getColorArray(context, userColorEnum);
			representativeColor = colorArray.getColor(representativeColor % numberOfColors, 0);
			// A TypedArray must be recycled after use.
			colorArray.recycle();
		}

		return convertColor(context, representativeColor, userColorEnum);
	}

	public static int convertColor(Context context, int color, UserColorEnum userColorEnum){
		float hsv[] = new float[3];
		switch(userColorEnum){
			// NORMAL and any unlisted value keep the colour unchanged apart from forcing alpha.
			default:
			case NORMAL:
				break;
			case HIGHLIGHT:
				Color.colorToHSV(color, hsv);
				//Make the saturation of the text less.  And brighten.
				hsv[1] = Math.max(0.15f, hsv[1]-0.40f);
				hsv[2] = Math.min(1, hsv[2] + 0.50f);
				color = Color.HSVToColor(hsv);
				break;
			case BACKGROUND:
				Color.colorToHSV(color, hsv);
				hsv[1] = Math.max(0.15f, hsv[1]-0.10f);
				// V 0.6 becomes 0.2, the floor. The result is then adjusted until white text
				// reaches 4.5:1 on it.
				hsv[2] = Math.max(0.2f, hsv[2] - 0.70f);
				//Make sure we can see white text on top.
				color = getReadableColor(context, Color.WHITE, Color.HSVToColor(hsv), false);
				break;
		}
		return FULL_ALPHA | color;
	}

	public static TypedArray getColorArray(Context context, UserColorEnum userColorEnum){
		TypedArray colorArray = null;
		Resources resources = context.getResources();
		// The branded palette is used only in a branded app and when it is non-empty. The caller
		// must recycle the returned array.
		if (WPApplication.isBrandedApp()) colorArray = resources.obtainTypedArray(R.array.Branding_PortraitColors);
		if(colorArray == null || colorArray.length() == 0)
			colorArray = context.getResources().obtainTypedArray(R.array.WPUserColorsPrimary);
		return colorArray;
	}

	public static int getSpinnerTextColor(Context c, boolean isEnabled)
	{
		return c.getResources().getColor(R.color.shcBlack);
	}

	/**
	 * Sets the Uri of the icon (stored in string) for this patient.
	 * @param iconUri The Uri of the icon
	 * @return True if successful
	 */
	public static boolean setPatientImage(Uri iconUri)
	{
		return setPatientImage(iconUri, WPUtil.getWPRid());
	}

	/**
	 * Associates a Uri with a rid
	 * @param iconUri The Uri of the icon
	 * @param rid The rid to map the Uri to
	 * @return True if successful
	 */
	public static boolean setPatientImage(Uri iconUri, String rid)
	{
		if(WPString.isNullOrEmpty(rid))
			return false;
		//Set the icon Uri
		Storage.setApplicationString(WPUtil.userIconString(rid), iconUri.toString());
		return true;
	}

	public static boolean setPatientColorIndex(int colorIndex)
	{
		return setPatientColorIndex(colorIndex, WPUtil.getWPRid());
	}

	public static boolean setPatientColorIndex(int colorIndex, String rid)
	{
		if(WPString.isNullOrEmpty(rid))
			return false;

		//Can only set index numbers 0->(size-1), to handle new stuff go to setPatientColor
		Storage.setApplicationInteger(WPUtil.userColorString(rid), colorIndex);

		return true;
	}

	public static boolean setPatientColor(int theColor)
	{
		return setPatientColor(theColor, WPUtil.getWPRid());
	}

	public static boolean setPatientColor(int theColor, String rid)
	{
		if(WPString.isNullOrEmpty(rid))
			return false;

		// Forcing full alpha marks the value as a direct colour, and any alpha in theColor is
		// overwritten.
		Storage.setApplicationInteger(WPUtil.userColorString(rid), FULL_ALPHA | theColor);

		return true;
	}

	/**
	 * Applies an ATOP filter to the drawable with the input color.
	 * @param drawable
	 * @param colorToConvertTo
	 */
	public static void colorifyDrawable(Drawable drawable, int colorToConvertTo) {
		if (drawable == null) return;

		PorterDuffColorFilter filter = new PorterDuffColorFilter(colorToConvertTo, PorterDuff.Mode.SRC_ATOP);
		// mutate keeps the filter from spreading to other drawables that share the same resource
		// state.
		drawable.mutate();
		drawable.setColorFilter(filter);
	}

	/**
	 * Calculates the size that a multi-item list has to have such that it will have integer number of objects with a limited spacing between objects.
	 * @param numberOfItemsFittingWidth The width of the space that will hold the objects
	 * @param itemMaximumWidth The estimate of how large an item should be.
	 * @param numberOfItems The number of these objects in the row
	 * @param fillExtraSpace If the average width exceeds the estimate, whether to use the average width instead of the estimate
	 * @return The size of a single item
	 */
	public static float getItemSize(float numberOfItemsFittingWidth, float itemMaximumWidth, int numberOfItems, boolean fillExtraSpace)
	{
		float averageItemWidth =  numberOfItemsFittingWidth/(float)numberOfItems - 0.5f;
		if(averageItemWidth > itemMaximumWidth)
		{
			if(fillExtraSpace)
			{
				return averageItemWidth;
			}
			else
			{
				return itemMaximumWidth;
			}
		}

		// Width 300, maximum 80, 4 items: the average 74.5 does not exceed 80, so this gives 300 /
		// (floor(3.75 - 0.5) + 0.5) = 300 / 3.5 ≈ 85.7.
		return (numberOfItemsFittingWidth/((int)((Math.floor(numberOfItemsFittingWidth/itemMaximumWidth - 0.5f))+ 0.5) + 0.5f));
	}
	public static void hideSoftKeyboard(Activity activity) 
	{ 
		// Nothing focused means there is no window token to hide the keyboard from.
		View view = activity.getCurrentFocus();
		
		if (view != null) 
		{ 
			InputMethodManager inputManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE); 
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0); 
		}
	}

	/*
	 * This method will restrict input in the text box to only digits and the decimal separator
	 * Also, it will only allow the use of one line of input
	 */
	public static void setupTextViewForNumericInput(TextView tvInput)
	{
		// No sign and a decimal separator allowed, with the separator taken from the given locale.
		// Negative numbers cannot be typed.
		tvInput.setKeyListener(DigitsKeyListener.getInstance(WPLocale.getLocale(), false, true));
		tvInput.setSingleLine();
	}

	public enum ButtonType
	{
		Green,
		Gray,
		Red
	}

}
