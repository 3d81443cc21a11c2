package nl.ixvodex.util;

/**
 * Plain text to HTML.
 */
public final class HtmlUtils {
    private HtmlUtils() {
    }

    /**
     * The text as an HTML document, each line of the text on its own line; &amp;, &lt; and &gt;
     * are escaped.
     */
    public static String getMultiLineHtmlText(String text) {
        StringBuilder res = new StringBuilder(text.length() + 20);
        res.append("<html>");
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': res.append("&amp;"); break;
                case '<': res.append("&lt;"); break;
                case '>': res.append("&gt;"); break;
                case '\r': break;
                case '\n': res.append("<br>"); break;
                default: res.append(c);
            }
        }
        res.append("</html>");
        return res.toString();
    }
}
