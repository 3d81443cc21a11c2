package nl.ixvodex.util;

import java.util.regex.Pattern;

/**
 * A text pattern in which * stands for any number of characters and ? for one character, e.g.
 * "H-*" matches "H-2001". The whole text must match.
 */
public final class WildcardPattern {
    public static final Clasz<WildcardPattern> clasz = Clasz.get(WildcardPattern.class);

    /**
     * The pattern "*", which matches every text. create("*") returns this instance, so callers can
     * recognise it by identity.
     */
    public static final WildcardPattern ANY = new WildcardPattern("*");

    private final String pattern;
    private final Pattern regex;

    public WildcardPattern(String pattern) {
        Arguments.require.notNull(pattern);
        this.pattern = pattern;
        StringBuilder sb = new StringBuilder(pattern.length() + 8);
        int start = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c != '*' && c != '?') continue;
            if (i > start) sb.append(Pattern.quote(pattern.substring(start, i)));
            sb.append(c == '*' ? ".*" : ".");
            start = i + 1;
        }
        if (start < pattern.length()) sb.append(Pattern.quote(pattern.substring(start)));
        this.regex = Pattern.compile(sb.toString(), Pattern.DOTALL);
    }

    public static WildcardPattern create(String pattern) {
        if ("*".equals(pattern)) return ANY;
        return new WildcardPattern(pattern);
    }

    public boolean matches(CharSequence text) {
        if (text == null) return false;
        if (this == ANY) return true;
        return regex.matcher(text).matches();
    }

    /**
     * True when any of the patterns matches text.
     */
    public static boolean matchesAny(WildcardPattern[] patterns, CharSequence text) {
        for (WildcardPattern pattern : patterns) {
            if (pattern.matches(text)) return true;
        }
        return false;
    }

    public String getPattern() {
        return pattern;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof WildcardPattern && ((WildcardPattern) o).pattern.equals(pattern);
    }

    @Override
    public int hashCode() {
        return pattern.hashCode();
    }

    @Override
    public String toString() {
        return pattern;
    }
}
