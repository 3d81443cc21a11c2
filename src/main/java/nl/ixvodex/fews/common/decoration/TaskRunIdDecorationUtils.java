package nl.ixvodex.fews.common.decoration;

import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.ReflectionUtils;
import nl.ixvodex.util.TextUtils;

/**
 * Utility class for task run Id decoration.
 */
public final class TaskRunIdDecorationUtils {
    private TaskRunIdDecorationUtils() {
    }

    // ---- TASK RUN ID DECORATION ---------------------------------------------------------------

    /**
     * Appends partition and partitionCount to a task run id.
     *
     * @param taskRunId      the task run id
     * @param partition      partition
     * @param partitionCount partition count
     * @return decorated task run id
     */
    public static String decorate(final String taskRunId, final int partition, final int partitionCount) {
        // Minus one marks an undecorated id and gives it back unchanged. For example, ("abc", 2,
        // 10) becomes "abc$002/010".
        if (partition == -1) {
            return taskRunId;
        }
        return taskRunId + '$'
                + TextUtils.padLeft(TextUtils.toString(partition), 3, '0') + '/'
                + TextUtils.padLeft(TextUtils.toString(partitionCount), 3, '0');
    }

    /**
     * Returns true if supplied task run id was decorated with partition and partition count.
     *
     * @param taskRunId the task run id
     * @return true if decorated
     */
    public static boolean isDecorated(final String taskRunId) {
        // Any '$' counts as decorated. The part after it is not checked here.
        return taskRunId.indexOf('$') != -1;
    }

    /**
     * Extracts base {@link String task run id} from a decorated task run Id.
     *
     * @param taskRunId decorated task run id
     * @return base task run id
     * @throws IllegalArgumentException when task run id was not correctly decorated
     */
    public static String getTaskRunId(final String taskRunId) {
        final int dollarIndex = taskRunId.indexOf('$');
        if (dollarIndex == -1) {
            return taskRunId;
        }
        // A leading '$' would leave an empty base id, so it is rejected.
        if (dollarIndex == 0) {
            throw new IllegalArgumentException("Invalid task run id " + taskRunId);
        }
        return taskRunId.substring(0, dollarIndex);
    }

    /**
     * Extracts partition from a decorated task run Id.
     *
     * @param taskRunId     decorated task run id
     * @param baseTaskRunId base task run id
     * @return partition
     * @throws IllegalArgumentException when task run id was not correctly decorated
     */
    public static short getPartition(final String taskRunId, final String baseTaskRunId) {
        // The base is expected to come from getTaskRunId. Equal lengths mean no decoration, and
        // minus one matches the undecorated value that decorate accepts.
        if (taskRunId.length() == baseTaskRunId.length()) {
            return -1;
        }
        final int slashIndex = taskRunId.indexOf('/', baseTaskRunId.length());
        if (slashIndex == -1) {
            throw new IllegalArgumentException("Invalid task run id " + taskRunId);
        }
        // The partition sits between the '$' and the slash. For "abc$002/010" with base "abc", it
        // starts at 4 with length 7 - 4 = 3, which parses to 2.
        final int partitionStart = baseTaskRunId.length() + 1;
        final int partitionLength = slashIndex - 1 - partitionStart + 1;
        // The MIN_VALUE default turns unparseable text into a negative value, which is then
        // rejected.
        final int partition = TextUtils.tryParseInt(taskRunId, partitionStart, partitionLength, Integer.MIN_VALUE);
        if (partition < 0) {
            throw new IllegalArgumentException("Invalid task run id " + taskRunId);
        }
        return MathUtils.toShortExact(partition);
    }

    /**
     * Extracts partition count from a decorated task run Id.
     *
     * @param taskRunId     decorated task run id
     * @param baseTaskRunId base task run id
     * @return partition count
     * @throws IllegalArgumentException when task run id was not correctly decorated
     */
    public static short getPartitionCount(final String taskRunId, final String baseTaskRunId) {
        // Zero is the count for an undecorated id.
        if (taskRunId.length() == baseTaskRunId.length()) {
            return 0;
        }
        final int slashIndex = taskRunId.indexOf('/', baseTaskRunId.length());
        if (slashIndex == -1) {
            throw new IllegalArgumentException("Invalid task run id " + taskRunId);
        }
        // The count runs from after the slash to the end. For "abc$002/010" it starts at 8 with
        // length 3, which parses to 10.
        final int partitionCountStart = slashIndex + 1;
        final int partitionCountLength = taskRunId.length() - 1 - partitionCountStart + 1;
        final int partitionCount = TextUtils.tryParseInt(taskRunId, partitionCountStart, partitionCountLength, Integer.MIN_VALUE);
        if (partitionCount < 0) {
            throw new IllegalArgumentException("Invalid task run id " + taskRunId);
        }
        return MathUtils.toShortExact(partitionCount);
    }

    // ---- ID DECORATION ------------------------------------------------------------------------

    public static String getId(final String prefix, final int mainIntId, final int subIntId) {
        // The sub id is only appended when there is a main id. For example, ("x", 12, 3) gives
        // "x12_3".
        if (mainIntId == -1) {
            return prefix;
        }
        if (subIntId == -1) {
            return prefix + mainIntId;
        }
        return prefix + mainIntId + "_" + subIntId;
    }

