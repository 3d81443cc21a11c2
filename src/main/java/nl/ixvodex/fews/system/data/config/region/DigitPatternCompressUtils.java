/*
 * Compresses identifiers that share text around variable digit runs into one or more strings, and
 * expands such a string back. pack maps each identifier to a pattern where each digit run becomes
 * one '*', the run lengths and the digits, then writes '#' plus the pattern, '%' plus one digit
 * per run length, and the digits of each identifier. A new '%' group starts when run lengths
 * change, and a new output string starts when maxLen would be exceeded. expand reads one pattern
 * and its '%' groups and rebuilds each identifier with readId.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Arrays;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.CharArrayUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TextUtils;

public final class DigitPatternCompressUtils {

    private DigitPatternCompressUtils() {}

    /**
     * Writes the pattern and returns its length, e.g. "H12ab3" gives "H*ab*" and 5; returns 0 when
     * the identifier holds a marker character '*', '#' or '%', or lacks digits or non-digits.
     */
    private static int getDigitPattern(final String id, final char[] pattern) {
        int digitRun = 0;
        boolean digitPresent = false;
        boolean nonDigitPresent = false;
        int patternLength = 0;
        final int idLen = id.length();
        for (int i = 0; i < idLen; i++) {
            final char c = id.charAt(i);
            if (c == '*') return 0; // patterna se ne moge kompresirati
            if (c == '#') return 0; // patterna se ne moge kompresirati - # je rezervirani znak
            if (c == '%') return 0; // patterna se ne moge kompresirati - % je rezervirani znak
            if (c >= '0' && c <= '9') {
                if (digitRun > 9) {
                    // previše uzastopnih znamenki tako da kompresiranje ne bi imalo smisla
                    return 0;
                }
                if (digitRun <= 0) {
                    digitRun = 1;
                    digitPresent = true;
                    pattern[patternLength++] = '*';
                }
            } else {
                digitRun = 0;
                pattern[patternLength++] = c;
                nonDigitPresent = true;
            }
        }
        if (!digitPresent) return 0; // nema znakova varijable - ne kompresiramo
        if (!nonDigitPresent) return 0; // nema konstantnog dijela - ne kompresiramo
        return patternLength;
    }

    /**
     * Stores each digit run's length in order, e.g. "H12ab3" gives {2, 1}; counts needs one slot
     * per '*' of the pattern.
     */
    private static void readCounts(final String id, final int[] counts) {
        boolean prevIsADigit = false;
        int patternLength = 0;
        final int idLen = id.length();
        for (int i = 0; i < idLen; i++) {
            final char c = id.charAt(i);
            if (c >= '0' && c <= '9') {
                if (prevIsADigit) {
                    counts[patternLength]++;
                } else {
                    prevIsADigit = true;
                    counts[patternLength] = 1;
                }
            } else if (prevIsADigit) {
                prevIsADigit = false;
                patternLength++;
            } else {
                prevIsADigit = false;
            }
        }
    }

    private static void appendValues(final String id, final StringBuilder sb) {
        final int idLen = id.length();
        for (int i = 0; i < idLen; i++) {
            final char c = id.charAt(i);
            if (c >= '0' && c <= '9') sb.append(c);
        }
    }

    /**
     * Only maxLen limits chunks here, since all sizes and skipped values are zero and their limits
     * are Integer.MAX_VALUE.
     */
    public static String[] pack(final String[] strings, final int maxLen) {
        return pack(strings, new int[strings.length], new int[strings.length], maxLen, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    private static String[] pack(final String[] strings,
                                 final int[] sizes,
                                 final int[] skipped,
                                 final int maxLen,
                                 final int maxSize,
                                 final int maxSkipped) {
        Arguments.require.notNull(strings).notNull(sizes).notNull(skipped).positive(maxLen).positive(maxSize).positive(maxSkipped);

        // null is also returned for a string getDigitPattern rejects, for more than nine digits
        // per identifier, and for one identifier that alone exceeds maxLen.
        if (strings.length < 2) return null;

        final ArrayBuilder<String> packed = Clasz.strings.newArrayBuilder();

        int id = 0;
        int packedSize = 0;
        int packedSkipped = 0;
        // lastLen is the builder length after the last accepted identifier; 0 marks a chunk start,
        // which forces pattern and counts to be written again.
        int lastLen = 0;

        final StringBuilder sb = new StringBuilder(16);
        char[] pattern = Clasz.chars.emptyArray();
        char[] digitPattern = Clasz.chars.emptyArray();
        int[] counts = Clasz.ints.emptyArray();
        int[] lastCounts = Clasz.ints.emptyArray();
        int valLen = 0;
        // sbLen is what maxLen is checked against: TextUtils.getUtfLen of each pattern plus one
        // per marker, count digit and value digit.
        int sbLen = 0;

        while (id < strings.length) {
            final String current = strings[id];

            if (current.length() > digitPattern.length) {
                digitPattern = new char[current.length()];
            }
            final int n = getDigitPattern(current, digitPattern);
            if (n == 0) return null;

            if (lastLen == 0 || !CharArrayUtils.equals(pattern, 0, pattern.length, digitPattern, 0, n)) {
                pattern = Clasz.chars.copyOfArrayRange(digitPattern, 0, n);
                sb.append('#');
                sbLen++;
                sb.append(pattern);
                sbLen += TextUtils.getUtfLen(new String(pattern));

                final int patternLength = CharArrayUtils.count(pattern, '*');

                // Fresh zeroed arrays make the next comparison differ, so counts are always
                // written after a new pattern.
                counts = new int[patternLength];
                lastCounts = new int[patternLength];
            }

            readCounts(current, lastCounts);
            if (lastLen == 0 || !Arrays.equals(counts, lastCounts)) {
                IntArrayUtils.copy(lastCounts, counts);
                sb.append('%');
                sbLen++;

                valLen = IntArrayUtils.sum(counts);
                // valLen is kept while counts stay equal, because equal run lengths mean equal
                // digit totals; the nine-digit bound keeps each count to one character for
                // appendCounts and readDigitCount.
                if (valLen > 9) return null;

                appendCounts(sb, counts);
                sbLen += counts.length;
            }

            appendValues(current, sb);
            sbLen += valLen;

            packedSize += sizes[id];
            packedSkipped += skipped[id];
            // Example: ["A1", "A2", "A13"] with a large maxLen builds "#A*%11", then "#A*%112",
            // then "#A*%112%213". On overflow the builder is cut back to lastLen, saved, and reset
            // without advancing id, so the identifier is retried in a new chunk.
            if (sbLen > maxLen
                || lastLen != 0 && (packedSize > maxSize || packedSkipped > maxSkipped)) {
                // An identifier that overflows an empty chunk can never fit, so the whole pack
                // fails.
                if (lastLen == 0) return null;
                // close the current chunk; the same string is retried in a new chunk
                sb.setLength(lastLen);
                packed.add(sb.toString());
                sb.setLength(0);
                packedSize = 0;
                packedSkipped = 0;
                sbLen = 0;
                lastLen = 0;
            } else {
                lastLen = sb.length();
                id++;
            }
        }
        packed.add(sb.toString());

        assert !StringArrayUtils.contains(strings, "");
        return packed.build();

    }

    /**
     * s must be non-empty and start with '#', and "#" alone gives an empty array. Example:
     * "#A*%112%213" has pattern "A*"; group "%1" yields "A1" and "A2", group "%2" yields "A13".
     */
    public static String[] expand(final String s) {
        Arguments.require.notNullAndNotEmpty(s).equals('#', s.charAt(0));

        if (s.length() == 1) return Clasz.strings.emptyArray();

        final int patternEnd = s.indexOf('%', 1);
        if (patternEnd == -1) throw new IllegalArgumentException(String.format("text.indexOf('$') == -1;%s", s));
        final String pattern = s.substring(1, patternEnd);

        final int dpcount = TextUtils.countChar(pattern, '*');
        if (dpcount == 0) throw new IllegalArgumentException(String.format("TextUtils.countChar(pattern, '*') == 0;%s", pattern));

        int i = patternEnd;
        final int[] count = new int[dpcount];
        final ArrayBuilder<String> strings = Clasz.strings.newArrayBuilder();
        // The outer loop reads one group's counts; the inner loop reads identifiers of digits
        // characters each until the next '%' or the end.
        do {
            readDigitCount(s, ++i, count);
            final int digits = IntArrayUtils.sum(count);
            i += dpcount;
            final char[] chars = new char[pattern.length() + digits];
            do {
                final int idLen = readId(pattern, s, i, count, chars);
                strings.add(new String(chars, 0, idLen));

                i += digits;
            } while (i < s.length() && s.charAt(i) != '%');
        } while (i < s.length());
        return strings.build();

    }

    /**
     * Reads one decimal digit per run length from position i, throwing IllegalArgumentException on
     * any other character.
     */
    private static void readDigitCount(final String s, int i, final int[] counts) {

        for (int j = 0; j < counts.length; j++) {
            final char c = s.charAt(i + j);
            if (c < '0' || c > '9') throw new IllegalArgumentException(String.format("Not a digit %s in %s at pos %d", c, s, i + j));
            counts[j] = c - '0';
        }

    }

    /**
     * Copies pattern into result, replacing the k-th '*' with the next counts[k] characters of
     * values from position l, and returns the number of characters written.
     */
    private static int readId(final String pattern, final String values, int l, final int[] counts, final char[] result) {
        int j = 0;
        int k = 0;
        int i = l;
        final int patternLength = pattern.length();
        for (int m = 0; m < patternLength; m++) {
            final char c = pattern.charAt(m);
            if (c != '*') {
                result[j++] = c;
            } else {
                final int count = counts[k++];
                for (int c_i = 0; c_i < count; c_i++) {
                    result[j++] = values.charAt(i++);
                }
            }
        }
        return j;
    }

    /**
     * Each count is one digit, at least 1 because digit runs are never empty.
     */
    private static void appendCounts(final StringBuilder sb, final int[] counts) {
        for (final int count : counts) {
            assert count >= 1;
            assert count <= 9;
            sb.append(count);
        }
    }

}
