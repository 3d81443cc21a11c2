package nl.ixvodex.fews.configmanagement;

import com.qarks.util.files.diff.Matcher;

import nl.ixvodex.util.TextUtils;

/**
 * Matches lines while ignoring tabs, line breaks, form feeds and vertical tabs
 */
public class DiffMatcher implements Matcher {

    public DiffMatcher() {
    }

    public boolean matches(final String source, final String dest) {
        return DiffMatcher.textEquals(source, dest);
    }

    public static boolean textEquals(final String left, final String right) {
        return TextUtils.equals(left.replaceAll("([\\t]|[\\n]|[\\f]|[\\r]|[\\u000B])", "").trim(), right.replaceAll("([\\t]|[\\n]|[\\f]|[\\r]|[\\u000B])", "").trim());
    }
}
