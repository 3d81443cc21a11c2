/*
 * Builds and takes apart module instance ids that can carry an ensemble id and a partition suffix,
 * with '$' as separator and '/' between partition and partition count. The parsers are meant to be
 * chained. getModuleInstanceOrPrefixedGroupId cuts at the first '$', and getEnsembleId reads from
 * there up to the next '$'. getPartition and getPartitionCount take both results to find where the
 * numbers start. The createId variants return the plain prefixed group id for the main ensemble or
 * a missing ensemble id, and otherwise a ModuleRunDescriptor.Id pairing it with the ensemble id.
 */
package nl.ixvodex.fews.system.data.runs;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UniqueList;

public final class ModuleInstanceIdDecorationUtils {

    private ModuleInstanceIdDecorationUtils() {
        // don't use
    }

    /**
     * Partition -1 means no decoration. A plain String gets "$$", leaving an empty ensemble slot;
     * any other CharSequence gets one '$'. Both numbers are zero-padded to three digits, e.g.
     * "Mod", 2, 10 gives "Mod$$002/010". A result longer than 64 characters falls back to the bare
     * id.
     */
    public static String decorate(final CharSequence id, final short partition, final short partitionCount) {
        if (partition == -1) {
            return id.toString();
        }
        final String result = id + (id.getClass() == String.class ? "$$" : "$")
                + TextUtils.padLeft(TextUtils.toString(partition), 3, '0') + "/"
                + TextUtils.padLeft(TextUtils.toString(partitionCount), 3, '0');
        return result.length() <= 64 ? result : id.toString();
    }

    /**
     * E.g. "Mod$E1$003/010" yields Id("Mod", "E1"), while "Mod$$003/010" yields just "Mod" because
     * its ensemble slot is empty.
     */
    public static CharSequence getId(final String moduleInstanceId) {
        final String prefixedGroupId = getModuleInstanceOrPrefixedGroupId(moduleInstanceId);
        final String ensembleId = getEnsembleId(moduleInstanceId, prefixedGroupId);
        return ensembleId == null ? prefixedGroupId : new ModuleRunDescriptor.Id(prefixedGroupId, ensembleId);
    }

    /**
     * Creates interned module run id
     */
    public static CharSequence createId(final ModuleInstanceDescriptor descriptor,
                                        final Ensemble ensemble,
                                        final UniqueList<ModuleRunDescriptor.Id> idMap) {
        Arguments.require.notNullAndNotNone(descriptor);
        // The main ensemble yields the plain group id string, so callers receive either a String
        // or an Id.
        if (ensemble == Ensemble.ONLY_MAIN) return descriptor.getIdOrPrefixedGroupId();
        return idMap.intern(new ModuleRunDescriptor.Id(descriptor.getIdOrPrefixedGroupId(), ensemble.getEnsembleId()));
    }

    /**
     * Creates ad-hoc module run id
     */
    public static CharSequence createId(final ModuleInstanceDescriptor descriptor, final Ensemble ensemble) {
        Arguments.require.notNullAndNotNone(descriptor);
        if (ensemble == Ensemble.ONLY_MAIN) return descriptor.getIdOrPrefixedGroupId();
        return new ModuleRunDescriptor.Id(descriptor.getIdOrPrefixedGroupId(), ensemble.getEnsembleId());
    }

    /**
     * Creates ad-hoc module run id
     */
    public static CharSequence createId(final String prefixedGroupId, @Nullable final String ensembleId) {
        Arguments.require.notNull(prefixedGroupId);
        return ensembleId == null ? prefixedGroupId : new ModuleRunDescriptor.Id(prefixedGroupId, ensembleId);
    }

    /**
     * A leading '$' would leave an empty group id, so it is rejected rather than returned.
     */
    public static String getModuleInstanceOrPrefixedGroupId(final String moduleInstanceId) {
        final int separatorIndex = moduleInstanceId.indexOf('$');
        if (separatorIndex == -1) return moduleInstanceId;
        if (separatorIndex == 0) {
            throw new IllegalArgumentException(String.format("Invalid moduleInstanceId %s", moduleInstanceId));
        }
        return moduleInstanceId.substring(0, separatorIndex);
    }

