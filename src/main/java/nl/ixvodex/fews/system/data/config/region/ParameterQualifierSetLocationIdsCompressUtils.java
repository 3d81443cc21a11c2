/*
 * Packs lists of location ids into fewer, shorter strings and expands them again. `pack` groups
 * consecutive ids that share a prefix into "$prefix#suffix#suffix" runs and writes other ids as
 * "@id". It starts a new output string whenever the next piece would break the UTF length limit or
 * the summed byte size limit. `expand` reverses one packed string, and `isPacked` tells packed
 * strings from plain ids. The ids themselves must not contain any of the three marker characters.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;

import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TextUtils;

public class ParameterQualifierSetLocationIdsCompressUtils {

    private ParameterQualifierSetLocationIdsCompressUtils() {}

    /**
     * Decodes a packed output locationId string.
     * Packed string is preceded by a character which tells whether the string contains multiple identifiers:
     * case '@': single ID follows
     * case '$': common prefix follow
     * case '#': common short identifier may follow
     *
     * Example: "$abc#1#2#3#aa" is expanded to: "abc1","abc2","abc3","abcaa"
     *
     * @param packedIds multiple raw identifiers
     * @return array of unpacked identifiers, null if packedIds could not be parsed correctly
     */
    public static String[] expand(final String packedIds){
        // An empty input expands to no ids.
        if (packedIds.length() == 0) return StringArrayUtils.EMPTY_ARRAY;
        char firstChar = packedIds.charAt(0);
        // A string that does not start with a marker is a single plain id and is returned
        // unchanged.
        if (!isSpecialChar(firstChar)) return new String[] {packedIds};

        int count = 0;

        // Each '@' and each '#' produces exactly one output id, while '$' only sets a prefix. For
        // example, "$abc#1#2#3#aa" has four '#' and yields four ids.
        for (int i = 0, n = packedIds.length(); i < n; i++) {
            final char ch = packedIds.charAt(i);
            if (ch == '@' || ch == '#') count++;
        }

        final String[] res = new String[count];
        String currentPrefix = null;
        int firstCharPos = 0;
        int j = 0;

        // The loop runs to `i == n` so that the last segment is processed when the end of the
        // string is reached.
        for (int i = 1, n = packedIds.length(); i <= n; i++) {
            if (i >= n || isSpecialChar(packedIds.charAt(i))) {
                // The text between the current marker and the next one; an empty segment is
                // represented as null.
                final String segment = firstCharPos + 1 == i ? null : packedIds.substring(firstCharPos + 1, i);
                switch (firstChar) {
                    case '@':
                        res[j++] = segment;
                        // '@' ends any prefix run, so in "$a#1@b#2" the final "#2" has no prefix
                        // and the whole parse returns null.
                        currentPrefix = null;
                        break;
                    case '$':
                        // A '$' followed by nothing is unparseable and yields null instead of an
                        // array.
                        if (segment == null) return null;
                        currentPrefix = segment;
                        break;
                    case '#':
                        if (currentPrefix == null) return null;
                        // A bare '#' with an empty suffix yields the prefix itself as an id.
                        res[j++] = segment == null ? currentPrefix : currentPrefix + segment;
                        break;
                    default:
                        // Not reached: the first character was checked to be a marker, and later
                        // values come only from marker positions.
                        throw new RuntimeException();
                }
                // When the end is reached, every counted slot must have been filled.
                assert i < n || j == res.length;
                if (i < n) {
                    firstChar = packedIds.charAt(i);
                    firstCharPos = i;
                }
            }
        }
        return res;
    }
	
    private static boolean isSpecialChar(final char ch) {
	    return ch == '@' || ch == '#' || ch == '$';	
    }
	
    public static boolean containsSpecialChar(final String id) {
    	return id.indexOf('@') != -1 || id.indexOf('#') != -1 || id.indexOf('$') != -1;
    }

    /**
     * Packs locationIds into output locationIds, each no longer than maxIdLength in UTF length.
     * Ids sharing a common prefix are written as "$prefix#suffix#suffix", other ids as "@id".
     * A group that contains a single id is returned as the plain id.
     */
    public static String[] pack(final String[] ids, final int maxIdLength) {
        // Uses zero byte sizes and an unlimited byte budget, so only the UTF length limit splits
        // the output.
        return pack(ids, new long[ids.length], maxIdLength, Long.MAX_VALUE);
    }

    public static String[] pack(
        final String[] ids,
        final long[] byteSizes,
        final int maxIdUtfLength,
        final long maxByteSize) {

        if (ids == null) {throw new IllegalArgumentException("ids == null"); }
        if (byteSizes == null) {throw new IllegalArgumentException("byteSizes == null"); }
        if (maxIdUtfLength < 0) {throw new IllegalArgumentException("maxIdLength < 0"); }
        if (maxByteSize < 0) {throw new IllegalArgumentException("maxByteSize < 0"); }
        // No ids produce no strings; a single id is only validated and returned as is, with no
        // markers.
        if (ids.length == 0) return StringArrayUtils.EMPTY_ARRAY;
        if (ids.length == 1) {
            String id = ids[0];
            if (id == null) id = "";
            if (containsSpecialChar(id)) throw new IllegalArgumentException("@, #, $ not allowed. ids[0] = " + id);
            if (TextUtils.getUtfLen(id) > maxIdUtfLength) throw new IllegalArgumentException("TextUtils.getUtfLen(ids[0]) > " + maxIdUtfLength + ' ' + id);
            if (byteSizes[0] > maxByteSize) throw new IllegalArgumentException("byteSize[0].length() > " + maxByteSize + ' ' + id);
            return new String[] {id};
        }
        final ArrayList<String> res = new ArrayList<String>();
        String currentPrefix = null; // Current common prefix
        final StringBuilder packedString = new StringBuilder(ids.length);
        int packedStringUtfLength = 0;
        long byteSize = 0;
        String firstId = null;
        int idCount = 0;

        // The index is advanced inside the body, by one or two for an accepted piece, or not at
        // all when the group is flushed and the id is retried in a fresh group.
        for (int i = 0; i < ids.length;) {
            String id = ids[i];
            if (id == null) id = "";
            final int idUtfLength = TextUtils.getUtfLen(id);

            if (containsSpecialChar(id)) throw new IllegalArgumentException("@, #, $ not allowed. ids[" + i + "] = " + id);
            // Each id must fit together with its one-character marker, because in the worst case
            // it is written as "@id".
            if (TextUtils.getUtfLen(id) + 1 > maxIdUtfLength) throw new IllegalArgumentException("TextUtils.getUtfLen(id[" + i + "]) > " + maxIdUtfLength + ' ' + id);
            if (byteSizes[i] > maxByteSize) throw new IllegalArgumentException("byteSizes[" + i + "] > " + maxByteSize + ' ' + id);
            if (firstId == null) firstId = id;

            final String append;
            final int inc;
            // The id continues the current prefix run, so only '#' and its suffix are added.
            if (currentPrefix != null && id.startsWith(currentPrefix)) {
                append = '#' + id.substring(currentPrefix.length());
                inc = 1;
            } else {
                // `findPrefix` looks ahead at this id and up to two following ids; a null result
                // means the id is written with '@'.
                currentPrefix = findPrefix(ids, i);
                if (currentPrefix == null) {
                    append = '@' + id;
                    inc = 1;
                } else {
                    if (i == ids.length - 1) {
                        append = '$' + currentPrefix + '#' + id.substring(currentPrefix.length());
                        inc = 1;
                    } else {
                        String nextId = ids[i + 1];
                        if (nextId == null) nextId = "";
                        // A new '$' run takes this id and the next one together. For ids "loc_1",
                        // "loc_2", "loc_3" with prefix "loc_", this step appends "$loc_#1#2" and
                        // advances by two; "loc_3" then adds "#3".
                        append = '$' + currentPrefix + '#' + id.substring(currentPrefix.length()) + '#' + nextId.substring(currentPrefix.length());
                        inc = 2;
                    }
                }
            }

            byteSize += byteSizes[i];
            // When two ids are taken at once, both byte sizes must fit under the budget.
            final long appendByteSize = inc == 2 ? byteSize + byteSizes[i + 1] : byteSize;
            if (byteSize <= maxByteSize) {
                final int appendUtfLength = TextUtils.getUtfLen(append);
                // The piece is appended only if both the byte budget and the UTF length limit
                // still hold afterwards.
                if (appendByteSize <= maxByteSize && packedStringUtfLength + appendUtfLength <= maxIdUtfLength) {
                    packedString.append(append);
                    packedStringUtfLength += appendUtfLength;
                    byteSize = appendByteSize;
                    i += inc;
                    idCount += inc;
                    continue;
                } else if (packedStringUtfLength + idUtfLength + 1 <= maxIdUtfLength) {
                    packedString.append('@' + id);
                    packedStringUtfLength += 1 + idUtfLength;
                    i++;
                    idCount++;
                }
            }

            assert packedString.length() > 0;
            // A group holding just one id is emitted as the plain id without markers, so `expand`
            // returns it as a single id.
            if (idCount == 1) res.add(firstId);
            else res.add(packedString.toString());

            packedString.setLength(0);
            packedStringUtfLength = 0;
            byteSize = 0;
            currentPrefix = null;
            firstId = null;
            idCount = 0;
        }
        // Flushes the last open group once all ids are consumed.
        if (idCount == 1) res.add(firstId);
        else if (idCount > 1) res.add(packedString.toString());

        return res.toArray(new String[res.size()]);
    }

    private static String findPrefix(String[] ids, int pos) {
        String res = findCommon(ids, pos);
        if (res == null) return null;
        res = reducePrefix(res);
        // Prefixes of one character or none are not worth a '$' run.
        if (res.length() <= 1) return null;
        return res;
    }

    private static String reducePrefix(String prefix) {
        // Looks only at the last three characters for '_', '-' or '.' and cuts just after the last
        // one found. For example, "loc_ab" becomes "loc_", while "loc_abc" is kept whole.
        final int firstPos = prefix.length() < 3 ? 0 : prefix.length() - 3;
        for (int i = prefix.length() - 1; i >= firstPos; i--) {
            final char ch = prefix.charAt(i);
            if (ch == '_' || ch == '-' || ch == '.') return prefix.substring(0, i + 1);
        }

        return prefix;
    }

    private static String findCommon(final String[] ids, final int pos) {
        if (ids.length == 0) return null;
        if (pos == ids.length - 1) return null;

        // The window covers the id at `pos` and up to two following ids, fewer near the end of the
        // array.
        final int endPos = pos + 2 < ids.length ? pos + 2 : ids.length - 1;

        int minLength = Integer.MAX_VALUE;
        for (int i = pos; i <= endPos; i++) {
            final String id = ids[i];
            if (id == null) return null;
            final int length = id.length();
            if (length == 0) return null;
            if (length < minLength) minLength = length;
        }

        for (int i = 0; i < minLength; i++) {
            final char firstChar = ids[pos].charAt(i);
            for (int j = pos + 1; j <= endPos; j++) {
                if (ids[j].charAt(i) != firstChar) {
                    // If the ids differ already in their first character there is no common
                    // prefix.
                    if (i == 0) return null;
                    return ids[pos].substring(0, i);
                }
            }
        }

        return ids[pos].substring(0, minLength);
    }

    /**
     * A group packed into a single id is returned as plain text, so only strings starting with '$'
     * or '@' count as packed.
     */
    public static boolean isPacked(final String id) {
        if (id == null) {throw new IllegalArgumentException("id == null"); }
        if (id.length() == 0) {throw new IllegalArgumentException("id.length() == 0"); }
        final char ch = id.charAt(0);
        return ch == '$' || ch == '@';
    }
}
