package nl.ixvodex.fews.system.data.config.idmap;

import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.system.data.config.region.Qualifier;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.Qualifiers;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.ObjectArrayUtils;

import org.apache.log4j.Logger;

/**
 * Builds the two lookup maps between internal and external ids and resolves ids against them,
 * falling back to looser matches when no exact key exists.
 */
public class IdMapUtils {
    private static final Logger log = Logger.getLogger(IdMapUtils.class);

    public enum IgnoreParLoc {NONE, PAR, LOC}

    private IdMapUtils() {
    }

    /**
     * Registers each pair in both directions. The external-to-internal map also gets keys with
     * location, parameter or both cleared, so a lookup with IgnoreParLoc PAR or LOC still finds
     * the internal id. The internal-to-external map gets no such keys.
     */
    public static void buildMaps(Set<CompoundKey<InternalId, ExternalId>> maps,
                                 Map<InternalId, ExternalIds> toExternalIdMap,
                                 Map<ExternalId, InternalIds> toInternalIdMap) {
        for (CompoundKey<InternalId, ExternalId> key : maps) {
            InternalId internalId = key.getKey0();
            ExternalId externalId = key.getKey1();

            // Qualifiers are made present on both sides. toInternal adds "none" to an external id
            // without qualifiers, so keys stored here must carry it too.
            if (internalId.getQualifierSet() != null && externalId.getQualifierCount() == 0)
                externalId.addQualifierId("none");
            if (externalId.getQualifierCount() > 0 && internalId.getQualifierSet() == null)
                internalId.setQualifierSet(QualifierSet.NONE);

            // Ids are locked before being used as keys so their cached hash codes cannot go stale.
            internalId.lock();
            externalId.lock();

            putMapping(toExternalIdMap, internalId, externalId);
            putMapping(toInternalIdMap, externalId, internalId);

            // add second best match
            if (externalId.getLocationId() != null) {
                ExternalId copy = externalId.clone();
                copy.setLocationId(null);
                putMapping(toInternalIdMap, copy, internalId);
            }
            if (externalId.getParameterId() != null) {
                ExternalId copy = externalId.clone();
                copy.setParameterId(null);
                putMapping(toInternalIdMap, copy, internalId);
            }
            if (externalId.getParameterId() != null && externalId.getLocationId() != null) {
                ExternalId copy = externalId.clone();
                copy.setLocationId(null);
                copy.setParameterId(null);
                putMapping(toInternalIdMap, copy, internalId);
            }
        }
    }


    /**
     * A repeated external key appends another internal id, so one external id can map to several
     * internal ids. The stored value is a locked copy.
     */
    private static void putMapping(Map<ExternalId, InternalIds> toInternalIdMap, ExternalId externalId, InternalId internalId) {
        InternalIds internalIds = toInternalIdMap.get(externalId);
        if (internalIds == null) {
            internalIds = new InternalIds();
            toInternalIdMap.put(externalId, internalIds);
        }
        InternalId copyOfInternalId = internalIds.add();
        copyOfInternalId.copyFrom(internalId);
        copyOfInternalId.lock();
    }

    private static void putMapping(Map<InternalId, ExternalIds> toExternalIdMap, InternalId internalId, ExternalId externalId) {
        ExternalIds externalIds = toExternalIdMap.get(internalId);
        if (externalIds == null) {
            externalIds = new ExternalIds();
            toExternalIdMap.put(internalId, externalIds);
        }
        ExternalId copyOfExternalId = externalIds.add();
        copyOfExternalId.copyFrom(externalId);
        copyOfExternalId.lock();
    }

    /**
     * Tries all eight ignore-flag combinations, from exact (0) to ignoring everything (7), and
     * returns the first hit. The returned list is the map's own value. Returns null when nothing
     * matches.
     */
    public static InternalIds toInternal(Map<ExternalId, InternalIds> toInternalIdMap, ExternalId externalId, ExternalId externalIdBuffer, IgnoreParLoc ignoreParLoc) {
        for (int i = 0; i < MAX_IGNORE_FLAG_COMBINATIONS_COUNT; i++) {
            // The buffer is reset on each pass because the flag handling overwrites its fields. It
            // must not be locked.
            externalIdBuffer.copyFrom(externalId);
            if (externalIdBuffer.getQualifierCount() == 0)
                externalIdBuffer.addQualifierId("none");
            switch (ignoreParLoc) {
                case PAR:
                    externalIdBuffer.setParameterId(null);
                    break;
                case LOC:
                    externalIdBuffer.setLocationId(null);
                    break;
                default:
                    break;
            }
            InternalIds res = toInternal(toInternalIdMap, externalIdBuffer, i);
            if (res != null) return res;
        }

        return null;
    }