    public static int getMainIntId(final String id, final int digitsStart, final int digitsLength) {
        if (digitsLength == 0) {
            return -1;
        }
        // The assert relies on the caller passing a range that holds only digits.
        final int value = TextUtils.tryParseInt(id, digitsStart, digitsLength, -1);
        assert value != -1;
        return value;
    }

    public static int getSubIntId(final String id, final int mainIntStart, final int mainIntLength) {
        if (mainIntLength == 0) {
            return -1;
        }
        // No text after the main digits means there is no sub id. Otherwise the '_' is skipped.
        // For "x12_3" with start 1 and length 2, the sub id parses from index 4 with length 1.
        final int start = mainIntStart + mainIntLength;
        if (start == id.length()) {
            return -1;
        }
        final int length = id.length() - mainIntStart - mainIntLength - 1;
        final int value = TextUtils.tryParseInt(id, mainIntStart + mainIntLength + 1, length, -1);
        assert value != -1;
        return value;
    }

    public static int getMainIntIdLength(final String id, final int prefixLength) {
        if (id.length() == prefixLength) {
            return 0;
        }

        // The main digits run up to the first '_' after the prefix, or to the end.
        final int subStart = id.indexOf('_', prefixLength);
        if (subStart == -1) {
            return id.length() - prefixLength;
        }
        return subStart - prefixLength;
    }

    public static int getSubIntIdLength(final String id) {
        // latin strings are scanned directly on their backing byte array
        if (TextUtils.isLatin(id)) {
            // Both overloads must apply the same rules.
            return getSubIntIdLength((byte[]) ReflectionUtils.get(id, TextUtils.STRING_VALUE_FIELD_OFFSET));
        }

        final int subStart = id.lastIndexOf('_');
        if (subStart == -1) {
            return 0;
        }
        if (subStart == id.length() - 1) {
            return 0;
        }
        if (subStart == 0) {
            return 0;
        }
        // A sub id counts only when a digit comes right before the '_' and it has no leading zero.
        // So "x12_3" gives 1, while "x_3" and "x12_03" give 0.
        if (!TextUtils.isDigit(id.charAt(subStart - 1))) {
            return 0;
        }
        for (int i = id.length() - 1; i > subStart; i--) {
            if (!TextUtils.isDigit(id.charAt(i))) {
                return 0;
            }
        }
        final int length = id.length() - subStart - 1;
        if (length > 1 && id.charAt(subStart + 1) == '0') {
            return 0;
        }
        return length;
    }

    private static int getSubIntIdLength(final byte[] id) {
        final int subStart = ByteArrayUtils.lastIndexOf(id, 0, id.length, (byte) '_');
        if (subStart == -1) {
            return 0;
        }
        if (subStart == id.length - 1) {
            return 0;
        }
        if (subStart == 0) {
            return 0;
        }
        // The mask reads the byte as unsigned, as a Latin-1 char.
        if (!TextUtils.isDigit((char) (id[subStart - 1] & 0xff))) {
            return 0;
        }
        for (int i = id.length - 1; i > subStart; i--) {
            if (!TextUtils.isDigit((char) (id[i] & 0xff))) {
                return 0;
            }
        }
        final int length = id.length - subStart - 1;
        if (length > 1 && (char) (id[subStart + 1] & 0xff) == '0') {
            return 0;
        }
        return length;
    }

    public static int getIdPrefixLength(final String id) {
        // latin strings are scanned directly on their backing byte array
        if (TextUtils.isLatin(id)) {
            return getIdPrefixLength((byte[]) ReflectionUtils.get(id, TextUtils.STRING_VALUE_FIELD_OFFSET));
        }
        final int length = id.length();
        if (length == 0) {
            return 0;
        }
        int lastDigitStart = length;
        final int subLength = getSubIntIdLength(id);
        if (subLength != 0) {
            lastDigitStart -= subLength + 1;
        }
        // The index is never negative. A sub id needs a digit before its '_', and otherwise the id
        // is not empty.
        if (!TextUtils.isDigit(id.charAt(lastDigitStart - 1))) {
            return lastDigitStart;
        }
        // Leading zeros stay in the prefix so getId can rebuild the id. "x0012_3" gives prefix
        // "x00" with main 12, and "x00" gives prefix "x0" with main 0. An id made only of digits
        // gives 0.
        int start = lastDigitStart - 1;
        for (int i = lastDigitStart - 2; i >= 0; i--) {
            final char c = id.charAt(i);
            if (!TextUtils.isDigit(c)) {
                return start;
            }
            if (c >= '1') {
                start = i;
            }
        }
        return start;
    }

    private static int getIdPrefixLength(final byte[] id) {
        final int length = id.length;
        if (length == 0) {
            return 0;
        }
        int lastDigitStart = length;
        final int subLength = getSubIntIdLength(id);
        if (subLength != 0) {
            lastDigitStart -= subLength + 1;
        }
        if (!TextUtils.isDigit((char) (id[lastDigitStart - 1] & 0xff))) {
            return lastDigitStart;
        }
        int start = lastDigitStart - 1;
        for (int i = lastDigitStart - 2; i >= 0; i--) {
            final char c = (char) (id[i] & 0xff);
            if (!TextUtils.isDigit(c)) {
                return start;
            }
            if (c >= '1') {
                start = i;
            }
        }
        return start;
    }
}
