/*
 * Rewrites HTML message strings for display in an inline WebView and edits signature and checkbox
 * markup inside them. prepareHtmlForInlineWebView runs a fixed pipeline. It decodes escaped
 * brackets and quotes, wraps the message in body, html and viewport meta tags, and wraps tables in
 * horizontally scrollable containers with arrow buttons and their script. It then hooks every
 * image's onload and repoints blob-service image URLs. The injected scripts share the
 * "scrollableDiv" class and the imageLoaded function name held in the constants.
 */
package org.lanvedor.myhealth.utilities;

import android.content.Context;
import android.text.TextUtils;

import epic.mychart.android.library.R;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.lanvedor.myhealth.servers.SHCServer;
import org.lanvedor.myhealth.servers.SHCServers;

public class SHCHtmlUtil {

    /**
     * The text the injected script writes to the console once every image has loaded, or
     * immediately when the page has no images.
     */
    public static final String IMAGES_FINISHED_LOADING_MESSAGE = "imagesFinishedLoadingMessage";
    private static final String JAVASCRIPT_IMAGE_LOADING_HANDLER_FUNCTION_NAME = "imageLoaded";
    private static final String scrollableDivClassName = "scrollableDiv";
    /**
     * Counts document.images when the script runs, which is after the images because the script
     * sits at the end of the body. Each image's onload calls imageLoaded, and the message is
     * logged when the count reaches the total; for example, three images log after the third load.
     * An image that never fires onload keeps the count short.
     */
    private static final String JAVASCRIPT_IMAGE_LOADING_INJECTION =
            "var len = document.images.length, counter = 0;" +
                    "if (len === 0) { console.log('" + IMAGES_FINISHED_LOADING_MESSAGE + "'); }" +
                    "function " + JAVASCRIPT_IMAGE_LOADING_HANDLER_FUNCTION_NAME + "() {" +
                    "counter++;" +
                    "if (counter === len) {" +
                    "console.log('" + IMAGES_FINISHED_LOADING_MESSAGE + "'); } }";
    /**
     * Re-runs each scrollable div's onscroll handler, which after page load is DivScrolled, to
     * refresh the arrows. The trailing "1;" makes the whole script evaluate to 1.
     */
    public static final String refreshTableScrollingButtonsInjectionScript = "var scrollableDivs = document.getElementsByClassName('" + scrollableDivClassName + "');" +
            "for (var i=0; i<scrollableDivs.length; i++) {" +
            "scrollableDivs[i].onscroll();" +
            "} 1;";
    /**
     * Inserts a signature image before each span whose opening tag contains
     * "esigbegin|<id>|sigcollect" for any filled id, ignoring case. For example, id "A1" matches a
     * tag containing "ESIGBEGIN|a1|SIGCOLLECT". The span itself stays in place.
     */
    public static String insertImageElementForSignFields(String message, List<String> filledSignFieldIds, String base64Image) {

        // Prepending "data:image/jpg;base64," to the image string lets the image rendering system know how to read it.
        String base64UriString = "data:image/jpg;base64," + base64Image;

        // There is no good way to guarantee that <span> tags are closed properly.
        // Instead try to just find one that starts correctly.
        Pattern signaturePattern = Pattern.compile("(<span[^>]*>)(.*?)</span>", Pattern.DOTALL | Pattern.UNIX_LINES);

        // The matcher scans the original string, so the insertions made below never change which
        // spans are found.
        Matcher matcher = signaturePattern.matcher(message);
        while (matcher.find()) {

            String wholeMatch = matcher.group(0);
            String matchTag = matcher.group(1);

            for (String filledSignFieldId : filledSignFieldIds) {
                if (!TextUtils.isEmpty(matchTag) && matchTag.toLowerCase().contains("esigbegin|" + filledSignFieldId.toLowerCase() + "|sigcollect")) {
                    // The position is looked up in the already-edited message because earlier
                    // insertions have shifted text away from the matcher's offsets. indexOf takes
                    // the first occurrence of the matched span text.
                    int index = message.indexOf(wholeMatch);
                    String substring1 = message.substring(0,index);
                    String substring2 = message.substring(index);
                    String formatString = "<span><img id=\"image-epic://esig?" +
                            filledSignFieldId +
                            "\" src=\"" + base64UriString + "\" alt=\"\" width=\"350\" height=\"100\" id=\"PatSignGenerated\" style=\"border-width: 1px; display: block; \"></span>";
                    message = substring1 + formatString + substring2;
                }
            }
        }
        return message;
    }

