/*
 * Converts server text into Android spanned text in several passes. Plain text is HTML-escaped
 * with its line breaks kept, epichttp links are rewritten as anchors, and Html.fromHtml renders
 * the markup. linkifyHtml then restores the anchors after Linkify, so epichttp ones open inside
 * the app through DeepLinkManager. Regex helpers clean instruction HTML by stripping comments,
 * Office tags, breaks at the edges, or whole elements. Images in rendered HTML are decoded inline
 * or downloaded on a worker thread and swapped into a placeholder drawable.
 */
package epic.mychart.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.BulletSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import epic.mychart.general.DeepLinkManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the HTML and text the servers send (instructions, questions, disclosures) into styled,
 * clickable text, and holds shared spans and the table of US states.
 */
public final class SHCUtil
{
    /**
     * Matches, in order: an HTML anchor (kept as is), an Epic link with display text
     * ("epichttp://labs[See your results]") and a bare Epic link ("epichttp://labs").
     */
    private static final Pattern EPIC_LINK = Pattern.compile(
            "<a\\b[^>]*>.*?</a>|epichttp://([^\\s\\[<\"']+)\\[([^\\]]+)\\]|epichttp://[^\\s<\"']+",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    /**
     * Used only to decide whether text already holds markup. Any tag such as <b> or </p>, a named
     * entity such as &amp;, or a numeric one such as &#39; counts.
     */
    private static final Pattern HTML_TAG = Pattern.compile("<(/?[a-zA-Z][a-zA-Z0-9]*)(\\s[^>]*)?/?>|&[a-zA-Z]+;|&#[0-9]+;");
    /**
     * DOTALL lets a comment span lines. The lazy .*? stops at the first -->, so two comments are
     * removed separately and the text between them is kept.
     */
    private static final Pattern HTML_COMMENT = Pattern.compile("<!--.*?-->", Pattern.DOTALL);
    /**
     * Matches <o:p>, </o:p> and <o:p/>, allowing spaces before the end of the tag.
     */
    private static final Pattern OFFICE_TAG = Pattern.compile("</?o:p\\s*/?>", Pattern.CASE_INSENSITIVE);
    /**
     * Anchored at the start: a run of whitespace, &nbsp; and <br> forms in any mix, so
     * "&nbsp;<br/> Hi" leaves "Hi".
     */
    private static final Pattern LEADING_BREAKS = Pattern.compile("^(\\s|&nbsp;|<br\\s*/?>)+", Pattern.CASE_INSENSITIVE);
    /**
     * The same run, anchored at the end of the text.
     */
    private static final Pattern TRAILING_BREAKS = Pattern.compile("(\\s|&nbsp;|<br\\s*/?>)+$", Pattern.CASE_INSENSITIVE);

    /** US state and territory codes and their names, e.g. "CA" to "California". */
    public static final Map<String, String> statesMap;

    static
    {
        // Codes and names alternate, code first, and the loop below reads them in pairs.
        String[] states = {
                "AL", "Alabama", "AK", "Alaska", "AZ", "Arizona", "AR", "Arkansas", "CA", "California",
                "CO", "Colorado", "CT", "Connecticut", "DE", "Delaware", "DC", "District of Columbia",
                "FL", "Florida", "GA", "Georgia", "HI", "Hawaii", "ID", "Idaho", "IL", "Illinois",
                "IN", "Indiana", "IA", "Iowa", "KS", "Kansas", "KY", "Kentucky", "LA", "Louisiana",
                "ME", "Maine", "MD", "Maryland", "MA", "Massachusetts", "MI", "Michigan", "MN", "Minnesota",
                "MS", "Mississippi", "MO", "Missouri", "MT", "Montana", "NE", "Nebraska", "NV", "Nevada",
                "NH", "New Hampshire", "NJ", "New Jersey", "NM", "New Mexico", "NY", "New York",
                "NC", "North Carolina", "ND", "North Dakota", "OH", "Ohio", "OK", "Oklahoma", "OR", "Oregon",
                "PA", "Pennsylvania", "RI", "Rhode Island", "SC", "South Carolina", "SD", "South Dakota",
                "TN", "Tennessee", "TX", "Texas", "UT", "Utah", "VT", "Vermont", "VA", "Virginia",
                "WA", "Washington", "WV", "West Virginia", "WI", "Wisconsin", "WY", "Wyoming",
                "AS", "American Samoa", "GU", "Guam", "MP", "Northern Mariana Islands", "PR", "Puerto Rico",
                "VI", "U.S. Virgin Islands"};
        // LinkedHashMap keeps the listed order for iteration. The unmodifiable wrapper makes
        // statesMap read-only.
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < states.length; i += 2)
        {
            map.put(states[i], states[i + 1]);
        }
        statesMap = Collections.unmodifiableMap(map);
    }

