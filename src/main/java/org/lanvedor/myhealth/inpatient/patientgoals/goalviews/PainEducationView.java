/*
 * Renders a pain goal's education HTML into a text view, with restyled bullets and with links that
 * are teal, tappable and logged. The constructor inflates the layout. setupLayout does nothing
 * when the goal has no education or its HTML is empty, so the title and content views stay as the
 * layout set them. Otherwise it parses the HTML, replaces each bullet span and each link span over
 * the same ranges, and sets a movement method so that taps reach the links.
 */
package org.lanvedor.myhealth.inpatient.patientgoals.goalviews;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BulletSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.utilities.SHCUtil;

import java.util.HashMap;

import org.taltara.myhealth.orionapi.api.OrionApi;
import org.taltara.myhealth.orionapi.api.OrionLogEventType;
import org.taltara.myhealth.orionapi.model.inpatient.OrionInpatientPainGoal;

public class PainEducationView extends LinearLayout {

    public PainEducationView(Context context) {
        // Delegates with no attributes, so both constructors inflate the same layout.
        this(context, null);
    }

    public PainEducationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.inpatient_goals_paineducation_view, this);
    }

    public void setupLayout(OrionInpatientPainGoal item){
        if (item.getEducation() != null && !TextUtils.isEmpty(item.getEducation().getHtml())) {
            // Setup title
            TextView titleTextView = findViewById(R.id.title_textview);
            titleTextView.setVisibility(VISIBLE);
            // An icon id of 0 means none was given, so the person icon is used in its place.
            titleTextView.setCompoundDrawablesWithIntrinsicBounds(item.getEducation().getIconId() != 0 ? item.getEducation().getIconId() : R.drawable.ic_person, 0, 0, 0);
            // Setup HTML content
            TextView htmlContentView = findViewById(R.id.html_content_view);
            htmlContentView.setVisibility(VISIBLE);
            // Wrapping the HTML in strong makes the whole text bold; the flag puts line breaks
            // between list items.
            SpannableStringBuilder htmlText = (SpannableStringBuilder) Html.fromHtml("<strong>" + item.getEducation().getHtml() + "</strong>", Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM);

            // Customize
            //   -A: bullet spans
            BulletSpan[] bulletSpans = htmlText.getSpans(0, htmlText.length(), BulletSpan.class);
            for (BulletSpan span : bulletSpans) {
                // Start and end are read before removeSpan, because a span that has been removed
                // no longer reports its positions.
                int spanEnd = htmlText.getSpanEnd(span);
                int spanStart = htmlText.getSpanStart(span);

                htmlText.removeSpan(span);
                BulletSpan newSpan = new SHCUtil.MyHealthBulletSpan(40, getContext().getColor(R.color.shcGray), 8);
                htmlText.setSpan(newSpan, spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            //   -B: url spans
            URLSpan[] spans = htmlText.getSpans(0, htmlText.length(), URLSpan.class);
            for (URLSpan span : spans) {
                int spanEnd = htmlText.getSpanEnd(span);
                int spanStart = htmlText.getSpanStart(span);

                htmlText.removeSpan(span);
                String spanURL = span.getURL();

                // The replacement keeps the default link click and logs the URL after it.
                URLSpan newSpan = new SHCUtil.URLSpanNoUnderline(spanURL) {
                    @Override
                    public void onClick(View widget) {
                        super.onClick(widget);

                        // Log web link if applicable
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("url", spanURL);
                        // Only http and https links are logged; a link such as mailto: still opens
                        // but is not logged.
                        if (spanURL.startsWith("http://") || spanURL.startsWith("https://")) {
                            OrionApi.logEvent(OrionLogEventType.EXTERNAL_WEB, params, null);
                        }
                    }
                };
                htmlText.setSpan(newSpan, spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The teal colour span covers the same range as the link, so the link text is
                // coloured without an underline.
                htmlText.setSpan(
                        new ForegroundColorSpan(getContext().getColor(R.color.shcTeal)),
                        spanStart,
                        spanEnd,
                        0);
            }
            htmlContentView.setText(htmlText);
            // Without this movement method, taps on the link spans would not call their onClick.
            htmlContentView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
