package epic.mychart.messages;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Limits a filtered EditText so that the user cannot change a certain number of characters at the end
 */
public class BottomUneditableFilter implements InputFilter {
    private int uneditableLength;

    public BottomUneditableFilter(int uneditableLength) {
        this.uneditableLength = uneditableLength;
    }

    /**
     * Example: with 10 protected characters in 50, an edit ending past index 40 is undone.
     * Returning null accepts the edit as typed.
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Keep the replaced text unchanged when the edit reaches into the protected text at the end
        return (uneditableLength > 0 && dest.length() - dend < uneditableLength) ? dest.subSequence(dstart, dend) : null;
    }
}