    private SHCUtil()
    {
    }

    //region Links

    /**
     * Rewrites Epic links as HTML anchors: "epichttp://labs[Results]" becomes
     * {@code <a href="epichttp://labs">Results</a>} and a bare "epichttp://labs" links to itself.
     * Existing anchors are left alone.
     */
    public static String convertEpicLinkToHtmlLink(String text)
    {
        // Null gives an empty string, never null.
        if (text == null)
            return "";

        // Each match is one of the three alternatives, told apart by its first character and by
        // whether group 2 is set.
        Matcher matcher = EPIC_LINK.matcher(text);
        StringBuffer result = new StringBuffer();
        while (matcher.find())
        {
            String match = matcher.group();
            String replacement;
            if (match.startsWith("<"))
            {
                // An existing anchor is copied back unchanged, so epichttp text already inside an
                // anchor is not wrapped a second time.
                replacement = match;
            }
            else if (matcher.group(2) != null)
            {
                // Group 2 is set only for the bracketed form, where group 1 is the path after the
                // scheme and group 2 is the display text.
                replacement = "<a href=\"epichttp://" + matcher.group(1) + "\">" + matcher.group(2) + "</a>";
            }
            else
            {
                replacement = "<a href=\"" + match + "\">" + match + "</a>";
            }
            // quoteReplacement stops $ and backslash in the text from being read as group
            // references.
            matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
        }
        // Copies the text after the last match.
        matcher.appendTail(result);
        return result.toString();
    }

    /** Same as linkifyHtml(html, linkifyMask, false, null). */
    public static SpannableStringBuilder linkifyHtml(String html, int linkifyMask)
    {
        return linkifyHtml(html, linkifyMask, false, null);
    }

    /** Same as linkifyHtml(html, linkifyMask, trim, null). */
    public static SpannableStringBuilder linkifyHtml(String html, int linkifyMask, boolean trim)
    {
        return linkifyHtml(html, linkifyMask, trim, null);
    }

    /**
     * Renders the HTML, keeps its anchors as links (Epic links open inside the app) and also
     * links the plain web addresses, phone numbers, etc. named by linkifyMask (Linkify flags).
     *
     * @param trim     true to drop the blank lines and spaces HTML leaves at the end
     * @param textView the view the text goes into; when given, images of the HTML are loaded into
     *                 it (http images in the background), else images are not shown
     */
    public static SpannableStringBuilder linkifyHtml(String html, int linkifyMask, boolean trim, TextView textView)
    {
        Html.ImageGetter imageGetter = textView == null ? null : new ViewImageGetter(textView);
        // Null html renders as empty text. Legacy mode separates block elements with blank lines,
        // which the trim option can remove at the end.
        Spanned spanned = Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY, imageGetter, null);
        SpannableStringBuilder builder = new SpannableStringBuilder(spanned);

        // Linkify drops every URLSpan it finds, so the anchors are put back afterwards.
        URLSpan[] anchors = builder.getSpans(0, builder.length(), URLSpan.class);
        // Ranges are saved now because once Linkify removes a span, its start and end can no
        // longer be read.
        int[] starts = new int[anchors.length];
        int[] ends = new int[anchors.length];
        for (int i = 0; i < anchors.length; i++)
        {
            starts[i] = builder.getSpanStart(anchors[i]);
            ends[i] = builder.getSpanEnd(anchors[i]);
        }

        // A zero mask skips Linkify and leaves only the anchors from the HTML.
        if (linkifyMask != 0)
        {
            Linkify.addLinks(builder, linkifyMask);
        }

