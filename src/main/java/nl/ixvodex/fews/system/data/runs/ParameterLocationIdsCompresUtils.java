/*
 * Turns a list of ids into as few strings as possible under a length limit and an optional
 * byte-size budget, and turns such strings back into id lists. pack walks the ids in order and
 * builds one group string at a time. A prefix is chosen from the current id and up to two
 * following ids, ids that continue it become short suffix entries, and a group is closed when the
 * next entry would break either limit. A one-id group is emitted as the bare id, which expand and
 * isPacked recognise because it does not start with '@' or '$'.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.ArrayList;

import nl.ixvodex.util.TextUtils;

/**
 * Packs several ids into compact strings, using '@' for a plain id, '$' for a shared prefix
 * and '#' for an id continuing that prefix, and expands such strings back to the original ids.
 */
public class ParameterLocationIdsCompresUtils {

    private ParameterLocationIdsCompresUtils() {
    }

    public static String[] expand(String packedIds) {
        // An empty string means no ids, and a string not starting with a special char is a single
        // id stored as is.
        if (packedIds.length() == 0) {
            return TextUtils.EMPTY_STRING_ARRAY;
        }

        char firstChar = packedIds.charAt(0);
        if (!isSpecialChar(firstChar)) {
            return new String[]{packedIds};
        }

        // Each '@' and '#' yields exactly one id while '$' yields none, so this count sizes the
        // result.
        int count = 0;
        for (int i = 0, n = packedIds.length(); i < n; i++) {
            char ch = packedIds.charAt(i);
            if (ch == '@' || ch == '#') {
                count++;
            }
        }

        String[] res = new String[count];
        String currentPrefix = null;
        int firstCharPos = 0;
        int j = 0;
        // The loop runs up to i == n inclusive so the segment ending at the end of the string is
        // handled too. Each stop closes the segment begun at firstCharPos. For example,
        // "$ab_#1#2@xyz" sets prefix ab_, then gives ab_1, ab_2 and xyz.
        for (int i = 1, n = packedIds.length(); i <= n; i++) {
            if (i < n && !isSpecialChar(packedIds.charAt(i))) {
                continue;
            }

            String segment = packedIds.substring(firstCharPos + 1, i);
            switch (firstChar) {
                case '@':
                    // Malformed input, such as an empty '@' or '$' segment or a '#' before any
                    // '$', makes the method return null rather than throw.
                    if (segment.length() == 0)
                        return null;
                    res[j++] = segment;
                    // A plain id ends the prefix run, so a later '#' needs a fresh '$'.
                    currentPrefix = null;
                    break;

                case '#':
                    if (currentPrefix == null)
                        return null;
                    // An empty segment is allowed here and yields the prefix itself as an id.
                    res[j++] = currentPrefix + segment;
                    break;

                case '$':
                    if (segment.length() == 0)
                        return null;
                    currentPrefix = segment;
                    break;

                default:
                    throw new RuntimeException();
            }

            assert i < n || j == res.length;

            if (i < n) {
                firstChar = packedIds.charAt(i);
                firstCharPos = i;
            }
        }

        return res;
    }

    private static boolean isSpecialChar(char ch) {
        return ch == '@' || ch == '#' || ch == '$';
    }

    private static boolean containsSpecialChar(String id) {
        return id.indexOf('@') != -1 || id.indexOf('#') != -1 || id.indexOf('$') != -1;
    }

    public static String[] pack(final String[] ids, final int maxIdLength) {
        // all ids have byte size zero and the byte size is not limited
        final long[] byteSizes = new long[ids.length];
        final long maxByteSize = Long.MAX_VALUE;
        return pack(ids, byteSizes, maxIdLength, maxByteSize);
    }

