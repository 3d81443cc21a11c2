/*
 * Converts a list of ids to one packed string and back, and splits long id lists into chunks whose
 * packed form stays within a length limit. In packed text, '@' starts a whole id, '$' starts a
 * shared prefix, and each '#' starts an id made of that prefix plus the suffix that follows, so
 * ab1, ab2, ab3, x packs to $ab#1#2#3@x. pack writes this form, getPackedLength measures it with
 * the same walk without building it, and expand parses it back into an IdSequence. pack and
 * toSequences choose prefixes with findPrefix, which looks at up to five ids ahead, and both
 * reject ids that contain '@', '#' or '$'.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;

import nl.ixvodex.util.CharArrayUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TextUtils;

public final class IdsCompressUtils {
    private IdsCompressUtils() {
    }

    /**
     * Returns null for null, empty or malformed input, the id itself for text that does not start
     * with a special char, and an IdSequence otherwise.
     */
    public static CharSequence expand(String packedIds, boolean containsQualifierSetIds) {
        if (packedIds == null) { // Handle null input
            return null;
        }
        if (packedIds.isEmpty()) { // Handle empty input
            return null;
        }

        // Qualifier parsing happens only when the caller asks for it and some '*' occurs;
        // otherwise every decoded id stays a String and the result can be a String[].
        containsQualifierSetIds &= packedIds.indexOf('*') != -1;

        char firstChar = packedIds.charAt(0);
        if (!isSpecialChar(firstChar)) { // No special characters found
            return getId(packedIds, containsQualifierSetIds);
        }

        // Count results
        int count = 0;
        // Each '@' or '#' yields exactly one id, while '$' only sets a prefix, so for $ab#1#2#3@x
        // the count is 4.
        int n = packedIds.length();
        for (int i = 0; i < n; i++) {
            char ch = packedIds.charAt(i);
            if (ch == '@' || ch == '#') {
                count++;
            }
        }

        CharSequence[] res = containsQualifierSetIds ? new CharSequence[count] : new String[count];
        int currentPrefixLength = 0;
        char[] buffer = CharArrayUtils.EMPTY_ARRAY;
        int firstCharPos = 0;
        int j = 0;

        int n1 = packedIds.length();
        // Each segment runs from a special char up to the next special char or the end. i reaches
        // n1, one past the last char, so the final segment is closed too.
        for (int i = 1; i <= n1; i++) {
            if (i >= n1 || isSpecialChar(packedIds.charAt(i))) {
                switch (firstChar) {
                    case '$':
                        // A '$' with nothing after it is malformed, and the whole result becomes
                        // null.
                        if (firstCharPos + 1 == i) // Empty prefix
                            return null;

                        currentPrefixLength = i - firstCharPos - 1;
                        // The prefix sits at the start of buffer and each '#' writes its suffix
                        // right after it; the 10 spare chars avoid a resize for short suffixes.
                        if (buffer.length < currentPrefixLength + 10) // Increase buffer for future appends
                            buffer = new char[currentPrefixLength + 10];

                        packedIds.getChars(firstCharPos + 1, i, buffer, 0);

                        break;
                    case '@':
                        // An empty '@' segment decodes to null, matching how pack writes a null id
                        // as an empty id. Resetting the prefix makes a later '#' without a new '$'
                        // malformed.
                        res[j++] = (firstCharPos + 1 == i) ? null : getId(packedIds.substring(firstCharPos + 1, i), containsQualifierSetIds);
                        currentPrefixLength = 0;
                        break;
                    case '#':
                        // A '#' before any '$', or right after an '@', has no prefix to extend, so
                        // the result is null.
                        if (currentPrefixLength == 0) { // No prefix present ?
                            return null;
                        }

                        int postFixLength = i - firstCharPos - 1;
                        if (postFixLength == 0) { // Empty postfix
                            // An empty suffix stands for the prefix itself, so $ab##c decodes to
                            // ab and then abc.
                            res[j++] = getId(new String(buffer, 0, currentPrefixLength), containsQualifierSetIds);
                            break;
                        }

                        // Apply current prefix
                        int length = currentPrefixLength + postFixLength;
                        if (buffer.length < length) { // Increase buffer if necessary
                            buffer = CharArrayUtils.resize(buffer, length);
                        }
                        // Writing at currentPrefixLength overwrites the previous suffix but leaves
                        // the prefix in place for the next '#'.
                        packedIds.getChars(firstCharPos + 1, i, buffer, currentPrefixLength);

                        res[j++] = getId(new String(buffer, 0, length), containsQualifierSetIds);
                        break;
                    default:
                        throw new RuntimeException();
                }

                // Once the end is reached, every slot counted above must be filled.
                assert i < n1 || j == res.length;

                if (i < n1) {
                    // The special char at i opens the next segment.
                    firstChar = packedIds.charAt(i);
                    firstCharPos = i;
                }
            }
        }

        return new IdSequence(res);
    }

    private static CharSequence getId(String id, boolean containsQualifierSetIds) {
        // The id is split on '*' into the parts of a QualifierSetId.
        if (containsQualifierSetIds && id.indexOf('*') != -1) {
            return new QualifierSetId(TextUtils.split(id, '*'));
        } else {
            return id;
        }
    }

    private static boolean isSpecialChar(char ch) {
        return ch == '@' || ch == '#' || ch == '$';
    }

    public static boolean containsSpecialChar(final String id) {
        return id.indexOf('@') != -1 || id.indexOf('#') != -1 || id.indexOf('$') != -1;
    }

    /**
     * Stores ids into Id sequences.
     *
     * @return IdSequences or Strings
     */
    public static CharSequence[] toSequences(CharSequence[] ids, int maxIdLength) {
        // With all byte sizes zero and an unlimited maximum, only maxIdLength decides where chunks
        // split.
        long[] byteSizes = new long[ids.length];
        long maxByteSize = Long.MAX_VALUE;

        return toSequences(ids, byteSizes, maxIdLength, maxByteSize);
    }

    /**
     * Splits ids, in order, into consecutive chunks. Each chunk's estimated packed length stays at
     * most maxIdUtfLength, and its summed byteSizes stay at most maxByteSize. A one-id chunk is
     * returned as that id itself, and a longer chunk as an IdSequence. byteSizes needs an entry
     * for every id.
     */
    public static CharSequence[] toSequences(CharSequence[] ids, long[] byteSizes, int maxIdUtfLength, long maxByteSize) {
        if (ids == null) {
            throw new IllegalArgumentException("ids == null");
        }
        if (byteSizes == null) {
            throw new IllegalArgumentException("byteSizes == null");
        }

        if (maxIdUtfLength < 0) {
            throw new IllegalArgumentException("maxIdLength < 0");
        }
        if (maxByteSize < 0) {
            throw new IllegalArgumentException("maxByteSize < 0");
        }

        if (ids.length == 0) {
            return TextUtils.EMTPY_CHAR_SEQUENCE_ARRAY;
        }

        // Optimize for single id
        if (ids.length == 1) {
            // A lone id is stored unpacked, so it only has to be free of special chars and no
            // longer than maxIdUtfLength.
            CharSequence sequence = ids[0];
            if (sequence == null) {
                return new CharSequence[]{null};
            }
            if (sequence.getClass() == QualifierSetId.class) {
                return new CharSequence[]{sequence};
            }

            String id = (String) sequence;
            if (containsSpecialChar(id)) {
                throw new IllegalArgumentException("@, #, $ not allowed. ids[0] = " + id);
            }
            if (TextUtils.getUtfLen(id) > maxIdUtfLength) {
                throw new IllegalArgumentException("TextUtils.getUtfLen(ids[0]) > " + maxIdUtfLength + ' ' + id);
            }

            return new CharSequence[]{id};
        }

        ArrayList<CharSequence> res = new ArrayList<>(1);

        String previousId = null;
        int currentPrefixLength = 0;
        int packedStringUtfLength = 0;
        long byteSize = 0;

        int firstIdPos = 0;
        int idCount = 0;

        // Prefix matching works on the String forms, while chunks copy the original entries, so
        // QualifierSetId objects are kept.
        String[] stringIds = IdSequence.toStringArray(ids);

        // i advances only when the current id joins a chunk. When a chunk closes without it, the
        // next pass looks at the same id again with reset state.
        for (int i = 0; i < ids.length; /*i++*/) {
            String id = stringIds[i];
            if (id != null && containsSpecialChar(id)) { // prevent use of compressed id's
                throw new IllegalArgumentException("@, #, $ not allowed. ids[" + i + "] = " + id);
            }

            int idUtfLength = id == null ? 0 : TextUtils.getUtfLen(id);

            if (idUtfLength > maxIdUtfLength) {
                throw new IllegalArgumentException("TextUtils.getUtfLen(id[" + i + "]) > " + maxIdUtfLength + ' ' + id);
            }

            id = id != null ? id : "";
            int appendUtfLength; // length to append after current id to sequence
            // The fast case costs a '#' plus the suffix. A new group costs an '@' plus the id, or
            // a '$' and a '#' around the first id, with later group members charged as fast cases.
            // With a limit of 10, ids abc, abd, xyz cost 5 ($ab#c), then 2 (#d), then 4 (@xyz).
            // The last makes 11 > 10, so abc and abd close as $ab#c#d and xyz starts a new chunk.
            if (currentPrefixLength != 0 && id.regionMatches(0, previousId, 0, currentPrefixLength)) { // fast case
                appendUtfLength = 1 + TextUtils.getUtfLen(id, currentPrefixLength);
            } else { // slow case
                currentPrefixLength = findPrefix(stringIds, i);
                if (currentPrefixLength == 0) {
                    appendUtfLength = 1 + idUtfLength;
                } else {
                    appendUtfLength = 2 + idUtfLength; // + postfix length
                }
            }

            byteSize += byteSizes[i];
            // An id that alone exceeds maxByteSize still gets a chunk, because the limit applies
            // only once a chunk holds an id. On reset the current id's bytes are dropped and
            // counted again when it is looked at again.
            if ((byteSize > maxByteSize) && (idCount != 0)) {
                // new id sequence because max byte size reached
                addIdSequence(ids, firstIdPos, idCount, res);

                // add the current id in next sequence
                packedStringUtfLength = 0;
                byteSize = 0;
                previousId = null;
                currentPrefixLength = 0;
                firstIdPos = firstIdPos + idCount;
                idCount = 0;
            } else if ((packedStringUtfLength + appendUtfLength <= maxIdUtfLength)) {
                // still fits in sequence
                packedStringUtfLength += appendUtfLength;
                i++;
                idCount++;
                previousId = id;
            } else if (packedStringUtfLength + idUtfLength + 1 <= maxIdUtfLength || idCount == 0) {
                // id still fits, close the sequence including the current id
                i++;
                idCount++;
                addIdSequence(ids, firstIdPos, idCount, res);
                packedStringUtfLength = 0;
                byteSize = 0;
                previousId = null;
                currentPrefixLength = 0;
                firstIdPos = firstIdPos + idCount;
                idCount = 0;
            } else {
                // new id sequence
                addIdSequence(ids, firstIdPos, idCount, res);
                packedStringUtfLength = 0;
                byteSize = 0;
                previousId = null;
                currentPrefixLength = 0;
                firstIdPos = firstIdPos + idCount;
                idCount = 0;
            }
        }

        // Flushes the last open chunk, which is empty if the final id closed a chunk itself.
        addIdSequence(ids, firstIdPos, idCount, res);

        return res.toArray(new CharSequence[res.size()]);
    }

    private static void addIdSequence(CharSequence[] ids, int firstIdPos, int idCount, ArrayList<CharSequence> res) {
        if (idCount == 0) {
            // Nothing to add
        } else if (idCount == 1) {
            res.add(ids[firstIdPos]);
        } else {
            // The array type meets the IdSequence constructor rule: it is a String[] unless a
            // QualifierSetId lies in the range.
            boolean containsQualifierSetId = ObjectArrayUtils.isTrueForAny(ids, firstIdPos, idCount, o -> o != null && o.getClass() == QualifierSetId.class);
            CharSequence[] array = containsQualifierSetId ? new CharSequence[idCount] : new String[idCount];
            res.add(new IdSequence(ObjectArrayUtils.copyOfRange(ids, firstIdPos, idCount, array)));
        }
    }

    /**
     * @return String from IdSequence.
     */
    public static String pack(CharSequence sequence) {
        // A single String or QualifierSetId is returned as its text, without any marker char.
        if (sequence == null) {
            return null;
        }

        if (sequence.getClass() == String.class || sequence.getClass() == QualifierSetId.class) {
            String id = sequence.toString();
            if (containsSpecialChar(id)) {
                throw new IllegalArgumentException("@, #, $ not allowed. ids[0] = " + id);
            }
            return id;
        }

        String previousId = null;
        int currentPrefixLength = 0;
        StringBuilder res = new StringBuilder(10);
        String[] ids = ((IdSequence) sequence).toStringArray();
        for (int i = 0; i < ids.length; /* i++ */) {
            String id = ids[i];
            if (id != null && containsSpecialChar(id)) { // prevent use of compressed id's
                throw new IllegalArgumentException("@, #, $ not allowed. ids[" + i + "] = " + id);
            }

            id = id != null ? id : "";
            if (currentPrefixLength != 0 && id.regionMatches(0, previousId, 0, currentPrefixLength)) { // fast case
                // The id continues the current group: only a '#' and the part after the shared
                // prefix are written.
                res.append('#').append(id, currentPrefixLength, id.length());
                i++;
            } else { // slow case
                currentPrefixLength = findPrefix(ids, i);
                if (currentPrefixLength == 0) {
                    res.append('@').append(id); // no common prefix found   (1st occurrence)
                    i++;
                } else {
                    // findPrefix returns a nonzero length only when at least two ids from i share
                    // the prefix, so ids[i + 1] exists.
                    String nextId = ids[i + 1];
                    nextId = nextId != null ? nextId : "";
                    // insert 'prefix', '#', 'currentPostfix', '#', 'nextPostfix' (2nd occurrence)
                    res.append('$').append(id, 0, currentPrefixLength).append('#').append(id, currentPrefixLength, id.length()).append('#').append(nextId, currentPrefixLength, nextId.length());
                    i += 2;
                }
            }
            // Only the first currentPrefixLength chars of previousId are compared, so storing the
            // group's first id here works for every later member.
            previousId = id;
        }
        return res.toString();
    }

    /**
     * A String is replaced by its interned copy; an IdSequence interns its String entries in place
     * and returns itself.
     */
    public static CharSequence intern(CharSequence sequence) {
        if (sequence == null) {
            return null;
        }
        if (sequence.getClass() == String.class) {
            return sequence.toString().intern();
        }

        IdSequence idSequence = (IdSequence) sequence;
        idSequence.intern();
        return sequence;
    }

    public static boolean containsId(CharSequence sequence, String id) {
        if (sequence == null) return false;
        if (sequence.getClass() == String.class) {
            // id must not be null here. Comparing hashes first rejects most mismatches before the
            // full text comparison.
            return  id.hashCode() == sequence.hashCode() && TextUtils.equals(id, (String) sequence);
        }

        return ((IdSequence) sequence).contains(id);
    }

    /**
     * Follows the loop in pack step for step without building the string, so any change to the
     * format must be made in both. For example, $ab#1#2 counts as 2 + 3 + 1 + 3 - 2 = 7.
     */
    public static int getPackedLength(CharSequence sequence) {
        if (sequence == null) {
            return 0;
        }
        if (sequence.getClass() == String.class) {
            return sequence.length();
        }

        String previousId = null;
        int currentPrefixLength = 0;
        String[] ids = ((IdSequence) sequence).toStringArray();
        int res = 0;
        for (int i = 0; i < ids.length; /* i++ */) {
            String id = ids[i];
            id = id != null ? id : "";
            if (currentPrefixLength != 0 && id.regionMatches(0, previousId, 0, currentPrefixLength)) { // fast case
                res += 1 + id.length() - currentPrefixLength;
                i++;
            } else { // slow case
                currentPrefixLength = findPrefix(ids, i);
                if (currentPrefixLength == 0) {
                    res += 1 + id.length(); // no common prefix found   (1st occurrence)
                    i++;
                } else {
                    String nextId = ids[i + 1];
                    nextId = nextId != null ? nextId : "";
                    res += 2 + id.length() + 1 + nextId.length() - currentPrefixLength; // insert 'prefix', '#', 'currentPostfix', '#', 'nextPostfix' (2nd occurrence)
                    i += 2;
                }
            }
            previousId = id;
        }
        return res;
    }

    /**
     * Finds the maximum length of prefix shared by the ids starting at pos
     *
     * @return length of the common prefix or 0 if no prefix is found for multiple ids
     */
    private static int findPrefix(String[] ids, int pos) {
        // With fewer than two ids left there is nothing to share.
        int length = Math.min(ids.length - pos, 5); // at most 5 ids are inspected
        if (length <= 1) {
            return 0;
        }

        // count is the run of ids from pos that share the first char; for ab1, ab2, ab3, x it is
        // 3.
        int count = countIdsWithCommonCharAt(ids, pos, length, 0);

        if (count <= 1) {
            return 0; // no prefix
        }

        int res = 1;
        while (true) {
            // The prefix grows while the whole run still agrees at position res, and stops as soon
            // as one id drops out, so every id in the run shares it. For ab1, ab2, ab3 the run
            // stays 3 at position 1 and drops at position 2, giving 2.
            int newCount = countIdsWithCommonCharAt(ids, pos, count, res);
            if (newCount < count) {
                if (count == 2 && res == 1) {
                    return 0; // a single shared char among two ids is not used as prefix
                }
                return res;
            }
            count = newCount;
            res++;
        }
    }

    private static int countIdsWithCommonCharAt(String[] ids, int pos, int length, int charPos) {
        String firstId = ids[pos];
        if (firstId == null) {
            return 0;
        } else if (charPos >= firstId.length()) {
            return 0;
        }
        char firstChar = firstId.charAt(charPos);

        // Returns the length of the leading run, which ends at the first id that is null, too
        // short, or differs at charPos.
        for (int i = pos + 1, n = pos + length; i < n; i++) {
            String id = ids[i];
            if (id == null || charPos >= id.length() || id.charAt(charPos) != firstChar) {
                return i - pos;
            }
        }

        return length;
    }

    public static boolean isPacked(String id) {
        if (id == null) {
            throw new IllegalArgumentException("id == null");
        }
        if (id.isEmpty()) {
            throw new IllegalArgumentException("id.isEmpty()");
        }
        char ch = id.charAt(0);
        // Packed text starts with '$' or '@'. pack never writes '#' first, since the first id
        // always starts a new group.
        return ch == '$' || ch == '@';
    }

    public static boolean isPacked(CharSequence id) {
        if (id == null) return false;
        // Only a String can hold packed text, so an IdSequence or QualifierSetId is never counted
        // as packed.
        if (id.getClass() != String.class) return false;

        if (id.length() == 0) {
            throw new IllegalArgumentException("id.length() == 0");
        }
        char ch = id.charAt(0);
        return ch == '$' || ch == '@';
    }
}