    /**
     * Inserts imageElement just before each span whose opening tag contains
     * "esigbegin|<signFieldName>|sigcollect" (ignoring case); the span itself stays in place.
     */
    public static String insertImageElementForSignField(String message, String signFieldName, String imageElement) {
        Matcher matcher = Pattern.compile("(<span[^>]*>)(.*?)</span>", Pattern.DOTALL | Pattern.UNIX_LINES).matcher(message);
        StringBuilder result = new StringBuilder();
        int last = 0;
        while (matcher.find()) {
            String matchTag = matcher.group(1);
            if (matchTag.toLowerCase().contains("esigbegin|" + signFieldName.toLowerCase() + "|sigcollect")) {
                // Copies the text up to this span, then the element. last is set to the span's
                // start rather than its end, so the next append copies the span too. For example,
                // "x<span ...>s</span>y" first gives "x" plus the element, and the final append
                // adds "<span ...>s</span>y".
                result.append(message, last, matcher.start()).append(imageElement);
                last = matcher.start();
            }
        }
        return result.append(message.substring(last)).toString();
    }

    /**
     * Flips the checked state of the input element with the given id, so the saved HTML keeps the
     * box as the user left it.
     */
    public static String updateCheckboxElement(String message, String checkboxId) {
        // Only the first input tag whose id attribute equals checkboxId is changed. Pattern.quote
        // keeps characters such as "." in the id literal. If no tag matches, the message is
        // returned unchanged.
        Matcher matcher = Pattern.compile("<input[^>]*\\bid=\"" + Pattern.quote(checkboxId) + "\"[^>]*>", Pattern.CASE_INSENSITIVE).matcher(message);
        if (!matcher.find()) {
            return message;
        }
        String tag = matcher.group();
        String updated;
        // Any "checked" text in the tag counts as checked, and the removal strips " checked" with
        // or without a double-quoted value. Otherwise the attribute is added just before "/>" or
        // ">", so <input id="c1"/> becomes <input id="c1" checked="checked"/>.
        if (tag.toLowerCase().contains("checked")) {
            updated = tag.replaceAll("(?i)\\s+checked(=\"[^\"]*\")?", "");
        } else {
            int end = tag.endsWith("/>") ? tag.length() - 2 : tag.length() - 1;
            updated = tag.substring(0, end) + " checked=\"checked\"" + tag.substring(end);
        }
        return message.substring(0, matcher.start()) + updated + message.substring(matcher.end());
    }

    /**
     * The order of steps matters. Decoding runs first so that escaped markup becomes real tags the
     * later steps can find. The body tag must exist before makeTablesScroll and
     * addImageLoadingHandlerScript insert their scripts in front of "</body>".
     */
    public static String prepareHtmlForInlineWebView(Context context, String message, boolean isRightToLeft) {
        message = fixHtmlStringForWebView(message);
        message = addBodyTag(message, isRightToLeft);
        message = addMetaTag(message);
        message = makeTablesScroll(context, message);
        message = setUpImageLoadingHandling(context, message);
        return message;
    }

    /**
     * Only angle brackets, apostrophes and double quotes are decoded. "&amp;" is left unchanged.
     */
    private static String fixHtmlStringForWebView(String message) {
        // Convert escaped HTML entities back to their literal characters.
        message = message.replace("&lt;", "<");
        message = message.replace("&#60;", "<");
        message = message.replace("&gt;", ">");
        message = message.replace("&#62;", ">");
        message = message.replace("&apos;", "'");
        message = message.replace("&#39;", "'");
        message = message.replace("&quot;", "\"");
        message = message.replace("&#34;", "\"");

        return message;
    }

    private static String addMetaTag(String message) {
        // Sets a 19px root font size and a device-width viewport, so the page lays out at the
        // screen's width.
        return "<html style=\"font-size:19px;\"><meta name=\"viewport\" content=\"width=device-width\">" + message + "</meta></html>";
    }