    /**
     * packs the provided ids array
     * <p/>
     * ids.length must be equal to byteSize.length
     */
    public static String[] pack(final String[] ids, final long[] byteSizes, final int maxIdUtfLength, final long maxByteSize) {

        if (ids == null)
            throw new IllegalArgumentException("ids == null");

        if (byteSizes == null)
            throw new IllegalArgumentException("byteSizes == null");

        if (maxIdUtfLength < 0)
            throw new IllegalArgumentException("maxIdLength < 0");

        if (maxByteSize < 0)
            throw new IllegalArgumentException("maxByteSize < 0");

        if (ids.length == 0) {
            return TextUtils.EMPTY_STRING_ARRAY;
        }

        // With one id there is nothing to share, so it is validated and returned as is. Here the
        // limit applies to the id alone, without the extra char a leading marker would need.
        if (ids.length == 1) {
            final String id = ids[0];
            if (id == null)
                throw new IllegalArgumentException("ids[0] == null");
            if (containsSpecialChar(id))
                throw new IllegalArgumentException("@, #, $ not allowed. ids[0] = " + id);
            if (TextUtils.getUtfLen(id) > maxIdUtfLength)
                throw new IllegalArgumentException("TextUtils.getUtfLen(ids[0]) > " + maxIdUtfLength + " " + id);
            if (byteSizes[0] > maxByteSize)
                throw new IllegalArgumentException("byteSize[0].length() > " + maxByteSize + " " + id);
            return new String[]{id};
        }

        // The group being built is held in packedString, its measured length, the summed byte size
        // of its ids, the active '$' prefix, and the first id and id count, which let a one-id
        // group be emitted as the bare id.
        final ArrayList res = new ArrayList();
        String currentPrefix = null;
        StringBuffer packedString = new StringBuffer();
        int packedStringUtfLength = 0;
        long byteSize = 0;
        String firstId = null; // used by len == 1 case
        int idCount = 0; // used by len == 1 case

        for (int i = 0; i < ids.length; ) {

            final String id = ids[i];
            final int idUtfLength = TextUtils.getUtfLen(id);

            if (id == null)
                throw new IllegalArgumentException("ids[" + i + "] == null");
            if (containsSpecialChar(id))
                throw new IllegalArgumentException("@, #, $ not allowed. ids[" + i + "] = " + id);
            // Each id must fit together with one leading marker char, so a fresh group can always
            // take it as '@id'.
            if (TextUtils.getUtfLen(id) + (1) /*leading special char*/ > maxIdUtfLength)
                throw new IllegalArgumentException("TextUtils.getUtfLen(id[" + i + "]) > " + maxIdUtfLength + " " + id);
            if (byteSizes[i] > maxByteSize)
                throw new IllegalArgumentException("byteSize[" + i + "] > " + maxByteSize + " " + id);

            if (firstId == null) {
                firstId = id;
            }

            final String append;
            final int inc;
            if (currentPrefix != null && id.startsWith(currentPrefix)) {
                inc = 1;
                append = '#' + ids[i].substring(currentPrefix.length());
            } else {
                currentPrefix = findPrefix(ids, i);

                if (currentPrefix == null) {
                    inc = 1;
                    append = '@' + ids[i];
                } else if (i == ids.length - 1 || byteSizes[i + 1] > maxByteSize - byteSize - byteSizes[i]) {
                    inc = 1;
                    append = '$' + currentPrefix + '#' + ids[i].substring(currentPrefix.length());
                } else {
                    inc = 2;
                    append = '$' + currentPrefix + '#' + ids[i].substring(currentPrefix.length()) + '#' + ids[i + 1].substring(currentPrefix.length());
                }
            }

            // ensure byteSize is not too big
            byteSize += byteSizes[i];
            if (inc == 2)
                byteSize += byteSizes[i + 1];
            // When the group is over the byte budget, it is closed without this entry and i is not
            // advanced, so the same id starts the next group.
            if (byteSize > maxByteSize) {

                assert packedString.length() > 0;
                if (idCount == 1) {
                    res.add(firstId);
                } else {
                    res.add(packedString.toString());
                }
                packedString.setLength(0);
                packedStringUtfLength = 0;
                byteSize = 0;
                currentPrefix = null;
                firstId = null;
                idCount = 0;

                continue;
            }

            final int appendUtfLength = TextUtils.getUtfLen(append);
            // For example, with maxIdUtfLength 100 and ids loc_A, loc_B, loc_C, the first step
            // appends $loc_#A#B and the second appends #C, giving the single string $loc_#A#B#C.
            if (packedStringUtfLength + appendUtfLength <= maxIdUtfLength) {
                packedString.append(append);
                packedStringUtfLength += appendUtfLength;
                i += inc;
                idCount += inc;

                continue;
            }

            // append plain id, then close the current packed string
            if (packedStringUtfLength + idUtfLength + (1) /*prefix*/ <= maxIdUtfLength) {
                packedString.append('@' + ids[i]);
                packedStringUtfLength += 1 + idUtfLength;
                i++;
                idCount += 1;
            }

            assert packedString.length() > 0;
            if (idCount == 1) {
                res.add(firstId);
            } else {
                res.add(packedString.toString());
            }
            packedString.setLength(0);
            packedStringUtfLength = 0;
            byteSize = 0;
            currentPrefix = null;
            firstId = null;
            idCount = 0;
        }

        // discharge packing tail
        if (idCount == 1) {
            res.add(firstId);
        } else if (idCount > 1) {
            res.add(packedString.toString());
        }

        return (String[]) res.toArray(new String[res.size()]);
    }

