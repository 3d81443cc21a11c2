// Stand-in for qarks diff (com.qarks.util.files.diff): decides whether two lines count as equal.
package com.qarks.util.files.diff;

public interface Matcher {
    boolean matches(String string1, String string2);
}