    private static String addBodyTag(String message, boolean isRightToLeft) {
        // Wrap message's body in <body> </body> tags
        String beginning;
        // For right-to-left text, "direction: ltr" styles become auto, every span gets dir="auto"
        // so it takes its direction from its own text, and left alignment is removed. replaceAll
        // reads these patterns as regular expressions, and none of them contains special
        // characters.
        if (isRightToLeft) {
            message = message.replaceAll("direction: ltr", "direction: auto")
                    .replaceAll("<span", "<span dir=\"auto\"")
                    .replaceAll("text-align: left;", "");
            beginning = "<body dir=\"rtl\" style=\"margin:0;padding:0;overflow-wrap:break-word\">";
        } else {
            beginning = "<body style=\"margin:0;padding:0;overflow-wrap:break-word\">";
        }
        return beginning + message + "</body>";
    }


    private static String makeTablesScroll(Context context, String message) {
        // Wrap all tables in a scroll div, so that they can be scrolled via dragging
        String conciseJavaScript = "<script>window.onload = PageLoaded;" +
                "function PageLoaded() {var scrollableDivs = document.getElementsByClassName(\"" + scrollableDivClassName + "\");" +
                " for (var i=0; i<scrollableDivs.length; i++) {" +
                "scrollableDivs[i].onscroll = DivScrolled;" +
                "scrollableDivs[i].onscroll();" +
                "}" +
                "var images = document.getElementsByTagName('img');" +
                "for (var i=0; i<images.length; i++) {" +
                "images[i].alt = '" + context.getString(R.string.wp_core_imagecouldnotberetrieved) + "';" +
                "}" +
                "} function DivScrolled() {" + // This should get called once on load.
                "var newScrollLeft = this.scrollLeft, width = this.clientWidth, scrollWidth = this.scrollWidth;" +
                "var amountNotScrolled = scrollWidth - newScrollLeft - width;" +
                "var leftContainerDiv = this.parentElement.getElementsByClassName('leftArrowContainer')[0];" +
                "var rightContainerDiv = this.parentElement.getElementsByClassName('rightArrowContainer')[0];" +
                "var leftButton = this.parentElement.getElementsByClassName('leftArrowButtonClassName')[0];" +
                "var rightButton = this.parentElement.getElementsByClassName('rightArrowButtonClassName')[0];" +
                "if (amountNotScrolled != 0 && newScrollLeft != 0) {" + // both visible
                "leftContainerDiv.style.visibility = 'visible';" +
                "rightContainerDiv.style.visibility = 'visible';" +
                "leftButton.disabled = false;" +
                "rightButton.disabled = false;" +
                "}else if (amountNotScrolled != 0) {" + // left not visible. e.g. scrollLeft is 0.
                "leftContainerDiv.style.visibility = 'hidden';" +
                "rightContainerDiv.style.visibility = 'visible';" +
                "leftButton.disabled = true;" +
                "rightButton.disabled = false;" +
                "}else if (newScrollLeft != 0) {" +  // right not visible.  amountNotScrolled is 0.
                "leftContainerDiv.style.visibility = 'visible';" +
                "rightContainerDiv.style.visibility = 'hidden';" +
                "leftButton.disabled = false;" +
                "rightButton.disabled = true;" +
                "}else {" + // Both not visible.  Configuration where there is no need for the arrows.
                "leftContainerDiv.style.visibility = 'hidden';" +
                "rightContainerDiv.style.visibility = 'hidden';" +
                "leftButton.disabled = true;" +
                "rightButton.disabled = true;" +
                "}}" +
                "function RightButtonPressed(button) {" +
                "var scrollableDiv = button.parentElement.getElementsByClassName('scrollableDiv')[0];" +
                "scrollTo(scrollableDiv, scrollableDiv.scrollLeft + 40, 100);}" +
                "function LeftButtonPressed(button) {" +
                "var scrollableDiv = button.parentElement.getElementsByClassName('scrollableDiv')[0];" +
                "scrollTo(scrollableDiv, scrollableDiv.scrollLeft - 40, 100);}" +
                "function scrollTo(element, to, duration) {" +
                "var start = element.scrollLeft,change = to - start,currentTime = 0,increment = 20;" +
                "var animateScroll = function(){" +
                "currentTime += increment;var val = Math.easeInOutQuad(currentTime, start, change, duration);element.scrollLeft = val;" +
                "if(currentTime < duration) {setTimeout(animateScroll, increment);}};" +
                "animateScroll();" +
                "}Math.easeInOutQuad = function (t, b, c, d) {" +
                "t /= d/2;if (t < 1) return c/2*t*t + b;t--;return -c/2 * (t*(t-2) - 1) + b;};" +
                "</script>";
        // Only opening tags written as "<table " with a trailing space are wrapped. Each gets a
        // relative container and an inner div that scrolls horizontally without wrapping.
        message = message.replaceAll("<table ", "<div class=\"containerDiv\" style=\"position:relative\"><div class=\"" + scrollableDivClassName + "\" style=\"overflow-x:scroll;white-space:nowrap\"><table ");
        // Each closing tag closes the scrolling div, adds the 25px left and right arrow overlays
        // with transparent buttons on top, and closes the container.
        message = message.replaceAll("</table>", "</table></div><div class=\"leftArrowContainer\" style=\"position:absolute;display:flex;align-items:center;justify-content:center;top:0;bottom:0;left:0;width:25px;background-color:rgba(0,0,0,0.3)\"><i class=\"leftArrowIcon\" style=\"border:solid black;border-width:0 3px 3px 0;padding:3px;transform:rotate(135deg);border-color:white\"></i></div><button onclick='LeftButtonPressed(this)' class=\"leftArrowButtonClassName\" style=\"position:absolute;top:0;bottom:0;left:0;width:25px;background-color:transparent;border:none;outline:none\"></button><div class=\"rightArrowContainer\" style=\"position:absolute;display:flex;align-items:center;justify-content:center;top:0;bottom:0;right:0;width:25px;background-color:rgba(0,0,0,0.3)\"><i class=\"rightArrowIcon\" style=\"border:solid black;border-width:0 3px 3px 0;padding:3px;transform:rotate(-45deg);border-color:white\"></i></div><button onclick='RightButtonPressed(this)' class=\"rightArrowButtonClassName\" style=\"position:absolute;top:0;bottom:0;right:0;width:25px;background-color:transparent;border:none;outline:none;\"></button></div>");
        message = message.replaceAll("</body>", conciseJavaScript + "</body>");
        return message;
    }

