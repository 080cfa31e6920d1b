/*
 * A text view whose attribute-set constructor applies a font named by a custom XML attribute, and
 * whose setText(String) shows instructions parsed by SHCUtil into a spannable. The link movement
 * method lets clickable spans in the parsed text respond to taps.
 */
package epic.mychart.customviews;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import epic.mychart.utilities.SHCUtil;

import org.lanvedor.myhealth.SHCCustomFont;

public class SHCInstructionsTextView extends WPAnimatedTextView
{
    private static final String LOG_TAG = SHCInstructionsTextView.class.getCanonicalName();
    private static final String sScheme = "http://schemas.android.com/apk/res-auto";
    private static final String sAttribute = "shc_customFont";

    public SHCInstructionsTextView(Context context)
    {
        super(context);
    }

    public SHCInstructionsTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // In the layout editor the font lookup is skipped and the default typeface stays.
        if (isInEditMode())
        {
            return;
        }

        // Set custom font
        String customFont = attrs.getAttributeValue(sScheme, sAttribute);
        // A missing attribute falls back to the sanspro_regular font name; the other two
        // constructors never read the attribute, so they keep the default typeface.
        if(customFont == null)
        {
            setTypeface(SHCCustomFont.fromString("sanspro_regular", context));
        }
        else
        {
            setTypeface(SHCCustomFont.fromString(customFont, context));
        }
    }

    public SHCInstructionsTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void setText(String instructions)
    {
        final SpannableStringBuilder result = SHCUtil.parseString(this.getContext(), instructions);

        Log.d("parseString", "Result: " + result);

        this.setMovementMethod(LinkMovementMethod.getInstance());
        setText(result, TextView.BufferType.SPANNABLE);
    }
}
