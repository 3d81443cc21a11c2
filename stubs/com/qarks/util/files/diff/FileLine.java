// Stand-in for qarks diff (com.qarks.util.files.diff): one line of a compared file; lines are compared with the matcher set for all diffs.
package com.qarks.util.files.diff;

public class FileLine {
    private static Matcher matcher = new Matcher() {
        public boolean matches(String string1, String string2) {
            return string1 == null ? string2 == null : string1.equals(string2);
        }
    };

    private final String text;

    public FileLine(String text) {
        this.text = text;
    }

    public static synchronized void setMatcher(Matcher matcher) {
        if (matcher != null) FileLine.matcher = matcher;
    }

    public static synchronized Matcher getMatcher() {
        return matcher;
    }

    public String getText() {
        return text;
    }

    public boolean matches(FileLine other) {
        return getMatcher().matches(text, other.text);
    }

    public String toString() {
        return text;
    }
}