    @Nullable
    public static String getEnsembleId(final String moduleInstanceIdOrId, final String moduleInstanceOrPrefixedGroupId) {
        // At least one character must follow the separator: for group "Mod", both "Mod" and "Mod$"
        // give null. A '$' right after the separator is the empty ensemble slot that decorate
        // writes.
        if (moduleInstanceIdOrId.length() <= moduleInstanceOrPrefixedGroupId.length() + 1) return null; // no ensemble after the separator
        if (moduleInstanceIdOrId.charAt(moduleInstanceOrPrefixedGroupId.length() + 1) == '$')
            return null; // not suffix
        // The ensemble ends at the next '$', which starts the partition suffix, or at the end of
        // the string.
        final int partitionSeparatorIndex = moduleInstanceIdOrId.indexOf('$', moduleInstanceOrPrefixedGroupId.length() + 1);
        return partitionSeparatorIndex == -1 ?
                moduleInstanceIdOrId.substring(moduleInstanceOrPrefixedGroupId.length() + 1) :
                moduleInstanceIdOrId.substring(moduleInstanceOrPrefixedGroupId.length() + 1, partitionSeparatorIndex);
    }

    public static int getPartition(final String moduleInstanceIdOrId,
                                   final String moduleInstanceOrPrefixedGroupId,
                                   @Nullable final String ensembleId) {
        if (moduleInstanceIdOrId.length() == moduleInstanceOrPrefixedGroupId.length())
            return -1; // no separator present
        final int ensembleIdLength = ensembleId == null ? 0 : ensembleId.length();
        // Digits start after the group, a '$', the ensemble and a second '$': "Mod$E1$003/010"
        // gives 3+1+2+1 = 7, and "Mod$$002/010" gives 3+1+0+1 = 5.
        final int startIndex = moduleInstanceOrPrefixedGroupId.length() + 1 + ensembleIdLength + 1;
        // The id ends right after the ensemble, e.g. "Mod$E1", so there is no partition.
        if (moduleInstanceIdOrId.length() == startIndex - 1) return -1; // no partition separator present
        final int separatorIndex = moduleInstanceIdOrId.indexOf('/', startIndex);
        if (separatorIndex == -1) return -1; // no partition separator present
        // Parses the text between startIndex and '/', e.g. "003" as 3; a negative result,
        // including the Integer.MIN_VALUE fallback, is rejected below.
        final int partition = TextUtils.tryParseInt(moduleInstanceIdOrId, startIndex, separatorIndex - 1 - startIndex + 1, Integer.MIN_VALUE);
        if (partition < 0)
            throw new IllegalArgumentException(String.format("Invalid moduleInstanceId %s", moduleInstanceIdOrId));
        return partition;
    }

    public static int getPartitionCount(final String moduleInstanceIdOrId,
                                        final String moduleInstanceOrPrefixedGroupId,
                                        @Nullable final String ensembleId) {
        if (moduleInstanceIdOrId.length() == moduleInstanceOrPrefixedGroupId.length())
            return -1; // no separator present
        final int ensembleIdLength = ensembleId == null ? 0 : ensembleId.length();
        final int startIndex = moduleInstanceOrPrefixedGroupId.length() + 1 + ensembleIdLength + 1;
        // Unlike getPartition, a missing partition count gives 0 rather than -1.
        if (moduleInstanceIdOrId.length() == startIndex - 1) return 0; // no partition count separator present
        final int separatorIndex = moduleInstanceIdOrId.indexOf('/', startIndex);
        if (separatorIndex == -1) return 0; // no partition count separator present
        // Parses from just after '/' to the end of the string, e.g. "010" as 10.
        final int partitionCount = TextUtils.tryParseInt(moduleInstanceIdOrId, separatorIndex + 1, moduleInstanceIdOrId.length() - 1 - (separatorIndex + 1) + 1,
                Integer.MIN_VALUE);
        if (partitionCount < 0)
            throw new IllegalArgumentException(String.format("Invalid task run id %d", separatorIndex + 1));
        return partitionCount;
    }

}
