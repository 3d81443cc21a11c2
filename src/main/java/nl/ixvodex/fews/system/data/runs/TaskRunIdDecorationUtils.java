/*
 * Encodes an ensemble partition into a task run id and reads it back. decorate appends '$', the
 * partition, '/' and the count, each left-padded with zeros to three digits, and leaves the id
 * unchanged for partition -1. The getters split a decorated id at '$' and '/' and throw
 * IllegalArgumentException on malformed input.
 */
package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.util.TextUtils;

public final class TaskRunIdDecorationUtils {
    private TaskRunIdDecorationUtils() {
    }

    public static String decorate(String taskRunId, int ensemblePartition, int ensemblePartitionCount) {
        if (ensemblePartition == -1) return taskRunId;
        return taskRunId + '$' +
                TextUtils.padLeft(TextUtils.toString(ensemblePartition), 3, '0') + '/' +
                TextUtils.padLeft(TextUtils.toString(ensemblePartitionCount), 3, '0');
    }

    public static boolean isDecorated(String taskRunId) {
        return taskRunId.indexOf('$') != -1;
    }

    public static String getTaskRunId(String decoratedTaskRunId) {
        int pos = decoratedTaskRunId.indexOf('$');
        if (pos == -1) return decoratedTaskRunId;
        // A leading '$' would leave an empty task run id, so it is rejected.
        if (pos == 0) throw new IllegalArgumentException("Invalid task run id " + decoratedTaskRunId);
        return decoratedTaskRunId.substring(0, pos);
    }

    /**
     * taskRunId must be the prefix returned by getTaskRunId, and equal lengths mean no decoration,
     * which gives -1. For "abc$007/010" with "abc", the digits run from index 4 to 6 and parse to
     * 7.
     */
    public static int getEnsemblePartition(String decoratedTaskRunId, String taskRunId) {
        if (decoratedTaskRunId.length() == taskRunId.length()) return -1;
        int pos = decoratedTaskRunId.indexOf('/', taskRunId.length());
        if (pos == -1) throw new IllegalArgumentException("Invalid task run id " + decoratedTaskRunId);
        int startPos = taskRunId.length() + 1;
        int endPos = pos - 1;
        // A parse failure returns Integer.MIN_VALUE, and the negative check turns it into an
        // exception.
        int res = TextUtils.tryParseInt(decoratedTaskRunId, startPos, endPos - startPos + 1, Integer.MIN_VALUE);
        if (res < 0) throw new IllegalArgumentException("Invalid task run id " + decoratedTaskRunId);
        return res;
    }

    public static int getEnsemblePartitionCount(String decoratedTaskRunId, String taskRunId) {
        // An undecorated id gives 0, the unpartitioned count. For "abc$007/010", the text after
        // the '/' at index 7 parses to 10.
        if (decoratedTaskRunId.length() == taskRunId.length()) return 0;
        int pos = decoratedTaskRunId.indexOf('/', taskRunId.length());
        if (pos == -1) throw new IllegalArgumentException("Invalid task run id " + decoratedTaskRunId);
        int startPos = pos + 1;
        int endPos = decoratedTaskRunId.length() - 1;
        int res = TextUtils.tryParseInt(decoratedTaskRunId, startPos, endPos - startPos + 1, Integer.MIN_VALUE);
        if (res < 0) throw new IllegalArgumentException("Invalid task run id " + decoratedTaskRunId);
        return res;
    }

}
