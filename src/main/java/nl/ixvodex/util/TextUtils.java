package nl.ixvodex.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * String helpers. All of them accept null where a text can be absent.
 */
public final class TextUtils {
    private static final String[] SMALL_INTS = new String[1000];

    static {
        for (int i = 0; i < SMALL_INTS.length; i++) SMALL_INTS[i] = Integer.toString(i);
    }

    private TextUtils() {
    }

    public static boolean equals(String s1, String s2) {
        if (s1 == s2) return true;
        if (s1 == null || s2 == null) return false;
        return s1.equals(s2);
    }

    /**
     * Text equality of any two char sequences, e.g. a String and a CompactString.
     */
    public static boolean equals(CharSequence s1, CharSequence s2) {
        if (s1 == s2) return true;
        if (s1 == null || s2 == null) return false;
        if (s1.length() != s2.length()) return false;
        for (int i = 0, n = s1.length(); i < n; i++) {
            if (s1.charAt(i) != s2.charAt(i)) return false;
        }
        return true;
    }

    public static boolean contains(String s, String subString) {
        return s.contains(subString);
    }

    public static boolean contains(CharSequence s, CharSequence subString) {
        return s.toString().contains(subString);
    }

    public static boolean endWith(CharSequence s, CharSequence postFix) {
        int n = s.length();
        int m = postFix.length();
        if (m > n) return false;
        for (int i = 0; i < m; i++) {
            if (s.charAt(n - m + i) != postFix.charAt(i)) return false;
        }
        return true;
    }

    public static int hash32(String s) {
        return s.hashCode();
    }

    /**
     * s trimmed; null when that leaves nothing.
     */
    public static String trimToNull(String s) {
        if (s == null) return null;
        String trimmed = s.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }

    /**
     * (used by CsvToDbzConverter) Replaces each element by trimToNull of it, in place.
     */
    public static void trimElementsToNull(String[] array) {
        for (int i = 0; i < array.length; i++) array[i] = trimToNull(array[i]);
    }

