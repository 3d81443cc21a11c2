/*
 * Compresses sorted ensemble member ids of the form ensemble$index into range ids such as
 * ensemble$1-3, and expands them back. pack joins runs of consecutive indexes while their summed
 * byte sizes stay under a limit. expand turns one range id back into single member ids. isPacked
 * tells the two forms apart by a '-' after the last '$'.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.ArrayList;

import nl.ixvodex.util.TextUtils;

public class EnembleMemberIdCompressUtils {
    private EnembleMemberIdCompressUtils() {
    }

    /**
     * @param ids sorted ids
     */
    public static String[] pack(String[] ids, long[] byteSizes, long maxByteSize) {
        if (ids == null) {
            throw new IllegalArgumentException("ids == null");
        }
        if (byteSizes == null) {
            throw new IllegalArgumentException("byteSizes == null");
        }
        if (maxByteSize < 0) {
            throw new IllegalArgumentException("maxByteSize < 0");
        }

        if (ids.length == 0) {
            return TextUtils.EMPTY_STRING_ARRAY;
        }
        if (ids.length == 1) {
            String id = ids[0];
            if (id == null) {
                throw new IllegalArgumentException("ids[0] == null");
            }
            if (byteSizes[0] > maxByteSize) {
                throw new IllegalArgumentException("byteSize[0].length() > " + maxByteSize + " " + id);
            }
        }

        // The ensemble part comes from the first id only and is reused for every output id; each
        // index is the number after the last '$'.
        String ensembleId = TextUtils.leftFrom(ids[0], '$');
        ArrayList res = new ArrayList();
        // After the addition below, byteSize holds the open range plus the next member, so a range
        // closes before taking a member that would reach maxByteSize.
        long byteSize = byteSizes[0];
        int firstIndex = Integer.parseInt(TextUtils.rightFromLast(ids[0], '$'));
        int nextIndex = firstIndex;
        for (int i = 0; i < ids.length; i++) {
            final int index = nextIndex;
            nextIndex = i == ids.length - 1 ? -1 : Integer.parseInt(TextUtils.rightFromLast(ids[i + 1], '$'));

            if (i < ids.length - 1) {
                byteSize += byteSizes[i + 1];
            }
            // Close the open range when the next index is not consecutive or the size limit is
            // reached; on the last id nextIndex is -1, so the final range is always closed.
            // Example: ens$1, ens$2, ens$3 and ens$5, each of size 10, with a limit of 100 give
            // ens$1-3 and ens$5.
            if (index + 1 != nextIndex || byteSize >= maxByteSize) {
                String newId = firstIndex == index ? ensembleId + '$' + firstIndex :
                        ensembleId + '$'
                        + firstIndex + '-' + index;
                res.add(newId);
                firstIndex = nextIndex;
                // The new range starts with the next member's size alone.
                byteSize = i < ids.length - 1 ? byteSizes[i + 1] : 0;
            }
        }

        return (String[]) res.toArray(new String[res.size()]);
    }

    public static String[] expand(String packedIds) {
        // test for not packed ids
        int pos = packedIds.lastIndexOf('$');
        if (pos == -1) {
            throw new IllegalArgumentException("packedIds.lastIndexOf('$') == -1");
        }
        if (pos == packedIds.length() - 1) {
            throw new IllegalArgumentException("packedIds.lastIndexOf('$') ==id.length - 1");
        }
        // A '-' after the last '$' marks a range; without one the id is returned as the only
        // element.
        int minPos = packedIds.indexOf('-', pos + 1);
        if (minPos == -1) { // presumeably not packed
            return new String[]{packedIds};
        }

        String ensembleId = packedIds.substring(0, pos);
        int firstIndex = Integer.parseInt(packedIds.substring(pos + 1, minPos));
        // For ens$2-4 the ensemble is ens, first is 2, last is 4 and size is 3, giving ens$2,
        // ens$3 and ens$4.
        int lastIndex = Integer.parseInt(packedIds.substring(minPos + 1));

        int size = lastIndex - firstIndex + 1;
        String[] res = new String[size];

        for (int i = 0; i < size; i++) {
            int index = firstIndex + i;
            res[i] = ensembleId + '$' + index;
        }

        return res;

    }

    /**
     * Tests whether the id is a packed range like 'test1$5-6' rather than a single member like 'test1$5'.
     */
    public static boolean isPacked(String id) {
        if (id == null) {
            throw new IllegalArgumentException("id == null");
        }
        if (id.length() == 0) {
            throw new IllegalArgumentException("id.length() == 0");
        }

        int pos = id.lastIndexOf('$');
        if (pos == -1) {
            throw new IllegalArgumentException("id.lastIndexOf('$') == -1");
        }
        if (pos == id.length() - 1) {
            throw new IllegalArgumentException("id.lastIndexOf('$') ==id.length - 1");
        }
        // Only the text after the last '$' is searched, so a '-' inside the ensemble part does not
        // count.
        return id.indexOf('-', pos + 1) != -1;
    }


}