    private static String setUpImageLoadingHandling(Context context, String message) {
        // Make every image element have an onload tag that triggers "imageLoaded()",
        // and add a function ("imageLoaded()") that keeps a count of how many images have loaded, and checks if that count reaches the amount of images present.
        message = message.replaceAll("<img ", "<img onload=\"" + JAVASCRIPT_IMAGE_LOADING_HANDLER_FUNCTION_NAME + "()\" ");
        SHCServer server = SHCServers.getPreferredSHCServer(context);
        String[] hostAndSiteId = SHCServer.splitInterconnectUrl(server.getUrl(), server.schema + "://");
        String headEpicUrl = server.getUrl();
        // When the server URL splits into exactly two parts, the first part is used as the host;
        // otherwise the whole URL is used.
        if (null != hostAndSiteId && hostAndSiteId.length == 2) {
            headEpicUrl = hostAndSiteId[0];
        }

        // Point blob service image urls at the preferred server's "bedsidewps" path.
        String regexString = "(?<=<img)([^>]*?)(src=\"[^\"]*?)(?=/ACWebBlobService.ashx)";
        // Group 1 keeps the attributes that precede src, and the old src prefix up to
        // "/ACWebBlobService.ashx" is replaced. So src="OLD/ACWebBlobService.ashx?x" becomes
        // src="<schema>://<host>/bedsidewps/ACWebBlobService.ashx?x".
        String replacement = "$1 src=\"" + server.schema + "://" + headEpicUrl + "/bedsidewps";
        message = message.replaceAll(regexString, replacement);
        message = addImageLoadingHandlerScript(message);
        return message;
    }

    private static String addImageLoadingHandlerScript(String message) {
        // In the pipeline, this places the script before "</body>", after the table script. A
        // message without a body tag gets the script appended at the end.
        if (message.contains("</body>")) {
            message = message.replaceAll("</body>", "<script>" + SHCHtmlUtil.JAVASCRIPT_IMAGE_LOADING_INJECTION + "</script></body>");
        } else {
            message = message + "<script>" + SHCHtmlUtil.JAVASCRIPT_IMAGE_LOADING_INJECTION + "</script>";
        }
        return message;
    }
}
