package com.valrorio.meridian.internal.util;

import android.text.Spannable;
import android.text.SpannableStringBuilder;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * {@link SpannableUtils} makes programmatic construction of SpannableStrings easier. Text can be
 * appended in an incremental fashion, while similtaneously setting and unsetting spans on that
 * growing text. Straightforward usage looks like:
 * <p>
 * <pre>
 * CharSequence result = new SpannableUtils()
 *     .append("Here's some ")
 *     .pushSpan(new AbsoluteSizeSpan(18, true))
 *     .append("text that is 18sp")
 *     .popSpan()
 *     .append(" and ")
 *     .pushSpan(new ForegroundColorSpan(Color.RED))
 *     .append("some red text")
 *     .popSpan()
 *     .build();
 * TextView textView = new TextView(context);
 * textView.setText(result);
 * </pre>
 * <p>
 * Spans may be appended in a nested fashion.
 * <p>
 * The {@link #build()} method will <em>automatically call {@link #popSpan()}</em> for any spans
 * that have not yet ended.
 */
public class SpannableUtils {

    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    /**
     * Spans opened by pushSpan and not yet closed, innermost last, each with the text length at
     * the moment it was pushed.
     */
    private final Deque<PendingSpan> openSpans = new ArrayDeque<>();

    /**
     * Append a single character
     * @param character The character to append
     * @return The builder, for method chaining
     */
    public SpannableUtils append(final char character) {
        builder.append(character);
        return this;
    }

    /**
     * Append the decimal text of an int
     * @param number The int whose decimal representation is appended
     * @return The builder, for method chaining
     */
    public SpannableUtils append(final int number) {
        builder.append(String.valueOf(number));
        return this;
    }

    /**
     * Append a {@code CharSequence} that may be rich text
     * @param charSequence The {@code CharSequence} to append
     * @return The builder, for method chaining
     */
    public SpannableUtils append(final CharSequence charSequence) {
        builder.append(charSequence);
        return this;
    }

    /**
     * Append a {@code String}
     * @param string The {@code String} to append
     * @return The builder, for method chaining
     */
    public SpannableUtils append(final String string) {
        builder.append(string);
        return this;
    }

    /**
     * Returns the constructed {@code CharSequence}. Any {@code Span}s pushed with {@code pushSpan}
     * that have not been closed with {@code popSpan} will be automatically closed at the current
     * state of the text.
     * @return The {@code CharSequence}
     */
    public CharSequence build() {

        // Closes any unclosed spans innermost first, each ending at the current end of the text.
        while (!openSpans.isEmpty()) {
            popSpan();
        }

        // This is the builder itself, so anything appended through this object afterwards also
        // shows up in the returned text.
        return builder;
    }

    /**
     * End a {@code Span}
     * @return The builder, for method chaining
     */
    public SpannableUtils popSpan() {
        // removeLast throws NoSuchElementException if there is no matching pushSpan.
        final PendingSpan poppedSpan = openSpans.removeLast();
        // The span runs from its recorded start to the current length: pushed at length 12,
        // followed by 17 appended characters, it covers [12, 29). INCLUSIVE_EXCLUSIVE means text
        // inserted at the start joins the span, but text at the end does not.
        builder.setSpan(poppedSpan.span, poppedSpan.start, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        return this;
    }

    /**
     * Begin a new {@code Span}. The last {@code Span} to begin will be the first {@code Span} to
     * end.
     * @param span The {@code Span} to begin
     * @return The builder, for method chaining
     */
    public SpannableUtils pushSpan(final Object span) {
        openSpans.addLast(new PendingSpan(builder.length(), span));
        return this;
    }

    private static final class PendingSpan {
        final int start;
        final Object span;

        public PendingSpan(final int start, final Object span) {
            this.start = start;
            this.span = span;
        }
    }
}
