package epic.mychart.messages;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.view.View;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.TitledMyChartActivity;
import epic.mychart.general.DeepLinkManager;
import epic.mychart.utilities.WPString;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public  class SHCMessageHelper {

    /**
     * Pass in a raw string (ie: received from the server), and this method will prepare it for
     * display on a user's device: new lines are fixed, and HTML links and "epichttp://" links
     * are turned into clickable spans.
     *
     * @param context Any mChartActivity context.
     * @param text    The raw string, from the server or otherwise.
     * @return An SpannableString that can be inserted into only a TextView.
     */
    public static SpannableString processMessageBody(Context context, String text) {
        // Empty or whitespace-only text gives an empty SpannableString. Text must not be null.
        if (text.length() != 0 && text.trim().length() != 0) {

            // Fix new lines, then linkify
            return processEpicLink(context, WPString.fixNewLines(text));
        }

        return new SpannableString("");
    }

    /**
     * Replaces HTML links and epichttp:// links with their display text and attaches a
     * clickable span to each. HTML links open in a browser, epichttp links are opened as
     * deep links.
     *
     * @param context Any mChartActivity context.
     * @param input   A raw string that may have epichttp://
     * @return  A SpannableString that can be inserted only into a TextView
     */
    private static SpannableString processEpicLink(final Context context, String input) {
        // Replace links with their display text and record where each one sits
        ArrayList<Replacement> replacements = new ArrayList<>();
        String processed = replaceLinks(replacements, context, input);

        SpannableString s = new SpannableString(processed);

        // Each replacement's start and end are offsets into the processed string, not the raw
        // input.
        for (final Replacement replace : replacements) {
            //This is the text in the message body that links to an epichttp url or a web url.
            ClickableSpan span;

            if (replace.isDeepLinkUrl) {//If the string was added to replacements because it's an
                // epichttp url, we need to open it as a deep link because
                // epichttp:/ isn't necessarily an openable url.
                span = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        DeepLinkManager.tryLaunchActivityForEpicHttpDeepLink(context, replace.url);
                    }
                };
            } else { //The string was originally an HTML link, so it is opened in a browser
                span = new BrowserSpan(replace.url) {
                    @Override
                    public void onClick(View view) {
                        final Uri uri = Uri.parse(this.url);
                        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                        try {
                            // Any launch failure, such as no app for the URL, shows an alert
                            // instead. The context is cast to TitledMyChartActivity here, so it
                            // must be one.
                            context.startActivity(intent);
                        } catch (Exception e) {
                            ((TitledMyChartActivity) context).displayOkAlert(R.string.browserspan_cannotlaunch);
                        }
                    }
                };
            }
            s.setSpan(span, replace.start, replace.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return s;
    }

    /**
     * Runs a regex to check for strings starting with 'epichttp://' or an html link tag and
     * replaces each with its display text so it can be linkified.
     *
     * @param replacements List of replaced linkspans.
     * @param context For localization strings
     * @return  The text with links replaced by their display text.
     */
    private static String replaceLinks(ArrayList<Replacement> replacements,
                                       final Context context, String input) {
        String epicHttpLinkRegex = "(?:<a[^>]+href=\"([\\Q$-_.+!*'()&,/:;=?@\\E\\w]+)\".*?>(.*?)</a>|epichttp://(\\S+\\[(.+?)\\]|\\S+))";
        Pattern epicHttpPattern = Pattern.compile(epicHttpLinkRegex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = epicHttpPattern.matcher(input);

        int curIndex = 0;
        // Each pass replaces one link, then searches the shortened string from just past the
        // inserted display text.
        while (matcher.find(curIndex)) {
            int start = matcher.start();
            String fullMatch = matcher.group(0);
            String url;

            String replaceText;
            if (fullMatch.startsWith("<")) {
                url = matcher.group(1);

                replaceText = matcher.group(2);
                // Empty or blank anchor text is replaced by a localized broken-link label so the
                // link still has something to tap.
                if ((replaceText.length() == 0) || replaceText.matches("\\s+")) {
                    replaceText = context.getString(R.string.messagebody_brokenlink);
                }
                replacements.add(new Replacement(matcher.start(),
                        matcher.start() + replaceText.length(), url, false));
            } else {
                url = fullMatch;
                int bracketIndex = fullMatch.indexOf('[');
                if (bracketIndex != -1) {
                    url = fullMatch.substring(0, bracketIndex);
                }

                replaceText = matcher.group(4) == null || matcher.group(4).isEmpty() ? matcher.group(3) : matcher.group(4);
                replacements.add(new Replacement(matcher.start(),
                        matcher.start() + replaceText.length(), url, true));
            }

            curIndex = start + replaceText.length();
            // quoteReplacement keeps any '$' or '\' in the display text literal instead of being
            // read as group references.
            input = matcher.replaceFirst(Matcher.quoteReplacement(replaceText));
            matcher.reset(input);
        }

        return input;
    }

    /**
     * Holds the position and target of a link replaced in the message text.
     */
    private static class Replacement {
        private final int start;
        private final int end;
        private final String url;
        private final boolean isDeepLinkUrl;

        public Replacement(int start, int end, String url, boolean isDeepLinkUrl) {
            this.start = start;
            this.end = end;
            this.url = url;
            this.isDeepLinkUrl = isDeepLinkUrl;
        }
    }
}