    private static InternalIds toInternal(Map<ExternalId, InternalIds> toInternalIdMap, ExternalId copyOfExternalId, int ignoreFlags) {
        if ((ignoreFlags & IGNORE_QUALIFIERS_FLAG) != 0)
            copyOfExternalId.clearQualifiers();
        if ((ignoreFlags & IGNORE_ENSEMBLE_ID_FLAG) != 0)
            copyOfExternalId.setEnsembleId(null);
        if ((ignoreFlags & IGNORE_ENSEMBLE_INDEX_FLAG) != 0)
            copyOfExternalId.setEnsembleMemberIndex(-1);
        return toInternalIdMap.get(copyOfExternalId);
    }

    /**
     * Same search order as toInternal. As there, an id without qualifiers gets the NONE qualifier
     * set, because buildMaps stores such keys with NONE when the external side has qualifiers.
     */
    public static ExternalIds toExternal(Map<InternalId, ExternalIds> toExternalIdMap, InternalId internalId, InternalId internalIdBuffer, IgnoreParLoc ignoreParLoc) {
        for (int i = 0; i < MAX_IGNORE_FLAG_COMBINATIONS_COUNT; i++) {
            internalIdBuffer.copyFrom(internalId);
            if (internalIdBuffer.getQualifierSet() == null)
                internalIdBuffer.setQualifierSet(QualifierSet.NONE);
            switch (ignoreParLoc) {
                case PAR:
                    internalIdBuffer.setParameter(null);
                    break;
                case LOC:
                    internalIdBuffer.setLocation(null);
                    break;
                default:
                    break;
            }
            ExternalIds res = toExternal(toExternalIdMap, internalIdBuffer, i);
            if (res != null) return res;
        }

        return null;
    }

    private static ExternalIds toExternal(Map<InternalId, ExternalIds> toExternalIdMap, InternalId copyOfInternalId, int ignoreFlags) {
        if ((ignoreFlags & IGNORE_QUALIFIERS_FLAG) != 0)
            copyOfInternalId.setQualifierSet(null);
        if ((ignoreFlags & IGNORE_ENSEMBLE_ID_FLAG) != 0)
            copyOfInternalId.setEnsembleId(null);
        if ((ignoreFlags & IGNORE_ENSEMBLE_INDEX_FLAG) != 0)
            copyOfInternalId.setEnsembleMemberIndex(-1);
        return toExternalIdMap.get(copyOfInternalId);
    }


    /**
     * Converts the qualifiers of an external id to an fews internal qualifier set using a one to one mapping between ids.
     *
     * @param externalId    The external id whose qualifiers are converted.
     * @param allQualifiers The internal qualifiers used to resolve the external qualifier ids.
     * @return null when the external id has no qualifiers, otherwise a qualifier set with the resolvable qualifiers.
     */
    public static QualifierSet toOneToOneInternalQualifiers(ExternalId externalId, Qualifiers allQualifiers) {
        // Null means the external id has no qualifiers, while NONE means it says "none"
        // explicitly.
        if (externalId.getQualifierCount() == 0) return null;
        if (externalId.getQualifierCount() == 1 && externalId.getQualifierId(0).equals("none"))
            return QualifierSet.NONE;
        Qualifier[] res = new Qualifier[externalId.getQualifierCount()];
        int j = 0;
        for (int i = 0, n = externalId.getQualifierCount(); i < n; i++) {
            String externalQualifierId = externalId.getQualifierId(i);
            if (allQualifiers.get(externalQualifierId) == null) {
                if (log.isDebugEnabled())
                    log.debug("Ignoring external qualifier " + externalQualifierId + " can not map to internal qualifier");
            } else
                res[j++] = allQualifiers.get(externalQualifierId);
        }
        // If every qualifier is unknown the result is NONE, never null. With 3 ids of which 1 is
        // unknown, the array is trimmed to 2.
        if (j == 0) return QualifierSet.NONE;
        if (j != externalId.getQualifierCount())
            res = ObjectArrayUtils.resize(res, j);
        return new QualifierSet(res);
    }

