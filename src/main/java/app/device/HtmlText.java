package app.device;

import android.text.Html;

/**
 * Conversions between the backend's text and what the views show.
 */
public final class HtmlText {

    /**
     * Only static helpers; no instances.
     */
    private HtmlText() {
    }

    /**
     * The backend sends plain text with line breaks, which HTML would collapse; they become
     * {@code <br>} so Html.fromHtml keeps them. Null gives "".
     */
    public static String toHtml(String text) {
        if (text == null) return "";
        // "\r\n" is replaced first so a Windows line end gives one <br>, not two: "a\r\nb" gives
        // "a<br>b".
        return text.replace("\r\n", "<br>").replace("\n", "<br>").replace("\r", "<br>");
    }

    /**
     * Drops tags and decodes entities, e.g. {@code "<b>Caf&eacute;</b> "} gives "Café".
     * Surrounding whitespace is trimmed. Callers handle null and empty titles themselves.
     */
    public static String toPlainText(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT).toString().trim();
    }
}
