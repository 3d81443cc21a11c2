/*
 * Builds and parses decorated module instance ids with the form id, then optionally $ensembleId,
 * then optionally $ followed by a zero-padded partition/partitionCount. A missing ensemble leaves
 * an empty field, as in "$$". The parse methods take the group id and ensemble id found by earlier
 * calls, so getModuleInstanceOrPrefixedGroupId comes first, then getEnsembleId, then the partition
 * methods.
 */
package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.TextUtils;

public final class ModuleInstanceIdDecorationUtils {

	private ModuleInstanceIdDecorationUtils() {}

	/**
	 * Decorates moduleInstanceId with ensembleId and partition.
	 *
	 * @param moduleInstanceId normal undecorated moduleInstanceId
	 * @param ensembleId normal ensembleId (don't use "main")
	 * @param partition zero based partition number, if -1 then no partition is defined
	 * @param partitionCount partition count
	 *
	 * @return decorated id
	 */
	public static String decorate(
			final String moduleInstanceId,
			final String ensembleId,
			final int partition,
			final int partitionCount) {

		// Example: ("mi", "ens", 2, 10) gives "mi$ens$002/010". If the result is longer than 64
		// characters, it is rebuilt without the partition part and the ensemble is kept.
		final String decorated = privateDecorate(moduleInstanceId, ensembleId, partition, partitionCount);
		if (decorated == null)
			return null;

		if (decorated.length() <= 64)
			return decorated;

		return privateDecorate(moduleInstanceId, ensembleId, -1, 0);
	}

	private static String privateDecorate(
			final String moduleInstanceId,
			final String ensembleId,
			final int partition,
			final int partitionCount) {

		// "main" is refused as an ensemble id.
		Arguments.require.notEquals("main", ensembleId);

		if (ensembleId == null && partition == -1) {
			return moduleInstanceId;
		} else if (partition == -1) {
			return moduleInstanceId + '$' + ensembleId;
		} else if (ensembleId == null) {
			return moduleInstanceId + "$$" +
					TextUtils.padLeft(TextUtils.toString(partition),3, '0') + '/' +
					TextUtils.padLeft(TextUtils.toString(partitionCount),3, '0');
		} else {
			return moduleInstanceId + '$' + ensembleId + '$' +
					TextUtils.padLeft(TextUtils.toString(partition),3, '0') + '/' +
					TextUtils.padLeft(TextUtils.toString(partitionCount),3, '0');
		}
	}

	//eg. getModuleInstanceOrPrefixedGroupId("") ->""
	//	getModuleInstanceOrPrefixedGroupId("a") ->"a"
	//	getModuleInstanceOrPrefixedGroupId("a$") ->"a"
	//	getModuleInstanceOrPrefixedGroupId("a$$") ->"a"
	//	getModuleInstanceOrPrefixedGroupId("a$test") ->"a"
	public static String getModuleInstanceOrPrefixedGroupId(final String moduleInstanceId) {
		// A '$' in first position means the group part is empty, which is rejected as invalid.
		final int indexOf = moduleInstanceId.indexOf('$');
		if (indexOf == -1)
			return moduleInstanceId;
		if (indexOf == 0)
			throw new IllegalArgumentException("Invalid moduleInstanceId " + moduleInstanceId);

		return moduleInstanceId.substring(0, indexOf);
	}

	//eg. getEnsembleId("a","a") -> null
	//	getEnsembleId("a$$","a") -> null
	//	getEnsembleId("a$test","a") -> "test"
	//	getEnsembleId("a$test$","a") -> "test"
	//	getEnsembleId("a$test$$","a") -> "test"
	//	getEnsembleId("a$test$002/103","a") -> "test"
	public static String getEnsembleId(final String moduleInstanceId, final String groupId) {
		// Index groupId.length() + 1 is the first character after the separator; a '$' there means
		// the ensemble field is empty.
		if (moduleInstanceId.length() <= groupId.length() + 1)
			return null;
		if (moduleInstanceId.charAt(groupId.length() + 1) == '$')
			return null; //no ensembleId present indicated by $$

		final int indexOf = moduleInstanceId.indexOf('$', groupId.length()+1);
		if (indexOf == -1)
			return moduleInstanceId.substring(groupId.length() + 1);

		return moduleInstanceId.substring(groupId.length() + 1, indexOf);
	}

	//eg. getPartition("a", "a", "") -> -1
	//	getPartition("a$$", "a", "") -> -1
	//	getPartition("a$1", "a", "") -> -1
	//	getPartition("a$test$002/103", "a", "test") -> 2
	public static int getPartition(final String moduleInstanceId, final String groupId, final String ensembleId) {
		if (moduleInstanceId.length() == groupId.length())
			return -1;

		final int ensembleIdLength = ensembleId == null ? 0 : ensembleId.length();
		// Skips the group, its '$', the ensemble and its '$'. For "a$test$002/103" this is 1+1+4+1
		// = 7, and the '/' at index 10 leaves "002" = 2.
		final int searchStart = groupId.length() + 1 + ensembleIdLength + 1;
		if (moduleInstanceId.length() == searchStart - 1)
			return -1;

		final int indexOf = moduleInstanceId.indexOf('/', searchStart);
		if (indexOf == -1)
			return -1;

		// An unparseable digit run comes back as the Integer.MIN_VALUE fallback and is rejected by
		// the negative check below.
		final int partition = TextUtils.tryParseInt(
				moduleInstanceId, searchStart, indexOf - 1 - searchStart + 1, Integer.MIN_VALUE);
		if (partition < 0)
			throw new IllegalArgumentException("Invalid moduleInstanceId " + moduleInstanceId);
		return partition;
	}

	//eg. getPartitionCount("a", "a", "") -> -1
	//	getPartitionCount("a$$", "a", "") -> 0
	//	getPartitionCount("a$1", "a", "") -> 0
	//	getPartitionCount("a$test$002/103", "a", "test") -> 103
	public static int getPartitionCount(final String moduleInstanceId, final String groupId, final String ensembleId) {
		if (moduleInstanceId.length() == groupId.length())
			return -1;

		final int ensembleIdLength = ensembleId == null ? 0 : ensembleId.length();
		final int searchStart = groupId.length() + 1 + ensembleIdLength + 1;
		// With no partition text, both a bare trailing separator and a missing '/' give 0 here,
		// while getPartition gives -1.
		if (moduleInstanceId.length() == searchStart - 1)
			return 0;

		final int indexOf = moduleInstanceId.indexOf('/', searchStart);
		if (indexOf == -1)
			return 0;

		final int start = indexOf + 1;
		// Everything after the '/' is parsed. In "a$test$002/103" start is 11, the length is 3,
		// and the result is 103.
		final int partitionCount = TextUtils.tryParseInt(
				moduleInstanceId, start, moduleInstanceId.length() - 1 - start + 1, Integer.MIN_VALUE);
		if (partitionCount < 0)
			throw new IllegalArgumentException("Invalid task run id " + start);

		return partitionCount;
	}

}