    /**
     * Replaces the qualifiers of an external id with the qualifiers of an fews internal id using a one to one mapping between ids.
     *
     * @param internalId The internal id whose qualifiers are copied.
     * @param externalId The external id that receives the qualifier ids.
     */
    public static void toOneToOneExternalQualifiers(InternalId internalId, ExternalId externalId) {
        // Cleared first so stale ids never survive. A null or NONE qualifier set leaves the
        // external id without qualifiers, not with "none".
        externalId.clearQualifiers();
        QualifierSet qualifierSet = internalId.getQualifierSet();
        if (qualifierSet == null) return;
        if (qualifierSet == QualifierSet.NONE) return;
        for (int i = 0, n = qualifierSet.size(); i < n; i++) {
            externalId.addQualifierId(qualifierSet.get(i).getId());
        }
    }

    /**
     * Converts set of fews internal qualifiers to an fews qualifier set.
     *
     * @param qualifiers          The qualifiers provides to resolve the ids.
     * @param errorLog            The error log to be used to log if an id can not be resolved.
     * @param internalQualifierIds The ids to resolve to fews qualifiers.
     * @return an fews qualifier set.
     */
    public static QualifierSet getQualifierSet(Qualifiers qualifiers, ErrorLog errorLog, String... internalQualifierIds) {
        // Only non-null ids count. {"a", null, "b"} gives size 2, and all-null or no ids return
        // null.
        int size = internalQualifierIds.length - ObjectArrayUtils.count(internalQualifierIds, (Object) null);
        if (size == 0) return null;
        Qualifier[] res = new Qualifier[size];
        int j = 0;
        for (int i = 0; i < internalQualifierIds.length; i++) {
            String internalQualifierId = internalQualifierIds[i];
            if (internalQualifierId == null)
                continue;
            // A "none" anywhere wins and discards every other id.
            if (internalQualifierId.equals("none"))
                return QualifierSet.NONE;
            j = addQualifier(qualifiers, internalQualifierId, errorLog, res, j);
        }

        if (j == 0) return QualifierSet.NONE;
        return new QualifierSet(ObjectArrayUtils.resize(res, j));
    }

    /**
     * Returns the next free position in res, unchanged when id is null or unknown. res must have
     * room at pos.
     */
    public static int addQualifier(Qualifiers qualifiers, String id, ErrorLog errorLog, Qualifier[] res, int pos) {
        if (id == null) return pos;
        Qualifier qualifier = qualifiers.get(id);
        if (qualifier == null) {
            errorLog.log("Unknown internal qualifier " + id);
            return pos;
        }
        res[pos] = qualifier;
        return pos + 1;
    }


    /**
     * These are bits of the loop counter in toInternal and toExternal. The highest bit drops
     * qualifiers, so qualifiers are kept until every ensemble combination has been tried. 8 = 2^3
     * combinations.
     */
    private final static int IGNORE_ENSEMBLE_ID_FLAG = 1;
    private final static int IGNORE_ENSEMBLE_INDEX_FLAG = 2;
    private final static int IGNORE_QUALIFIERS_FLAG = 4;
    private static final int MAX_IGNORE_FLAG_COMBINATIONS_COUNT = 8;

    /**
     * The region's descriptor of the id map in configFile, found by the file's bare name; a
     * descriptor named after the file when the region config does not list it.
     */
    static nl.ixvodex.fews.system.data.config.region.IdMapDescriptor getDescriptor(final nl.ixvodex.fews.system.data.config.region.RegionConfig regionConfig,
                                                                                 final nl.ixvodex.fews.system.data.config.files.ConfigFile configFile) {
        final String id = configFile.getBareName();
        final nl.ixvodex.fews.system.data.config.region.IdMapDescriptor descriptor = regionConfig.getIdMapDescriptors().get(id);
        return descriptor != null ? descriptor : new nl.ixvodex.fews.system.data.config.region.IdMapDescriptor(id, id, id);
    }
}