        for (int i = 0; i < anchors.length; i++)
        {
            // A link Linkify found inside an anchor's text gives way to the anchor.
            for (URLSpan found : builder.getSpans(starts[i], ends[i], URLSpan.class))
            {
                builder.removeSpan(found);
            }
            // Each anchor is set again at its saved range. Anchors with an epichttp URL become
            // EpicHttpSpan, and the others reuse their own span object.
            builder.setSpan(toAppSpan(anchors[i]), starts[i], ends[i], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (trim)
        {
            // Walks back over trailing whitespace, newlines included, so "Hi\n\n" keeps "Hi".
            // Leading whitespace stays.
            int end = builder.length();
            while (end > 0 && Character.isWhitespace(builder.charAt(end - 1)))
            {
                end--;
            }
            builder.delete(end, builder.length());
        }
        return builder;
    }

    /**
     * Swaps an anchor whose URL starts with the epichttp prefix for an EpicHttpSpan; any other
     * span is returned unchanged.
     */
    private static URLSpan toAppSpan(URLSpan span)
    {
        String url = span.getURL();
        // The prefix test uses the US-locale lower-cased URL, while the new span keeps the URL as
        // written.
        if (url != null && url.toLowerCase(Locale.US).startsWith(DeepLinkManager.EpicHttpUrlPrefix))
        {
            return new EpicHttpSpan(url);
        }
        return span;
    }

    //endregion

    //region Server text

    /**
     * Turns a server string, plain text or HTML, into styled text with clickable links (web
     * addresses, phone numbers, e-mail addresses and Epic links). Line breaks of plain text are
     * kept.
     */
    public static SpannableStringBuilder parseString(Context context, String text)
    {
        // The text is trimmed and no view is passed, so HTML images are not loaded. Anchors and
        // the epichttp links built by toHtml stay clickable alongside the Linkify matches.
        return linkifyHtml(toHtml(text), Linkify.WEB_URLS | Linkify.PHONE_NUMBERS | Linkify.EMAIL_ADDRESSES, true, null);
    }

    /**
     * A server string, plain text or HTML, as plain text: tags are dropped and Epic links show
     * their display text.
     */
    public static String parseServerString(String text)
    {
        Spanned spanned = Html.fromHtml(toHtml(text), Html.FROM_HTML_MODE_LEGACY);
        // Only the characters are kept. Spans, and with them link targets, are dropped, and outer
        // whitespace is trimmed.
        return spanned.toString().trim();
    }

    private static String toHtml(String text)
    {
        String fixed = WPString.fixNewLines(text);
        // Text with no tag or entity counts as plain. It is escaped so < and & show as written,
        // and each \n becomes <br> so breaks survive rendering: "a<b\nc" becomes "a&lt;b<br>c".
        // Text that already has markup is left as HTML.
        if (!HTML_TAG.matcher(fixed).find())
        {
            fixed = TextUtils.htmlEncode(fixed).replace("\n", "<br>");
        }
        // epichttp links are rewritten after escaping, so their brackets and the anchors produced
        // are never escaped.
        return convertEpicLinkToHtmlLink(fixed);
    }

    /**
     * Removes what should not show in instructions: HTML comments, Office paragraph tags, and
     * blank lines, spaces and line breaks at the start and end.
     */
    public static String removeUnwantedStrings(String html)
    {
        if (html == null)
            return "";

        // Comments are removed before the edge passes, so a comment at the very start cannot
        // shield the breaks after it from the anchored pattern.
        String result = HTML_COMMENT.matcher(html).replaceAll("");
        // Office tags are also removed before the edge passes, so "<o:p></o:p>&nbsp;" at the start
        // is cleared completely.
        result = OFFICE_TAG.matcher(result).replaceAll("");
        result = LEADING_BREAKS.matcher(result).replaceAll("");
        result = TRAILING_BREAKS.matcher(result).replaceAll("");
        return result;
    }

    /**
     * Removes each element with the given tag and attribute, with everything inside it (nested
     * elements of the same tag included). For example, removePattern(html, "div",
     * "class='openscheduling'") drops the open scheduling box. Single and double quotes in the
     * attribute match either.
     */
    public static String removePattern(String html, String tag, String attribute)
    {
        if (html == null)
            return "";

        // Pattern.quote wraps the attribute in \Q...\E. Each quote mark is then swapped for a
        // class accepting ' or " by closing and reopening the quoted section, so class='x' also
        // matches class="x".
        String attributeRegex = Pattern.quote(attribute).replaceAll("['\"]", "\\\\E['\\\"]\\\\Q");
        // The opening tag must name the tag as a whole word and contain the attribute text
        // somewhere inside its brackets.
        Pattern open = Pattern.compile("<" + tag + "\\b[^>]*" + attributeRegex + "[^>]*>", Pattern.CASE_INSENSITIVE);
        // Matches every opening or closing tag of the same name. Group 1 is "/" for a closing tag
        // and empty otherwise.
        Pattern anyTag = Pattern.compile("<(/?)" + tag + "\\b[^>]*>", Pattern.CASE_INSENSITIVE);

        StringBuilder result = new StringBuilder(html);
        Matcher opening = open.matcher(result);
        // Each pass deletes one element and then starts a new matcher on the shortened text,
        // because the deletion moves every later position. The loop ends when no opening tag with
        // the attribute is left.
        while (opening.find())
        {
            int start = opening.start();
            // If no balancing closer is found, everything from the opening tag to the end of the
            // text is removed.
            int end = result.length();
            // Counting starts at the element's own opening tag, which raises depth to 1. Nested
            // tags of the same name raise and lower it, and the element ends where depth returns
            // to 0. For example, <div class='x'><div></div></div> counts 1, 2, 1, 0 and removes
            // all of it.
            int depth = 0;
            Matcher tags = anyTag.matcher(result);
            tags.region(start, result.length());
            while (tags.find())
            {
                boolean closing = !tags.group(1).isEmpty();
                depth += closing ? -1 : 1;
                if (depth == 0)
                {
                    end = tags.end();
                    break;
                }
            }
            result.delete(start, end);
            opening = open.matcher(result);
        }
        // The result is trimmed, so whitespace a removal leaves at either end goes too.
        return result.toString().trim();
    }

    //endregion

    //region Spans

    /** A bullet with the app's gap, color and radius. */
    public static class MyHealthBulletSpan extends BulletSpan
    {
        public MyHealthBulletSpan(int gapWidth, int color, int bulletRadius)
        {
            super(gapWidth, color, bulletRadius);
        }
    }

    /** A link drawn without an underline. */
    public static class URLSpanNoUnderline extends URLSpan
    {
        public URLSpanNoUnderline(String url)
        {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint paint)
        {
            // The parent sets the link color and underline first; only the underline is turned off
            // afterwards, so the link color stays.
            super.updateDrawState(paint);
            paint.setUnderlineText(false);
        }
    }

    /** An epichttp:// link: opens the screen of the app it names rather than a browser. */
    private static class EpicHttpSpan extends URLSpan
    {
        EpicHttpSpan(String url)
        {
            super(url);
        }

        @Override
        public void onClick(View widget)
        {
            // Replaces URLSpan's browser launch with the app's deep-link handling, using the
            // context of the clicked view.
            DeepLinkManager.tryLaunchActivityForEpicHttpDeepLink(widget.getContext(), getURL());
        }
    }

    /**
     * Loads the images of HTML for a TextView: data: images at once, http(s) images in the
     * background, after which the view is laid out again. Images are shrunk to the view's width.
     */
    private static class ViewImageGetter implements Html.ImageGetter
    {
        private final TextView view;

        ViewImageGetter(TextView view)
        {
            this.view = view;
        }

        @Override
        public Drawable getDrawable(String source)
        {
            if (source == null)
                return null;

            // Everything after the first comma is treated as Base64 image bytes; the part before
            // it is not examined further.
            if (source.startsWith("data:image") && source.contains(","))
            {
                byte[] bytes = WPUtil.decodeBase64String(source.substring(source.indexOf(',') + 1));
                // Bytes that do not decode give a null bitmap, and toDrawable then returns null.
                return toDrawable(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
            }

            String lower = source.toLowerCase(Locale.US);
            // Any other scheme, such as a relative path, gets no drawable.
            if (!lower.startsWith("http://") && !lower.startsWith("https://"))
                return null;

            // A LevelListDrawable placeholder with zero bounds is returned at once so rendering is
            // not held up. At level 0 it has no picture.
            final LevelListDrawable holder = new LevelListDrawable();
            holder.setBounds(0, 0, 0, 0);
            final String url = source;
            // Starts a new thread for each image, with no pool or limit.
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    final Bitmap bitmap = download(url);
                    // A failed download leaves the empty placeholder in place.
                    if (bitmap == null)
                        return;
                    // The drawable and the text are updated on the view's UI thread through post.
                    view.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Drawable drawable = toDrawable(bitmap);
                            // The bitmap is added as level 1 and selected, and the placeholder
                            // takes the bitmap's bounds so the text makes room for it.
                            holder.addLevel(1, 1, drawable);
                            holder.setBounds(drawable.getBounds());
                            holder.setLevel(1);
                            // Setting the same text again makes the TextView lay it out anew, now
                            // at the image's size.
                            view.setText(view.getText());
                        }
                    });
                }
            }, "SHCUtil image").start();
            return holder;
        }

        private Drawable toDrawable(Bitmap bitmap)
        {
            if (bitmap == null)
                return null;

            BitmapDrawable drawable = new BitmapDrawable(view.getResources(), bitmap);
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            // The room for an image is the view's width minus its horizontal padding. Before
            // layout this is zero or less, and the image keeps its own size.
            int available = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
            if (available > 0 && width > available)
            {
                // Shrinks while keeping the aspect ratio, with integer division rounding down:
                // 1200x800 with 600 available gives 600x400. Height is computed before width is
                // changed because it uses the old width.
                height = height * available / width;
                width = available;
            }
            drawable.setBounds(0, 0, width, height);
            return drawable;
        }

        private static Bitmap download(String url)
        {
            HttpURLConnection connection = null;
            InputStream in = null;
            try
            {
                // Opens a connection with default settings. Any exception, whether I/O or a
                // malformed URL, yields null.
                connection = (HttpURLConnection) new URL(url).openConnection();
                in = connection.getInputStream();
                return BitmapFactory.decodeStream(in);
            }
            catch (Exception e)
            {
                return null;
            }
            finally
            {
                // The stream and the connection are released on every path, success included.
                WPUtil.closeCloseable(in);
                if (connection != null)
                    connection.disconnect();
            }
        }
    }

    //endregion
}
