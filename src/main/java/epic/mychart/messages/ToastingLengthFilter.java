/*
 * Limits input length like InputFilter.LengthFilter, which still does the truncating, but first
 * shows a short toast centered on screen when an insertion would go past the limit. The
 * one-argument constructor creates no toast, so that form acts as a plain length filter.
 */
package epic.mychart.messages;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.widget.Toast;

public class ToastingLengthFilter extends InputFilter.LengthFilter
{
   private final int maxLength;
   /**
    * Created once in the constructor and reused, so repeated overflows show the same Toast.
    */
   private Toast toast;
   
   /** Default constructor accepts the max length for input. */
   public ToastingLengthFilter(int max)
   {
      super(max);
      this.maxLength = max;
   }
   
   /** Creates a ToastingLengthFilter which will toast "message" if typing beyond "max" length. */
   public ToastingLengthFilter(Context context, int max, String message)
   {
      super(max);
      this.maxLength = max;
      toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
      toast.setGravity(Gravity.CENTER, 0, 0);
   }
   
   @Override
   public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
   {
      // Length after the edit: for example, dest length 10 with 2 chars replaced by 5 gives 10 + 5
      // − 2 = 13, which is over a limit of 12.
      int newLength = dest.length() + (end - start - (dend - dstart));
      // end-start == 0 means pure deletion, which never warrants a toast.
      if(toast != null && end-start != 0 && newLength > maxLength)
         toast.show();
      
      return super.filter(source, start, end, dest, dstart, dend);
   }
}
