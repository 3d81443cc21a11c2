/*
 * Converts between arrays of ids and a compact text form in which '@' starts a plain id, '$' sets
 * a shared prefix and '#' starts an id made of that prefix plus the suffix that follows. expand
 * parses that text into a single id or an IdSequence, and pack and getPackedLength write or
 * measure it. findPrefix decides how many leading characters a run of up to five ids shares, so
 * pack, getPackedLength and toSequences agree on the encoding. toSequences cuts a long id array
 * into chunks whose packed form fits a byte limit. In qualifier mode, ids holding '*' become
 * QualifierSetId objects.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.CharArrayUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class IdsCompressUtils {

    private static final Logger log = LogManager.getLogger();

    private IdsCompressUtils() {

    }

    public static CharSequence expand(String str, boolean qualifier) {
        if (str == null)
            return null;

        if (str.isEmpty())
            return null;

        // Qualifier handling applies only when the text holds a '*' somewhere, so text without one
        // always yields String ids.
        qualifier &= str.indexOf('*') != -1;

        char c = str.charAt(0);
        // Text that does not start with a marker is one unpacked id, returned as it is or as a
        // QualifierSetId.
        if (!isSpecialChar(c))
            return getId(str, qualifier);

        // Each '@' and '#' yields exactly one id and '$' yields none, so this count is the exact
        // array size, as the assertion in the loop checks.
        int numberIdsEstimate = 0;
        for (int i = 0, len = str.length(); i < len; i++) {
            char cc = str.charAt(i);
            if (cc == '@' || cc == '#') {
                numberIdsEstimate++;
            }
        }
        int prefixLen = 0;
        char[] prefix = Clasz.chars.emptyArray();
        CharSequence[] ids = qualifier ? Clasz.charSequences.newArray(numberIdsEstimate) : Clasz.strings.newArray(numberIdsEstimate);
        // Scans to each next marker or to the end, then handles the segment from start to i using
        // the marker c that opened it. For example, "$loc#1#2" sets prefix "loc" and yields ids
        // "loc1" and "loc2".
        for (int i = 1, start = 0, ids_length = 0, len = str.length(); i <= len; i++) {
            if (i < len && !isSpecialChar(str.charAt(i)))
                continue;
            switch (c) {
                case '@':
                    // An empty "@" segment decodes to a null id, which matches pack writing a null
                    // id as a bare "@". A plain id also ends any active prefix.
                    ids[ids_length++] = start + 1 == i ? null : getId(str.substring(start + 1, i), qualifier);
                    prefixLen = 0;
                    break;
                case '$':
                    // An empty prefix, or a '#' with no active prefix, makes the whole text
                    // invalid, and expand returns null.
                    if (start + 1 == i)
                        return null;
                    prefixLen = i - start - 1;
                    // Allocates 10 spare chars so a suffix of up to 10 chars fits after the prefix
                    // without a resize.
                    if (prefix.length < prefixLen + 10)
                        prefix = new char[prefixLen + 10];
                    str.getChars(start + 1, i, prefix, 0);
                    break;
                case '#':
                    if (prefixLen == 0)
                        return null;
                    int len2 = i - start - 1;
                    if (len2 == 0) {
                        ids[ids_length++] = getId(new String(prefix, 0, prefixLen), qualifier);
                    } else {
                        int totalLen = len2 + prefixLen;
                        if (prefix.length < totalLen)
                            prefix = CharArrayUtils.resize(prefix, totalLen);
                        // The suffix is written right after the prefix in the same buffer, so the
                        // prefix chars stay intact for the next '#'.
                        str.getChars(start + 1, i, prefix, prefixLen);
                        ids[ids_length++] = getId(new String(prefix, 0, totalLen), qualifier);
                    }
                    break;
                default:
                    throw new RuntimeException();
            }
            assert i < len || ids_length == ids.length;
            if (i < len) {
                c = str.charAt(i);
                start = i;
            }
        }
        // Text that holds only a prefix, such as "$abc", yields no ids.
        if (ids.length == 0)
            return null;
        // Adjacent equal ids are renamed with their position. prev keeps the unrenamed id, so
        // "a","a","a" becomes "a","a_1","a_2". Repeats that are not adjacent are left as they are.
        if (!qualifier) {
            CharSequence prev = ids[0];
            for (int i = 1; i < ids.length; i++) {
                CharSequence id = ids[i];
                if (ObjectUtils.equals(prev, id)) {
                    log.warn("Duplicate id {} in id sequence {} in TimeSeries table", id, str);
                    ids[i] = id + "_" + i;
                }
                prev = id;
            }
        }
        return new IdSequence(ids);
    }

    /**
     * Splits on '*' into a QualifierSetId only in qualifier mode; otherwise the string itself is
     * the id.
     */
    private static CharSequence getId(String s, boolean qualifier) {
        return qualifier && s.indexOf('*') != -1 ?
               new QualifierSetId(TextUtils.split(s, '*')) : s;
    }

    private static boolean isSpecialChar(char c) {
        return c == '@' || c == '#' || c == '$';
    }

    public static boolean containsSpecialChar(String id) {
        return id.indexOf('@') != -1 || id.indexOf('#') != -1 || id.indexOf('$') != -1;
    }

    public static CharSequence[] toSequences(CharSequence[] ids, int maxUtfLen) {
        // Splits by UTF length only, passing zero per-id lengths and no limit on their sums.
        return toSequences(ids, new int[ids.length], new int[ids.length], maxUtfLen, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    /**
     * Groups consecutive ids into chunks, each returned as a single id or an IdSequence. The
     * estimated packed UTF length of a chunk stays within maxUtfLen, and the sums of lengths1 and
     * lengths2 over it stay within maxLen1 and maxLen2. An id containing '@', '#' or '$', or one
     * longer than maxUtfLen UTF bytes, throws IllegalArgumentException.
     */
    public static CharSequence[] toSequences(CharSequence[] ids,
                                             int[] lengths1, int[] lengths2,
                                             int maxUtfLen, int maxLen1, int maxLen2) {
        Arguments.require.notNull(ids)
                .notNull(lengths1)
                .positive(maxUtfLen)
                .positive(maxLen1)
                .positive(maxLen2);

        if (ids.length == 0)
            return Clasz.charSequences.emptyArray();

        // A single id is returned unchanged after validation, and lengths1 and lengths2 are not
        // checked.
        if (ids.length == 1) {
            CharSequence id = ids[0];
            if (id == null)
                return new CharSequence[]{null};
            if (id.getClass() == QualifierSetId.class)
                return new CharSequence[]{id};
            String idStr = (String) id;
            if (containsSpecialChar(idStr))
                throw new IllegalArgumentException("@, #, $ not allowed. ids[0] = " + idStr);
            if (TextUtils.getUtfLen(idStr) > maxUtfLen)
                throw new IllegalArgumentException("TextUtils.getUtfLen(ids[0]) > " + maxUtfLen + " " + idStr);
            return new CharSequence[]{idStr};
        }

        int ids_length = 0;
        int byteCounter = 0;
        int prefixLen = 0;
        String prev = null;
        int byteCounter1 = 0;
        int byteCounter2 = 0;
        CharSequence[] seqs = new CharSequence[1];
        String[] strings = IdSequence.toStringArray(ids);
        int seqStartIndex = 0;
        int idsLength = 0;
        for (int i = 0, stringsLength = ids.length; i < stringsLength; ) {
            String id = strings[i];
            if (id != null && containsSpecialChar(id))
                throw new IllegalArgumentException("@, #, $ not allowed. ids[" + i + "] = " + id);

            int byteLen = id == null ? 0 : TextUtils.getUtfLen(id);
            if (byteLen > maxUtfLen)
                throw new IllegalArgumentException("TextUtils.getUtfLen(id[" + i + "]) > " + maxUtfLen + " " + id);
            if (id == null)
                id = "";

            int len;
            // The estimate mirrors pack. An id continuing the current prefix costs '#' plus its
            // suffix, an id starting a new prefix costs '$' and '#' plus the whole id, and any
            // other id costs '@' plus the id. For example, "ab1","ab2","ab3" cost 5, 2 and 2, the
            // 9 chars of "$ab#1#2#3".
            if (prefixLen != 0 && id.regionMatches(0, prev, 0, prefixLen)) {
                len = 1 + TextUtils.getUtfLen(id, prefixLen);
            } else {
                prefixLen = findPrefix(strings, i);
                if (prefixLen == 0) {
                    len = 1 + byteLen;
                } else {
                    len = 2 + byteLen;
                }
            }

            byteCounter1 += lengths1[i];
            byteCounter2 += lengths2[i];
            // When a sum limit is exceeded, the chunk closes before this id and the loop handles
            // the id again without advancing i, so its lengths are counted afresh in the next
            // chunk. An id that alone exceeds a limit still gets its own chunk.
            if (byteCounter1 > maxLen1 || byteCounter2 > maxLen2) {
                if (idsLength != 0) {
                    if (ids_length == seqs.length)
                        seqs = Clasz.charSequences.ensureCapacity(seqs, ids_length + 1);
                    seqs[ids_length++] = toIdSequence(ids, seqStartIndex, idsLength);
                    byteCounter = 0;
                    byteCounter1 = 0;
                    byteCounter2 = 0;
                    prev = null;
                    prefixLen = 0;
                    seqStartIndex += idsLength;
                    idsLength = 0;
                    continue;
                }
            }

            if (byteCounter + len > maxUtfLen) {
                // The id still joins the closing chunk when it fits as '@' plus the id, or when
                // the chunk is empty, so every chunk holds at least one id. Otherwise it starts
                // the next chunk.
                if (byteCounter + byteLen + 1 <= maxUtfLen || idsLength == 0) {
                    i++;
                    idsLength++;
                }
                if (ids_length == seqs.length)
                    seqs = Clasz.charSequences.ensureCapacity(seqs, ids_length + 1);
                seqs[ids_length++] = toIdSequence(ids, seqStartIndex, idsLength);
                byteCounter = 0;
                byteCounter1 = 0;
                byteCounter2 = 0;
                prev = null;
                prefixLen = 0;
                seqStartIndex += idsLength;
                idsLength = 0;
                continue;
            }
            byteCounter += len;
            i++;
            idsLength++;
            prev = id;
        }
        if (idsLength > 0) {
            if (ids_length == seqs.length)
                seqs = Clasz.charSequences.resizeArray(seqs, ids_length + 1);
            seqs[ids_length++] = toIdSequence(ids, seqStartIndex, idsLength);
        }

        // Trims the grown array to the number of chunks made.
        return Clasz.charSequences.resizeArray(seqs, ids_length);
    }

    /**
     * A single id is returned as itself. Longer runs are copied into a CharSequence array when any
     * element is a QualifierSetId, and into a String array otherwise.
     */
    private static CharSequence toIdSequence(CharSequence[] arr, int offset, int length) {
        if (length == 1) {
            return arr[offset];
        }

        CharSequence[] copy = ObjectArrayUtils.isTrueForAny(arr, offset, length, seq -> seq != null && seq.getClass() == QualifierSetId.class) ?
                Clasz.charSequences.newArray(length) :
                Clasz.strings.newArray(length);

        ObjectArrayUtils.arraycopy(arr, offset, copy, 0, length);
        return new IdSequence(copy);
    }

    /**
     * A String or QualifierSetId is written as its text. An IdSequence is encoded with the same
     * markers that expand reads, and null ids become an empty "@".
     */
    public static String pack(CharSequence seq) {
        if (seq == null) {
            return null;
        } else if (seq.getClass() == String.class || seq.getClass() == QualifierSetId.class) {
            String idStr = seq.toString();
            if (containsSpecialChar(idStr))
                throw new IllegalArgumentException("@, #, $ not allowed. ids[0] = " + idStr);
            return idStr;
        } else {
            String prev = null;
            StringBuilder sb = new StringBuilder(10);
            int prefixLen = 0;
            String[] ids = ((IdSequence) seq).toStringArray();
            for (int i = 0; i < ids.length; ) {
                String id = ids[i];
                if (id != null && containsSpecialChar(id))
                    throw new IllegalArgumentException("@, #, $ not allowed. ids[" + i + "] = " + id);
                if (id == null)
                    id = "";

                if (prefixLen != 0 && id.regionMatches(0, prev, 0, prefixLen)) {
                    sb.append('#').append(id, prefixLen, id.length());
                    i++;
                } else {
                    prefixLen = findPrefix(ids, i);
                    if (prefixLen == 0) {
                        sb.append('@').append(id);
                        i++;
                    } else {
                        // findPrefix returns a prefix only when at least the next id shares it, so
                        // ids[i + 1] exists here and both ids are written.
                        String id2 = ids[i + 1];
                        if (id2 == null)
                            id2 = "";
                        sb.append('$').append(id, 0, prefixLen)
                                .append('#').append(id, prefixLen, id.length())
                                .append('#').append(id2, prefixLen, id2.length());
                        i += 2;
                    }
                }
                // After a '$' group, prev stays the group's first id, and later ids are tested
                // against its first prefixLen chars.
                prev = id;
            }
            return sb.toString();
        }
    }

    public static CharSequence intern(CharSequence seq) {
        if (seq == null)
            return null;
        else if (seq.getClass() == String.class)
            return TextUtils.intern(seq.toString());
        else {
            ((IdSequence) seq).intern();
            return seq;
        }
    }

    public static boolean containsId(CharSequence seq, String id) {
        if (seq == null)
            return false;
        else if (seq.getClass() == String.class)
            return id.hashCode() == seq.hashCode() && TextUtils.equals(id, seq.toString());
        else
            return ((IdSequence) seq).contains(id);
    }

    /**
     * Counts chars, not UTF bytes, of the text pack would write, without building it.
     */
    public static int getPackedLength(CharSequence seq) {
        if (seq == null)
            return 0;
        else if (seq.getClass() == String.class)
            return seq.length();
        else {
            int length = 0;
            String prev = null;
            int prefixLen = 0;
            String[] ids = ((IdSequence) seq).toStringArray();
            for (int i = 0; i < ids.length; ) {
                String id = ids[i];
                if (id == null)
                    id = "";

                if (prefixLen != 0 && id.regionMatches(0, prev, 0, prefixLen)) {
                    length += 1 + id.length() - prefixLen;
                    i++;
                } else {
                    prefixLen = findPrefix(ids, i);
                    if (prefixLen == 0) {
                        length += 1 + id.length();
                        i++;
                    } else {
                        String id1 = ids[i + 1];
                        if (id1 == null)
                            id1 = "";
                        // '$' prefix '#' suffix1 '#' suffix2 comes to 3 plus both lengths minus
                        // prefixLen, the same as this sum.
                        length += 2 + id.length() + 1 + id1.length() - prefixLen;
                        i += 2;
                    }
                }
                prev = id;
            }
            return length;
        }
    }

    private static int findPrefix(String[] ids, int offset) {
        int stringLength = Math.min(ids.length - offset, 5);
        if (stringLength <= 1)
            return 0;
        int numberIds = countIdsWithCommonCharAt(ids, offset, stringLength, 0);
        if (numberIds <= 1)
            return 0;
        for (int charIndex = 1; ; charIndex++) {
            int newNumber = countIdsWithCommonCharAt(ids, offset, numberIds, charIndex);
            if (newNumber < numberIds) {
                if (numberIds == 2 && charIndex == 1)
                    return 0;
                return charIndex;
            }
            numberIds = newNumber;
        }
    }

    /**
     * Returns how many ids from utfStart, within numberIds, carry the first id's char at
     * charIndex, stopping at the first that does not. It returns 0 when the first id is null or
     * too short, which also ends the loop in findPrefix.
     */
    private static int countIdsWithCommonCharAt(String[] ids, int utfStart, int numberIds, int charIndex) {
        String first = ids[utfStart];
        if (first == null)
            return 0;
        if (charIndex >= first.length())
            return 0;
        char c = first.charAt(charIndex);
        for (int i = utfStart + 1, end = utfStart + numberIds; i < end; i++) {
            String str = ids[i];
            if (str == null || charIndex >= str.length() || str.charAt(charIndex) != c)
                return i - utfStart;
        }
        return numberIds;
    }

    /**
     * Packed text starts with '$' or '@', never '#', since a '#' needs a prefix set before it.
     */
    public static boolean isPacked(String id) {
        Arguments.require.notNullAndNotEmpty(id);
        char c = id.charAt(0);
        return c == '$' || c == '@';
    }

    /**
     * Only a String can be packed text, so any other type gives false, and an empty String throws.
     */
    public static boolean isPacked(CharSequence seq) {
        if (seq == null)
            return false;
        else if (seq.getClass() == String.class) {
            int len = seq.length();
            if (len == 0)
                throw new IllegalArgumentException("id.length() == 0");
            char c = seq.charAt(0);
            return c == '$' || c == '@';
        } else
            return false;
    }

}
