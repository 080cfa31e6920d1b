/*
 * Strips the characters that WPUtil.removeUnsupportedChars rejects from each insertion, and tells
 * the user through the activity's info message when anything was removed.
 */
package epic.mychart.messages;

import android.text.InputFilter;
import android.text.Spanned;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.MyChartActivity;
import epic.mychart.utilities.WPUtil;

public class WPUnsupportedCharsFilter implements InputFilter
{
   private final MyChartActivity mActivity;
   
   public WPUnsupportedCharsFilter(MyChartActivity activity)
   {
      this.mActivity = activity;
   }
   
   @Override
   public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
   {
      // Only the range being inserted is checked; text already in dest is left alone.
      String origStr = source.subSequence(start, end).toString();
      String cleanStr = WPUtil.removeUnsupportedChars(origStr);
      boolean removedChars = !origStr.equals(cleanStr);
      
      if(removedChars)
      {
         this.mActivity.displayInfoMessage(
            this.mActivity.getString(R.string.unsupported_chars_error_message), 
            this.mActivity.getString(R.string.dialog_title_we_are_sorry),
            false);
         
         // The cleaned String replaces the inserted range, so any spans on the source are dropped.
         return cleanStr;
      }
      
      // Under the InputFilter contract, null means the source is accepted unchanged.
      return null;
   }
}