    /**
     * (used by ResultSetViewerPanel) The int in the text, defaultValue when it is null or no int.
     */
    public static int tryParseInteger(String s, int defaultValue) {
        if (s == null) return defaultValue;
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * A CompactString with the chars of s when they all fit in one byte, else s itself; null stays
     * null (Location passes its optional labels).
     */
    public static CharSequence tryCompact(String s) {
        if (s == null) return null;
        for (int i = 0, n = s.length(); i < n; i++) {
            if (s.charAt(i) > 0xFF) return s;
        }
        return new CompactString(s);
    }

    /**
     * tryCompact when compact is set, else s itself; null stays null.
     */
    public static CharSequence tryCompact(String s, boolean compact) {
        if (s == null || !compact) return s;
        return tryCompact(s);
    }

    public static String defaultIfNull(String s, String defaultString) {
        return s == null ? defaultString : s;
    }

    public static boolean startsWithIgnoreCase(String s, String prefix) {
        return s.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    public static boolean endsWithIgnoreCase(String s, String suffix) {
        return s.regionMatches(true, s.length() - suffix.length(), suffix, 0, suffix.length());
    }

    /**
     * Trims every element in place; null elements stay null.
     */
    public static void trimElements(String[] elements) {
        for (int i = 0; i < elements.length; i++)
            if (elements[i] != null) elements[i] = elements[i].trim();
    }

    /**
     * A string of count times the character c.
     */
    public static String string(char c, int count) {
        char[] chars = new char[count];
        java.util.Arrays.fill(chars, c);
        return new String(chars);
    }

    public static boolean containsIgnoreCase(String s, String part) {
        for (int i = 0, n = s.length() - part.length(); i <= n; i++)
            if (s.regionMatches(true, i, part, 0, part.length())) return true;
        return false;
    }

    public static char toUpperCase(char c) {
        return Character.toUpperCase(c);
    }

    // (used by report StatusShapeFile): the text in upper case, independent of the default locale;
    // null stays null
    public static String toUpperCase(String s) {
        return s == null ? null : s.toUpperCase(java.util.Locale.ROOT);
    }

    public static char toLowerCase(char c) {
        return Character.toLowerCase(c);
    }

    /**
     * "hello" gives "Hello".
     */
    public static String toFirstLetterUppercase(String s) {
        if (s == null || s.isEmpty()) return s;
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /**
     * "NullPointerException" gives "null pointer exception".
     */
    public static String fromCamelToLowerCaseWithSpaces(String s) {
        StringBuilder builder = new StringBuilder(s.length() + 8);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (Character.isUpperCase(c)) {
                if (i > 0 && s.charAt(i - 1) != ' ') builder.append(' ');
                builder.append(Character.toLowerCase(c));
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * The first length characters, or the whole string when it is shorter.
     */
    public static String left(String s, int length) {
        if (s == null || s.length() <= length) return s;
        return s.substring(0, length);
    }

    public static String padLeft(String s, int length) {
        return padLeft(s, length, ' ');
    }

    /**
     * Puts padChar in front until the text is length long; longer texts stay as they are.
     */
    public static String padLeft(String s, int length, char padChar) {
        if (s.length() >= length) return s;
        StringBuilder builder = new StringBuilder(length);
        for (int i = s.length(); i < length; i++) builder.append(padChar);
        return builder.append(s).toString();
    }

    /**
     * Appends spaces until the text is length long; longer texts stay as they are.
     */
    public static String padRight(String s, int length) {
        if (s.length() >= length) return s;
        StringBuilder builder = new StringBuilder(length).append(s);
        for (int i = s.length(); i < length; i++) builder.append(' ');
        return builder.toString();
    }

    /**
     * The number formed by the digits at the end of s, for example 12 for "abc12"; defaultValue
     * when s does not end with a digit or the number does not fit in an int.
     */
    public static int getIntegerPostfix(String s, int defaultValue) {
        int i = s.length();
        while (i > 0 && Character.isDigit(s.charAt(i - 1))) i--;
        if (i == s.length()) return defaultValue;
        try {
            return Integer.parseInt(s.substring(i));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * The number of decimal digits of value, without a minus sign: 1 for 0, 3 for 123 and -123.
     */
    public static int getNumberOfDigits(int value) {
        long v = Math.abs((long) value);
        int res = 1;
        while (v >= 10) {
            v /= 10;
            res++;
        }
        return res;
    }

    /**
     * Null stays null.
     */
    public static String toString(CharSequence s) {
        return s == null ? null : s.toString();
    }

    public static String toString(int value) {
        if (value >= 0 && value < SMALL_INTS.length) return SMALL_INTS[value];
        return Integer.toString(value);
    }

    /**
     * Parses a float; a comma is accepted as decimal separator.
     */
    public static float parseFloat(String s) {
        return Float.parseFloat(s.trim().replace(',', '.'));
    }

    public static int parseInt(String s) {
        return Integer.parseInt(s.trim());
    }

    /**
     * Parses a double; a comma is accepted as decimal separator.
     */
    public static double parseDouble(String s) {
        return Double.parseDouble(s.trim().replace(',', '.'));
    }

    /**
     * Parses the number in chars[pos .. pos + length) written with the given decimal separator.
     */
    /** The same for ASCII bytes, as drivers return numbers in text format. */
    public static double parseDouble(byte[] bytes, int pos, int length, char decimalSeparator) {
        return parseDouble(new String(bytes, pos, length, java.nio.charset.StandardCharsets.ISO_8859_1).toCharArray(), 0, length, decimalSeparator);
    }

    // (used by chart's grid display dialogs): the number written with the given decimal separator,
    // surrounding white space ignored
    public static double parseDouble(String s, char decimalSeparator) {
        String trimmed = s.trim();
        return parseDouble(trimmed.toCharArray(), 0, trimmed.length(), decimalSeparator);
    }

    public static float parseFloat(String s, char decimalSeparator) {
        return (float) parseDouble(s, decimalSeparator);
    }

    public static double parseDouble(char[] chars, int pos, int length, char decimalSeparator) {
        String s = new String(chars, pos, length);
        if (decimalSeparator != '.') s = s.replace(decimalSeparator, '.');
        return Double.parseDouble(s);
    }

    /**
     * The step of the last written digit of the number in chars[pos .. pos + length): "1.25"
     * gives 0.01, "12" gives 1 and "1.5e3" gives 100.
     */
    public static float getValueResolution(char[] chars, int pos, int length, char decimalSeparator) {
        int decimals = 0;
        boolean fraction = false;
        int exponent = 0;
        for (int i = pos, end = pos + length; i < end; i++) {
            char ch = chars[i];
            if (ch == decimalSeparator) {
                fraction = true;
            } else if (ch == 'e' || ch == 'E') {
                exponent = Integer.parseInt(new String(chars, i + 1, end - i - 1).replace("+", ""));
                break;
            } else if (fraction) {
                decimals++;
            }
        }
        return (float) Math.pow(10, exponent - decimals);
    }

    /**
     * Replaces the first occurrence of the literal search text.
     */
    public static String replaceFirst(String s, String search, String replacement) {
        if (s == null || search.isEmpty()) return s;
        int index = s.indexOf(search);
        if (index == -1) return s;
        return s.substring(0, index) + replacement + s.substring(index + search.length());
    }

    /**
     * Replaces every tag from prefix up to the next suffix by what translator gives for the tag,
     * delimiters included: with '$' and '$', "a $X$ b" passes "$X$". A prefix without a following
     * suffix is kept. Returns s itself when nothing changed.
     */
    public static String replaceVariables(String s, char prefix, char suffix, nl.ixvodex.util.text.Translator translator) throws java.text.ParseException {
        int begin = s.indexOf(prefix);
        if (begin == -1) return s;
        StringBuilder builder = new StringBuilder(s.length());
        int done = 0;
        while (begin != -1) {
            int end = s.indexOf(suffix, begin + 1);
            if (end == -1) break;
            builder.append(s, done, begin);
            builder.append(translator.translate(s.substring(begin, end + 1)));
            done = end + 1;
            begin = s.indexOf(prefix, done);
        }
        builder.append(s, done, s.length());
        String res = builder.toString();
        return res.equals(s) ? s : res;
    }

    /**
     * A null replacement removes the search text.
     */
    public static String replaceAll(String s, String search, String replacement) {
        if (s == null || search.isEmpty()) return s;
        return s.replace(search, replacement == null ? "" : replacement);
    }

    /** Replaces every key of the map in s by its value, one key after the other. */
    public static String replaceAll(String s, java.util.Map<String, String> replacements) {
        if (s == null || replacements == null) return s;
        for (java.util.Map.Entry<String, String> entry : replacements.entrySet()) s = replaceAll(s, entry.getKey(), entry.getValue());
        return s;
    }

    /**
     * The text between the first start char at or after fromIndex and the next end char, or null
     * when one of them is missing.
     */
    public static String getTextBetweenChars(String s, char startChar, char endChar, int fromIndex) {
        int start = s.indexOf(startChar, fromIndex);
        if (start == -1) return null;
        int end = s.indexOf(endChar, start + 1);
        if (end == -1) return null;
        return s.substring(start + 1, end);
    }

    /**
     * The parts of s between the separators; n separators give n + 1 parts.
     */
    public static String[] split(String s, char separator) {
        List<String> list = new ArrayList<>();
        int start = 0;
        for (int i = s.indexOf(separator); i != -1; i = s.indexOf(separator, start)) {
            list.add(s.substring(start, i));
            start = i + 1;
        }
        list.add(s.substring(start));
        return Clasz.strings.newArrayFrom(list);
    }

    /**
     * The lines of s without their line ends; "\r\n", "\n" and "\r" each end a line. Text after
     * the last line end is the last line, so "a\nb" gives two lines and "a\n" one.
     */
    public static String[] getLines(String s) {
        List<String> list = new ArrayList<>();
        int start = 0;
        for (int i = 0, n = s.length(); i < n; i++) {
            char ch = s.charAt(i);
            if (ch != '\n' && ch != '\r') continue;
            list.add(s.substring(start, i));
            if (ch == '\r' && i + 1 < n && s.charAt(i + 1) == '\n') i++;
            start = i + 1;
        }
        if (start < s.length()) list.add(s.substring(start));
        return Clasz.strings.newArrayFrom(list);
    }

    /**
     * The number of decimals a value resolution asks for: 0.01 gives 2, 0.5 gives 1, 1 and 10
     * give 0. An unknown (NaN, infinite or not positive) resolution gives Integer.MAX_VALUE.
     */
    public static int getMaxNumberOfDecimalsFromResolution(float valueResolution) {
        if (Float.isNaN(valueResolution) || Float.isInfinite(valueResolution) || valueResolution <= 0) return Integer.MAX_VALUE;
        int decimals = 0;
        // the resolution is a float, so compare with a tolerance of its own precision
        for (double step = 1; step > valueResolution * (1 + 1e-5); step /= 10) decimals++;
        return decimals;
    }

    /**
     * Words separated by white space.
     */
    public static String[] splitToWords(String s) {
        String trimmed = s.trim();
        if (trimmed.isEmpty()) return Clasz.strings.emptyArray();
        return trimmed.split("\\s+");
    }

    /**
     * The content as xml text, written by the serializer; virtualFileName only names the text in
     * messages.
     */
    public static <C> String toString(C content, nl.ixvodex.util.io.XmlSerializer<C> serializer, String virtualFileName) throws Exception {
        java.io.StringWriter stringWriter = new java.io.StringWriter();
        try (nl.ixvodex.util.io.LineWriter lineWriter = new nl.ixvodex.util.io.LineWriter(stringWriter, virtualFileName)) {
            javax.xml.stream.XMLStreamWriter xmlWriter = XmlUtils.createStreamWriter(lineWriter, virtualFileName);
            try {
                serializer.serialize(content, xmlWriter, virtualFileName);
            } finally {
                xmlWriter.close();
            }
        }
        return stringWriter.toString();
    }

    /**
     * The content as text (e.g. JSON), written by the serializer; virtualFileName only names the
     * text in messages.
     */
    public static <C> String toString(C content, nl.ixvodex.util.io.TextSerializer<C> serializer, String virtualFileName) throws Exception {
        java.io.StringWriter stringWriter = new java.io.StringWriter();
        try (nl.ixvodex.util.io.LineWriter lineWriter = new nl.ixvodex.util.io.LineWriter(stringWriter, virtualFileName)) {
            serializer.serialize(content, lineWriter, virtualFileName);
        }
        return stringWriter.toString();
    }

    /**
     * Parses the text (as a file's content, in the default character set that IOUtils.parse reads
     * without a byte order mark) with the parser into the handler; virtualFileName only
     * names the text in messages.
     */
    public static <H> void parse(String text, String virtualFileName, nl.ixvodex.util.io.Parser<H> parser, H handler) throws java.io.IOException {
        IOUtils.parse(new java.io.ByteArrayInputStream(text.getBytes()), virtualFileName, parser, handler);
    }

    /** The text up to the first line break; null for null. */
    public static String getFirstLine(String s) {
        if (s == null) return null;
        int end = s.indexOf('\n');
        int cr = s.indexOf('\r');
        if (cr != -1 && (end == -1 || cr < end)) end = cr;
        return end == -1 ? s : s.substring(0, end);
    }

    /** s1, the separator and s2, e.g. a compound key "id$ensemble"; s1 alone when s2 is null (the readers split at the separator, none means no ensemble). */
    public static String join(String s1, String s2, char separator) {
        return s2 == null ? s1 : s1 + separator + s2;
    }

    public static String join(String[] strings, char separator) {
        return join(strings, separator, '\0');
    }

    /**
     * The toString of each object, separator between them.
     */
    public static String join(Object[] objects, String separator) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < objects.length; i++) {
            if (i > 0) builder.append(separator);
            builder.append(objects[i]);
        }
        return builder.toString();
    }

    /**
     * Values holding the separator or the quote char are put between quote chars, with inner
     * quote chars doubled. A quote char '\0' means no quoting.
     */
    public static String join(String[] strings, char separator, char quoteChar) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < strings.length; i++) {
            if (i > 0) builder.append(separator);
            appendQuoted(builder, strings[i], separator, quoteChar);
        }
        return builder.toString();
    }

    /**
     * Joins the toString of the objects as join(String[], char, char) does.
     */
    public static String join(Object[] objects, char separator, char quoteChar) {
        String[] strings = new String[objects.length];
        for (int i = 0; i < objects.length; i++) strings[i] = String.valueOf(objects[i]);
        return join(strings, separator, quoteChar);
    }

    public static String join(Collection<String> strings, char separator) {
        return join(strings, separator, '\0');
    }

    /**
     * Joins the strings the toString function gives for the objects, as join(String[], char, char) does.
     */
    public static <T> String join(T[] objects, java.util.function.Function<? super T, String> toString, char separator, char quoteChar) {
        String[] strings = new String[objects.length];
        for (int i = 0; i < objects.length; i++) strings[i] = toString.apply(objects[i]);
        return join(strings, separator, quoteChar);
    }

    /** Null-safe: two nulls are equal, null and a string are not. */
    public static boolean equalsIgnoreCase(String s1, String s2) {
        if (s1 == s2) return true;
        if (s1 == null || s2 == null) return false;
        return s1.equalsIgnoreCase(s2);
    }

    /**
     * For strings that are normally interned (ids): identity first, equals as fallback so a string
     * that was not interned still compares right.
     */
    public static boolean internEquals(String s1, String s2) {
        if (s1 == s2) return true;
        if (s1 == null || s2 == null) return false;
        return s1.equals(s2);
    }

    /**
     * As String.compareToIgnoreCase; null sorts first.
     */
    public static int compareCaseInsensitive(String s1, String s2) {
        if (s1 == s2) return 0;
        if (s1 == null) return -1;
        if (s2 == null) return 1;
        return s1.compareToIgnoreCase(s2);
    }

    public static boolean startsWith(CharSequence s, CharSequence prefix) {
        if (prefix.length() > s.length()) return false;
        for (int i = 0, n = prefix.length(); i < n; i++) {
            if (s.charAt(i) != prefix.charAt(i)) return false;
        }
        return true;
    }

    public static boolean isIntern(String s) {
        return s == null || s == s.intern();
    }

    /**
     * Equal for strings that are equal ignoring case (as equalsIgnoreCase); 0 for null.
     */
    public static int hashIgnoreCase(String s) {
        if (s == null) return 0;
        int h = 0;
        for (int i = 0, n = s.length(); i < n; i++)
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
        return h;
    }

    /**
     * True when the whole text is one tag, e.g. %name% for open and close '%': it starts with open,
     * ends with close, has a non-empty name and no open or close inside.
     */
    public static boolean isTagOnly(String s, char open, char close) {
        if (s == null || s.length() < 3) return false;
        if (s.charAt(0) != open || s.charAt(s.length() - 1) != close) return false;
        for (int i = 1, n = s.length() - 1; i < n; i++) {
            char c = s.charAt(i);
            if (c == open || c == close) return false;
        }
        return true;
    }

    /**
     * A text that is only formatted (String.format) when it is used, for error contexts that are
     * rarely shown.
     */
    public static CharSequence lazyFormat(String format, Object... args) {
        return new CharSequence() {
            private String text = null;

            @Override
            public String toString() {
                if (text == null) text = String.format(format, args);
                return text;
            }

            @Override
            public int length() {
                return toString().length();
            }

            @Override
            public char charAt(int index) {
                return toString().charAt(index);
            }

            @Override
            public CharSequence subSequence(int start, int end) {
                return toString().subSequence(start, end);
            }
        };
    }

    public static String join(Collection<String> strings, char separator, char quoteChar) {
        StringBuilder builder = new StringBuilder();
        for (Iterator<String> iterator = strings.iterator(); iterator.hasNext(); ) {
            appendQuoted(builder, iterator.next(), separator, quoteChar);
            if (iterator.hasNext()) builder.append(separator);
        }
        return builder.toString();
    }

    private static void appendQuoted(StringBuilder builder, String s, char separator, char quoteChar) {
        if (s == null) return;
        if (quoteChar == '\0' || (s.indexOf(separator) == -1 && s.indexOf(quoteChar) == -1)) {
            builder.append(s);
            return;
        }
        builder.append(quoteChar);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == quoteChar) builder.append(quoteChar);
            builder.append(c);
        }
        builder.append(quoteChar);
    }

    /**
     * Splits a line into columns. A column between quote chars may hold the separator; a doubled
     * quote char inside stands for one. The escape char, unless '\0', makes the next char literal.
     * With mergeSeparators, runs of separators count as one and leading and trailing separators are
     * ignored, as for space separated columns.
     */
    public static String[] split(String s, char separator, char escapeChar, char quoteChar, boolean mergeSeparators) {
        List<String> list = new ArrayList<>();
        split(s, separator, escapeChar, quoteChar, mergeSeparators, list);
        return Clasz.strings.newArrayFrom(list);
    }

    /**
     * With a space as separator runs of spaces count as one, as for space separated columns.
     */
    public static String[] split(String s, char separator, char quoteChar) {
        return split(s, separator, '\0', quoteChar, separator == ' ');
    }

    public static int split(String s, char separator, boolean mergeSeparators, String[] buffer) {
        return split(s, separator, '\0', '"', mergeSeparators, buffer);
    }

    /**
     * Puts the columns in buffer and returns how many there are; columns past the buffer end are
     * counted but not stored.
     */
    public static int split(String s, char separator, char escapeChar, char quoteChar, boolean mergeSeparators, String[] buffer) {
        List<String> list = new ArrayList<>();
        split(s, separator, escapeChar, quoteChar, mergeSeparators, list);
        for (int i = 0, n = Math.min(list.size(), buffer.length); i < n; i++) buffer[i] = list.get(i);
        return list.size();
    }

    private static void split(String s, char separator, char escapeChar, char quoteChar, boolean mergeSeparators, List<String> result) {
        StringBuilder column = new StringBuilder();
        boolean inQuotes = false;
        boolean columnStarted = false;
        int length = s.length();
        for (int i = 0; i < length; i++) {
            char c = s.charAt(i);
            if (escapeChar != '\0' && c == escapeChar && i + 1 < length) {
                column.append(s.charAt(++i));
                columnStarted = true;
                continue;
            }
            if (quoteChar != '\0' && c == quoteChar) {
                if (inQuotes && i + 1 < length && s.charAt(i + 1) == quoteChar) {
                    column.append(quoteChar);
                    i++;
                } else {
                    inQuotes = !inQuotes;
                }
                columnStarted = true;
                continue;
            }
            if (c == separator && !inQuotes) {
                if (mergeSeparators && !columnStarted) continue;
                result.add(column.toString());
                column.setLength(0);
                columnStarted = false;
                continue;
            }
            column.append(c);
            columnStarted = true;
        }
        if (columnStarted || !mergeSeparators) result.add(column.toString());
    }

    public static boolean isLatin(String s) {
        for (int i = 0; i < s.length(); i++)
            if (s.charAt(i) > 0xff) return false;
        return true;
    }

    public static boolean isAscii(byte[] bytes, int offset, int length) {
        for (int i = offset, end = offset + length; i < end; i++)
            if (bytes[i] < 0) return false;
        return true;
    }

    /**
     * Copies the characters as single bytes; only valid for Latin-1 text.
     */
    public static void copyLatinBytes(String s, int srcBegin, int srcEnd, byte[] dst, int dstBegin) {
        for (int i = srcBegin, j = dstBegin; i < srcEnd; i++, j++)
            dst[j] = (byte) s.charAt(i);
    }

    /**
     * Writes the value in plain notation into buffer from pos, with at least minDecimals and at
     * most maxDecimals decimals and the given decimal separator, and returns the position after the
     * last char. A value that does not fit the buffer that way is written as Float.toString gives
     * it.
     */
    public static int format(char[] buffer, int pos, float value, char decimalSeparator, int minDecimals, int maxDecimals) {
        String text;
        if (Float.isNaN(value) || Float.isInfinite(value)) {
            text = Float.toString(value);
        } else {
            BigDecimal decimal = new BigDecimal(Float.toString(value)).setScale(maxDecimals, RoundingMode.HALF_UP).stripTrailingZeros();
            if (decimal.scale() < minDecimals) decimal = decimal.setScale(minDecimals, RoundingMode.UNNECESSARY);
            text = decimal.scale() < 0 ? decimal.setScale(0, RoundingMode.UNNECESSARY).toPlainString() : decimal.toPlainString();
            if (pos + text.length() > buffer.length) text = Float.toString(value);
            if (decimalSeparator != '.') text = text.replace('.', decimalSeparator);
        }
        text.getChars(0, text.length(), buffer, pos);
        return pos + text.length();
    }

    /**
     * As format(char[], ...) with '.' as decimal separator, into a byte buffer of ASCII chars.
     */
    public static int format(byte[] buffer, int pos, float value, int minDecimals, int maxDecimals) {
        char[] chars = new char[buffer.length - pos];
        int length = format(chars, 0, value, '.', minDecimals, maxDecimals);
        for (int i = 0; i < length; i++) buffer[pos + i] = (byte) chars[i];
        return pos + length;
    }

    /**
     * The value in plain notation with at least minDecimals and at most maxDecimals decimals and
     * the given decimal separator; buffer is a work buffer that a longer text does not need to fit.
     */
    public static String format(double value, char decimalSeparator, int minDecimals, int maxDecimals, char[] buffer) {
        if (Double.isNaN(value) || Double.isInfinite(value)) return Double.toString(value);
        BigDecimal decimal = new BigDecimal(Double.toString(value)).setScale(maxDecimals, RoundingMode.HALF_UP).stripTrailingZeros();
        if (decimal.scale() < minDecimals) decimal = decimal.setScale(minDecimals, RoundingMode.UNNECESSARY);
        String text = decimal.scale() < 0 ? decimal.setScale(0, RoundingMode.UNNECESSARY).toPlainString() : decimal.toPlainString();
        return decimalSeparator == '.' ? text : text.replace('.', decimalSeparator);
    }

    /**
     * The tokens of s between separators, as StringTokenizer gives them: runs of separators count
     * as one and no empty tokens are returned, so splitString(" a  b ", ' ') gives a and b. Without
     * this overload a char argument would select the column width form below.
     */
    public static String[] splitString(String s, char separator) {
        List<String> list = new ArrayList<>();
        StringTokenizer tokenizer = new StringTokenizer(s, String.valueOf(separator));
        while (tokenizer.hasMoreTokens()) list.add(tokenizer.nextToken());
        return Clasz.strings.newArrayFrom(list);
    }

    /**
     * Fixed-width columns of columnWidth chars (FixedWidthReader); the last one may be shorter.
     */
    public static String[] splitString(String s, int columnWidth) {
        String[] res = new String[(s.length() + columnWidth - 1) / columnWidth];
        for (int i = 0; i < res.length; i++) {
            res[i] = s.substring(i * columnWidth, Math.min(s.length(), (i + 1) * columnWidth));
        }
        return res;
    }

    /**
     * One column per width (FixedWidthReader); columns beyond the end of s are empty.
     */
    public static String[] splitString(String s, int[] columnWidths) {
        String[] res = new String[columnWidths.length];
        int pos = 0;
        for (int i = 0; i < columnWidths.length; i++) {
            int end = Math.min(s.length(), pos + columnWidths[i]);
            res[i] = pos < end ? s.substring(pos, end) : "";
            pos += columnWidths[i];
        }
        return res;
    }

    /**
     * True when s holds a Han (Chinese) character (HyperlinkToolTip keeps the full font size then).
     */
    public static boolean isChinese(String s) {
        if (s == null) return false;
        return s.codePoints().anyMatch(c -> Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN);
    }

    /**
     * The decimal separator of the default locale (SwingUtils.fixDecimalKey).
     */
    public static char getDecimalSeparator() {
        return java.text.DecimalFormatSymbols.getInstance().getDecimalSeparator();
    }

    // (used by SqlScript): the words of a script directive line, split on white space
    public static String[] splitString(String s) {
        return splitToWords(s);
    }

    // (used by SqlUtils): the position of searchString in s at or after fromIndex ignoring case, or -1
    public static int indexOfIgnoreCase(String s, String searchString, int fromIndex) {
        int last = s.length() - searchString.length();
        for (int i = Math.max(fromIndex, 0); i <= last; i++) {
            if (s.regionMatches(true, i, searchString, 0, searchString.length())) return i;
        }
        return -1;
    }

    // (used by LongSet.toString): the objects' texts with a separator between them
    public static String join(Object[] objects, char separator) {
        return join(objects, String.valueOf(separator));
    }

    // (used by TaskRunIdDecorationUtils): offset of the byte array that holds a String's characters,
    // for ReflectionUtils.get
    public static final long STRING_VALUE_FIELD_OFFSET = ReflectionUtils.objectFieldOffset(String.class, "value");

    // (used by TaskRunIdDecorationUtils): '0' to '9'
    public static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    // (used by TaskRunIdDecorationUtils): the int in length characters of s from start, defaultValue
    // when they are no int
    /** The int in s, defaultValue when s is null or no int. */
    /**
     * The long value of s; defaultValue when s is null or not a long.
     */
    public static long tryParseLong(String s, long defaultValue) {
        if (s == null) return defaultValue;
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static int tryParseInt(String s, int defaultValue) {
        if (s == null) return defaultValue;
        return tryParseInt(s, 0, s.length(), defaultValue);
    }

    public static int tryParseInt(String s, int start, int length, int defaultValue) {
        if (length <= 0) return defaultValue;
        try {
            return Integer.parseInt(s, start, start + length, 10);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    // (used by KnmiWaquaTimeSeriesParser): fixed-width columns of columnWidth chars, as splitString
    public static String[] split(String s, int columnWidth) {
        return splitString(s, columnWidth);
    }

    // (used by LmwTimeSeriesServerParser): the words between any of the separator chars, without
    // empty words
    public static String[] splitToWords(String s, String separatorChars) {
        List<String> list = new ArrayList<>();
        StringTokenizer tokenizer = new StringTokenizer(s, separatorChars);
        while (tokenizer.hasMoreTokens()) list.add(tokenizer.nextToken());
        return Clasz.strings.newArrayFrom(list);
    }

    // ---- (nl.ixvodex.sql and its vendor layers) ----

    /** A hash equal for strings that are equal ignoring case (as equalsIgnoreCase). */
    public static int hash32IgnoreCase(String s) {
        int h = 0;
        for (int i = 0, n = s.length(); i < n; i++)
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
        return h;
    }

    /** (used by Names): interns each non-null element in place. */
    public static String[] intern(String[] strings) {
        if (strings == null) return null;
        for (int i = 0; i < strings.length; i++)
            if (strings[i] != null) strings[i] = strings[i].intern();
        return strings;
    }

    public static int countChar(CharSequence s, char c) {
        int res = 0;
        for (int i = 0, n = s.length(); i < n; i++) {
            if (s.charAt(i) == c) res++;
        }
        return res;
    }

    /** The number of times c occurs in s. */
    public static int countChar(String s, char c) {
        if (s == null) return 0;
        int res = 0;
        for (int i = 0, n = s.length(); i < n; i++) if (s.charAt(i) == c) res++;
        return res;
    }

    /** The text before the first c, null when s holds no c. */
    public static String leftFrom(String s, char c) {
        int index = s.indexOf(c);
        return index == -1 ? null : s.substring(0, index);
    }

    /** The text after the first c, null when s holds no c. */
    public static String rightFrom(String s, char c) {
        int index = s.indexOf(c);
        return index == -1 ? null : s.substring(index + 1);
    }

    /** The text between the first start text and the next end text, null when one is missing. */
    public static String getTextBetween(String s, String start, String end) {
        int begin = s.indexOf(start);
        if (begin == -1) return null;
        begin += start.length();
        int stop = s.indexOf(end, begin);
        if (stop == -1) return null;
        return s.substring(begin, stop);
    }

    /** GetTextBetweenChars from the start of s. */
    public static String getTextBetweenChars(String s, char startChar, char endChar) {
        return getTextBetweenChars(s, startChar, endChar, 0);
    }

    public static boolean startWith(String s, char c) {
        return !s.isEmpty() && s.charAt(0) == c;
    }

    public static boolean endWith(String s, char c) {
        return !s.isEmpty() && s.charAt(s.length() - 1) == c;
    }

    /** Every occurrence of search, in any case, replaced; a null replacement removes it. */
    public static String replaceAllIgnoreCase(String s, String search, String replacement) {
        if (s == null || search.isEmpty()) return s;
        if (replacement == null) replacement = "";
        StringBuilder builder = null;
        int done = 0;
        for (int i = indexOfIgnoreCase(s, search, 0); i != -1; i = indexOfIgnoreCase(s, search, done)) {
            if (builder == null) builder = new StringBuilder(s.length());
            builder.append(s, done, i).append(replacement);
            done = i + search.length();
        }
        if (builder == null) return s;
        return builder.append(s, done, s.length()).toString();
    }

    /**
     * (the SQL preprocessors): every word, a run of characters other than white space
     * and commas, is replaced by what the translator makes of it; the separators between the
     * words stay as they are.
     */
    public static <E extends Throwable> String replaceWordsAndSeparators(String s, nl.ixvodex.util.function.Function<String, String, E> translator) throws E {
        StringBuilder builder = new StringBuilder(s.length());
        int i = 0;
        int n = s.length();
        while (i < n) {
            int start = i;
            if (isWordSeparator(s.charAt(i))) {
                while (i < n && isWordSeparator(s.charAt(i))) i++;
                builder.append(s, start, i);
            } else {
                while (i < n && !isWordSeparator(s.charAt(i))) i++;
                builder.append(translator.apply(s.substring(start, i)));
            }
        }
        return builder.toString();
    }

    private static boolean isWordSeparator(char c) {
        return c == ',' || Character.isWhitespace(c);
    }

    /**
     * (used by the optional columns of SqlUtils): each tag, the text from a start char to the next end
     * char, is replaced by what the translator makes of the text between them, in the order the
     * tags stand.
     */
    public static String replaceTags(String s, char startChar, char endChar, nl.ixvodex.util.text.Translator translator) throws java.text.ParseException {
        StringBuilder builder = new StringBuilder(s.length());
        int done = 0;
        for (int begin = s.indexOf(startChar); begin != -1; begin = s.indexOf(startChar, done)) {
            int end = s.indexOf(endChar, begin + 1);
            if (end == -1) throw new java.text.ParseException("Missing " + endChar + " in " + s, begin);
            builder.append(s, done, begin);
            builder.append(translator.translate(s.substring(begin + 1, end)));
            done = end + 1;
        }
        return builder.append(s, done, s.length()).toString();
    }

    /** (used by the Oracle session info): the longest start of s whose UTF-8 form takes at most maxBytes bytes. */
    public static String leftUtf(String s, int maxBytes) {
        int bytes = 0;
        for (int i = 0, n = s.length(); i < n; ) {
            int codePoint = s.codePointAt(i);
            bytes += codePoint < 0x80 ? 1 : codePoint < 0x800 ? 2 : codePoint < 0x10000 ? 3 : 4;
            if (bytes > maxBytes) return s.substring(0, i);
            i += Character.charCount(codePoint);
        }
        return s;
    }

    /** (used by DefaultExtendedDataSource): the elements, separator between them. */
    public static String join(UnmodifiableList<String> strings, char separator) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0, n = strings.size(); i < n; i++) {
            if (i > 0) builder.append(separator);
            builder.append(strings.get(i));
        }
        return builder.toString();
    }

    /** (used by DefaultExtendedDataSource for the closing stack trace): one line per object. */
    public static String join(Object[] objects) {
        return join(objects, "\n");
    }

    // (used by NumberAxisPlus): s with '\n' between words where a line would get wider than width
    // pixels in the font of fontMetrics; a single word wider than width stays on its own line
    public static String wrap(String s, double width, java.awt.FontMetrics fontMetrics) {
        if (s == null) return null;
        StringBuilder res = new StringBuilder(s.length() + 8);
        StringBuilder line = new StringBuilder();
        for (String word : s.split(" ", -1)) {
            if (line.length() > 0 && fontMetrics.stringWidth(line + " " + word) > width) {
                res.append(line).append('\n');
                line.setLength(0);
            } else if (line.length() > 0) {
                line.append(' ');
            }
            line.append(word);
        }
        return res.append(line).toString();
    }

    // (used by GeoDatumShapeLayer): the names of the tags in s, a tag running from prefix to the next
    // suffix ("%NAME%" gives NAME); a prefix without a suffix after it is a ParseException
    public static String[] getTags(String s, char prefix, char suffix) throws java.text.ParseException {
        List<String> res = new ArrayList<>();
        int begin = s.indexOf(prefix);
        while (begin != -1) {
            int end = s.indexOf(suffix, begin + 1);
            if (end == -1) throw new java.text.ParseException("No closing " + suffix + " for " + prefix + " in " + s, begin);
            res.add(s.substring(begin + 1, end));
            begin = s.indexOf(prefix, end + 1);
        }
        return res.toArray(new String[res.size()]);
    }

    // (used by chart's table context menus): the line separator of this platform, e.g. for text put on the clipboard
    public static final String LINE_SEPARATOR = System.lineSeparator();

    // EnembleMemberIdCompressUtils: no ids
    public static final String[] EMPTY_STRING_ARRAY = new String[0];

    // S5a (region.TabularConfigFileColumnInfo): a pattern that matches every text
    public static final java.util.regex.Pattern MATCH_ALL = java.util.regex.Pattern.compile(".*", java.util.regex.Pattern.DOTALL);

    // (used by runs.Ensembles, the external tables' SQL): strings[from .. from + length) joined with separator between them
    public static String join(CharSequence[] strings, int from, int length, String separator) {
        StringBuilder res = new StringBuilder();
        for (int i = from, to = from + length; i < to; i++) {
            if (i > from) res.append(separator);
            res.append(strings[i]);
        }
        return res.toString();
    }

    // (used by runs.EnsembleSelection): a pattern that matches no text
    public static final java.util.regex.Pattern MATCH_NONE = java.util.regex.Pattern.compile("(?!)");

    // S5a (region.IdsCompressUtils, QualifierSetId): the number of bytes of s in UTF-8
    public static int getUtfLen(String s) {
        return getUtfLen(s, 0);
    }

    // S5a (region.IdsCompressUtils): the number of bytes in UTF-8 of s from char index start on
    public static int getUtfLen(String s, int start) {
        int res = 0;
        for (int i = start, n = s.length(); i < n; ) {
            int codePoint = s.codePointAt(i);
            res += codePoint < 0x80 ? 1 : codePoint < 0x800 ? 2 : codePoint < 0x10000 ? 3 : 4;
            i += Character.charCount(codePoint);
        }
        return res;
    }

    // S5a (idmap.ExternalIds): objects[pos .. pos + length) one per line, as join(Object[])
    public static String join(Object[] objects, int pos, int length) {
        StringBuilder builder = new StringBuilder();
        for (int i = pos, to = pos + length; i < to; i++) {
            if (i > pos) builder.append('\n');
            builder.append(objects[i]);
        }
        return builder.toString();
    }

    // S5a (ModifiersTable, ModuleParameterModifiersTable, ParameterDisplayMarker): the one shared copy of s, null stays null
    public static String intern(String s) {
        return s == null ? null : s.intern();
    }

    // S5a (ImportStatusTable): the last length chars of s, s itself when not longer
    public static String right(String s, int length) {
        if (s == null || s.length() <= length) return s;
        return s.substring(s.length() - length);
    }

    /** S5b (SwissRadarTimeSeriesParser): the text after the last c, null when s holds no c. */
    public static String rightFromLast(String s, char c) {
        int index = s.lastIndexOf(c);
        return index == -1 ? null : s.substring(index + 1);
    }

    // (used by region.ModifiableLocationAttributeTableConfig): the shared copy of s, of defaultValue when s is null
    public static String intern(String s, String defaultValue) {
        return intern(s == null ? defaultValue : s);
    }

    // (used by region.IdSequence): the hash of a string id (hash32), 0 for null
    public static int hash(String s) {
        return s == null ? 0 : hash32(s);
    }

    // (used by region.IdSequence): as hash(String) for a String, else the sequence's own hashCode; 0 for null
    public static int hash(CharSequence s) {
        if (s == null) return 0;
        if (s.getClass() == String.class) return hash32((String) s);
        return s.hashCode();
    }

    // (used by region.IdSequence): whether the two have the same hash; false means they differ
    public static boolean hashCodeEquals(CharSequence s1, CharSequence s2) {
        if (s1 == s2) return true;
        return hash(s1) == hash(s2);
    }

    // (used by explorer: ConfigurationManagementGui, ConfigValidator, ExportConfigRevisionAction):
    // message text with {0}, {1}.. replaced by the arguments, as java.text.MessageFormat does
    public static String format(String pattern, Object... arguments) {
        if (pattern == null) return null;
        return java.text.MessageFormat.format(pattern, arguments);
    }

    // (used by explorer: DiffMatcher, ConfigFileImportCandidate): equal text when line separators
    // (\r\n, \r, \n) are not counted as differences; null equals only null
    public static boolean textEquals(String s1, String s2) {
        if (s1 == s2) return true;
        if (s1 == null || s2 == null) return false;
        return s1.replace("\r\n", "\n").replace('\r', '\n').equals(s2.replace("\r\n", "\n").replace('\r', '\n'));
    }

    // (used by explorer: ConfigManFileOperations): index of the first whitespace character at or after
    // fromIndex, -1 when there is none
    public static int indexOfWhitespace(String s, int fromIndex) {
        for (int i = Math.max(0, fromIndex), n = s.length(); i < n; i++) {
            if (Character.isWhitespace(s.charAt(i))) return i;
        }
        return -1;
    }

    // (used by explorer: LogBrowserPanel, BulletinBoardPanel): the text with line breaks put at spaces
    // so that no line is longer than maxLineLength, where possible (a longer word stays whole);
    // existing line breaks are kept; null stays null
    public static String wordWrap(String text, int maxLineLength) {
        if (text == null) return null;
        StringBuilder result = new StringBuilder(text.length() + 16);
        String[] lines = text.split("\n", -1);
        for (int l = 0; l < lines.length; l++) {
            if (l > 0) result.append('\n');
            int lineLength = 0;
            String[] words = lines[l].split(" ", -1);
            for (int w = 0; w < words.length; w++) {
                String word = words[w];
                if (w > 0) {
                    if (lineLength + 1 + word.length() > maxLineLength && lineLength > 0) {
                        result.append('\n');
                        lineLength = 0;
                    } else {
                        result.append(' ');
                        lineLength++;
                    }
                }
                result.append(word);
                lineLength += word.length();
            }
        }
        return result.toString();
    }

    // (used by explorer: LogBrowserSimpleQuery): the string without any of the given characters
    /**
     * (used by region LocationSet dbf export): keeps the first and last characters and drops the middle
     * so at most maxLength remain; "catchmentarea" with 10 gives "catchmarea".
     */
    public static String truncateInTheCenter(String s, int maxLength) {
        if (s.length() <= maxLength) return s;
        int head = (maxLength + 1) / 2;
        return s.substring(0, head) + s.substring(s.length() - (maxLength - head));
    }

    public static String removeCharacters(String s, char[] characters) {
        if (s == null || characters == null || characters.length == 0) return s;
        StringBuilder builder = new StringBuilder(s.length());
        outer:
        for (int i = 0, n = s.length(); i < n; i++) {
            char c = s.charAt(i);
            for (char remove : characters) {
                if (c == remove) continue outer;
            }
            builder.append(c);
        }
        return builder.toString();
    }

    // (used by explorer: ShapeLabelGenerator): the number of non-overlapping occurrences of part in s
    public static int count(String s, String part) {
        if (s == null || part == null || part.isEmpty()) return 0;
        int count = 0;
        for (int i = s.indexOf(part); i != -1; i = s.indexOf(part, i + part.length())) count++;
        return count;
    }

    /**
     * To be called after the default locale changed. The number methods here take their decimal
     * separator as an argument and keep no separators of the default locale, so nothing needs
     * to be reset.
     */
    public static void resetDecimalAndGroupingSeparator() {
    }

    /**
     * The double value of s; defaultValue when s is null or not a number.
     */
    public static double tryParseDouble(String s, double defaultValue) {
        if (s == null) return defaultValue;
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * A 64 bit hash (FNV-1a) of the characters, whatever the CharSequence class; 0 for null.
     */
    public static long hash64(CharSequence s) {
        if (s == null) return 0L;
        long h = 0xcbf29ce484222325L;
        for (int i = 0, n = s.length(); i < n; i++) {
            h ^= s.charAt(i);
            h *= 0x100000001b3L;
        }
        return h;
    }

    /**
     * "forecastStartTime" gives "FORECAST_START_TIME": an underscore before every upper case
     * letter that follows a lower case letter or digit, then all upper case.
     */
    public static String fromCamelCaseToUpperCaseWithUnderScores(String s) {
        final StringBuilder sb = new StringBuilder(s.length() + 8);
        for (int i = 0; i < s.length(); i++) {
            final char c = s.charAt(i);
            if (i > 0 && Character.isUpperCase(c) && !Character.isUpperCase(s.charAt(i - 1)) && s.charAt(i - 1) != '_') sb.append('_');
            sb.append(Character.toUpperCase(c));
        }
        return sb.toString();
    }

    /**
     * The long value of s; defaultValue when s is null or not a long.
     */
    public static long parseLong(String s, long defaultValue) {
        return tryParseLong(s, defaultValue);
    }

    // (used by time series table paste): the cells of one line split at separator, empty cells kept; a
    // cell between quote chars may hold the separator, the quotes are dropped and two quotes in a
    // quoted cell give one
    public static String[] splitString(String s, char separator, char quote) {
        List<String> cells = new ArrayList<>();
        StringBuilder cell = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (quoted) {
                if (c != quote) {
                    cell.append(c);
                } else if (i + 1 < s.length() && s.charAt(i + 1) == quote) {
                    cell.append(quote);
                    i++;
                } else {
                    quoted = false;
                }
            } else if (c == quote) {
                quoted = true;
            } else if (c == separator) {
                cells.add(cell.toString());
                cell.setLength(0);
            } else {
                cell.append(c);
            }
        }
        cells.add(cell.toString());
        return Clasz.strings.newArrayFrom(cells);
    }

    public static boolean containsLowercase(String s) {
        return !s.equals(s.toUpperCase(java.util.Locale.ROOT));
    }

    public static boolean isAllUpperCase(String s) {
        return !containsLowercase(s);
    }

    /** e.g. NOT_RUNNING gives Not Running */
    public static String fromUpperCaseWithUnderScoresToCapitalizedWords(String s) {
        StringBuilder b = new StringBuilder(s.length());
        for (String word : s.split("_")) {
            if (word.isEmpty()) continue;
            if (b.length() > 0) b.append(' ');
            b.append(word.charAt(0)).append(word.substring(1).toLowerCase(java.util.Locale.ROOT));
        }
        return b.toString();
    }

    /**
     * Replaces the first max occurrences of search in text, compared ignoring case, by replacement
     * (max < 0: all).
     */
    public static String replaceIgnoreCase(String text, String search, String replacement, int max) {
        if (text == null || search == null || search.isEmpty() || max == 0) return text;
        String lower = text.toLowerCase(java.util.Locale.ROOT);
        String lowerSearch = search.toLowerCase(java.util.Locale.ROOT);
        StringBuilder b = new StringBuilder(text.length());
        int start = 0;
        int end;
        while ((end = lower.indexOf(lowerSearch, start)) != -1) {
            b.append(text, start, end).append(replacement);
            start = end + search.length();
            if (--max == 0) break;
        }
        return b.append(text.substring(start)).toString();
    }

    /**
     * ReportRatingCurveTable: replaces the first max occurrences of search in text by replacement
     * (max < 0: all), as replaceIgnoreCase with case compared.
     */
    public static String replace(String text, String search, String replacement, int max) {
        if (text == null || search == null || search.isEmpty() || max == 0) return text;
        StringBuilder b = new StringBuilder(text.length());
        int start = 0;
        int end;
        while ((end = text.indexOf(search, start)) != -1) {
            b.append(text, start, end).append(replacement);
            start = end + search.length();
            if (--max == 0) break;
        }
        return b.append(text.substring(start)).toString();
    }
}