    private static String findPrefix(final String[] ids, int pos) {
        String res = findCommon(ids, pos);
        if (res == null) {
            return null;
        }

        res = reducePrefix(res);
        // A prefix of one char or less counts as no prefix, so the id is then written as '@id'.
        if (res.length() <= 1) {
            return null;
        }

        return res;
    }

    /**
     * Will build a prefix
     */
    private static String reducePrefix(String prefix) {
        // Cuts the prefix just after the last '_', '-' or '.' among its final three chars, and
        // keeps it whole when there is none. For example, ab_cd checks d, c, _ and becomes ab_,
        // while abcde stays abcde.
        final int firstPos = prefix.length() < 3 ? 0 : prefix.length() - 3;
        for (int i = prefix.length() - 1; i >= firstPos; i--) {
            char ch = prefix.charAt(i);
            if (ch == '_' || ch == '-' || ch == '.') {
                return prefix.substring(0, i + 1);
            }
        }

        return prefix;
    }

    /**
     * Compares ids[pos] with the next id and, if present, the one after, and returns their longest
     * common leading run. It returns null when pos is the last index or the first chars differ,
     * and returns the shortest length of ids[pos] when all agree that far.
     */
    private static String findCommon(String[] ids, int pos) {
        if (ids.length == 0) {
            return null;
        }

        if (pos == ids.length - 1) {
            return null;
        }

        int endPos = pos + 2 < ids.length ? pos + 2 : ids.length - 1;
        int minLength = ids[pos].length();
        for (int i = pos + 1; i <= endPos; i++) {
            int length = ids[i].length();
            if (length < minLength) {
                minLength = length;
            }
        }

        for (int i = 0; i < minLength; i++) {
            char firstChar = ids[pos].charAt(i);
            for (int j = pos + 1; j <= endPos; j++) {
                if (ids[j].charAt(i) == firstChar) {
                    continue;
                }

                if (i == 0) {
                    return null;
                }

                return ids[pos].substring(0, i);
            }
        }
        return ids[pos].substring(0, minLength);
    }

    public static boolean isPacked(String locationId) {
        if (locationId == null)
            throw new IllegalArgumentException("locationId == null");
        if (locationId.length() == 0)
            throw new IllegalArgumentException("locationId.length() == 0");

        char ch = locationId.charAt(0);

        // Only '$' and '@' are checked because pack starts every multi-id group with one of them
        // and never with '#'.
        return ch == '$' || ch == '@';
    }

}
