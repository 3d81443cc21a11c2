/*
 * Builds and queries the two lookup maps of an id map. buildMaps fills an internal-to-external map
 * and an external-to-internal map from configured pairs. It also registers reverse keys with the
 * location, the parameter or both removed, so partial external ids still match. toInternal and
 * toExternal look up through a scratch copy and retry with combinations of ensemble, ensemble
 * member, qualifiers and module instance cleared until a key is found. The qualifier helpers
 * translate between external qualifier id strings and internal QualifierSets, using the text
 * "none" for QualifierSet.NONE, and the ignore-flag getters report which fields no key in a map
 * uses.
 */
package nl.ixvodex.fews.system.data.config.idmap;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.config.region.Qualifier;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.RegionQualifiers;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.Function;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class IdMapUtils {
    private static final Logger log = LogManager.getLogger();

    /**
     * Bit flags naming the fields cleared on a lookup retry; each loop counter value from 0 to 15
     * is one combination of them.
     */
    private static final int IGNORE_ENSEMBLE_ID_FLAG = 1;
    private static final int IGNORE_ENSEMBLE_MEMBER_ID_FLAG = 2;
    private static final int IGNORE_QUALIFIERS_FLAG = 4;
    private static final int IGNORE_MODULE_INSTANCE_FLAG = 8;
    /**
     * Four flag bits give 1 << 4 = 16 subsets, so the lookup loops try every combination, from
     * nothing ignored (0) to everything ignored (15).
     */
    private static final int MAX_IGNORE_FLAG_COMBINATIONS_COUNT = 1 << (Integer.bitCount(
            IGNORE_ENSEMBLE_ID_FLAG | IGNORE_ENSEMBLE_MEMBER_ID_FLAG | IGNORE_QUALIFIERS_FLAG | IGNORE_MODULE_INSTANCE_FLAG));

    private IdMapUtils() {
    }

    static void buildMaps(final Set<CompoundKey<InternalId,ExternalId>> ids, final Map<InternalId, ExternalIds> internalMap,
            final Map<ExternalId, InternalIds> externalMap, final boolean caseInsensitive,
            final boolean ignoreExternalQualifiers) {

        for (CompoundKey<InternalId, ExternalId> compoundKey : ids) {
            final InternalId internalId = compoundKey.getKey0();
            final ExternalId externalId = compoundKey.getKey1();

            // Aligns the qualifier sides of a pair: a qualified internal id with an unqualified
            // external id gets the external qualifier "none", and the reverse case gets
            // QualifierSet.NONE; toInternal adds "none" to unqualified queries to meet these keys.
            if (internalId.getQualifierSet() != null && externalId.getQualifierCount() == 0) {
                externalId.addQualifierId("none");
            }
            if (externalId.getQualifierCount() > 0 && internalId.getQualifierSet() == null) {
                internalId.setQualifierSet(QualifierSet.NONE);
            }
            // Upper-casing happens before lock() and before the ids become map keys, so the stored
            // keys are already normalised.
            if (caseInsensitive) setExternalIdToUpperCase(externalId);
            internalId.lock();
            externalId.lock();

            final ExternalId idWithoutQualifiers;
            // Only the reverse key loses its qualifiers, through a locked copy; internalMap still
            // receives the full externalId.
            if (ignoreExternalQualifiers) {
                idWithoutQualifiers = externalId.duplicate();
                idWithoutQualifiers.copyFrom(externalId);
                idWithoutQualifiers.clearQualifiers();
                idWithoutQualifiers.lock();
            } else {
                idWithoutQualifiers = externalId;
            }
            putMapping(internalMap, internalId, externalId);
            putMapping(externalMap, idWithoutQualifiers, internalId);

            // Extra reverse keys let queries without these fields match: an external id with
            // location A and parameter P is stored under (A,P), (null,P), (A,null) and
            // (null,null), and several pairs may add to the same reduced key.
            if (externalId.getLocationId() != null) {
                final ExternalId removeLocationId = idWithoutQualifiers.duplicate();
                removeLocationId.setLocationId(null);
                putMapping(externalMap, removeLocationId, internalId);
            }

            if (externalId.getParameterId() != null) {
                final ExternalId removeParameterId = idWithoutQualifiers.duplicate();
                removeParameterId.setParameterId(null);
                putMapping(externalMap, removeParameterId, internalId);
            }

            if (externalId.getParameterId() != null && externalId.getLocationId() != null) {
                final ExternalId removeParAndLocation = idWithoutQualifiers.duplicate();
                removeParAndLocation.setLocationId(null);
                removeParAndLocation.setParameterId(null);
                putMapping(externalMap, removeParAndLocation, internalId);
            }
        }
    }

    /**
     * computeIfAbsent creates the list on first use; the entry added is a locked copy made through
     * ids.add(), not the caller's object.
     */
    private static void putMapping(final Map<ExternalId, InternalIds> externalMap, final ExternalId externalId,
            final InternalId internalId) {
        final InternalIds ids = externalMap.computeIfAbsent(externalId, $ -> new InternalIds());
        // Logs only when the second mapping arrives; the third and later mappings for the same key
        // are added silently.
        if (ids.size() == 1) {
            if (TextUtils.equals(ids.get(0).getUnit(), internalId.getUnit())) {
                log.debug("Multiple mappings found for {}", externalId);
            } else {
                log.debug("Multiple mappings found with different units {}", externalId);
            }
        }

        final InternalId newMapping = ids.add();
        newMapping.copyFrom(internalId);
        newMapping.lock();
    }

    /**
     * Mirror of the other putMapping for the internal-to-external direction, storing a locked copy
     * of the external id.
     */
    private static void putMapping(final Map<InternalId, ExternalIds> internalMap, final InternalId internalId,
            final ExternalId externalId) {
        final ExternalIds ids = internalMap.computeIfAbsent(internalId, $ -> new ExternalIds());
        // TODO IdMap: This could be tricky - what about multiple mappings which are never part of a DataMap?
        if (ids.size() == 1) {
            log.debug("Multiple mappings found for {}", internalId);
        }

        final ExternalId mapping = ids.add();
        mapping.copyFrom(externalId);
        mapping.lock();
    }

    /**
     * Every attempt starts by copying id into tmp, because the private overload clears fields in
     * place; id itself is only read. Flag values are tried in ascending order, so 0 (exact) comes
     * first, then 1 (ensemble), 2 (member), 3 (both), 4 (qualifiers) and so on. It returns the
     * first hit, or null after all 16 attempts miss.
     */
    public static @Nullable
    InternalIds toInternal(final Map<ExternalId, InternalIds> map, final ExternalId id, final ExternalId tmp,
            final IgnoreParLoc ignoreParLoc, final int defaultIgnoreQualifierFlags) {
        for (int ignoreFlags = 0; ignoreFlags < MAX_IGNORE_FLAG_COMBINATIONS_COUNT; ++ignoreFlags) {

            tmp.copyFrom(id);

            // Gives an unqualified query the "none" qualifier that buildMaps gave unqualified
            // keys; attempts with the qualifier flag clear it again.
            if (tmp.getQualifierCount() == 0) {
                tmp.addQualifierId("none");
            }
            // PAR or LOC is applied on every attempt and matches the reduced keys that buildMaps
            // registered without parameter or location.
            switch (ignoreParLoc) {
                case PAR:
                    tmp.setParameterId(null);
                    break;
                case LOC:
                    tmp.setLocationId(null);
                    break;
                default:
            }

            InternalIds internalIds = toInternal(map, tmp, ignoreFlags);
            if (internalIds != null) {
                return internalIds;
            }
        }
        return null;
    }

    /**
     * Clears each field whose bit is set, then does one map lookup; for example, ignoreFlags 5 (1
     * | 4) clears the ensemble id and the qualifiers.
     */
    private static @Nullable
    InternalIds toInternal(final Map<ExternalId, InternalIds> map, final ExternalId id, final int ignoreFlags) {

        if ((ignoreFlags & IGNORE_QUALIFIERS_FLAG) != 0) {
            id.clearQualifiers();
        }
        if ((ignoreFlags & IGNORE_ENSEMBLE_ID_FLAG) != 0) {
            id.setEnsembleId(null);
        }
        if ((ignoreFlags & IGNORE_ENSEMBLE_MEMBER_ID_FLAG) != 0) {
            id.setEnsembleMemberId(null);
        }
        if ((ignoreFlags & IGNORE_MODULE_INSTANCE_FLAG) != 0) {
            id.setModuleInstanceId(null);

        }
        return map.get(id);
    }

    /**
     * Same retry loop as toInternal for the other direction, without the "none" step, because
     * internal ids carry qualifiers as a QualifierSet.
     */
    public static @Nullable
    ExternalIds toExternal(final Map<InternalId, ExternalIds> map, final InternalId id, final InternalId tmp,
            final IgnoreParLoc ignoreParLoc, final int defaultIgnoreQualifierFlags) {
        for (int ignoreFlags = 0; ignoreFlags < MAX_IGNORE_FLAG_COMBINATIONS_COUNT; ++ignoreFlags) {

            tmp.copyFrom(id);
            switch (ignoreParLoc) {
                case PAR:
                    tmp.setParameter(null);
                    break;
                case LOC:
                    tmp.setLocation(null);
                    break;
                default:
            }

            ExternalIds externalIds = toExternal(map, tmp, ignoreFlags);
            if (externalIds != null) {
                return externalIds;
            }
        }
        return null;
    }

    /**
     * Clears the internal fields named by the set bits, with qualifiers ignored by setting the set
     * to null, then looks the id up.
     */
    private static @Nullable
    ExternalIds toExternal(final Map<InternalId, ExternalIds> map, final InternalId id, final int ignoreFlags) {
        if ((ignoreFlags & IGNORE_QUALIFIERS_FLAG) != 0) {
            id.setQualifierSet(null);
        }
        if ((ignoreFlags & IGNORE_ENSEMBLE_ID_FLAG) != 0) {
            id.setEnsembleId(null);
        }
        if ((ignoreFlags & IGNORE_ENSEMBLE_MEMBER_ID_FLAG) != 0) {
            id.setEnsembleMemberId(null);
        }
        if ((ignoreFlags & IGNORE_MODULE_INSTANCE_FLAG) != 0) {
            id.setModuleInstanceDescriptor(null);
        }
        return map.get(id);
    }

    /**
     * No qualifiers gives null and a lone "none" gives QualifierSet.NONE. Otherwise each id is
     * resolved through the region qualifiers, ignoring case when asked, and the last argument logs
     * an id the mapper cannot resolve.
     */
    static @Nullable
    QualifierSet toOneToOneInternalQualifiers(final ExternalId externalId, final RegionQualifiers qualifiers,
            final boolean ignoreCase) {
        if (externalId.getQualifierCount() == 0) {
            return null;
        } else if (externalId.getQualifierCount() == 1 && TextUtils.equals(externalId.getQualifierId(0), "none")) {
            return QualifierSet.NONE;
        } else {
                Function<String,Qualifier> mapper = ignoreCase?qualifiers::getByIdIgnoreCase:qualifiers::get;
                Qualifier[] result = Qualifier.clasz.newArrayFromMappedOnNull(
                    externalId::getQualifierId,
                    externalId.getQualifierCount(),
                    mapper,
                    (qualifierId)-> log.debug("Ignoring external qualifier {} can not map to internal qualifier", qualifierId ));
                return qualifiers.getQualifierSet(result);
        }
    }

    /**
     * Clears first, so a null or NONE internal set leaves the external id with no qualifiers;
     * otherwise each qualifier id is added in the set's iteration order.
     */
    static void toOneToOneExternalQualifiers(InternalId internalId, ExternalId externalId) {
        externalId.clearQualifiers();
        QualifierSet internalQualifierSet = internalId.getQualifierSet();
        if (internalQualifierSet == null) return;
        if (internalQualifierSet.isNone()) return;
        internalQualifierSet.forEach(q -> externalId.addQualifierId(q.getId()));
    }

    /**
     * Sizes the array by the non-null ids and returns null when there are none. A "none" anywhere
     * returns NONE at once, dropping qualifiers already gathered. Unknown ids may be skipped, so
     * only the first j entries are used; with ("a", null, "x") and x unknown and not allowed, the
     * array holds 2 slots and the set is built from [a].
     */
    @Nullable
    public static QualifierSet getQualifierSet(final RegionQualifiers qualifiers, final ErrorLog errorLog,
            final String... internalQualifierIds) {
        final int nonNullSize = internalQualifierIds.length - ObjectArrayUtils.countReference(internalQualifierIds, null);
        if (nonNullSize == 0) return null;
        final Qualifier[] internalQualifiers = Qualifier.clasz.newArray(nonNullSize);
        int j = 0;
        for (final String internalQualifierId : internalQualifierIds) {
            if (internalQualifierId != null) {
                if (TextUtils.equals(internalQualifierId, "none")) {
                    return QualifierSet.NONE; // TODO why not internalQualifiers[j++] = RegionQualifiers.NONE?
                }
                j = addQualifier(qualifiers, internalQualifierId, errorLog, internalQualifiers, j);
            }
        }
        return qualifiers.getQualifierSet(internalQualifiers, 0, j);
    }

    /**
     * Returns the next free index: j + 1 when a qualifier was stored, j unchanged when it was
     * skipped.
     */
    private static int addQualifier(final RegionQualifiers qualifiers, final @Nullable String qualifierId,
            final ErrorLog errorLog, final Qualifier[] internalQualifiers, final int j) {
        if (qualifierId == null) return j;
        Qualifier qualifier = qualifiers.get(qualifierId);
        if (qualifier == null) {
            // A region that allows undefined references gets a temporary qualifier for the unknown
            // id; otherwise the id is logged and dropped.
            if (qualifiers.isReferencingUndefinedAllowed()) {
                qualifier = qualifiers.createTemporaryQualifierBuilder().setId(qualifierId).build();
            } else {
                errorLog.log(String.format("Unknown internal qualifier %s", qualifierId));
                return j;
            }
        }
        internalQualifiers[j] = qualifier;
        return j + 1;
    }

    static void setExternalIdToUpperCase(final ExternalId externalId) {
        if (externalId.getModuleInstanceId() != null) {
            externalId.setModuleInstanceId(externalId.getModuleInstanceId().toUpperCase());
        }
        if (externalId.getLocationId() != null) {
            externalId.setLocationId(externalId.getLocationId().toUpperCase());
        }
        if (externalId.getParameterId() != null) {
            externalId.setParameterId(externalId.getParameterId().toUpperCase());
        }
        if (externalId.getEnsembleId() != null) {
            externalId.setEnsembleId(externalId.getEnsembleId().toUpperCase());
        }
        if (externalId.getEnsembleMemberId() != null) {
            externalId.setEnsembleMemberId(externalId.getEnsembleMemberId().toUpperCase());
        }
        // Qualifiers are upper-cased unless the only one is "none", so that lone marker keeps the
        // exact text that the other helpers compare against.
        if (externalId.getQualifierCount() > 0 && (externalId.getQualifierCount() > 1 || !"none" .equals(externalId.getQualifierId(0)))) {
            // The ids are read into an array before clearQualifiers, then re-added upper-cased in
            // the same order.
            final String[] qualifiersTmp = externalId.getQualifierIds();
            externalId.clearQualifiers();
            for (final String qualifier : qualifiersTmp) {
                externalId.addQualifierId(qualifier.toUpperCase());
            }
        }
    }

    /**
     * Sets a flag for each field that no key in the map uses, so a null map gives 0; for example,
     * if no key has an ensemble id, the result includes 1.
     */
    static int getToExternalIgnoreFlags(final @Nullable Map<InternalId, ExternalIds> toExternalMap) {
        if (toExternalMap == null) return 0;
        int ignoreFlags = 0;
        if (!CollectionUtils.isTrueForAny(toExternalMap.keySet(), id -> id.getQualifierSet() != null)) {
            ignoreFlags |= IGNORE_QUALIFIERS_FLAG;
        }
        if (!CollectionUtils.isTrueForAny(toExternalMap.keySet(), id -> id.getEnsembleId() != null)) {
            ignoreFlags |= IGNORE_ENSEMBLE_ID_FLAG;
        }
        if (!CollectionUtils.isTrueForAny(toExternalMap.keySet(), id -> id.getEnsembleMemberId() != null)) {
            ignoreFlags |= IGNORE_ENSEMBLE_MEMBER_ID_FLAG;
        }
        if (!CollectionUtils.isTrueForAny(toExternalMap.keySet(), id -> id.getModuleInstanceDescriptor() != null)) {
            ignoreFlags |= IGNORE_MODULE_INSTANCE_FLAG;
        }
        return ignoreFlags;
    }

    /**
     * Mirror for external keys, where qualifiers count as used when any key has a qualifier count
     * above zero.
     */
    static int getToInternalIgnoreFlags(final @Nullable Map<ExternalId, InternalIds> toInternalMap) {
        if (toInternalMap == null) return 0;
        int ignoreFlags = 0;
        if (!CollectionUtils.isTrueForAny(toInternalMap.keySet(), id -> id.getQualifierCount() > 0)) {
            ignoreFlags |= IGNORE_QUALIFIERS_FLAG;
        }
        if (!CollectionUtils.isTrueForAny(toInternalMap.keySet(), id -> id.getEnsembleId() != null)) {
            ignoreFlags |= IGNORE_ENSEMBLE_ID_FLAG;
        }
        if (!CollectionUtils.isTrueForAny(toInternalMap.keySet(), id -> id.getEnsembleMemberId() != null)) {
            ignoreFlags |= IGNORE_ENSEMBLE_MEMBER_ID_FLAG;
        }
        if (!CollectionUtils.isTrueForAny(toInternalMap.keySet(), id -> id.getModuleInstanceId() != null)) {
            ignoreFlags |= IGNORE_MODULE_INSTANCE_FLAG;
        }
        return ignoreFlags;
    }

    /**
     * Chooses whether the parameter (PAR) or the location (LOC) is cleared on every lookup
     * attempt; NONE clears neither.
     */
    public enum IgnoreParLoc {
        NONE,
        PAR,
        LOC
    }
}
